/*
 * Adds handling on key release for the four-box password screen. After the base handling, code -7
 * clears every box, the delete key steps focus back and empties that box, and code 10 updates
 * focus and the tip text while the code is still partial.
 */
package com.oppo.secure;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;

import com.oppo.widget.OppoPasswordEntryKeyboardHelper;

/**
 * 
 * 
 * 重写PasswordEntryKeyboardHelper类的onRelease方法，对键盘上按钮，分别进行不同的处理。
 *        
 */
final class PasswordKeyboardHelper extends OppoPasswordEntryKeyboardHelper{

    private AppUnlockPasswordActivity activity;
    /**
     * Construct a PasswordKeyboardHelper object.
     * @param context 密码界面
     * @param c
     * @param keyboardView
     * @param v
     */
    public PasswordKeyboardHelper(AppUnlockPasswordActivity context, Context c,
            KeyboardView keyboardView, View v) {
        super(c, keyboardView, v);
        
        this.activity = context;
    }
    /**
     * 重写键盘手指离开时的对应事件
     *  {@inheritDoc}
     */
    @Override
    public final void onRelease(int primaryCode) {
        // Base handling runs first for every code; the extra steps below come after it.
        super.onRelease(primaryCode);
        if(primaryCode == -7) {
            
            activity.clearInputs();
        }else if(primaryCode == Keyboard.KEYCODE_DELETE || primaryCode == 10){

            // Delete moves focus back one box and clears that box, removing the last digit.
            if(primaryCode == Keyboard.KEYCODE_DELETE){//删除键
             
                AppUnlockPasswordActivity.focusPreviousBox(activity);
                AppUnlockPasswordActivity.clearFocusedBox(activity);
            }else if(primaryCode == 10){//保持输入的填充输入框效果
                
                // With a partial code, e.g. two digits, postFocusRunnable gets index 2 and the tip
                // shows what validatePassword returns for those digits. A null code skips both,
                // but focus still steps back one box.
                String c = AppUnlockPasswordActivity.getEnteredPassword(activity);
                if(null != c && c.length() < 4){
                
                    AppUnlockPasswordActivity.postFocusRunnable(activity, c.length());
                    activity.tipView.setText(AppUnlockPasswordActivity.validatePassword(activity, c));
                }
                AppUnlockPasswordActivity.focusPreviousBox(activity);
            }
        }
    }
}
