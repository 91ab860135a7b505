/*
 * Routes option-menu selections on the pattern screen to its onClick handler, passing the matching
 * footer button. Menu items and footer buttons therefore share one code path; other items are
 * ignored, and every selection returns true.
 */
package com.oppo.secure;

import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

final class PatternOptionsListener implements OppoOptionMenuBar.OnOptionsItemSelectedListener {
    private SetAndCheckPatternActivity activity;

    public PatternOptionsListener (SetAndCheckPatternActivity activity) {
        this.activity = activity;
    }

    public final boolean onOptionsItemSelected(OppoMenuItem item) {
        switch (item.getItemId()) {
            case R.id.footerLeftButton_1:
                activity.onClick(activity.footerLeftButton);
                break;
            case R.id.footerRightButton_1:
                activity.onClick(activity.footerRightButton);
                break;
        }
        return true;
    }
}
