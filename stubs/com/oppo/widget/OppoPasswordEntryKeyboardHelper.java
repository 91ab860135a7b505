/*
 * Stand-in for the ROM's (OPPO's Android) com.oppo.widget.OppoPasswordEntryKeyboardHelper, which
 * is not to be had here: it listens to a keyboard view and types a key's character into the
 * focused field; subclasses add their own handling of a key in onRelease.
 */
package com.oppo.widget;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;

public class OppoPasswordEntryKeyboardHelper implements KeyboardView.OnKeyboardActionListener {
    private final Context context;
    private final KeyboardView keyboardView;
    private final View targetView;
    private boolean enableHaptics = false;

    public OppoPasswordEntryKeyboardHelper(Context context, KeyboardView keyboardView, View targetView) {
        this.context = context;
        this.keyboardView = keyboardView;
        this.targetView = targetView;
        keyboardView.setOnKeyboardActionListener(this);
    }

    public void setEnableHaptics(boolean enabled) {
        enableHaptics = enabled;
        keyboardView.setHapticFeedbackEnabled(enabled);
    }

    /** Mode 1 is the numeric keyboard. */
    public void setKeyboardMode(int mode) {
        if (mode == 1) {
            Keyboard keyboard = new Keyboard(context, com.android.internal.R.xml.password_kbd_numeric);
            // The host's numeric keyboard has no delete key: the wide zero key gives half its room to one.
            for (Keyboard.Key zero : keyboard.getKeys()) {
                if (zero.codes[0] == '0') {
                    Keyboard.Key delete = new Keyboard.Key(new Keyboard.Row(keyboard));
                    delete.codes = new int[] {Keyboard.KEYCODE_DELETE};
                    delete.label = "Del";
                    int room = zero.width;
                    delete.width = zero.width = (room - zero.gap) / 2;
                    delete.x = zero.x + room - delete.width;
                    delete.y = zero.y;
                    delete.height = zero.height;
                    keyboard.getKeys().add(delete);
                    break;
                }
            }
            keyboardView.setKeyboard(keyboard);
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        View focused = targetView.getRootView().findFocus();
        if (primaryCode >= ' ' && focused instanceof EditText) {
            ((EditText) focused).getText().append((char) primaryCode);
        }
    }

    @Override
    public void onPress(int primaryCode) {
        if (enableHaptics) {
            keyboardView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
