/*
 * Stand-in for the ROM's (OPPO's Android) android.app.OppoActivityManager, which is not to be had
 * here. The ROM's activity manager keeps the registered controller and calls it for every activity
 * start and resume; this stand-in keeps it where the host side (a test playing the ROM) can take
 * it, and reports the top task's top activity.
 */
package android.app;

import android.content.ComponentName;
import android.content.Context;

import com.oppo.app.OppoAppProtectController;

import java.util.List;

public class OppoActivityManager {
    private static OppoAppProtectController secureController;

    public void setSecureController(OppoAppProtectController controller) {
        secureController = controller;
    }

    /** The controller that the app registered, for the host side to call. */
    public static OppoAppProtectController getSecureController() {
        return secureController;
    }

    public ComponentName getTopActivityComponentName() {
        ActivityManager am = (ActivityManager) ActivityThread.currentApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
    }
}
