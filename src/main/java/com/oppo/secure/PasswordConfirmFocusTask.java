package com.oppo.secure;

final class PasswordConfirmFocusTask implements Runnable {
    private SetAndCheckPasswordActivity activity;

    PasswordConfirmFocusTask(SetAndCheckPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.passwordInput3.requestFocus();
    }
}
