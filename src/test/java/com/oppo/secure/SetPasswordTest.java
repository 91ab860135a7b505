/*
 * Robolectric tests of the PIN screen, SetAndCheckPasswordActivity, started by intent action and a
 * "Who" extra and fed through its on-screen keyboard. They cover creating a PIN by typing it
 * twice, checking and changing it against the stored config row, the editing keys, cancel, and the
 * phone-idle broadcast. Stored rows are read back through the fixture as "status/password"
 * strings.
 */
package com.oppo.secure;

import static com.oppo.secure.Fixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordTest {

    /**
     * Builds and resumes the activity for one action and target row; idling once runs work the
     * activity posted during start-up before the test types.
     */
    private static SetAndCheckPasswordActivity open(String action, int who) {
        Intent intent = new Intent(action).setClass(app(), SetAndCheckPasswordActivity.class).putExtra("Who", who);
        SetAndCheckPasswordActivity activity = Robolectric.buildActivity(SetAndCheckPasswordActivity.class, intent)
                .setup().get();
        Fixture.idle(0);
        return activity;
    }

    /**
     * Sends key codes through the keyboard view: digits as their char codes, other values as
     * control keys.
     */
    private static void type(Activity activity, int... codes) {
        Fixture.press((KeyboardView) activity.findViewById(R.id.keyboard), codes);
    }

    /**
     * A wrong entry shows the wrong-password toast, empties the field and keeps the screen open
     * for a retry.
     */
    private static void assertWrongAndCleared(SetAndCheckPasswordActivity activity) {
        assertEquals(app().getString(R.string.oppo_password_controller_password_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.getEnteredPassword());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newPasswordTypedTwiceIsStored() {
        SetAndCheckPasswordActivity activity = open("oppo.intent.action.NEW_APP_PROTECT_PASSWORD", 0);
        // Four digits finish an entry without a confirm key, so 1234 then 1235 is a first entry
        // followed by a mismatching confirmation.
        type(activity, '1', '2', '3', '4', '1', '2', '3', '5');
        assertEquals(app().getString(R.string.oppo_password_controller_password_confirm_error), ShadowToast.getTextOfLatestToast());
        assertEquals(app().getString(R.string.oppo_password_controller_tips), activity.tipView.getText().toString());
        // After the mismatch nothing is written: the fresh row still reads status 0 with no
        // password.
        assertEquals("0/null", Fixture.config("app_protect"));

        type(activity, '4', '3', '2', '1', '4', '3', '2', '1');
        // A matching pair stores the PIN with status 1 and also sets private_password_mode to 1.
        assertEquals("1/4321", Fixture.config("app_protect"));
        assertEquals("1/null", Fixture.config("private_password_mode"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // Who 1 with the private-zone action writes the private_zone row and leaves app_protect
        // unchanged.
        activity = open("oppo.intent.action.NEW_PRIVATE_ZONE_PASSWORD", 1);
        type(activity, '5', '5', '5', '5', '5', '5', '5', '5');
        assertEquals("1/5555", Fixture.config("private_zone"));
        assertEquals("1/4321", Fixture.config("app_protect"));
    }

    @Test
    public void modifyAndCheckAcceptOnlyTheStoredPassword() {
        Fixture.setConfig("app_protect", 1, "2468");
        // Check runs first and must leave 2468 in place, so the modify pass starts from the same
        // stored PIN.
        for (String action : new String[] {"oppo.intent.action.CHECK_APP_PROTECT_PASSWORD",
                "oppo.intent.action.MODIFY_APP_PROTECT_PASSWORD"}) {
            SetAndCheckPasswordActivity activity = open(action, 0);
            type(activity, '1', '3', '5', '7');
            assertWrongAndCleared(activity);
            type(activity, '2', '4', '6', '8');
            // Modify asks for the old PIN first, then for a new one typed twice, which replaces it
            // with status 1.
            if (action.contains("MODIFY")) {
                assertEquals(app().getString(R.string.oppo_password_controller_input_new_password),
                        activity.tipView.getText().toString());
                type(activity, '1', '1', '2', '2', '1', '1', '2', '2');
                assertEquals("1/1122", Fixture.config("app_protect"));
            }
            assertEquals(action, Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(action, activity.isFinishing());
        }
    }

    @Test
    public void keysCancelAndPhoneIdle() {
        SetAndCheckPasswordActivity activity = open("oppo.intent.action.CHECK_APP_PROTECT_PASSWORD", 0);
        // Three digits followed by key code 10 submit too early; the tip quotes the minimum length
        // of 4.
        type(activity, '1', '2', '3', 10);
        assertEquals(app().getString(R.string.lockpassword_password_too_short, 4), activity.tipView.getText().toString());
        // -5 removes the last digit, so "123" becomes "12".
        type(activity, -5);
        assertEquals("12", activity.getEnteredPassword());
        // -7 clears the whole entry.
        type(activity, -7);
        assertEquals("", activity.getEnteredPassword());

        ((ViewGroup) activity.findViewById(R.id.option_menu_bar)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // A fresh check screen must close once the phone state turns idle; idling delivers the
        // broadcast.
        activity = open("oppo.intent.action.CHECK_APP_PROTECT_PASSWORD", 0);
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        Fixture.idle(0);
        assertTrue(activity.isFinishing());
    }
}
