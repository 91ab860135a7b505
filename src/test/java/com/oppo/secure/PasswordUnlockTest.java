/*
 * Robolectric tests of the password unlock screen, typed through its real keyboard view with
 * Fixture.press. setUp stores "1234" in mode 1, starts the protect service and sets the service's
 * forwardIntent. openUnlock asks the service to start the unlock screen, then builds whichever
 * class that started intent names. The TaskMoves shadow records moveTaskToFront calls for the
 * move-task variant.
 */
package com.oppo.secure;

import static com.oppo.secure.Fixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixture.TaskMoves.class)
public class PasswordUnlockTest {
    private static final String LOCKED = "com.example.locked";
    private AppProtectService service;
    private Intent original = new Intent().setClassName(LOCKED, LOCKED + ".Main");

    @Before
    public void setUp() {
        Fixture.setConfig("app_protect", 1, "1234");
        Fixture.setConfig("private_password_mode", 1, null);
        service = Fixture.startProtectService();
        // The right-password test expects this exact intent to be the one started after unlocking.
        service.forwardIntent = original;
    }

    /**
     * Started activities are cleared first, so later reads see only what the screen itself starts.
     */
    private AppUnlockPasswordActivity open(Intent started) {
        shadowOf(app()).clearNextStartedActivities();
        // The class comes from the started intent, so the move-task start builds
        // AppUnlockPasswordForMoveTaskActivity rather than the base class.
        AppUnlockPasswordActivity activity = Robolectric.buildActivity(
                (Class<AppUnlockPasswordActivity>) shadowOf(started).getIntentClass(), started).setup().get();
        Fixture.idle(0);
        return activity;
    }

    private AppUnlockPasswordActivity openUnlock() {
        AppProtectService.startUnlockActivity(service);
        return open(shadowOf(app()).getNextStartedActivity());
    }

    private static void type(AppUnlockPasswordActivity activity, int... codes) {
        Fixture.press((KeyboardView) activity.findViewById(R.id.keyboard), codes);
    }

    @Test
    public void rightPasswordStartsTheOriginalIntent() {
        AppUnlockPasswordActivity activity = openUnlock();
        // No confirm key is needed: the fourth digit triggers the check. A match starts the
        // original component, leaves allowAccess false and finishes the screen.
        type(activity, '1', '2', '3', '4');
        assertEquals(original.getComponent(), shadowOf(app()).getNextStartedActivity().getComponent());
        assertFalse(service.allowAccess);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordClearsTheBoxes() {
        AppUnlockPasswordActivity activity = openUnlock();
        // A wrong four-digit entry shows the wrong-password toast, resets the tip, empties the
        // boxes and keeps the screen open with nothing started.
        type(activity, '1', '1', '1', '1');
        assertEquals(app().getString(R.string.oppo_password_controller_password_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(app().getString(R.string.oppo_password_controller_tips), activity.tipView.getText().toString());
        assertEquals("", AppUnlockPasswordActivity.getEnteredPassword(activity));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void doneDeleteAndClearKeys() {
        AppUnlockPasswordActivity activity = openUnlock();
        // Two digits followed by code 10 show the too-short tip formatted with 4.
        type(activity, '1', '2', 10);
        assertEquals(app().getString(R.string.lockpassword_password_too_short, 4), activity.tipView.getText().toString());
        // Code -5 is Keyboard.KEYCODE_DELETE, so "12" becomes "1".
        type(activity, -5);
        assertEquals("1", AppUnlockPasswordActivity.getEnteredPassword(activity));
        // Code -7 then empties the boxes, and the correct password still unlocks afterwards.
        type(activity, '5', '6', -7);
        assertEquals("", AppUnlockPasswordActivity.getEnteredPassword(activity));
        type(activity, '1', '2', '3', '4');
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelOpensTheEmergencyDialerWhenAsked() {
        // The screen is built directly with the emergency-call extra rather than started through
        // the service.
        Intent started = new Intent(app(), AppUnlockPasswordActivity.class)
                .putExtra(Intent.EXTRA_INTENT, original).putExtra("mIsEmergencyCall", true);
        AppUnlockPasswordActivity activity = open(started);
        // currentPackage is set so the test can see cancel reset it to null. The first child of
        // option_menubar is the cancel button.
        service.currentPackage = LOCKED;
        ((ViewGroup) activity.findViewById(R.id.option_menubar)).getChildAt(0).performClick();
        Intent dialer = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", dialer.getAction());
        assertTrue(dialer.getBooleanExtra("open_from_app_protection", false));
        assertNull(service.currentPackage);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moveTaskVariantBringsTheTaskToFront() {
        // Task 5 must reach moveTaskToFront together with flags value 1 once the right password is
        // typed.
        AppProtectService.startMoveTaskUnlockActivity(service, 5, LOCKED);
        AppUnlockPasswordActivity activity = open(shadowOf(app()).getNextStartedActivity());
        assertTrue(activity instanceof AppUnlockPasswordForMoveTaskActivity);
        type(activity, '1', '2', '3', '4');
        assertEquals(5, Fixture.TaskMoves.movedTask);
        assertEquals(1, Fixture.TaskMoves.moveFlags);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesOnPhoneIdleVisitorModeAndCheck() {
        // With feedback_state set in the privacy_protect_feedback preferences, the keyboard opens
        // with haptic feedback enabled.
        app().getSharedPreferences("privacy_protect_feedback", 0).edit().putBoolean("feedback_state", true).commit();
        AppUnlockPasswordActivity activity = openUnlock();
        assertTrue(activity.findViewById(R.id.keyboard).isHapticFeedbackEnabled());
        // Ringing leaves the screen open; only the idle state finishes it.
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        Fixture.idle(0);
        assertFalse(activity.isFinishing());
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        Fixture.idle(0);
        assertTrue(activity.isFinishing());
        // Visitor mode on and the check broadcast each finish a freshly opened screen.
        for (String action : new String[] {"com.oppo.ACTION_VISITOR_MODE_ON", "oppo.action.check_app_protected"}) {
            activity = openUnlock();
            app().sendBroadcast(new Intent(action));
            Fixture.idle(0);
            assertTrue(action, activity.isFinishing());
        }
    }
}
