package com.oppo.secure;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.view.View;

import com.oppo.widget.OppoPasswordEntryKeyboardHelper;

 final class PasswordKeyboardListener extends OppoPasswordEntryKeyboardHelper {
    private SetAndCheckPasswordActivity activity;

    public PasswordKeyboardListener(SetAndCheckPasswordActivity activity, Context context, KeyboardView keyboardView, View destControl) {
        super(context, keyboardView, destControl);
        this.activity = activity;
    }

    @Override
    public final void onRelease(int primaryCode) {
        super.onRelease(primaryCode);
        String inputStr;
        if (primaryCode == -7) {
            activity.clearInputs();
        } else if (primaryCode == -5 || primaryCode == 10) {
            inputStr = activity.focusedInput.getText().toString();
            if (primaryCode == -5) {
                activity.stopClearFocusRunnable();
                activity.postClearFocusDelayed();
            } else if (primaryCode == 10) {
                inputStr = activity.getEnteredPassword();
                if (inputStr != null && inputStr.length() < 4) {
                    activity.startAnimation(inputStr.length());
                    activity.tipView.setText(activity.showDuplicateTipIfNeed(inputStr));
                }
                activity.stopClearFocusRunnable();
            }
        }
    }
}
