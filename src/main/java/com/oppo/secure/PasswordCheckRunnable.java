/*
 * Checks whether the password boxes hold a full four-character code. If so, it stores the code in
 * currentPassword and sends message 1 to callbackHandler, which clears the inputs and verifies it;
 * focus returns to the first box either way.
 */
package com.oppo.secure;

import android.os.Message;

/**
 *  
 *
 * 密码输入满4位后通知Handler的Runnable.
 */
final class PasswordCheckRunnable implements Runnable{
    private AppUnlockPasswordActivity activity;
    
    PasswordCheckRunnable(AppUnlockPasswordActivity context) {
        
        this.activity = context;
    }
    
   
    @Override
    public final void run() {
        
        String password = AppUnlockPasswordActivity.getEnteredPassword(activity);
        if(null != password && password.length() == 4){
            Message m = new Message();
            m.what = 1;
            
            // Stored before the message is sent, so the handler reads this code.
            activity.currentPassword = password;
            activity.callbackHandler.sendMessage(m);
            
            try {
                Thread.sleep(100);//睡眠100毫秒.
            } catch (InterruptedException e) {
                //do nothing.
            }
        }

        activity.passwordBox1.requestFocus();//焦点回到第一个密码输入框.
    }

}
