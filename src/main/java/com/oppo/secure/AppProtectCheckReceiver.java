/*
 * Answers the check-protected broadcast through its result code. It reads the static appProtectOn
 * flag and calls the service's isProtected check on the package, which comes from the intent
 * data's scheme-specific part. A missing data URI answers -1 at once. Any other action is ignored
 * and leaves the result code untouched.
 */
package com.oppo.secure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 处理检查应用是否受保护的广播。
 */
final class AppProtectCheckReceiver extends BroadcastReceiver {
    private AppProtectService service;

    /**
     * 构造一个{@link AppProtectCheckReceiver}的实例。
     * 
     * @param service - 隐私区服务的实例。
     */
    AppProtectCheckReceiver(final AppProtectService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if ("oppo.action.check_app_protected".equals(action)) {
            Uri data = intent.getData();
            String packageName = null;

            if (data == null) {
                setResultCode(-1);
                return;
            }

            packageName = data.getSchemeSpecificPart();

            if (AppProtectService.appProtectOn && service.isProtected(packageName)) {
                // The task id defaults to -1, so a missing extra fails the >= 0 test and the
                // answer falls through to -1 even for a protected package. With a valid id, 0 is
                // set before the unlock screen is started for that task.
                int taskId = intent.getIntExtra("oppo.key.taskid", -1);

                if (taskId >= 0) {
                    setResultCode(0);
                    AppProtectService.startMoveTaskUnlockActivity(service, taskId, packageName);
                    return;
                }
            }

            setResultCode(-1);
        }
    }
}
