/*
 * Keeps the pattern activity's link to the background protect service: on connect the
 * AppProtectBinder's service is stored in protectService, and on disconnect it is cleared and the
 * bound flag reset.
 */
package com.oppo.secure;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 
 * 
 * 建立与后台Service的连接.
 */
final class PatternServiceConnection implements ServiceConnection{

    private AppUnlockPatternActivity activity;
    
    PatternServiceConnection(AppUnlockPatternActivity context) {
        
        this.activity = context;
    }
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast works only when the bound service returns an AppProtectBinder; any other binder
        // throws ClassCastException.
        activity.protectService = ((AppProtectBinder)service).getService();
    }
    
    /**
     * 如果连接断开，则无需再接收全局按键的消息.
     * {@inheritDoc}
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.protectService = null;
        AppUnlockPatternActivity.clearServiceBound(activity, false);
    }

}
