/*
 * Closes the pattern unlock screen on three broadcasts: a phone state change to idle, the
 * visitor-mode-on action and the check-app-protected action.
 */
package com.oppo.secure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * 
 * 
 * 处理电话状态改变，visitor模式广播.
 *        
 */
final class PatternUnlockReceiver extends BroadcastReceiver{
    private AppUnlockPatternActivity activity;
    
    PatternUnlockReceiver(AppUnlockPatternActivity context) {
        
        this.activity = context;
    }
    
    /**
     * 覆写的onReceive方法，处理广播回调.
     * {@inheritDoc}
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        //接收到电话状态变化的广播
        if(action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // Any phone state other than idle, such as ringing, leaves the screen open.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                activity.finish();
            }
        }
            
        //接收到打开visitor模式的广播
        if(action.equals("com.oppo.ACTION_VISITOR_MODE_ON")) {
            activity.finish();
        }
        
        // Each action is tested on its own, but one intent carries one action, so at most one
        // branch matches.
        if (action.equals("oppo.action.check_app_protected")) {
        	activity.finish();
        }
    }
}
