/*
 * Binder subclass for the permission protect service; its constructor takes the service but stores
 * nothing.
 */
package com.oppo.secure;

import android.os.Binder;

/**
 * 
 * 
 * 允许应用程序与后台的PermissionProtectService进行binder连接.
 */
public final class PermissionProtectBinder extends Binder{
    
    public PermissionProtectBinder(PermissionProtectService context) {
    }

}
