/*
 * Creates and upgrades the PrivacyProtection.db database. onCreate builds the privacy tables and
 * seeds three config rows and six app-pair rows. It then builds the traffic save-mode tables
 * through insertSaveModeDefaults and insertExcludedApps. onUpgrade rebuilds only the save-mode
 * tables when moving to version 4, and otherwise drops the privacy tables and reruns onCreate.
 */
package com.oppo.secure;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class PrivacyProtectionDbHelper extends SQLiteOpenHelper {

    /**
     * Kept so the excluded-app string array can be read from resources while seeding.
     */
    private final Context context;

    PrivacyProtectionDbHelper(Context context) {

        // Version 4 is the value onUpgrade tests for its save-mode-only rebuild.
        super(context, "PrivacyProtection.db", null, 4);
        this.context = context;
    }

    /**
     * Creates save_mode_config only if it is absent, then always inserts a save_mode_status row
     * with value 1, so each call adds one row.
     */
    private static void insertSaveModeDefaults(SQLiteDatabase db) {

        String sql = "CREATE TABLE IF NOT EXISTS save_mode_config" + "( _id INTEGER PRIMARY KEY,"
                + " name TEXT NOT NULL," + " value INTEGER NOT NULL" + " );";

        db.execSQL(sql);
        ContentValues cv = new ContentValues(1);
        cv.put("name", "save_mode_status");
        cv.put("value", 1);
        db.insert("save_mode_config", null, cv);
    }

    private void insertExcludedApps(SQLiteDatabase db) {

        // Each string in the resource array becomes one save_mode_app_table row; both callers
        // create that table before calling this.
        String packageNames[] = context.getResources().getStringArray(
                R.array.traffic_save_mode_exclude_apps);

        if (packageNames != null) {
            for (String packageName : packageNames) {
                ContentValues cv = new ContentValues();
                cv.put("app_exclude", packageName);
                // The nullColumnHack only matters for empty values, which cannot happen here since
                // app_exclude is always set.
                db.insert("save_mode_app_table", "app_exclude", cv);
            }
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {

        String sql = "CREATE TABLE IF NOT EXISTS privacy_protect_config "
                + "(_id INTEGER PRIMARY KEY, app_name TEXT NOT NULL,"
                + "status INTEGER NOT NULL,password TEXT" + ");";

        // 创建privacy_protect_config表
        db.execSQL(sql);

        // 插入数据项为app_protect，值为0
        ContentValues cValues = new ContentValues();
        // Three config rows start with status 0: app_protect, private_zone and
        // private_password_mode.
        cValues.put("app_name", "app_protect");
        cValues.put("status", 0);
        db.insert("privacy_protect_config", null, cValues);
        // Clearing between inserts keeps one row's values out of the next.
        cValues.clear();
        // 插入数据项为private_zone，值为0
        cValues.put("app_name", "private_zone");
        cValues.put("status", 0);
        db.insert("privacy_protect_config", null, cValues);
        cValues.clear();
        // 插入数据项为private_password_mode，值为0
        cValues.put("app_name",
                "private_password_mode");
        cValues.put("status", 0);
        db.insert("privacy_protect_config", null, cValues);
        cValues.clear();
        sql = "CREATE TABLE IF NOT EXISTS protected_apps " + "(_id INTEGER PRIMARY KEY,"
                + " pkg_name TEXT NOT NULL" + " );";

        // 创建protected_apps表
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS included_apps "
                + "(_id INTEGER PRIMARY KEY, protected_app TEXT NOT NULL,"
                + " included_app TEXT NOT NULL" + ");";

        // 创建included_apps表
        db.execSQL(sql);

        // 插入联系人和拨号器，联系人和短信，拨号和短信，短信和联系人，拨号和联系人以及短信和拨号器间的关系
        ContentValues contentValues1 = new ContentValues();
        // The six inserts cover every ordered pair of the three packages, so each package lists
        // the other two as included apps.
        contentValues1.put("protected_app",
                "com.android.contacts");
        contentValues1.put("included_app", "com.android.mms");
        db.insert("included_apps", null, contentValues1);
        contentValues1.clear();
        contentValues1.put("protected_app",
                "com.oppo.aidial");
        contentValues1.put("included_app", "com.android.mms");
        db.insert("included_apps", null, contentValues1);
        contentValues1.clear();
        contentValues1.put("protected_app", "com.android.mms");
        contentValues1.put("included_app",
                "com.android.contacts");
        db.insert("included_apps", null, contentValues1);
        contentValues1.clear();
        contentValues1.put("protected_app",
                "com.oppo.aidial");
        contentValues1.put("included_app",
                "com.android.contacts");
        db.insert("included_apps", null, contentValues1);
        contentValues1.clear();
        contentValues1.put("protected_app",
                "com.android.contacts");
        contentValues1.put("included_app",
                "com.oppo.aidial");
        db.insert("included_apps", null, contentValues1);
        contentValues1.clear();
        contentValues1.put("protected_app", "com.android.mms");
        contentValues1.put("included_app",
                "com.oppo.aidial");
        db.insert("included_apps", null, contentValues1);
        contentValues1.clear();

        sql = "CREATE TABLE IF NOT EXISTS hide_apk "
                + "(_id INTEGER PRIMARY KEY, hide_apk_name TEXT NOT NULL,"
                + " lunch_activity_name TEXT NOT NULL" + " );";

        // 创建hide_apk表
        db.execSQL(sql);

        // The save-mode table must exist before insertExcludedApps writes to it.
        sql = "CREATE TABLE IF NOT EXISTS save_mode_app_table"
                + "( _id INTEGER PRIMARY KEY, app_exclude TEXT NOT NULL" + " );";

        // 创建save_mode_app_table表
        db.execSQL(sql);
        // 新建省流量模式表
        insertSaveModeDefaults(db);
        // 为省流量豁免应用表设置初始值
        insertExcludedApps(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

        // For version 4 only save_mode_app_table and save_mode_config are dropped and rebuilt,
        // with their defaults inserted again; the privacy tables keep their data.
        if (4 == newV) {
            String sql;
            // 重建省流量相关的表
            sql = "DROP TABLE IF EXISTS save_mode_app_table";
            db.execSQL(sql);
            sql = "DROP TABLE IF EXISTS save_mode_config";
            db.execSQL(sql);
            sql = "CREATE TABLE IF NOT EXISTS save_mode_app_table"
                    + "( _id INTEGER PRIMARY KEY, app_exclude TEXT NOT NULL" + " );";
            db.execSQL(sql);
            // 新建省流量模式表
            insertSaveModeDefaults(db);
            // 为省流量豁免应用表设置初始值
            insertExcludedApps(db);
        } else if (newV != oldV) {
            // Any other version change drops the privacy tables and calls onCreate, which
            // recreates them and seeds their rows again.
            String sql = "DROP TABLE IF EXISTS privacy_protect_config";
            db.execSQL(sql);
            sql = "DROP INDEX IF EXISTS protected_apps";
            db.execSQL(sql);
            sql = "DROP TABLE IF EXISTS included_apps";
            db.execSQL(sql);
            sql = "DROP TABLE IF EXISTS hide_apk";
            db.execSQL(sql);
            onCreate(db);
        }
    }
}
