/*
 * Starts the app protection service (by its action) and ScreenOnOffService (explicitly) for every
 * broadcast it receives. For the feedback-change action, it first stores the Feedback extra as
 * feedback_state in the privacy_protect_feedback preferences. The unlock password activity reads
 * that value to enable haptics.
 */
package com.oppo.secure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AppProtectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("oppo.intent.action.FEEDBACK_CHANGE")) {
            SharedPreferences preferences = context.getSharedPreferences("privacy_protect_feedback", Context.MODE_PRIVATE);
            boolean feedback = intent.getBooleanExtra("Feedback", false);
            preferences.edit().putBoolean("feedback_state", feedback).commit();
        }

        // Start the app protection service
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("android.intent.action.APP_PROTECT_SERVICE");
        context.startService(serviceIntent);

        serviceIntent = new Intent(context, ScreenOnOffService.class);
        context.startService(serviceIntent);
    }
}
