package com.oppo.secure;

final class PasswordInputFocusTask implements Runnable {
    private SetAndCheckPasswordActivity activity;

    PasswordInputFocusTask(SetAndCheckPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.passwordInput2.requestFocus();
    }
}
