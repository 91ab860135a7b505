/*
 * A Runnable that, when run, gives input focus to passwordInput4 of the
 * SetAndCheckPasswordActivity it holds.
 */
package com.oppo.secure;

final class ThirdFieldFocusTask implements Runnable {
    private SetAndCheckPasswordActivity activity;

    ThirdFieldFocusTask(SetAndCheckPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.passwordInput4.requestFocus();
    }
}
