/*
 * Exposes a SQLite database through a content provider whose URIs map to a handful of tables under
 * one authority. Each of query, update, delete and insert first resolves the URI to an integer
 * code through the shared static matcher and then picks the table, and sometimes a fixed row, from
 * that code. Codes a method does not handle raise IllegalArgumentException. Every write notifies
 * observers of the request URI, and query registers that same URI on the cursor it returns, so
 * readers learn of later writes.
 */
package com.oppo.secure;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class PrivacyProtectProvider extends ContentProvider {
    private PrivacyProtectionDbHelper dbHelper;
    
    /**
     * Maps paths under the one authority to the codes below; a URI that matches nothing yields
     * NO_MATCH (-1), which each method's switch sends to its default branch and its exception.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    
    private static final int PROTECTED_APPS = 1;
    private static final int INCLUDED_APPS = 2;
    private static final int HIDDEN_APKS = 3;
    private static final int PRIVACY_MODE_CONFIG = 4;
    /**
     * The two sub-paths of privacy_protect_config have their own codes so that each reaches one
     * fixed row of that table, chosen by app_name, in place of any caller selection.
     */
    private static final int APP_PROTECT_CONFIG = 401;
    private static final int PRIVATE_ZONE_CONFIG = 402;
    
    private static final int SAVE_MODE_APPS = 50000;
    private static final int SAVE_MODE_APPS_ID = 50001;
    private static final int SAVE_MODE_CONFIG_NAME = 60000;
    
    
    static {        
        URI_MATCHER.addURI("com.android.secure.provider.SecureData", "protected_apps", PROTECTED_APPS);
        URI_MATCHER.addURI("com.android.secure.provider.SecureData", "included_apps", INCLUDED_APPS);
        URI_MATCHER.addURI("com.android.secure.provider.SecureData", "hide_apk", HIDDEN_APKS);
        
        URI_MATCHER.addURI("com.android.secure.provider.SecureData", "privacy_protect_config", PRIVACY_MODE_CONFIG);
        URI_MATCHER.addURI("com.android.secure.provider.SecureData", "privacy_protect_config/app_protect", APP_PROTECT_CONFIG);
        URI_MATCHER.addURI("com.android.secure.provider.SecureData", "privacy_protect_config/private_password_mode", PRIVATE_ZONE_CONFIG);
        
        URI_MATCHER.addURI("com.android.secure.provider.SecureData", "save_mode_app_table", SAVE_MODE_APPS);
        // The # wildcard matches only a numeric segment, so save_mode_app_table/7 resolves to
        // SAVE_MODE_APPS_ID while save_mode_app_table/abc matches nothing.
        URI_MATCHER.addURI("com.android.secure.provider.SecureData", "save_mode_app_table/#", SAVE_MODE_APPS_ID);
        // The * wildcard matches any single segment; query and update read it back as the config
        // name.
        URI_MATCHER.addURI("com.android.secure.provider.SecureData", "save_mode_config/*", SAVE_MODE_CONFIG_NAME);
    }
    
    
    @Override
    public boolean onCreate() {
        // Only the helper is built here; each operation asks it for a readable or writable
        // database when the operation runs.
        dbHelper = new PrivacyProtectionDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
        case PROTECTED_APPS:
            qb.setTables("protected_apps");
            break;
        case INCLUDED_APPS:
            qb.setTables("included_apps");
            break;
        case HIDDEN_APKS:
            qb.setTables("hide_apk");
            break;
        case PRIVACY_MODE_CONFIG:
            qb.setTables("privacy_protect_config");
            break;
        case APP_PROTECT_CONFIG:
            qb.setTables("privacy_protect_config");
            // The caller's selection and arguments are replaced, so this URI reads only the row
            // whose app_name is app_protect.
            selection = "app_name=?";
            selectionArgs = new String[] {"app_protect"};
            break;
        case PRIVATE_ZONE_CONFIG:
            qb.setTables("privacy_protect_config");
            selection = "app_name=?";
            selectionArgs = new String[] {"private_password_mode"};
            break;
            
        case SAVE_MODE_APPS:
            qb.setTables("save_mode_app_table");
            break;
        case SAVE_MODE_APPS_ID:
            // For save_mode_app_table/7, parseId gives 7, so the query runs with _id=? and
            // argument "7", discarding whatever selection the caller passed.
            selectionArgs = new String[] {String.valueOf(ContentUris.parseId(uri))};
            qb.setTables("save_mode_app_table");
            selection = "_id=?";
            break;
        case SAVE_MODE_CONFIG_NAME:
            // For save_mode_config/wifi the name is wifi, which becomes the only argument of
            // name=?.
            String name = getLastPathSegmentOrEmpty(uri, 1);
            if (!TextUtils.isEmpty(name)) {
                selectionArgs = new String[] { name };
                qb.setTables("save_mode_config");
                selection = "name=?";
            } else {
                // An empty name gives a null cursor here instead of an exception.
                return null;
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Grouping and having are null; projection and sort order pass straight through from the
        // caller.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (c != null) {
            // Registering the request URI lets observers of this cursor hear the notifyChange
            // calls that delete, update and insert make on the same URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }    

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        
        switch (URI_MATCHER.match(uri)) {
        case PROTECTED_APPS: {
            count = db.delete("protected_apps", where, whereArgs);
            break;
        }
        case INCLUDED_APPS: {
            count = db.delete("included_apps", where, whereArgs);
            break;
        }
        case HIDDEN_APKS: {
            count = db.delete("hide_apk", where, whereArgs);
            break;
        }
        case PRIVACY_MODE_CONFIG: {
            count = db.delete("privacy_protect_config", where, whereArgs);
            break;
        }
        case SAVE_MODE_APPS:
            count = db.delete("save_mode_app_table", where, whereArgs);
            break;
        case SAVE_MODE_APPS_ID: {
            String id = String.valueOf(ContentUris.parseId(uri));
            // The id comes from the URI, so the caller's where clause is ignored for this code.
            count = db.delete("save_mode_app_table", "_id=?",
                    new String[] { id });
            break;
        } default: {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        }

        // Observers are notified even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
        case PROTECTED_APPS: {
            count = db.update("protected_apps", values, where, whereArgs);
            break;
        }
        
        case INCLUDED_APPS: {
            count = db.update("included_apps", values, where, whereArgs);
            break;
        }
        
        case HIDDEN_APKS: {
            count = db.update("hide_apk", values, where, whereArgs);
            break;
        }
        
        case PRIVACY_MODE_CONFIG: {
            count = db.update("privacy_protect_config", values, where, whereArgs);
            break;
        }
        case APP_PROTECT_CONFIG:
            // The caller's where and arguments are ignored; the row is fixed by app_name, as in
            // query.
            count = db.update("privacy_protect_config", values, "app_name=?",
                    new String[] {"app_protect"});
            break;
        case PRIVATE_ZONE_CONFIG:
            count = db.update("privacy_protect_config", values, "app_name=?",
                    new String[] {"private_password_mode"});
            break;
            
        case SAVE_MODE_APPS:
            count = db.update("save_mode_app_table", values, where, whereArgs);
            break;
        case SAVE_MODE_APPS_ID:
            String id = String.valueOf(ContentUris.parseId(uri));
            count = db.update("save_mode_app_table", values,
                    "_id=?", new String[] { id });
            break;
        case SAVE_MODE_CONFIG_NAME:
            String name = getLastPathSegmentOrEmpty(uri, 1);
            // With an empty name no update runs, count stays 0, and observers are still notified
            // below.
            if (!TextUtils.isEmpty(name)) {
                count = db.update("save_mode_config", values, "name=?",
                        new String[] { name });
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }   

    
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        // Working on a copy keeps the caller's ContentValues unchanged; a null argument becomes an
        // empty set of values.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = 0;
        switch (URI_MATCHER.match(uri)) {
        case PROTECTED_APPS: {
            rowId = db.insert("protected_apps", null, values);
            break;
        }
        case INCLUDED_APPS: {
            rowId = db.insert("included_apps", null, values);
            break;
        }
        case HIDDEN_APKS: {
            rowId = db.insert("hide_apk", null, values);
            break;
        }
        case PRIVACY_MODE_CONFIG: {
            rowId = db.insert("privacy_protect_config", null, values);
            break;
        }
        
        case SAVE_MODE_APPS: {
            // Passing "_id" as the null-column hack lets an empty values set still insert a row
            // with that column NULL; the other tables pass null, so an empty set gives them no
            // valid insert.
            rowId = db.insert("save_mode_app_table", "_id", values); 
            break;
        }
        default: {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        }

        // SQLiteDatabase.insert returns -1 on failure, so any non-positive id throws and observers
        // are told only after a row was really added.
        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        } 
        
        // For rowId 12 on protected_apps, the returned URI is the request URI with /12 appended.
        return ContentUris.withAppendedId(uri, rowId);
    }
    
    /**
     * Returns the last path segment, or an empty string when the path has no segments.
     */
    private static String getLastPathSegmentOrEmpty(Uri uri, int depth) {
        return uri.getPathSegments().size() > 0 ? uri.getLastPathSegment() : "";
    }

}
