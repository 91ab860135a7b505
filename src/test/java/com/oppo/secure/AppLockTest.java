/*
 * Robolectric tests of the launch decision made by the secure controller from OppoActivityManager
 * once AppProtectService is running. activityStarting returns false when it stops a launch, and
 * then an unlock activity has been started in its place. setUp switches protection on with one
 * protected package and the launcher on top. It clears the started-activity queue so that each
 * test reads only what its own launches start.
 */
package com.oppo.secure;

import static com.oppo.secure.Fixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.OppoActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oppo.app.OppoAppProtectController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private static final String LOCKED = "com.example.locked";
    private AppProtectService service;
    private OppoAppProtectController controller;

    @Before
    public void setUp() {
        // Status 1 with password "1234" turns app protection on. Mode 1 selects the password
        // unlock action, and mode 2 selects the pattern unlock action.
        Fixture.setConfig("app_protect", 1, "1234");
        Fixture.setConfig("private_password_mode", 1, null);
        Fixture.protect(LOCKED);
        Fixture.setTopActivity("com.android.launcher", "com.android.launcher.Launcher");
        service = Fixture.startProtectService();
        controller = OppoActivityManager.getSecureController();
        shadowOf(app()).clearNextStartedActivities();
    }

    /**
     * True means the controller lets the launch through; false means it stopped it.
     */
    private boolean launch(String pkg, String cls) {
        return controller.activityStarting(new Intent().setClassName(pkg, cls), pkg);
    }

    @Test
    public void protectedLaunchIsStoppedForTheUnlockScreen() {
        Intent original = new Intent().setClassName(LOCKED, LOCKED + ".Main");
        assertFalse(controller.activityStarting(original, LOCKED));
        Intent unlock = shadowOf(app()).getNextStartedActivity();
        assertEquals(AppUnlockPasswordActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals("android.intent.action.UNLOCK_APP_PASSWORD", unlock.getAction());
        // The unlock intent carries the stopped intent as EXTRA_INTENT, and its component must
        // match the original.
        Intent carried = unlock.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(original.getComponent(), carried.getComponent());

        Fixture.setConfig("private_password_mode", 2, null);
        // Resuming the launcher makes the next launch of the locked app get checked again, this
        // time under mode 2.
        controller.activityResuming("com.android.launcher");
        assertFalse(launch(LOCKED, LOCKED + ".Main"));
        assertEquals("android.intent.action.UNLOCK_APP_PATTERN", shadowOf(app()).getNextStartedActivity().getAction());
    }

    /**
     * With the TopActivityFails shadow, getTopActivityComponentName throws, yet the protected
     * launch must still be stopped.
     */
    @Test
    @Config(shadows = Fixture.TopActivityFails.class)
    public void failedTopActivityLookupStillStopsTheProtectedLaunch() {
        assertFalse(launch(LOCKED, LOCKED + ".Main"));
        assertEquals("android.intent.action.UNLOCK_APP_PASSWORD", shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void unprotectedWhitelistedAndSwitchedOffPass() {
        assertTrue(launch("com.example.free", "com.example.free.Main"));
        // A launch inside the protected package still passes when its class is
        // com.android.settings.ApnSettings.
        assertTrue(launch(LOCKED, "com.android.settings.ApnSettings"));
        Fixture.setConfig("app_protect", 0, "1234");
        // Each idle(0) runs pending main-looper work before the next launch is checked, so the
        // status change is in effect.
        Fixture.idle(0);
        assertTrue(launch(LOCKED, LOCKED + ".Main"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        Fixture.setConfig("app_protect", 1, "1234");
        Fixture.idle(0);
        assertFalse(launch(LOCKED, LOCKED + ".Main"));
    }

    @Test
    public void unlockLetsTheAppRunUntilTheLauncherResumes() {
        assertFalse(launch(LOCKED, LOCKED + ".Main"));
        // Once access checks are off, the locked app passes, and so does a second activity while
        // it is on top.
        service.disableAccessChecks();
        assertTrue(launch(LOCKED, LOCKED + ".Main"));
        Fixture.setTopActivity(LOCKED, LOCKED + ".Main");
        assertTrue(launch(LOCKED, LOCKED + ".Second"));
        // A launcher resume, with the launcher back on top, locks the app again.
        controller.activityResuming("com.android.launcher");
        Fixture.setTopActivity("com.android.launcher", "com.android.launcher.Launcher");
        assertFalse(launch(LOCKED, LOCKED + ".Main"));
    }

    @Test
    public void includedAppPassesOnceItsProtectedAppIsLoaded() {
        // Both packages are protected. After contacts is stopped, mms passes even though an
        // unrelated browser is on top.
        Fixture.protect("com.android.contacts", "com.android.mms");
        assertFalse(launch("com.android.contacts", "com.android.contacts.Main"));
        Fixture.setTopActivity("com.example.browser", "com.example.browser.Main");
        assertTrue(launch("com.android.mms", "com.android.mms.Main"));
    }

    @Test
    public void checkBroadcastAnswersAndStartsTheMoveTaskUnlock() {
        // A protected package with a task id answers 0 and starts the move-task unlock action
        // carrying that task id, here 7.
        assertEquals(0, check(Uri.fromParts("package", LOCKED, null), 7));
        Intent unlock = shadowOf(app()).getNextStartedActivity();
        assertEquals("oppo.intent.action.movetasktofrontpassword", unlock.getAction());
        assertEquals(7, unlock.getIntExtra("oppo.key.taskid", -1));

        // An unprotected package, or a missing task id, answers -1, which is also the initial
        // RESULT_OK code, and starts nothing.
        assertEquals(-1, check(Uri.fromParts("package", "com.example.free", null), 7));
        assertEquals(-1, check(Uri.fromParts("package", LOCKED, null), -1));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    private int check(Uri data, int taskId) {
        Intent intent = new Intent("oppo.action.check_app_protected", data);
        if (taskId >= 0) {
            intent.putExtra("oppo.key.taskid", taskId);
        }
        // The 99 default stays only if the final receiver never runs, so it tells a lost broadcast
        // apart from a real answer.
        final int[] result = {99};
        app().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                result[0] = getResultCode();
            }
        }, null, Activity.RESULT_OK, null, null);
        // idle(0) delivers the ordered broadcast to the app's receivers and then to the final
        // receiver before the code is read.
        Fixture.idle(0);
        return result[0];
    }
}
