/*
 * At application start, queries the save-mode state once, discarding the result, then starts
 * AppProtectService and PermissionProtectService.
 */
package com.oppo.secure;

import android.app.Application;
import android.content.Intent;

public class SecureServiceApp extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		
		SaveModeQuery.isSaveModeOn(this.getContentResolver());
		Intent startIntent = new Intent(this.getBaseContext(), AppProtectService.class);
        startService(startIntent);
        
        startIntent = new Intent(this.getBaseContext(), PermissionProtectService.class);
        startService(startIntent);
	}
}
