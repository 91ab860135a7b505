/*
 * Stand-in for the ROM's (OPPO's Android) com.oppo.app.OppoAppProtectController, which is not to
 * be had here: the callback that the ROM's activity manager calls for each activity start and
 * resume, crash and ANR once it is registered through OppoActivityManager.setSecureController.
 */
package com.oppo.app;

import android.content.Intent;

public abstract class OppoAppProtectController {

    public abstract boolean activityStarting(Intent intent, String processName);

    public abstract boolean activityResuming(String pkgName);

    public abstract boolean appCrashed(String pkg, int pid, String processName, String shortMsg,
            long time, String longMsg);

    public abstract int appEarlyNotResponding(String processName, int pid, String annotation);

    public abstract int appNotResponding(String processName, int pid, String processStats);
}
