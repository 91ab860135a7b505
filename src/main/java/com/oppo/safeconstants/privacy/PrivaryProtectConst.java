/*
 * Defines the content URIs, table names and column names for the privacy tables of the secure data
 * provider, plus one helper that reads the private-zone switch. The outer class holds the
 * authority and the table names. Each nested Columns class appends its table name to AUTHORITY_URI
 * to form its CONTENT_URI, lists its column names, and inherits _ID and _COUNT from BaseColumns.
 * ConfigValue supplies the app_name keys that pick single rows of the config table. None of the
 * classes can be instantiated, because every constructor is private.
 */
package com.oppo.safeconstants.privacy;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

public final class PrivaryProtectConst {

    private static final String TAG = "PrivaryProtectConst";
    /**
     * This is fixed at true, so the Log.d calls in isPrivacyZoneOpen always run.
     */
    private static final boolean DEBUG = true;

    public static final String AUTHORITY = "com.android.secure.provider.SecureData";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public static final String PRIVACY_CONFIG_TABLE = "privacy_protect_config";
    public static final String PROTECTED_APPS_TABLE = "protected_apps";
    public static final String HIDDEN_APPS_TABLE = "hide_apk";
    public static final String INCLUDED_APPS_TABLE = "included_apps";

    private PrivaryProtectConst(){}

    // privacy_protect_config table
    public interface ConfigValue {
        /**
         * Interface fields are implicitly public static final, so these keys are visible without a
         * modifier. Each one is a value stored in the app_name column and selects one row of the
         * config table.
         */
        static final String STATUS_APP_PROTECTED = "app_protect";
        static final String STATUS_PRIVATE_ZONE = "private_zone";
        static final String STATUS_PRIVATE_PASSWORD_MODE = "private_password_mode";
    }

    public static final class PrivacyConfigTableColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
                PrivaryProtectConst.PRIVACY_CONFIG_TABLE);

        public static final String APP_NAME = "app_name";
        public static final String STATUS = "status";
        /**
         * This column holds a config row's password. The unlock password activity reads it from
         * the app_protect row.
         */
        public static final String PWD = "password";

        /**
         * These are aliases of the ConfigValue keys, used as the app_name value in selections, for
         * example app_name='private_zone'.
         */
        public static final String APP_NAME_VALUE_PRIVATE_ZONE = ConfigValue.STATUS_PRIVATE_ZONE;
        public static final String APP_NAME_VALUE_APP_PROTECT = ConfigValue.STATUS_APP_PROTECTED;
        public static final String APP_NAME_VALUE_PRIVATE_PASSWORD_MODE = ConfigValue.STATUS_PRIVATE_PASSWORD_MODE;

        private PrivacyConfigTableColumns(){}

        /**
         * Returns true when the private_zone config row has a status above zero. Only the first
         * matching row is read. A null cursor or no matching row gives false. Whenever a cursor is
         * returned, it is closed.
         */
        public static boolean isPrivacyZoneOpen(ContentResolver cr) {
            boolean isOpen = false;

            Cursor c = cr.query(
                    CONTENT_URI,
                    new String[] {STATUS},
                    APP_NAME + "='" + APP_NAME_VALUE_PRIVATE_ZONE + "'",
                    null, null);

            if (c == null) {
                if (DEBUG) Log.d(TAG, "isPrivacyZoneOpen(), cursor is null!");
            } else {
                if (c.moveToFirst()) {
                    // Column 0 is STATUS because the projection asks for that column alone. For
                    // example, status 1 gives true, and 0 or a negative value gives false.
                    int state = c.getInt(0);
                    isOpen = state > 0;
                } else if (DEBUG) {
                    Log.d(TAG, "isPrivacyZoneOpen(), cursor move to first failed");
                }
                c.close();
            }

            return isOpen;
        }
    }

    public static final class ProtectedAppsTableColumns implements BaseColumns {
        /**
         * A row here marks a package as protected. AppProtectService looks rows up by exact match
         * on PKG_NAME.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PROTECTED_APPS_TABLE);
        public static final String PKG_NAME = "pkg_name";

        private ProtectedAppsTableColumns(){}
    }

    public static final class HiddenAppsTableColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, HIDDEN_APPS_TABLE);
        public static final String HIDDEN = "hide_apk_name";
        public static final String LUNCH_ACTIVITY_NAME = "lunch_activity_name";

        private HiddenAppsTableColumns(){}
    }

    public static final class IncludedAppsTableColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, INCLUDED_APPS_TABLE);
        /**
         * Each row pairs a protected package with one package included with it. AppProtectService
         * selects rows by PROTECTED and collects the INCLUDED values.
         */
        public static final String PROTECTED = "protected_app";
        public static final String INCLUDED = "included_app";

        private IncludedAppsTableColumns(){}
    }
}
