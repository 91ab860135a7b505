/*
 * Runs off the service's main thread to force-stop background apps that hold the INTERNET
 * permission. run gathers candidates with collectInternetApps, then for each decides through
 * system flag, launch intent, wallpaper check and a save_mode_app_table lookup whether to stop it
 * with killPackage. Packages whose stop is not confirmed go to pendingKills and get one more
 * attempt in killCollectedApps. Another thread may call requestStop at any time; the loops poll
 * stopRequested, and the service's wake lock is released when run ends.
 */
package com.oppo.secure;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;

import com.oppo.safeconstants.traffic.TrafficConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * 熄屏省流量模式下关闭后台联网应用程序的线程.
 */
final class KillAppsThread extends Thread{

    private ScreenOnOffService service;
    /**
     * Written by requestStop from another thread and polled inside the loops, so it is volatile to
     * make the write visible without locking.
     */
    private volatile boolean stopRequested = false;
    /**
     * Created lazily on the first unconfirmed stop; null means nothing is waiting for a retry.
     */
    private ArrayList<String> pendingKills = null;
    
    /**
     * 
     * Construct an KillAppsThread object.
     * @param name
     *            线程的name
     */
    public KillAppsThread(ScreenOnOffService context, String name) {
        super(name);
        this.service = context;
    }
    
    /**
     * 强制停止应用程序，未确认停止的应用加入待关闭列表. 
     * @param pkg  关闭应用的包名
     */
    private void killPackage(String pkg) {
        
        ActivityManager activityManager = (ActivityManager) service
        .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.forceStopPackage(pkg);

        // The confirmation is checked right after the stop request; an unconfirmed package is
        // appended without checking whether it is already listed.
        boolean confirmed = ScreenOnOffService.isKillConfirmed(service, pkg);
        // 把这个应用加入PendingList中，过段时间等待关闭
        if (!confirmed) {
            if (pendingKills == null) {
                pendingKills = new ArrayList<>();
            }
            pendingKills.add(pkg);
        }
    }

    /**
     * 判断应用程序是否提供壁纸服务.
     * 
     * @param appInfo 包名信息(包含appInfo的所有信息类)
     * @return 有壁纸服务时返回true
     */
    private boolean hasWallpaperService(ApplicationInfo appInfo) {
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
        
        // Lists every installed wallpaper service; the query runs again for each candidate app.
        List<ResolveInfo> results = service.getPackageManager().queryIntentServices(intent,
                PackageManager.GET_META_DATA);
        
        int tSize = results.size();
        for (int i = 0; i < tSize; i++) {
            
            ResolveInfo resolveInfo = results.get(i);

            WallpaperInfo info = null;
            try {
                // A service whose wallpaper metadata fails to parse cannot be compared, so it is
                // skipped and the search goes on.
                info = new WallpaperInfo(service, resolveInfo);
            } catch (XmlPullParserException e) {
                continue;
            } catch (IOException e) {
                continue;
            }
            // 有在运行的壁纸程序
            if (info.getPackageName().equals(appInfo.processName)) {
                // The wallpaper's package name is compared with the app's processName, and the
                // first match ends the search.
                return true;
            }
        }
        return false;
    }

    /**
     * 再次关闭待关闭列表中的应用程序.
     */
    private void killCollectedApps() {
        
        if (pendingKills == null || pendingKills.isEmpty()) {
            return;
        }

        // The size is read once, so packages that killPackage appends again during this pass are
        // not retried in it.
        int size = pendingKills.size();
        for (int i = 0; i < size; i++) {
            killPackage(pendingKills.get(i));
        }
    }

    /**
     * 获取后台运行进程中有联网权限的应用程序,
     * Phone进程和system进程的应用除外.
     * 
     * @return 包名信息集合,没有运行进程或请求停止时返回null.
     */
    private List<ApplicationInfo> collectInternetApps() {
        
        //I. 获取后台运行进程
        ActivityManager activityManager = (ActivityManager) service
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        // A null or empty process list gives null, which run treats like an empty candidate list.
        if (processList == null || processList.size() == 0) {
            return null;
        }
        
        //II. 获取有联网权限的应用程序
        ApplicationInfo ai;
        List<ApplicationInfo> list = new ArrayList<>();
        // Entries with no package list are skipped; each package of a multi-package process is
        // examined on its own.
        for (ActivityManager.RunningAppProcessInfo app : processList) {
            if (app == null || app.pkgList == null)
                continue;

            int appLength = app.pkgList.length;
            for (int i = 0; i < appLength; ++i) {
                // 检查是否请求停止这个任务
                if (stopRequested) {
                    // Returning null here skips the kill loop in run, but the retry pass and the
                    // wake-lock release still happen.
                    return null;
                }
                try {
                    ai = service.getPackageManager().getApplicationInfo(app.pkgList[i],
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                    if (ai == null)
                        continue;
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                // 如果是Phone进程或system进程, 不能关闭
                boolean inList = false;
                // Presetting inList excludes every package of the phone or system process; e.g. a
                // process named system with two packages adds neither.
                if (app.processName.equals("com.android.phone")
                        || app.processName.equals("system")) {
                    inList = true;// 表示他们已经在列表中
                }

                PackageManager pm = service.getPackageManager();
                // Only packages granted INTERNET count, and the inner loop drops duplicates by
                // packageName, since one package can appear in several processes.
                if (ai == null ? false : pm.checkPermission("android.permission.INTERNET",
                                ai.packageName) == PackageManager.PERMISSION_GRANTED) {
                    // 只有有联网权限且不在列表中的应用才加入列表
                    for (ApplicationInfo info : list) {
                        // 检查是否请求停止这个任务
                        if (stopRequested) {
                            return null;
                        }
                        if (info.packageName.equals(ai.packageName)) {
                            inList = true;
                        }
                    }
                    if (inList == false) {
                        list.add(ai);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 设置停止请求.
     */
    public final void requestStop() {
        // Only sets the flag; the thread stops at its next poll, and the caller does not wait for
        // it.
        stopRequested = true;
    }

    @Override
    public final void run() {
        try {
            
            // The thread was built with a name and no Runnable, so Thread.run has no target to
            // call here.
            super.run();
            
            List<ApplicationInfo> list = collectInternetApps();//获取可以关闭的应用包名集合
            //III. 集合不为空时才逐个检查
            if (list != null && !list.isEmpty()) {
            
                //IV. 重新轮训所有有联网权限且不是系统默认的进程，判断是否符合关闭进程的规则
                if(null != pendingKills) {
                    
                    // Clearing before the pass limits the later retry to packages from this pass.
                    pendingKills.clear();
                }
                for (ApplicationInfo info : list) {
                    
                    // A stop request ends this loop, but the retry pass and releaseWakeLock still run.
                    if (stopRequested) {
                        break;
                    }
                    
                    // hasLaunch starts true only when the package has a launch intent that
                    // resolves; the later checks can only turn it off.
                    Intent launchIntent = service.getPackageManager().getLaunchIntentForPackage(info.packageName);

                    boolean hasLaunch = false;
                    //获取是否有启动Activity
                    if (launchIntent != null
                            && service.getPackageManager().queryIntentActivities(launchIntent, 0) != null) {
                        hasLaunch = true;
                    }
                    
                    // System apps are never stopped, whatever the other checks say.
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    // 有壁纸服务的应用程序不关闭
                    if (hasWallpaperService(info)) {
                        hasLaunch = false;
                    } else {
                        // 包名为空或不在save_mode_app_table中时不关闭
                        boolean isTrust = false;
                        String pkgName = info.packageName;
                        if (TextUtils.isEmpty(pkgName)) {
                            isTrust = true;
                        } else {
                            // A package is stopped only when save_mode_app_table holds a row whose
                            // app_exclude equals its name; a null cursor, zero rows or an empty
                            // name keep it running. Example: a non-system app with a launch
                            // intent, no wallpaper and one matching row is stopped; with zero rows
                            // it is kept.
                            String[] args = { pkgName };

                            Cursor cursor = service.getContentResolver().query(
                                    TrafficConstants.SaveModeAppTable.CONTENT_URI, null,
                                    "app_exclude=?", args,
                                    null);
                            if (cursor != null) {

                                if (cursor.getCount() > 0) {
                                    isTrust = false;
                                } else {
                                    isTrust = true;
                                }
                                cursor.close();
                            } else {
                                isTrust = true;
                            }
                        }
                        if (isTrust) {
                            // 不用考虑关闭
                            hasLaunch = false;
                        }
                    }
                    // 如果有启动Activity，可关闭
                    if (hasLaunch) {
                        // Each stopped package sends its own broadcast, so three stops in one pass
                        // send three broadcasts.
                        killPackage(info.packageName);
                        //发出关闭所有进程的广播
                        Intent killIntent = new Intent("android.intent.action.FORCE_CLOSE_ALL_PROCESS");
                        service.sendBroadcast(killIntent);
                    }
                }
            }
            // 再次关闭pendingList中的应用
            killCollectedApps();
        } finally {
            
            // In finally, so the wake lock is released after an empty list, a stop request or an exception.
            ScreenOnOffService.releaseWakeLock(service);
        }
    }
}
