/*
 * Moves input focus to the activity's passwordBox2 when run, so the focus change can be posted as
 * a separate task.
 */
package com.oppo.secure;

/**
 *  
 *
 * 跳转到第二个密码输入框的Runnable.
 */
final class FirstFieldFocusRunnable implements Runnable{
    private AppUnlockPasswordActivity activity;
    
    FirstFieldFocusRunnable(AppUnlockPasswordActivity context) {
        
        this.activity = context;
    }
    
    @Override
    public final void run() {
        activity.passwordBox2.requestFocus();
    }

}
