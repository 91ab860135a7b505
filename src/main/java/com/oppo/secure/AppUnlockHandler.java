package com.oppo.secure;

import android.os.Handler;
import android.os.Message;

/**
 * 
 * 
 * 密码界面的Handler,收到消息后清空输入并显示密码提示信息.
 */
final class AppUnlockHandler extends Handler {

    private AppUnlockPasswordActivity activity;

    AppUnlockHandler(AppUnlockPasswordActivity context) {
        
        this.activity = context;
    }

    
    @Override
    public final void handleMessage(Message msg) {
        // Only message code 1 is handled: the inputs are cleared first, then the entered password
        // is verified.
        switch (msg.what) {
        case 1:
           
            activity.clearInputs();
            AppUnlockPasswordActivity.verifyPassword(activity);
            
            break;
        }
        
        super.handleMessage(msg);
    }


}
