package com.oppo.secure;

import android.content.Intent;

import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

/**
 * 
 * 
 * 底部菜单项选择事件.
 *        
 */
final class PatternUnlockOptionsListener implements OppoOptionMenuBar.OnOptionsItemSelectedListener{
   private AppUnlockPatternActivity activity;
    
    PatternUnlockOptionsListener(AppUnlockPatternActivity context) {
        
        this.activity = context;
    }
    
    /**
     * 选项选择listener.
     * {@inheritDoc}
     */
    public final boolean onOptionsItemSelected(OppoMenuItem item) {
    
        switch(item.getItemId()){
            case R.id.footerLeftButton_1:// 底部的取消按钮
                // With emergencyCall set, cancel opens the emergency dialer. It runs in a new task
                // kept out of recents and is flagged as coming from app protection. The protect
                // service's state is reset and the activity finished either way.
                if(activity.emergencyCall) {
                    Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
                    intent.putExtra("open_from_app_protection", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    activity.startActivity(intent);
                    AppUnlockPatternActivity.clearEmergencyCall(activity, false);
                    
                }
                activity.resetProtectService();
                activity.finish();
                break;
        }
        return true;
    }
}
