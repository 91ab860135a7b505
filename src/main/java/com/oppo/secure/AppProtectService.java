/*
 * Service that tracks app-protection state and starts the unlock screen that matches the stored
 * password mode. Starting or binding it registers controllerCallback with OppoActivityManager as
 * the secure controller. onCreate registers a receiver for the check action, observes the config
 * table, and caches whether app protection is on. The switches and password live in the config
 * table, protected packages in protected_apps, and their companions in included_apps. Static
 * helpers take the service as an argument and read or reset its package-level fields (allowAccess,
 * allowUnlock, currentPackage, includedPackages), which the unlock activities also reset or
 * disable when the user leaves or unlocks.
 */
package com.oppo.secure;

import android.app.ActivityManager;
import android.app.OppoActivityManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.oppo.safeconstants.privacy.PrivaryProtectConst;

import java.util.ArrayList;
import java.util.Arrays;

public class AppProtectService extends Service{
    /**
     * These are fully qualified activity class names, each annotated with what it allows. The list
     * is a public, mutable static shared across the process.
     */
    public static final ArrayList<String> whitelistActivities = new ArrayList<>(Arrays.asList(new String[] {
        "com.android.internal.policy.impl.RecentApplicationsActivity",
            //allow recent task list
        "com.android.contacts.dialpad.EmergencyCall",
            //allow emergency call activity in the static dial screen.
        "com.oppo.mms.ui.MmsOppoExterUseExpActivity",
            //allow internet access activity
        "com.android.mms.ui.MmsOppoSmsTimerActivity",
            //allow timing send SMS activity
        "com.oppo.safe.privacy.AppListActivity",
            //allow app list activity
        "com.android.settings.ApnSettings",
            //allow ApnSettings activity
        "com.android.settings.vpn.VpnSettings",
            //allow VpnSettings activity
        "com.android.settings.PushServiceSetting",
            //allow exchange activity
        "com.android.settings.PowerOffActivity",
        "com.oppo.settings.timepower.PowerOffActivity",
        "com.oppo.settings.timepower.PowerOffWhenLockedAct"
        //allow auto call power off activity
    }));

    /**
     * Both flags start true. disableAccessChecks sets both to false after a correct password.
     * resetState and the restore helpers set them back to true.
     */
    boolean allowAccess = true;
    boolean allowUnlock = true;
    /**
     * This is the intent the user was opening. The unlock starters pass it as EXTRA_INTENT so that
     * the unlock screen can launch it after a correct password.
     */
    public Intent forwardIntent = null;
    /**
     * Set by loadIncludedPackages to the last matched protected package. Cleared by resetState and
     * clearCurrentPackage.
     */
    String currentPackage = null;
    /**
     * This static cache of the app_protect switch is assigned in onCreate, so every instance in
     * the process shares it.
     */
    static boolean appProtectOn = false;
    /**
     * Holds the included_apps companions of the current protected package, without duplicates.
     * Emptied only by resetState.
     */
    ArrayList<String> includedPackages = new ArrayList<>();
    /**
     * Filled with three package names in onCreate and cleared in onDestroy.
     */
    ArrayList<String> exemptPackages = new ArrayList<>();
    ActivityManager activityManager;
    private final AppProtectController controllerCallback = new AppProtectController(this);
    boolean unlockFlag = false;
    private final IBinder binder = new AppProtectBinder(this);
    private BroadcastReceiver checkReceiver = new AppProtectCheckReceiver(this);
    /**
     * Prevents registering checkReceiver twice. It also prevents unregistering a receiver that was
     * never registered, which would throw IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    private AppProtectStateObserver stateObserver;

    // Starts the unlock screen that brings the given task to front once unlocked
    static void startMoveTaskUnlockActivity(AppProtectService service, int taskId, String packageName) {
        Intent intent;
        // Password mode 1 picks the password screen. Any other value, including the 0 returned
        // when the mode row is missing, picks the pattern screen. If the activity is not found,
        // the failure is only logged.
        if (service.getPasswordMode() == 1) {
            intent = new Intent(service, AppUnlockPasswordForMoveTaskActivity.class);
            intent.setAction("oppo.intent.action.movetasktofrontpassword");
        } else {
            intent = new Intent(service, AppUnlockPatternForMoveTaskActivity.class);
            intent.setAction("oppo.intent.action.movetasktofrontpattern");
        }
        intent.putExtra("oppo.key.taskid", taskId);
        // The move-task activity reads the package back as the scheme-specific part. For example,
        // com.android.mms becomes package:com.android.mms.
        intent.setData(Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP finishes any
        // activities stacked above an existing instance of the unlock screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("android.intent.extra.INTENT", service.forwardIntent);
        // Dialer launches are flagged so that the unlock screen shows the dial pad menu.
        if (service.forwardIntent != null
                && "com.android.contacts.activities.DialtactsActivity".equals(service.forwardIntent.getComponent().getClassName())) {
            intent.putExtra("mIsEmergencyCall", true);
        }
        try {
            service.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Collects the packages included with the given protected package
    static boolean loadIncludedPackages(AppProtectService service, String packageName) {
        // Returns true only when at least one protected_apps row matched and every included_apps
        // query for those rows succeeded. The launcher and phone packages reset the service state
        // and return false. For each matched row, currentPackage becomes that row's package and
        // each included package is added once. A null included cursor closes the outer cursor and
        // returns false at once, even if earlier rows were loaded.
        boolean result = false;
        if (!packageName.equals("com.android.launcher") && !packageName.equals("com.android.phone")) {
            Cursor c = service.getContentResolver().query(
                    PrivaryProtectConst.ProtectedAppsTableColumns.CONTENT_URI,
                    null,
                    PrivaryProtectConst.ProtectedAppsTableColumns.PKG_NAME + "= ?",
                    new String[]{packageName}, null);
            if (c != null) {
                boolean loaded = false;
                while (c.moveToNext()) {
                    service.currentPackage = c.getString(
                            c.getColumnIndex(PrivaryProtectConst.ProtectedAppsTableColumns.PKG_NAME));
                    Cursor includedCursor = service.getContentResolver().query(
                            PrivaryProtectConst.IncludedAppsTableColumns.CONTENT_URI,
                            null,
                            PrivaryProtectConst.IncludedAppsTableColumns.PROTECTED + "= ?",
                            new String[]{service.currentPackage}, null);
                    if (includedCursor == null) {
                        c.close();
                        return result;
                    }
                    int columnIndex = includedCursor.getColumnIndex(PrivaryProtectConst.IncludedAppsTableColumns.INCLUDED);
                    while (includedCursor.moveToNext()) {
                        String includedPackage = includedCursor.getString(columnIndex);
                        // The contains check keeps the list free of duplicates across repeated
                        // calls, because the list is only cleared by resetState.
                        if (!service.includedPackages.contains(includedPackage)) {
                            service.includedPackages.add(includedPackage);
                        }
                    }
                    includedCursor.close();
                    loaded = true;
                }
                c.close();
                return loaded;
            }
        } else {
            service.resetState();
        }
        return result;
    }

    /**
     * Returns true when protected_apps has any row for the name. The launcher resets the service
     * state and returns false without a query. A null cursor counts as not protected. The finally
     * block closes the cursor even if getCount throws.
     */
    final boolean isProtected(String applicationName) {
        Cursor c = null;
        boolean isProtected = false;
        if ("com.android.launcher".equals(applicationName)) {
           resetState();
        } else {
            try {
                c = getContentResolver().query(
                        PrivaryProtectConst.ProtectedAppsTableColumns.CONTENT_URI,
                        null,
                        PrivaryProtectConst.ProtectedAppsTableColumns.PKG_NAME + "= ?",
                        new String[]{applicationName}, null);
                if (c != null) {
                    isProtected = c.getCount() > 0;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return isProtected;
    }

    /**
     * Same lookup as isProtected but without the launcher case, and it tests moveToFirst instead
     * of getCount. Both non-null branches close the cursor.
     */
    static boolean isInProtectedList(AppProtectService service, String packageName) {
        Cursor c = service.getContentResolver().query(
                PrivaryProtectConst.ProtectedAppsTableColumns.CONTENT_URI,
                null,
                PrivaryProtectConst.ProtectedAppsTableColumns.PKG_NAME + "= ?",
                new String[]{packageName}, null);
        boolean found;
        if (c == null) {
            found = false;
        } else if (c.moveToFirst()) {
            c.close();
            found = true;
        } else {
            c.close();
            found = false;
        }
        return found;
    }

    /**
     * Sets allowAccess back to true and returns true, whatever the argument.
     */
    static boolean restoreAllowAccess(AppProtectService service, boolean allow) {
        service.allowAccess = true;
        return true;
    }

    /**
     * Clears currentPackage and always returns null.
     */
    static String clearCurrentPackage(AppProtectService service, String packageName) {
        service.currentPackage = null;
        return null;
    }

    /**
     * Sets allowUnlock back to true and returns true, whatever the argument.
     */
    static boolean restoreAllowUnlock(AppProtectService service, boolean allow) {
        service.allowUnlock = true;
        return true;
    }

    /**
     * Both branches register controllerCallback through a new OppoActivityManager; only the first
     * call also caches the ActivityManager. It runs on every onStartCommand and onBind, so
     * registration repeats. Any exception is logged and stops the service.
     */
    private void registerSecureController() {
        if (activityManager == null) {
            activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            OppoActivityManager oppoAms = new OppoActivityManager();
            try {
                oppoAms.setSecureController(controllerCallback);
            } catch (Exception ee) {
                ee.printStackTrace();
                stopSelf();
            }
        } else {
            OppoActivityManager oppoAms = new OppoActivityManager();
            try {
                oppoAms.setSecureController(controllerCallback);
            } catch (Exception ee) {
                ee.printStackTrace();
                stopSelf();
            }
        }
    }

    // Starts the unlock screen matching the current password mode
    static void startUnlockActivity(AppProtectService service) {
        // Like the move-task starter, but for a plain launch. CLEAR_TASK replaces whatever task
        // held the unlock screen. The component of forwardIntent is read without a null check, so
        // forwardIntent and its component must be set before this is called.
        Intent intent;
        if (service.getPasswordMode() == 1) {
            intent = new Intent(service, AppUnlockPasswordActivity.class);
            intent.setAction("android.intent.action.UNLOCK_APP_PASSWORD");
        } else {
            intent = new Intent(service, AppUnlockPatternActivity.class);
            intent.setAction("android.intent.action.UNLOCK_APP_PATTERN");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("android.intent.extra.INTENT", service.forwardIntent);
        if ("com.android.contacts.activities.DialtactsActivity".equals(service.forwardIntent.getComponent().getClassName())) {
            intent.putExtra("mIsEmergencyCall", true);
        }
        try {
            service.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a status of exactly 1 counts as on. A null cursor, a missing app_protect row, or any
     * other status gives false. The local variable shadows the static field, which onCreate
     * assigns from this result.
     */
    final boolean isAppProtectOn() {
        boolean appProtectOn = false;
        Cursor c = getContentResolver().query(
                PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI,
                new String[] { PrivaryProtectConst.PrivacyConfigTableColumns.STATUS },
                PrivaryProtectConst.PrivacyConfigTableColumns.APP_NAME + "= ?",
                new String[]{PrivaryProtectConst.PrivacyConfigTableColumns.APP_NAME_VALUE_APP_PROTECT}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(PrivaryProtectConst.PrivacyConfigTableColumns.STATUS));
                appProtectOn = status == 1;
            }
            c.close();
        }
        return appProtectOn;
    }

    /**
     * Returns the raw status of the private_password_mode row, or 0 when the cursor is null or the
     * row is missing. The unlock starters treat 1 as password and every other value as pattern.
     */
    final int getPasswordMode() {
        Cursor cursor = getContentResolver().query(
                PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI,
                new String[]{ PrivaryProtectConst.PrivacyConfigTableColumns.STATUS },
                PrivaryProtectConst.PrivacyConfigTableColumns.APP_NAME + " = ?",
                new String[] {PrivaryProtectConst.PrivacyConfigTableColumns.APP_NAME_VALUE_PRIVATE_PASSWORD_MODE},
                null);
        if (cursor == null) {
            return 0;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return 0;
        }
        int mode = cursor.getInt(cursor.getColumnIndex(PrivaryProtectConst.PrivacyConfigTableColumns.STATUS));
        cursor.close();
        return mode;
    }

    /**
     * The unlock password activity calls this after a correct password, before it launches the
     * forwarded intent.
     */
    public final void disableAccessChecks() {
        allowAccess = false;
        allowUnlock = false;
    }

    /**
     * Called for the launcher package and when the user backs out of or leaves the unlock screen.
     * allowUnlock is left unchanged.
     */
    public final void resetState() {
        allowAccess = true;
        currentPackage = null;
        includedPackages.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding registers the controller too, so it is in place whether the service was started,
        // bound, or both.
        registerSecureController();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("oppo.action.check_app_protected");
            // Because the filter has a data scheme, only check broadcasts that carry a package:
            // data URI match.
            intentFilter.addDataScheme("package");
            registerReceiver(checkReceiver, intentFilter);
            receiverRegistered = true;
        }
        exemptPackages.add("com.oppo.aidial");
        exemptPackages.add("com.android.contacts");
        exemptPackages.add("com.android.mms");

        // The switch is cached once here. The observer gets this service and a Handler on the main
        // thread, where onCreate runs. notifyForDescendants is true, so changes under the config
        // table URI also notify it.
        appProtectOn = isAppProtectOn();
        stateObserver = new AppProtectStateObserver(this, new Handler());
        getContentResolver().registerContentObserver(
                PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI,
                true,
                stateObserver);
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(checkReceiver);
            receiverRegistered = false;
        }
        exemptPackages.clear();
        // Unregisters the observer added in onCreate. The receiver is unregistered only if the
        // flag shows it was registered.
        getContentResolver().unregisterContentObserver(stateObserver);
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerSecureController();
        // START_REDELIVER_INTENT makes the system restart a killed service and redeliver the last
        // start intent, which registers the controller again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
