/*
 * Keeps the password activity's link to the background protect service. On connect, the binder is
 * cast to AppProtectBinder and the service it returns is stored in protectService; on disconnect,
 * the reference is cleared and the bound flag reset.
 */
package com.oppo.secure;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 
 * 
 * 代表着此Activity与后台Service的连接.
 */
final class AppUnlockServiceConnection implements ServiceConnection{

    private AppUnlockPasswordActivity activity;
    
    AppUnlockServiceConnection(AppUnlockPasswordActivity context) {
        
        this.activity = context;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast works only when the bound service returns an AppProtectBinder; any other binder
        // throws ClassCastException here.
        activity.protectService = ((AppProtectBinder)service).getService();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Losing the service also marks it as no longer bound.
        activity.protectService = null;
        AppUnlockPasswordActivity.resetServiceBound(activity, false);
    }
}
