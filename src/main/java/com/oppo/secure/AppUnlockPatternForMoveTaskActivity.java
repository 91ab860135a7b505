package com.oppo.secure;

import android.app.ActivityManager;

public class AppUnlockPatternForMoveTaskActivity extends AppUnlockPatternActivity {

	@Override
	protected final void launchTarget() {
		getIntent().getData().getSchemeSpecificPart();
		int taskId = getIntent().getIntExtra("oppo.key.taskid", -1);

		ActivityManager am = (ActivityManager)getSystemService("activity");
		am.moveTaskToFront(taskId, 1);
		finish();
	}

}
