/*
 * A Runnable that, when run, gives input focus to passwordInput2 of the
 * SetAndCheckPasswordActivity it holds.
 */
package com.oppo.secure;

final class FirstFieldFocusTask implements Runnable {
    private SetAndCheckPasswordActivity activity;

    FirstFieldFocusTask(SetAndCheckPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.passwordInput2.requestFocus();
    }
}
