package com.oppo.secure;

import android.app.ActivityManager;

public class AppUnlockPasswordForMoveTaskActivity extends AppUnlockPasswordActivity {
    @Override
    protected final void launchUnlockedIntent() {
        String packageName = getIntent().getData().getSchemeSpecificPart();
        int resId = getIntent().getIntExtra("oppo.key.taskid", -1);
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        activityManager.moveTaskToFront(resId, 1);
        finish();
    }
}
