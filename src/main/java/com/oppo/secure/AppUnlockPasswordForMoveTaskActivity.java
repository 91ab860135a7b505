/*
 * Unlock screen that, after a correct password, brings the task given by oppo.key.taskid to the
 * front with home behind it, instead of launching a forwarded intent.
 */
package com.oppo.secure;

import android.app.ActivityManager;

public class AppUnlockPasswordForMoveTaskActivity extends AppUnlockPasswordActivity {
    @Override
    protected final void launchUnlockedIntent() {
        String packageName = getIntent().getData().getSchemeSpecificPart();
        int taskId = getIntent().getIntExtra("oppo.key.taskid", -1);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME);
        finish();
    }
}
