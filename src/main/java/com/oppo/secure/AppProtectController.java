/*
 * Receives activity-manager callbacks and decides whether a start must pass an unlock screen
 * first. It acts only while the static appProtectOn flag is on. activityStarting and
 * activityResuming share mutable state on the service: forwardIntent receives a copy of a blocked
 * launch before the unlock screen starts, and unlockFlag carries a protected app's resolver or
 * chooser hop into the next start. allowAccess, allowUnlock and currentPackage gate the final
 * prompt. The crash and not-responding hooks only return fixed values.
 */
package com.oppo.secure;

import android.app.ActivityManager;
import android.app.OppoActivityManager;
import android.content.ComponentName;
import android.content.Intent;

import com.android.internal.app.ChooserActivity;
import com.android.internal.app.ResolverActivity;
import com.oppo.app.OppoAppProtectController;

import java.util.List;

final class AppProtectController extends OppoAppProtectController {
    private AppProtectService service;

    AppProtectController(AppProtectService service) {
        this.service = service;
    }

    /**
     * Every branch calls resetState. A launcher resume also calls restoreAllowUnlock with true.
     * Any package other than the launcher and the lock package is passed to loadIncludedPackages,
     * and that result is ignored here. The method returns true in every case, so resuming is never
     * blocked.
     */
    @Override
    public final boolean activityResuming(final String pkgName) {
        if (AppProtectService.appProtectOn) {
            // pkgName is trimmed before comparison, so a name with surrounding spaces still
            // matches; a null pkgName would throw here.
            if (pkgName.trim().equals("com.android.launcher")) {
                service.resetState();
                AppProtectService.restoreAllowUnlock(service, true);
            } else if (pkgName.trim().equals("com.oppo.LockNow")) {
                service.resetState();
            } else {
                service.resetState();
                AppProtectService.loadIncludedPackages(service, pkgName);
                service.resetState();
            }
        }

        return true;
    }

    @Override
    public final boolean appCrashed(final String pkg, 
                                    final int pid, 
                                    final String processName, 
                                    final String shortMsg, 
                                    final long time, 
                                    final String longMsg) {
        return true;
    }

    /**
     * Both not-responding hooks return 0 for every process and add no handling of their own.
     */
    @Override
    public final int appEarlyNotResponding(final String processName, 
                                           final int pid, 
                                           final String annotation) {
        return 0;
    }

    @Override
    public final int appNotResponding(final String processName, 
                                      final int pid, 
                                      final String processStats) {
        return 0;
    }

    /**
     * 在受保护的应用被启动时决定是否先显示解锁界面；返回false表示拦截本次启动。
     */
    @Override
    public final boolean activityStarting(final Intent intent, 
                                          final String processName) {
        // With protection off, no check runs and the start is allowed by the final return true.
        if (AppProtectService.appProtectOn) {
            // Only the top task is fetched. An empty list leaves nothing to compare against, so
            // state is reset and the start is allowed.
            List<ActivityManager.RunningTaskInfo> runningTasks = service.activityManager.getRunningTasks(1);

            if (runningTasks.isEmpty()) {
                service.resetState();
            } else {
                OppoActivityManager oam = new OppoActivityManager();
                ComponentName topActivity = null;

                // Any exception from the lookup is printed and swallowed, so the start decision
                // still runs with topActivity null until it is filled in below.
                try {
                    topActivity = oam.getTopActivityComponentName();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // getComponent is dereferenced without a check, so this path needs an explicit
                // component on the intent. The package is trimmed here but not in the later
                // comparisons.
                String intentPackage = intent.getComponent().getPackageName().trim();
                String intentClass = intent.getComponent().getClassName();
                boolean whitelisted = false;

                // A class in the service's static whitelist skips every rule below: the method
                // only resets state and returns true.
                if (AppProtectService.whitelistActivities.contains(intentClass)) {
                    whitelisted = true;
                }

                // The first running task is queried again for its top and root activities. The
                // root's package feeds the isCall test below.
                ComponentName taskTop = service.activityManager.getRunningTasks(1).get(0).topActivity;
                ComponentName taskBase = service.activityManager.getRunningTasks(1).get(0).baseActivity;
                if (topActivity == null) {
                    // The lookup failed: the top task's top activity stands in for it.
                    topActivity = taskTop;
                }
                boolean isCall = false;

                // isCall holds when the top activity belongs to the "android" package but is
                // neither the chooser nor the resolver, and both the task's root package and the
                // starting process are in the protected list. Such a start is let through after a
                // reset.
                if (taskTop.getPackageName().equals("android")
                        && !ChooserActivity.class.getName().equals(
                                taskTop.getClassName())
                        && !ResolverActivity.class.getName().equals(
                                taskTop.getClassName())
                        && AppProtectService.isInProtectedList(service, taskBase
                                .getPackageName())
                        && AppProtectService.isInProtectedList(service, processName)) {
                    isCall = true;
                }

                boolean fromSettings = false;

                // A start requested by the settings process while the phone app is on top of the
                // task is let through in the same way.
                if (processName.trim().equals("com.android.settings")
                        && taskTop.getPackageName().equals("com.android.phone")) {
                    fromSettings = true;
                }

                if (whitelisted || isCall || fromSettings) {
                    service.resetState();
                } else {
                    // The loop scans the included packages. When the trimmed target package
                    // matches one, state is reset, loadIncludedPackages runs for the calling
                    // process, and the start is allowed at once. The ownPackage reset runs on each
                    // pass while the target is this service's own package, and it does not end the
                    // loop.
                    for (int i = 0; i < service.includedPackages.size(); i++) {

                        String includedPackage = service.includedPackages.get(i).trim();
                        boolean ownPackage = false;

                        if (intent.getComponent().getPackageName().trim().equals(service.getPackageName())) {
                            ownPackage = true;
                        }

                        if (ownPackage) {
                            service.resetState();
                        }

                        if (intentPackage.equals(includedPackage)) {
                            service.resetState();
                            AppProtectService.loadIncludedPackages(service, processName);
                            return true;
                        }
                    }

                    // If the current top activity and the target both belong to this one named
                    // package, the start is allowed without a prompt.
                    if ((topActivity.getPackageName().equals(
                            "com.tencent.mobileqq"))
                            && (topActivity.getPackageName().equals(
                                    intent.getComponent().getPackageName()))) {
                        return true;
                    }

                    String pkg = intent.getComponent().getPackageName();

                    // A launcher-category start of either named package is blocked for unlock,
                    // unless one of the two unlock screens or the unread-message dialog is already
                    // on top. loadIncludedPackages comes last in the && chain, so it runs only
                    // once the other tests pass, and it must return true to block. The intent is
                    // copied into forwardIntent before the unlock screen starts, and false tells
                    // the caller to drop this start.
                    if ((pkg.equals("com.oppo.filemanager") || intent.getComponent().getPackageName().equals(
                            "com.tencent.mobileqq"))
                            && intent.getCategories() != null
                            && intent.getCategories().contains(
                                    Intent.CATEGORY_LAUNCHER)
                            && !(topActivity.getClassName().equals("com.oppo.secure.AppUnlockPasswordActivity"))
                            && !(topActivity.getClassName().equals("com.oppo.secure.AppUnlockPatternActivity"))
                            && !(topActivity.getClassName().equals(
                                    "com.oppo.mms.ui.OppoUnReadMessageDialogActivity"))
                            && AppProtectService.loadIncludedPackages(service, processName)) {
                        service.forwardIntent = new Intent(intent);
                        AppProtectService.startUnlockActivity(service);
                        return false;
                    }

                    // When both the top package and the target are in exemptPackages and both are
                    // protected, moving between them is allowed after a reset without a new
                    // prompt.
                    if (service.exemptPackages.contains(topActivity
                            .getPackageName())
                            && service.exemptPackages.contains(intent
                                    .getComponent().getPackageName())
                            && AppProtectService.isInProtectedList(service, topActivity
                                    .getPackageName())
                            && AppProtectService.isInProtectedList(service, intent
                                    .getComponent().getPackageName())) {
                        service.resetState();
                        return true;
                    }

                    // Starts of contacts or messaging from the in-call screen pass without any
                    // further check.
                    if (topActivity.getClassName().equals(
                            "com.android.phone.OppoInCallScreen")
                            && (intent.getComponent().getPackageName()
                                    .equals("com.android.contacts") || intent
                                    .getComponent().getPackageName()
                                    .equals("com.android.mms"))) {
                        return true;
                    }

                    // An unlockFlag set by an earlier start lets one start from the resolver or
                    // chooser into a protected package through. The flag is then cleared, so the
                    // next such start is checked again.
                    if (service.unlockFlag
                            && (topActivity.getClassName().equals(
                                    "com.android.internal.app.ResolverActivity")
                                    || topActivity
                                            .getClassName()
                                            .equals("com.android.internal.app.ChooserActivity"))
                            && AppProtectService.isInProtectedList(service, intent
                                    .getComponent().getPackageName())) {
                        service.unlockFlag = false;
                        return true;
                    }

                    // The flag is set when a protected app on top opens the resolver or chooser,
                    // and cleared whenever the top app is not protected. A protected top app
                    // starting anything else leaves it unchanged.
                    if (AppProtectService.isInProtectedList(service, topActivity
                            .getPackageName())) {
                        if (intent
                                .getComponent()
                                .getClassName()
                                .equals("com.android.internal.app.ResolverActivity")
                                || intent
                                        .getComponent()
                                        .getClassName()
                                        .equals("com.android.internal.app.ChooserActivity")) {
                            service.unlockFlag = true;
                        }
                    } else {
                        service.unlockFlag = false;
                    }

                    // This is the final gate. The prompt shows only when allowAccess is set, the
                    // caller is not this service's package, and the caller differs from the top
                    // package unless allowUnlock is set. The caller must also not be
                    // currentPackage, and loadIncludedPackages, evaluated last, must return true.
                    // Example: caller A starting from its own top activity with allowUnlock false
                    // is not prompted here.
                    if (service.allowAccess
                            && (!service.getPackageName().equals(processName))
                            && (service.allowUnlock || !processName
                                    .equals(topActivity
                                            .getPackageName()))
                            && (!processName
                                    .equals(service.currentPackage))
                            && AppProtectService.loadIncludedPackages(service, processName)) {
                        service.forwardIntent = new Intent(intent);
                        AppProtectService.startUnlockActivity(service);
                        return false;
                    }

                    // This is reached only when no rule above returned. restoreAllowAccess is
                    // called with true and clearCurrentPackage with null, then the start is
                    // allowed.
                    AppProtectService.restoreAllowAccess(service, true);
                    AppProtectService.clearCurrentPackage(service, null);
                }
            }
        }

        return true;
    }
}
