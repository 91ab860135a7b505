/*
 * A Runnable that, when run, gives input focus to passwordInput3 of the
 * SetAndCheckPasswordActivity it holds.
 */
package com.oppo.secure;

final class SecondFieldFocusTask implements Runnable {
    private SetAndCheckPasswordActivity activity;

    SecondFieldFocusTask(SetAndCheckPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.passwordInput3.requestFocus();
    }
}
