/*
 * Content observer that, on any change, recomputes the static appProtectOn flag from the service;
 * the check receiver and controller read that flag before acting.
 */
package com.oppo.secure;

import android.database.ContentObserver;
import android.os.Handler;

final class AppProtectStateObserver extends ContentObserver {
    private AppProtectService service;

    AppProtectStateObserver(final AppProtectService service, final Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public final void onChange(final boolean selfChange) {
        AppProtectService.appProtectOn = this.service.isAppProtectOn();
    }
}
