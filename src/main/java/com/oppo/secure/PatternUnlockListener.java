/*
 * Reacts to the activity's pattern view. Starting a new drawing cancels any scheduled reset and
 * disables the footer buttons. A finished pattern is either rejected as too short or copied into
 * chosenPattern and checked by checkPattern.
 */
package com.oppo.secure;

import com.android.internal.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 *  
 *
 * 手势密码输入监听
 */
final class PatternUnlockListener implements LockPatternView.OnPatternListener{

    private AppUnlockPatternActivity activity;
    
    PatternUnlockListener(AppUnlockPatternActivity context) {
        
        this.activity = context;
    }
    
    
    
    public final void onPatternCellAdded(List<LockPatternView.Cell> theArray) {
        
    }

    /**
     * 手势密码重置
     */
    public final void onPatternCleared() {
        // Removing resetPatternTask keeps a pending reset from firing after the pattern has
        // already been cleared.
        activity.patternView.removeCallbacks(activity.resetPatternTask);
    }

    /**
     * 手势密码结束.
     */
    public final void onPatternDetected(List<LockPatternView.Cell> pattern) {
        
        // Four cells is the minimum; e.g. three cells show the wrong state and the too-short text,
        // and scheduleReset queues the clear.
        if (pattern.size() < 4) {//手势密码长度太短
            activity.patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            activity.headerText.setText(R.string.oppo_pattern_controller_pattern_too_short);
            activity.scheduleReset();
        }else {//密码长度符合要求，检查密码
        
            // chosenPattern gets its own copy of the cells rather than the list passed to the
            // callback.
            activity.chosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
            
            AppUnlockPatternActivity.checkPattern(activity);
        }
    }

    /**
     * 手势密码输入开始
     */
    public final void onPatternStart() {
        
        activity.patternView.removeCallbacks(activity.resetPatternTask);
        activity.headerText.setText(R.string.oppo_pattern_controller_pattern_recording_inprogress);
        activity.footerText.setText("");
        activity.footerLeftButton.setEnabled(false);
        activity.footerRightButton.setEnabled(false);
    }

}
