/*
 * Handles drawing events on the pattern setup screen. Starting a stroke cancels any pending clear,
 * updates the prompt and disables both footer buttons. A finished pattern is either rejected as
 * too short or stored and passed on together with the current UI stage.
 */
package com.oppo.secure;

import com.android.internal.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

final class PatternSetupListener implements LockPatternView.OnPatternListener {
    private SetAndCheckPatternActivity activity;

    PatternSetupListener(SetAndCheckPatternActivity activity) {
        this.activity = activity;
    }

    public final void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    public final void onPatternCleared() {
        activity.lockPatternView.removeCallbacks(activity.clearPatternRunnable);
    }

    public final void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // A pattern under four cells, for example three dots, shows the wrong state and the
        // too-short prompt and is then cleared after a delay; chosenPattern stays unchanged.
        if (pattern.size() < 4) {
            activity.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            activity.headerText.setText(R.string.oppo_pattern_controller_pattern_too_short);
            activity.clearPatternDelayed();
            return;
        }
        // A copy is stored, so chosenPattern does not share the list handed to the listener.
        activity.chosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
        SetAndCheckPatternActivity.onPatternDetected(activity, activity.uiStage);
    }

    public final void onPatternStart() {
        activity.lockPatternView.removeCallbacks(activity.clearPatternRunnable);
        activity.headerText.setText(R.string.oppo_pattern_controller_pattern_recording_inprogress);
        activity.footerText.setText("");
        activity.footerLeftButton.setEnabled(false);
        activity.footerRightButton.setEnabled(false);
    }
}
