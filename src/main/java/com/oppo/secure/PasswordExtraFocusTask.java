package com.oppo.secure;

final class PasswordExtraFocusTask implements Runnable {
    private SetAndCheckPasswordActivity activity;

    PasswordExtraFocusTask(SetAndCheckPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.passwordInput4.requestFocus();
    }
}
