/*
 * Robolectric tests of SetAndCheckPatternActivity, the pattern screen, and of the unlock screen
 * that reads what it saves. They cover recording and confirming a new pattern, checking and
 * modifying a stored one, keeping state across recreation, and the cancel, footer, home and
 * phone-idle exits. Patterns are drawn on the activity's LockPatternView by cell index. Stored
 * values are compared with the fixture's encoding of the same cells.
 */
package com.oppo.secure;

import static com.oppo.secure.Fixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.android.internal.widget.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SetPatternTest {
    /**
     * Kept so recreate can replace the activity and get can return the current instance
     * afterwards.
     */
    private ActivityController<SetAndCheckPatternActivity> controller;

    /**
     * Every screen opened here targets Who 0, the app-protect row.
     */
    private SetAndCheckPatternActivity open(String action) {
        Intent intent = new Intent(action).setClass(app(), SetAndCheckPatternActivity.class).putExtra("Who", 0);
        controller = Robolectric.buildActivity(SetAndCheckPatternActivity.class, intent).setup();
        return controller.get();
    }

    private static String header(SetAndCheckPatternActivity activity) {
        return activity.headerText.getText().toString();
    }

    /**
     * A wrong draw sets the view's private display mode to Wrong, read by reflection, and shows
     * the wrong-pattern header; 2100 ms of idling lets the delayed clear run, after which the view
     * is empty and the screen still open.
     */
    private static void assertWrong(SetAndCheckPatternActivity activity) {
        assertEquals(LockPatternView.DisplayMode.Wrong,
                ReflectionHelpers.getField(activity.lockPatternView, "mPatternDisplayMode"));
        assertEquals(app().getString(R.string.oppo_pattern_controller_pattern_confirm_wrong), header(activity));
        Fixture.idle(2100);
        assertTrue(activity.lockPatternView.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newPatternIsRecordedConfirmedAndUnlocksTheApp() {
        SetAndCheckPatternActivity activity = open("oppo.intent.action.NEW_APP_PROTECT_PATTERN");
        // Three cells are too few; the next draw of four cells is accepted and recorded.
        Fixture.draw(activity.lockPatternView, 0, 1, 2);
        assertEquals(app().getString(R.string.oppo_pattern_controller_pattern_too_short), header(activity));
        Fixture.draw(activity.lockPatternView, 0, 3, 6, 7);
        assertEquals(app().getString(R.string.oppo_pattern_controller_pattern_recorded), header(activity));
        // The left footer button becomes usable once a valid pattern is recorded, and clicking it
        // moves to the confirm stage.
        assertTrue(activity.footerLeftButton.isEnabled());
        activity.footerLeftButton.performClick();
        assertEquals(app().getString(R.string.oppo_pattern_controller_pattern_confirm), header(activity));
        // Adding a fifth cell to the first pattern makes the confirmation fail.
        Fixture.draw(activity.lockPatternView, 0, 3, 6, 7, 8);
        assertWrong(activity);
        Fixture.draw(activity.lockPatternView, 0, 3, 6, 7);
        // After a right confirmation, the first menu-bar button saves: the mode row becomes 2 and
        // app_protect holds the encoded pattern with its status left at 0.
        assertEquals(app().getString(R.string.oppo_pattern_controller_pattern_confirm_right), header(activity));
        ((ViewGroup) activity.findViewById(R.id.option_menubar)).getChildAt(0).performClick();
        assertEquals("2/null", Fixture.config("private_password_mode"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals("0/" + Fixture.stored(0, 3, 6, 7), Fixture.config("app_protect"));

        // With the protect service started, the unlock screen checks against the saved row, and
        // drawing the same four cells finishes it.
        Fixture.startProtectService();
        AppUnlockPatternActivity unlock = Robolectric.buildActivity(AppUnlockPatternActivity.class).setup().get();
        Fixture.draw(unlock.patternView, 0, 3, 6, 7);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void modifyAndCheckAcceptOnlyTheStoredPattern() {
        // Status 1 with a stored pattern is what the check and modify screens compare against.
        Fixture.setConfig("app_protect", 1, Fixture.stored(4, 5, 8, 7));
        for (String action : new String[] {"oppo.intent.action.CHECK_APP_PROTECT_PATTERN",
                "oppo.intent.action.MODIFY_APP_PROTECT_PATTERN"}) {
            SetAndCheckPatternActivity activity = open(action);
            // The stored path plus one extra cell must fail.
            Fixture.draw(activity.lockPatternView, 4, 5, 8, 7, 6);
            assertWrong(activity);
            Fixture.draw(activity.lockPatternView, 4, 5, 8, 7);
            // Modify, after the right old pattern, asks for a new one: draw, continue with the
            // first menu-bar button, draw again, and the same button saves it with status 1.
            if (action.contains("MODIFY")) {
                assertEquals(app().getString(R.string.oppo_pattern_controller_input_new_pattern), header(activity));
                ViewGroup menuBar = (ViewGroup) activity.findViewById(R.id.option_menubar);
                Fixture.draw(activity.lockPatternView, 1, 2, 5, 4);
                menuBar.getChildAt(0).performClick();
                Fixture.draw(activity.lockPatternView, 1, 2, 5, 4);
                menuBar.getChildAt(0).performClick();
                assertEquals("1/" + Fixture.stored(1, 2, 5, 4), Fixture.config("app_protect"));
            }
            assertEquals(action, Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(action, activity.isFinishing());
        }
    }

    @Test
    public void recreationInTheConfirmStageKeepsTheFirstPatternAndTheMode() {
        SetAndCheckPatternActivity activity = open("oppo.intent.action.NEW_APP_PROTECT_PATTERN");
        Fixture.draw(activity.lockPatternView, 6, 7, 8, 5);
        // Continuing to the confirm stage before recreating means the first pattern must come back
        // from saved state for the redraw to match.
        activity.footerLeftButton.performClick();
        controller.recreate();
        activity = controller.get();
        Fixture.draw(activity.lockPatternView, 6, 7, 8, 5);
        assertEquals(app().getString(R.string.oppo_pattern_controller_pattern_confirm_right), header(activity));
        // Saving with status 0 shows the new-pattern mode also survived recreation.
        activity.footerLeftButton.performClick();
        assertEquals("0/" + Fixture.stored(6, 7, 8, 5), Fixture.config("app_protect"));
    }

    @Test
    public void cancelHomeRecreationAndPhoneIdle() {
        SetAndCheckPatternActivity activity = open("oppo.intent.action.NEW_APP_PROTECT_PATTERN");
        Fixture.draw(activity.lockPatternView, 2, 5, 4, 3);
        // Recreating right after recording keeps uiStage at 10 and the recorded cells.
        controller.recreate();
        assertEquals(10, controller.get().uiStage);
        assertEquals(Fixture.cells(2, 5, 4, 3), controller.get().chosenPattern);

        ((ViewGroup) controller.get().findViewById(R.id.option_menubar)).getChildAt(1).performClick();
        // The second menu-bar button cancels, finishing with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());

        activity = open("oppo.intent.action.NEW_APP_PROTECT_PATTERN");
        // The right footer button closes a fresh screen.
        activity.footerRightButton.performClick();
        assertTrue(activity.isFinishing());

        activity = open("oppo.intent.action.NEW_APP_PROTECT_PATTERN");
        // Home as the action-bar item also closes it.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());

        // A fresh screen must close once the phone state turns idle.
        activity = open("oppo.intent.action.NEW_APP_PROTECT_PATTERN");
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        Fixture.idle(0);
        assertTrue(activity.isFinishing());
    }
}
