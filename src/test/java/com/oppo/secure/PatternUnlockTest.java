/*
 * Robolectric tests of the pattern unlock screen. They draw on its LockPatternView with
 * Fixture.draw, using cells numbered 0 to 8 row by row. setUp stores the pattern 0,1,2,5 (the top
 * row, then the middle of the right column) with mode 2, and sets the service's forwardIntent.
 * open keeps the ActivityController so that one test can recreate the screen.
 */
package com.oppo.secure;

import static com.oppo.secure.Fixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.android.internal.widget.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixture.TaskMoves.class)
public class PatternUnlockTest {
    private static final String LOCKED = "com.example.locked";
    private AppProtectService service;
    private Intent original = new Intent().setClassName(LOCKED, LOCKED + ".Main");
    /**
     * Kept so a test can call recreate and read the new instance.
     */
    private ActivityController<AppUnlockPatternActivity> controller;

    @Before
    public void setUp() {
        // Stored through LockPatternUtils.patternToByteArray, the form the setting screen writes.
        Fixture.setConfig("app_protect", 1, Fixture.stored(0, 1, 2, 5));
        Fixture.setConfig("private_password_mode", 2, null);
        service = Fixture.startProtectService();
        service.forwardIntent = original;
    }

    private AppUnlockPatternActivity open(Intent started) {
        shadowOf(app()).clearNextStartedActivities();
        controller = Robolectric.buildActivity(
                (Class<AppUnlockPatternActivity>) shadowOf(started).getIntentClass(), started).setup();
        Fixture.idle(0);
        return controller.get();
    }

    private AppUnlockPatternActivity openUnlock() {
        AppProtectService.startUnlockActivity(service);
        return open(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Reads the private mPatternDisplayMode field by reflection, because the view's display mode
     * is checked directly.
     */
    private static LockPatternView.DisplayMode mode(AppUnlockPatternActivity activity) {
        return ReflectionHelpers.getField(activity.patternView, "mPatternDisplayMode");
    }

    @Test
    public void rightPatternStartsTheOriginalIntent() {
        AppUnlockPatternActivity activity = openUnlock();
        Fixture.draw(activity.patternView, 0, 1, 2, 5);
        assertEquals(original.getComponent(), shadowOf(app()).getNextStartedActivity().getComponent());
        assertFalse(service.allowAccess);
        // After a match the view's input is disabled as well as the screen finished.
        assertFalse((Boolean) ReflectionHelpers.getField(activity.patternView, "mInputEnabled"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongAndShortPatterns() {
        AppUnlockPatternActivity activity = openUnlock();
        // Ending on cell 4 instead of 5 is wrong: the view shows Wrong mode with the confirm-wrong
        // header and keeps the cells.
        Fixture.draw(activity.patternView, 0, 1, 2, 4);
        assertEquals(LockPatternView.DisplayMode.Wrong, mode(activity));
        assertEquals(app().getString(R.string.oppo_pattern_controller_pattern_confirm_wrong), activity.headerText.getText().toString());
        assertFalse(activity.patternView.isEmpty());
        // After idling 2100 ms the wrong pattern has been cleared from the view.
        Fixture.idle(2100);
        assertTrue(activity.patternView.isEmpty());

        // Three cells give the too-short header, still in Wrong mode, and start nothing.
        Fixture.draw(activity.patternView, 0, 1, 2);
        assertEquals(app().getString(R.string.oppo_pattern_controller_pattern_too_short), activity.headerText.getText().toString());
        assertEquals(LockPatternView.DisplayMode.Wrong, mode(activity));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void cancelOpensTheEmergencyDialerWhenAsked() {
        // The emergency-call extra makes cancel open the dialer and reset currentPackage to null.
        AppUnlockPatternActivity activity = open(new Intent(app(), AppUnlockPatternActivity.class)
                .putExtra(Intent.EXTRA_INTENT, original).putExtra("mIsEmergencyCall", true));
        service.currentPackage = LOCKED;
        ((ViewGroup) activity.findViewById(R.id.option_menubar)).getChildAt(0).performClick();
        Intent dialer = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", dialer.getAction());
        assertNull(service.currentPackage);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moveTaskVariantBringsTheTaskToFront() {
        // Task 8 must reach moveTaskToFront together with flags value 1 once the stored pattern is
        // drawn.
        AppProtectService.startMoveTaskUnlockActivity(service, 8, LOCKED);
        AppUnlockPatternActivity activity = open(shadowOf(app()).getNextStartedActivity());
        assertTrue(activity instanceof AppUnlockPatternForMoveTaskActivity);
        Fixture.draw(activity.patternView, 0, 1, 2, 5);
        assertEquals(8, Fixture.TaskMoves.movedTask);
        assertEquals(1, Fixture.TaskMoves.moveFlags);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesOnBroadcastsAndKeepsThePatternAcrossRecreation() {
        AppUnlockPatternActivity activity = openUnlock();
        // A wrong pattern is drawn, so the screen stays open for recreation.
        Fixture.draw(activity.patternView, 3, 4, 5, 2);
        controller.recreate();
        // The drawn cells survive recreation as chosenPattern on the new instance.
        assertEquals(Fixture.cells(3, 4, 5, 2), controller.get().chosenPattern);

        String[] actions = {TelephonyManager.ACTION_PHONE_STATE_CHANGED, "com.oppo.ACTION_VISITOR_MODE_ON",
                "oppo.action.check_app_protected"};
        for (String action : actions) {
            activity = openUnlock();
            // All three broadcasts carry the idle extra, which only the phone-state one needs to
            // pass PhoneStateReceiver's check.
            app().sendBroadcast(new Intent(action)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
            Fixture.idle(0);
            assertTrue(action, activity.isFinishing());
        }
    }
}
