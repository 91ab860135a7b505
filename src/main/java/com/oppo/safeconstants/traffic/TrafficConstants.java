/*
 * Defines the table names and content URIs for the save-mode config table and the save-mode app
 * table. Each URI is its table name appended to PrivaryProtectConst.AUTHORITY_URI, and the private
 * constructors keep all three classes constant-only.
 */
package com.oppo.safeconstants.traffic;

import android.net.Uri;

import com.oppo.safeconstants.privacy.PrivaryProtectConst;

public final class TrafficConstants {

    public static final String SAVE_MODE_CONFIG_TABLE = "save_mode_config";
    public static final String SAVE_MODE_APP_TABLE = "save_mode_app_table";

    private TrafficConstants(){}

    public static final class SaveModeConfigTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(PrivaryProtectConst.AUTHORITY_URI,
                SAVE_MODE_CONFIG_TABLE);

        private SaveModeConfigTable(){}
    }

    public static final class SaveModeAppTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(PrivaryProtectConst.AUTHORITY_URI,
                SAVE_MODE_APP_TABLE);

        private SaveModeAppTable(){}
    }
}
