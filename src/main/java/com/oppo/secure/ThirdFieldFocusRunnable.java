/*
 * Moves input focus to the activity's passwordBox4 when run, so the focus change can be posted as
 * a separate task.
 */
package com.oppo.secure;

/**
 *  
 *
 * 跳转到第四个密码输入框的Runnable.
 */
final class ThirdFieldFocusRunnable implements Runnable{

    private AppUnlockPasswordActivity activity;
    
    ThirdFieldFocusRunnable(AppUnlockPasswordActivity context) {
        
        this.activity = context;
    }
    
    @Override
    public final void run() {
        activity.passwordBox4.requestFocus();
    }
}
