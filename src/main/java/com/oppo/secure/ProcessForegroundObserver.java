/*
 * Watches process foreground changes so the permission service always knows which package is in
 * front. On each change it reads the top activity's component. When that package differs from
 * lastPackageName, it records the new package and resets the stored package, permission and
 * morePermission. It also cancels a notification that is already shown. PermissionNotifyReceiver
 * compares incoming notices with these fields, and the other process callbacks do nothing.
 */
package com.oppo.secure;

import android.app.IProcessObserver;
import android.app.OppoActivityManager;
import android.content.ComponentName;
import android.util.Log;

final class ProcessForegroundObserver extends IProcessObserver.Stub {

    private PermissionProtectService service;

    ProcessForegroundObserver(PermissionProtectService context) {

        this.service = context;
    }

    /**
     * 处理process前台属性改变的回调,
     * 
     * @param pid
     *            进程Id.
     * @param uid
     * @param foregroundActivities
     *            是否对标为前台进程(进程是否与用户的交互紧密相关).
     */
    @Override
    public final void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {

        // 获取权限使用，前台应用程序，即使用权限的前台应用程序，权限使用通知需要依靠前台应用程序改变
        OppoActivityManager activityManager = new OppoActivityManager();
        // The top activity lookup may return null or throw; then the change is not handled.
        ComponentName componentName = null;
        try {
            // pid, uid and the foreground flag go unused; the top activity is read on every
            // change, whichever process moved.
            componentName = activityManager.getTopActivityComponentName();
            if (componentName != null) {
                Log.d("PermissionProtectService", "componentName.getClassName() = "
                        + componentName.getClassName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (componentName == null) {
            return;
        }

        String topActivityPackageName = componentName.getPackageName();
        // With the same package on top nothing changes, so an open notification stays while that
        // app remains in front. Example: last a, top b, so lastPackageName becomes b and the state
        // resets.
        if (!topActivityPackageName.equals(service.lastPackageName)) {

            service.lastPackageName = topActivityPackageName;
            // The literal string null is the reset value, the same one PermissionNotifyReceiver
            // writes on a notification click.
            service.permission = "null";
            service.packageName = "null";
            service.morePermission = false;
            //如果通知已经显示，前台应用程序改变则取消通知
            if (service.notificationShown) {
                // An existing notification is cancelled for the new foreground app. For one package
                // this happens after a 5000 ms sleep on the callback thread.
                if (service.lastPackageName.equals("com.tencent.mm")) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    PermissionProtectService.cancelNotification(service);
                } else {
                    PermissionProtectService.cancelNotification(service);
                }
            }
            
        }

    }

    public final void onImportanceChanged(int pid, int uid, int importance) {

    }

    /**
     * 进程死亡时的回调.
     */
    @Override
    public final void onProcessDied(int pid, int uid) {

    }

    @Override
    public final void onProcessStarted(int pid, int processUid, int packageUid, String packageName,
            String processName) {

    }

    @Override
    public final void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {

    }
}
