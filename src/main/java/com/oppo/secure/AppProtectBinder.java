/*
 * Binder handed to clients that bind the service. It holds the service instance given at
 * construction, and getService returns it.
 */
package com.oppo.secure;

import android.os.Binder;

/**
 * 用于绑定隐私区服务的Binder，持有服务的实例。
 */
public final class AppProtectBinder extends Binder {
    private AppProtectService service;

    /**
     * 构造一个{@link AppProtectBinder}的实例。
     * 
     * @param service - 隐私区服务的实例。
     */
    public AppProtectBinder(final AppProtectService service) {
        this.service = service;
    }

    final AppProtectService getService() {
        return service;
    }
}
