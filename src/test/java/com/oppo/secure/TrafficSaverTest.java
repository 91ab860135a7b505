/*
 * Robolectric tests of the traffic saver. ScreenOnOffService reads the save-mode row to decide
 * whether to stay running and register ScreenStateReceiver. Screen-off arms a kill alarm that
 * screen-on cancels, and the alarm stops chosen background apps. Apps and running processes are
 * faked through the package and activity manager shadows, and the background kill thread is joined
 * before its effects are checked.
 */
package com.oppo.secure;

import static com.oppo.secure.Fixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.PowerManager;

import com.oppo.safeconstants.traffic.TrafficConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrafficSaverTest {

    /**
     * Creates the service and calls onStartCommand directly with start id 1, asserting its return
     * value: START_STICKY with save mode on, START_NOT_STICKY with it off.
     */
    private static ScreenOnOffService startSaver(int expectedStart) {
        Intent intent = new Intent(app(), ScreenOnOffService.class);
        ScreenOnOffService service = Robolectric.buildService(ScreenOnOffService.class, intent).create().get();
        assertEquals(expectedStart, service.onStartCommand(intent, 0, 1));
        return service;
    }

    /**
     * Idling the main looper delivers the broadcast to registered receivers before the caller
     * asserts.
     */
    private static void send(String action) {
        app().sendBroadcast(new Intent(action));
        Fixture.idle(0);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * True when any registered receiver is a ScreenStateReceiver, meaning the saver is listening
     * for screen changes.
     */
    private static boolean saverListens() {
        return shadowOf(app()).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof ScreenStateReceiver);
    }

    @Test
    public void bootStartsTheServicesAndSaveModeDecidesTheRest() throws Exception {
        // Clearing first makes the next two started services the boot receiver's, in this order:
        // the app-protect service, then the saver.
        shadowOf(app()).clearStartedServices();
        Fixture.broadcastToManifest(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("android.intent.action.APP_PROTECT_SERVICE", shadowOf(app()).getNextStartedService().getAction());
        assertEquals(ScreenOnOffService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        ContentValues off = new ContentValues();
        off.put("value", 0);
        app().getContentResolver().update(
                Uri.withAppendedPath(TrafficConstants.SaveModeConfigTable.CONTENT_URI, "save_mode_status"), off, null, null);
        // With save mode 0 the service returns not sticky and registers no screen receiver;
        // setting it back to 1 gives sticky and a receiver.
        startSaver(Service.START_NOT_STICKY);
        assertFalse(saverListens());
        off.put("value", 1);
        app().getContentResolver().update(
                Uri.withAppendedPath(TrafficConstants.SaveModeConfigTable.CONTENT_URI, "save_mode_status"), off, null, null);
        startSaver(Service.START_STICKY);
        assertTrue(saverListens());
    }

    @Test
    public void screenOffArmsTheAlarmAndScreenOnCancelsIt() {
        startSaver(Service.START_STICKY);
        long before = System.currentTimeMillis();
        send(Intent.ACTION_SCREEN_OFF);
        // A second screen-off still leaves one scheduled alarm, not two.
        send(Intent.ACTION_SCREEN_OFF);
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Trigger about 900,000 ms (15 minutes) after the screen went off, with 5 s of slack for
        // test run time.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 900_000) < 5_000);
        assertEquals("android.intent.action.KILLAPPS_ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());
        // Screen-on removes the pending alarm.
        send(Intent.ACTION_SCREEN_ON);
        assertNull(alarms().getNextScheduledAlarm());

        // A connectivity change alone, with the screen on, arms nothing.
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull(alarms().getNextScheduledAlarm());
        send("android.intent.action.KILLAPPS_ALARM");
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "com.example.gone", null)));
        Fixture.idle(0);
        // After the kill broadcast and a package removal, an alarm is set about 10 s from now.
        assertTrue(Math.abs(alarms().getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis() - 10_000) < 5_000);
    }

    /**
     * Installs a package with a launcher activity; with internet true it also requests INTERNET
     * and is granted it, and flags go into its ApplicationInfo.
     */
    private static void install(String pkg, boolean internet, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.processName = pkg;
        info.applicationInfo.flags = flags;
        if (internet) {
            info.requestedPermissions = new String[] {"android.permission.INTERNET"};
            info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Running process with pid 1 whose package list may differ from its process name.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name, String... packages) {
        return new ActivityManager.RunningAppProcessInfo(name, 1, packages);
    }

    @Test
    public void alarmStopsListedBackgroundAppsWithInternet() throws Exception {
        // Four cases: a candidate with internet, an unlisted package with internet, a package
        // without internet, and a package running inside a process of another name.
        install("com.tencent.mm", true, 0);
        install("com.example.unlisted", true, 0);
        install("com.tencent.mobileqq", false, 0);
        install("com.sina.weibo", true, 0);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process("com.tencent.mm", "com.tencent.mm"));
        processes.add(process("com.example.unlisted", "com.example.unlisted"));
        processes.add(process("com.tencent.mobileqq", "com.tencent.mobileqq"));
        processes.add(process("com.android.phone", "com.sina.weibo"));
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(processes);

        ScreenOnOffService service = startSaver(Service.START_STICKY);
        send("android.intent.action.KILLAPPS_ALARM");
        // Taken right after the alarm, before the thread ends, so the test can later check that
        // this lock was released.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // Waits up to 10 s for the background kill thread before asserting its effects.
        service.killAppsThread.join(10_000);

        // Only the first package is stopped; the unlisted one has the same permission and running
        // state, so selection depends on the package itself, while lacking internet or running
        // under another process name keeps an app alive.
        assertTrue(shadowOf(am).isPackageForceStopped("com.tencent.mm"));
        assertFalse(shadowOf(am).isPackageForceStopped("com.example.unlisted"));
        assertFalse(shadowOf(am).isPackageForceStopped("com.tencent.mobileqq"));
        assertFalse(shadowOf(am).isPackageForceStopped("com.sina.weibo"));
        // Exactly one FORCE_CLOSE_ALL_PROCESS broadcast per kill run.
        assertEquals(1, shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.FORCE_CLOSE_ALL_PROCESS".equals(i.getAction())).count());
        // Once the thread ends, both the lock and the service's own flag must be released.
        assertFalse(lock.isHeld());
        assertFalse(service.wakeLockAcquired);
    }
}
