/*
 * On message 1, passes the activity's current step to handlePasswordEntered, which checks the
 * entered password for that step.
 */
package com.oppo.secure;

import android.os.Handler;
import android.os.Message;

/**
 * 
 * 
 * 设置密码的handler，收到消息后检查当前步骤的密码.
 */
final class SetPasswordHandler extends Handler{
    
    private SetAndCheckPasswordActivity activity;
    
    SetPasswordHandler(SetAndCheckPasswordActivity context) {
        
        this.activity = context;
    }
    
    
    @Override
    public final void handleMessage(Message msg) {
        
        switch (msg.what) {
        // Other message codes skip this case and only reach the base Handler.
        case 1: {
            SetAndCheckPasswordActivity.handlePasswordEntered(activity, activity.step);
         }
        }
        
        super.handleMessage(msg);
    }
}
