/*
 * Clears the pattern activity's pattern view when run, so the clear can be posted as a task
 * instead of done inline.
 */
package com.oppo.secure;

/**
 * 
 * 
 * 重置手势内部线程.
 */
final class ClearPatternRunnable implements Runnable{
    private AppUnlockPatternActivity activity;
    
    ClearPatternRunnable(AppUnlockPatternActivity context) {
        
        this.activity = context;
    }
    
    @Override
    public final void run() {
        
        activity.patternView.clearPattern();
    }

}
