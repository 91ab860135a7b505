/*
 * Stand-in for the ROM's (OPPO's Android) com.oppo.widget.OppoPasswordEntryKeyboardView, which is
 * not to be had here: the keyboard view of the password screens.
 */
package com.oppo.widget;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class OppoPasswordEntryKeyboardView extends KeyboardView {

    public OppoPasswordEntryKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
