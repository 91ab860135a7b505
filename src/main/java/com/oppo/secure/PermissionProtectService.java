/*
 * Started service that posts an ongoing, high-priority notification, one per app uid, saying that
 * the app used a protected permission. onCreate registers a non-exported receiver for the notify
 * and click actions, onStartCommand registers a process observer with the activity manager, and
 * onDestroy removes both. showNotification stores the package, permission and uid in fields that
 * the notification intents and cancelNotification reuse, so cancelling removes the notification
 * for the last app shown. onBind returns null, so clients cannot bind to it.
 */
package com.oppo.secure;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

public class PermissionProtectService extends Service {
    String lastPackageName = "null";

    Context context;
    private IActivityManager activityManager;
    PackageManager packageManager;
    private boolean receiverRegistered = false;
    boolean morePermission = false;
    /**
     * The package and permission fields start as the literal text "null" and are overwritten by
     * each showNotification call.
     */
    String permission = "null";
    String packageName = "null";
    /**
     * Set to true when showNotification posts and to false when cancelNotification removes the
     * notification.
     */
    boolean notificationShown = false;
    /**
     * Uid of the last notified package. It serves as both the notification id and the content
     * intent's request code, and stays 0 until a lookup succeeds.
     */
    int uid = 0;

    private IBinder binder = new PermissionProtectBinder(this);

    private IProcessObserver processObserver = new ProcessForegroundObserver(this);

    private BroadcastReceiver permissionReceiver = new PermissionNotifyReceiver(this);

    /**
     * Shows an ongoing notification telling that the app used the given
     * protected permission
     */
    static void showNotification(PermissionProtectService service, String packageName, String permission,
            boolean more) {
        // Stored first, because the intent extras below and the later cancel read these fields
        // rather than the arguments.
        service.packageName = packageName;
        service.permission = permission;
        String appLabel = null;
        // A missing package is only logged: the label stays null, uid keeps its earlier value, and
        // the notification is still posted.
        try {
            appLabel = service.packageManager.getApplicationLabel(
                    service.packageManager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES)).toString();
            service.uid = service.packageManager.getApplicationInfo(service.packageName, PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        NotificationManager nm = (NotificationManager) service.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The title suffix comes from one of two strings, chosen by more.
        String titleSuffix = more ? service.context.getString(R.string.oppo_permission_protect_title_more)
                : service.context.getString(R.string.oppo_permission_protect_title);
        // The title is built as notify_app, then the app label, then notify_app_lable, then the
        // permission title, then the suffix; for READ_SMS the fourth part is
        // permission_title_read_sms.
        StringBuilder title = new StringBuilder()
                .append(service.context.getString(R.string.oppo_permission_protect_notify_app)).append(appLabel)
                .append(service.context.getString(R.string.oppo_permission_protect_notify_app_lable));
        // Readable name of the permission, or the permission itself if unknown
        String permissionTitle = service.permission;
        // Thirteen permissions are mapped to string resources here.
        if (permissionTitle.equals("android.permission.CALL_PHONE")) {
            permissionTitle = service.context.getString(R.string.permission_title_call_phone);
        } else if (permissionTitle.equals("android.permission.READ_CALL_LOG")) {
            permissionTitle = service.context.getString(R.string.permission_title_read_call_log);
        } else if (permissionTitle.equals("android.permission.READ_CONTACTS")) {
            permissionTitle = service.context.getString(R.string.permission_title_read_contacts);
        } else if (permissionTitle.equals("android.permission.READ_SMS")) {
            permissionTitle = service.context.getString(R.string.permission_title_read_sms);
        } else if (permissionTitle.equals("android.permission.SEND_SMS")) {
            permissionTitle = service.context.getString(R.string.permission_title_send_sms);
        } else if (permissionTitle.equals("android.permission.SEND_MMS")) {
            permissionTitle = service.context.getString(R.string.permission_title_send_mms);
        } else if (permissionTitle.equals("android.permission.CHANGE_NETWORK_STATE")) {
            permissionTitle = service.context.getString(R.string.permission_title_change_gprs_state);
        } else if (permissionTitle.equals("android.permission.CHANGE_WIFI_STATE")) {
            permissionTitle = service.context.getString(R.string.permission_title_change_wifi_state);
        } else if (permissionTitle.equals("android.permission.BLUETOOTH_ADMIN")) {
            permissionTitle = service.context.getString(R.string.permission_title_bluetooth_admin);
        } else if (permissionTitle.equals("android.permission.ACCESS_FINE_LOCATION")) {
            permissionTitle = service.context.getString(R.string.permission_title_access_fine_location);
        } else if (permissionTitle.equals("android.permission.CAMERA")) {
            permissionTitle = service.context.getString(R.string.permission_title_camera);
        } else if (permissionTitle.equals("android.permission.RECORD_AUDIO")) {
            permissionTitle = service.context.getString(R.string.permission_title_record_audio);
        } else if (permissionTitle.equals("android.permission.NFC")) {
            permissionTitle = service.context.getString(R.string.permission_title_nfc);
        }
        String titleText = title.append(permissionTitle).append(titleSuffix).toString();
        String summary = service.context.getString(R.string.oppo_permission_protect_summary);
        Notification.Builder builder = new Notification.Builder(service.context)
                .setSmallIcon(R.drawable.ic_launcher_permission);
        // Tapping the notification broadcasts "notifyaction" with three extras. Because the
        // request code is uid and FLAG_UPDATE_CURRENT is set, a later notification for the same
        // uid reuses this PendingIntent and replaces its extras.
        Intent notifyIntent = new Intent("com.oppo.permissionprotect.notifyaction");
        notifyIntent.putExtra("PackageName", service.packageName);
        notifyIntent.putExtra("Permission", service.permission);
        notifyIntent.putExtra("MorePermission", service.morePermission);
        PendingIntent contentIntent = PendingIntent.getBroadcast(service, service.uid, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setPriority(Notification.PRIORITY_HIGH);
        // An ongoing notification cannot be swiped away; it stays until cancelNotification removes
        // it or a later notify with the same uid replaces it.
        builder.setOngoing(true);
        builder.setContentTitle(titleText).setTicker(titleText).setContentText(summary)
                .setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_SOUND);
        // An action button is added only when more is false; its "notifyaction.click" broadcast is
        // one of the actions the receiver from onCreate listens for.
        if (!more) {
            Intent clickIntent = new Intent("com.oppo.permissionprotect.notifyaction.click");
            clickIntent.putExtra("PackageName", service.packageName);
            clickIntent.putExtra("Permission", service.permission);
            clickIntent.putExtra("MorePermission", service.morePermission);
            // A distinct request code for each protected permission
            String current = service.permission;
            // For example, READ_SMS gives 3. Separate codes keep each permission's click
            // PendingIntent apart, so FLAG_UPDATE_CURRENT does not overwrite another permission's
            // extras.
            int requestCode = 0;
            if (current.equals("android.permission.CALL_PHONE")) {
                requestCode = 0;
            } else if (current.equals("android.permission.READ_CALL_LOG")) {
                requestCode = 1;
            } else if (current.equals("android.permission.READ_CONTACTS")) {
                requestCode = 2;
            } else if (current.equals("android.permission.READ_SMS")) {
                requestCode = 3;
            } else if (current.equals("android.permission.SEND_SMS")) {
                requestCode = 4;
            } else if (current.equals("android.permission.SEND_MMS")) {
                requestCode = 5;
            } else if (current.equals("android.permission.CHANGE_NETWORK_STATE")) {
                requestCode = 6;
            } else if (current.equals("android.permission.CHANGE_WIFI_STATE")) {
                requestCode = 7;
            } else if (current.equals("android.permission.BLUETOOTH_ADMIN")) {
                requestCode = 8;
            } else if (current.equals("android.permission.ACCESS_FINE_LOCATION")) {
                requestCode = 9;
            } else if (current.equals("android.permission.CAMERA")) {
                requestCode = 10;
            } else if (current.equals("android.permission.RECORD_AUDIO")) {
                requestCode = 11;
            } else if (current.equals("android.permission.NFC")) {
                requestCode = 12;
            }
            PendingIntent actionIntent = PendingIntent.getBroadcast(service, requestCode, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(0, service.context.getString(R.string.oppo_permission_protect_action), actionIntent);
        }
        service.notificationShown = true;
        // Using uid as the notification id means a new call for the same app replaces its earlier
        // notification.
        nm.notify(service.uid, builder.getNotification());
    }

    /**
     * Cancels by the uid stored by the last showNotification, so only that app's notification is
     * removed.
     */
    static void cancelNotification(PermissionProtectService service) {
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(service.uid);
        service.notificationShown = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        this.packageManager = this.context.getPackageManager();
        this.activityManager = ActivityManagerNative.getDefault();
        // The flag prevents registering the same receiver twice; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps from reaching it.
        if (!this.receiverRegistered) {
            IntentFilter f = new IntentFilter();
            f.addAction("com.oppo.permissionprotect.notify");
            f.addAction("com.oppo.permissionprotect.notifyaction.click");
            registerReceiver(this.permissionReceiver, f, Context.RECEIVER_NOT_EXPORTED);
            this.receiverRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        if (this.receiverRegistered) {
            unregisterReceiver(this.permissionReceiver);
            this.receiverRegistered = false;
        }
        // A RemoteException while unregistering the observer is ignored, and destruction
        // continues.
        try {
            this.activityManager.unregisterProcessObserver(this.processObserver);
        } catch (RemoteException e1) {
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The observer is registered on every start command. A RemoteException is ignored,
            // which leaves the service running without the observer, and the Service default start
            // mode is returned.
            this.activityManager.registerProcessObserver(this.processObserver);
        } catch (RemoteException e1) {
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
