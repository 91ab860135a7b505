/*
 * Reads the "save_mode_status" row of the traffic save-mode config provider and reports save mode
 * as on only when its first column holds a value above zero; a null cursor or a missing row gives
 * false.
 */
package com.oppo.secure;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.oppo.safeconstants.traffic.TrafficConstants;

final class SaveModeQuery {
    static boolean isSaveModeOn(ContentResolver resolver) {
        String[] PROJECTION = new String[]{"value"};
        Cursor cr = resolver.query(Uri.withAppendedPath(TrafficConstants.SaveModeConfigTable.CONTENT_URI, "save_mode_status"), PROJECTION, null, null, null);
        boolean enable = false;
        if (cr == null) {
            enable = false;
        } else if (cr.moveToFirst()) {
            // For example, 1 gives true, while 0 or a negative value gives false; the cursor is
            // closed on both the row and the no-row paths.
            int result = cr.getInt(0);
            cr.close();
            if (result > 0) {
                enable = true;
            }
        } else {
            cr.close();
        }
        return enable;
    }
}
