/*
 * Finishes the unlock password activity it holds when the phone state turns idle, or when a
 * visitor-mode-on or check-protected broadcast arrives.
 */
package com.oppo.secure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

final class UnlockPasswordFinishReceiver extends BroadcastReceiver {
    private AppUnlockPasswordActivity activity;

    UnlockPasswordFinishReceiver(final AppUnlockPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // Other phone states leave the activity open.
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(
                    TelephonyManager.EXTRA_STATE_IDLE)) {
                activity.finish();
            }
        }

        if (action.equals("com.oppo.ACTION_VISITOR_MODE_ON") || action.equals("oppo.action.check_app_protected")) {
            activity.finish();
        }
    }
}
