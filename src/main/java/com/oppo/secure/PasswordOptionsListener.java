/*
 * Option-menu listener for the password screen. The footerRightButton_1 item finishes the
 * activity, any other item does nothing, and every selection is reported as handled by returning
 * true.
 */
package com.oppo.secure;

import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

final class PasswordOptionsListener implements OppoOptionMenuBar.OnOptionsItemSelectedListener {
    private SetAndCheckPasswordActivity activity;

    PasswordOptionsListener(SetAndCheckPasswordActivity activity) {
        this.activity = activity;
    }

    public final boolean onOptionsItemSelected(OppoMenuItem item) {
        switch (item.getItemId()) {
            case R.id.footerRightButton_1:
                activity.finish();
                break;
        }
        return true;
    }
}
