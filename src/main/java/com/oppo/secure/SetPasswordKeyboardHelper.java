/*
 * Extends the password keyboard helper so that key releases also drive the four-field password
 * screen it holds. The superclass handles each release first, then a few codes call back into that
 * activity's fields and static helpers.
 */
package com.oppo.secure;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;

import com.oppo.widget.OppoPasswordEntryKeyboardHelper;

final class SetPasswordKeyboardHelper extends OppoPasswordEntryKeyboardHelper {
    private SetAndCheckPasswordActivity activity;

    public SetPasswordKeyboardHelper(SetAndCheckPasswordActivity activity, Context context, KeyboardView keyboardView, View destControl) {
        super(context, keyboardView, destControl);
        this.activity = activity;
    }

    @Override
    public final void onRelease(int primaryCode) {
        super.onRelease(primaryCode);
        String inputStr;
        // Code -7 empties the inputs through clearInputs, and no focus change follows.
        if (primaryCode == -7) {
            activity.clearInputs();
        } else if (primaryCode == Keyboard.KEYCODE_DELETE || primaryCode == 10) {
            // Focus moves back before the focused input is cleared, so the clear acts on whichever
            // field moveFocusBack leaves focused.
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                SetAndCheckPasswordActivity.moveFocusBack(activity);
                SetAndCheckPasswordActivity.clearFocusedInput(activity);
            } else if (primaryCode == 10) {
                inputStr = activity.getEnteredPassword();
                // A null result skips the tip but still moves focus back. For "12", postFocusTask
                // gets length 2 and tipView shows validatePassword's message.
                if (inputStr != null && inputStr.length() < 4) {
                    SetAndCheckPasswordActivity.postFocusTask(activity, inputStr.length());
                    activity.tipView.setText(SetAndCheckPasswordActivity.validatePassword(activity, inputStr));
                }
                SetAndCheckPasswordActivity.moveFocusBack(activity);
            }
        }
    }
}
