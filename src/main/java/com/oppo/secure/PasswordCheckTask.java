/*
 * Runnable for SetAndCheckPasswordActivity. When the entry is exactly four characters, it sends
 * message 1 to the activity's handler and sleeps 100 ms on the running thread. In every case it
 * then moves focus to the first input.
 */
package com.oppo.secure;

import android.os.Message;

final class PasswordCheckTask implements Runnable {
    private SetAndCheckPasswordActivity activity;

    PasswordCheckTask(SetAndCheckPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String password = activity.getEnteredPassword();

        // Only a complete 4-digit password is checked
        if (password != null && password.length() == 4) {
            Message msg = new Message();
            msg.what = 1;
            activity.messageHandler.sendMessage(msg);

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }

        activity.passwordInput1.requestFocus();
    }
}
