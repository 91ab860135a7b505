/*
 * Handles two broadcasts for the permission service. A permission-use notice may show a
 * notification for the app now in front. A click on that notification resets the recorded package
 * and permission.
 */
package com.oppo.secure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收权限使用广播PermissionProtectService.
 */
final class PermissionNotifyReceiver extends BroadcastReceiver{

    private PermissionProtectService service;
    
    PermissionNotifyReceiver(PermissionProtectService context) {
        
        this.service = context;
    }

    /**
     * 覆写的接收消息的回调
     *  {@inheritDoc}
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
         if("com.oppo.permissionprotect.notify".equals(intent.getAction())) {
             String packageName = intent.getStringExtra("PackageName");
             String permission = intent.getStringExtra("Permission");
             // A repeat of the package and permission already recorded is ignored.
             if(packageName.equals(service.packageName) && permission.equals(service.permission)) {
                 return;
             }
             // Only the foreground package recorded by ProcessForegroundObserver, or one fixed
             // pair of packages, can show a notification.
             if(packageName.equals(service.lastPackageName)
                     || (packageName.equals("com.wandoujia.phoenix2.usbproxy") && service.lastPackageName.equals("com.wandoujia.phoenix2"))) {
                 // A different package shows a notification with morePermission false. The same
                 // package with another permission sets it true; e.g. recorded A with P, then A
                 // with Q.
                 if(!packageName.equals(service.packageName)) {
                     service.morePermission = false;
                     PermissionProtectService.showNotification(service, packageName, permission, service.morePermission);
                 } else if(!permission.equals(service.permission)) {
                     service.morePermission = true;
                     PermissionProtectService.showNotification(service, packageName, permission, service.morePermission);
                 }
             }
             return;
         }
         if("com.oppo.permissionprotect.notifyaction.click".equals(intent.getAction())) {

             // A click on the notification resets the recorded state and cancels the notification.
             service.permission = "null";
             service.packageName = "null";
             service.morePermission = false;
             PermissionProtectService.cancelNotification(service);
         }
    }
}
