/*
 * Moves input focus to the activity's passwordBox3 when run, so the focus change can be posted as
 * a separate task.
 */
package com.oppo.secure;

/**
 *  
 *
 * 跳转到第三个密码输入框的Runnable.
 */
final class SecondFieldFocusRunnable implements Runnable{

    private AppUnlockPasswordActivity activity;
    
    SecondFieldFocusRunnable(AppUnlockPasswordActivity context) {
        
        this.activity = context;
    }
    
    @Override
    public final void run() {
        activity.passwordBox3.requestFocus();
    }
}
