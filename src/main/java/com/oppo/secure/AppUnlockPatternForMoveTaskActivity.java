/*
 * Unlock-screen variant whose launchTarget brings an existing task to the front instead of
 * starting an intent, using the "oppo.key.taskid" extra (-1 when absent) and moving it together
 * with home, then finishes.
 */
package com.oppo.secure;

import android.app.ActivityManager;

public class AppUnlockPatternForMoveTaskActivity extends AppUnlockPatternActivity {

	@Override
	protected final void launchTarget() {
		getIntent().getData().getSchemeSpecificPart();
		int taskId = getIntent().getIntExtra("oppo.key.taskid", -1);

		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		am.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME);
		finish();
	}

}
