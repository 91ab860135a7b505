/*
 * Runnable that clears the pattern drawn on the setup screen's pattern view, meant for posting as
 * a delayed task.
 */
package com.oppo.secure;

final class PatternClearTask implements Runnable {
    private SetAndCheckPatternActivity activity;

    PatternClearTask(SetAndCheckPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.lockPatternView.clearPattern();
    }
}
