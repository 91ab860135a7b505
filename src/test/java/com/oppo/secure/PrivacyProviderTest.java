/*
 * Robolectric tests that reach the privacy provider only through the app's ContentResolver. They
 * check the rows a fresh database is seeded with, and generic insert, update and delete with
 * change notifications on each table path. They also cover single-row paths, the rebuild run when
 * the stored schema version is 3, and the feedback broadcast. Each test starts from a fresh
 * database, so expected values such as the three "0" statuses assume nothing earlier wrote to it.
 */
package com.oppo.secure;

import static com.oppo.secure.Fixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.oppo.safeconstants.privacy.PrivaryProtectConst;
import com.oppo.safeconstants.traffic.TrafficConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyProviderTest {
    /**
     * Root of every table path used below; tests append a table name, and optionally a row name or
     * id, to it.
     */
    private static final Uri BASE = PrivaryProtectConst.AUTHORITY_URI;
    /**
     * Path of one named row in the save-mode config table; reading it yields a single row whose
     * "value" column holds the save-mode switch.
     */
    private static final Uri SAVE_MODE_STATUS =
            Uri.withAppendedPath(TrafficConstants.SaveModeConfigTable.CONTENT_URI, "save_mode_status");
    private final ContentResolver resolver = app().getContentResolver();

    /**
     * Reads one column of every matched row as strings, in the provider's default order because no
     * sort order is passed; callers compare whole lists, so that order matters.
     */
    private List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        Cursor c = resolver.query(uri, new String[] {column}, null, null, null);
        // The cursor starts before the first row, so an empty result gives an empty list.
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        return values;
    }

    private List<String> excludeApps() {
        return column(TrafficConstants.SaveModeAppTable.CONTENT_URI, "app_exclude");
    }

    /**
     * Expected contents of the save-mode exclude table: the resource array, in array order.
     */
    private static List<String> arrayApps() {
        return java.util.Arrays.asList(app().getResources().getStringArray(R.array.traffic_save_mode_exclude_apps));
    }

    @Test
    public void newDatabaseHoldsTheSeededRows() {
        assertEquals(List.of("0", "0", "0"), column(PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI, "status"));
        assertEquals(6, column(PrivaryProtectConst.IncludedAppsTableColumns.CONTENT_URI, "included_app").size());
        assertEquals(List.of("1"), column(SAVE_MODE_STATUS, "value"));
        assertEquals(arrayApps(), excludeApps());
        // Sorting by _id descending puts the last inserted row first; matching it with the array's
        // last entry shows ids follow array order, which the "/1" row path in another test relies
        // on.
        Cursor c = resolver.query(TrafficConstants.SaveModeAppTable.CONTENT_URI, new String[] {"app_exclude"},
                null, null, "_id DESC");
        c.moveToFirst();
        assertEquals(arrayApps().get(arrayApps().size() - 1), c.getString(0));
        c.close();
        // The zone reads as closed while its row keeps the seeded status, and as open once that
        // status is set to 2.
        assertFalse(PrivaryProtectConst.PrivacyConfigTableColumns.isPrivacyZoneOpen(resolver));
        Fixture.setConfig("private_zone", 2, null);
        assertTrue(PrivaryProtectConst.PrivacyConfigTableColumns.isPrivacyZoneOpen(resolver));
    }

    @Test
    public void tablesTakeInsertQueryUpdateAndDelete() {
        final List<Uri> heard = new ArrayList<>();
        // Observes the root with descendants, so a notification on any table path or row path
        // lands in heard.
        resolver.registerContentObserver(BASE, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                heard.add(uri);
            }
        });
        // Each entry is a table path followed by the columns to fill; the first column is the one
        // matched by update and delete.
        String[][] tables = {{"protected_apps", "pkg_name"}, {"included_apps", "protected_app", "included_app"},
                {"hide_apk", "hide_apk_name", "lunch_activity_name"}, {"privacy_protect_config", "app_name", "status"},
                {"save_mode_app_table", "app_exclude"}};
        for (String[] table : tables) {
            Uri uri = Uri.withAppendedPath(BASE, table[0]);
            ContentValues values = new ContentValues();
            for (int i = 1; i < table.length; i++) {
                // Every listed column gets "7", so the selection "=7" must match only the row just
                // inserted, as the expected count of 1 requires.
                values.put(table[i], "7");
            }
            resolver.insert(uri, values);
            // Only the key column changes to "8"; the other columns keep "7".
            values.put(table[1], "8");
            assertEquals(table[0], 1, resolver.update(uri, values, table[1] + "=?", new String[] {"7"}));
            assertTrue(table[0], column(uri, table[1]).contains("8"));
            assertEquals(table[0], 1, resolver.delete(uri, table[1] + "=?", new String[] {"8"}));
            assertFalse(table[0], column(uri, table[1]).contains("8"));
            // Insert, update and delete each notify once, giving 3; the count is read without
            // idling the looper, so each call must have notified by the time it returns. Clearing
            // keeps one table's count from leaking into the next.
            assertEquals(table[0], 3, heard.size());
            heard.clear();
        }
        // protected_apps refuses a row with no pkg_name, and insert surfaces that as SQLException.
        try {
            resolver.insert(PrivaryProtectConst.ProtectedAppsTableColumns.CONTENT_URI, new ContentValues());
            fail("insert without pkg_name");
        } catch (SQLException expected) {
        }
        // A path the provider does not match is refused with IllegalArgumentException instead of
        // an empty cursor.
        try {
            resolver.query(Uri.withAppendedPath(BASE, "nothing"), null, null, null, null);
            fail("unknown URI");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void rowUrisTouchOnlyTheirRow() {
        ContentValues values = new ContentValues();
        values.put("status", 5);
        // A row path names one config row, so a null selection still changes only that row.
        resolver.update(Uri.withAppendedPath(BASE, "privacy_protect_config/app_protect"), values, null, null);
        values.put("status", 2);
        resolver.update(Uri.withAppendedPath(BASE, "privacy_protect_config/private_password_mode"), values, null, null);
        // Statuses in table order: app_protect got 5, the middle row kept 0, private_password_mode
        // got 2.
        assertEquals(List.of("5", "0", "2"), column(PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI, "status"));
        assertEquals(List.of("5"), column(Uri.withAppendedPath(BASE, "privacy_protect_config/app_protect"), "status"));
        assertEquals(List.of("2"), column(Uri.withAppendedPath(BASE, "privacy_protect_config/private_password_mode"), "status"));

        values = new ContentValues();
        values.put("value", 0);
        // Updating the named save-mode row reports exactly one changed row.
        assertEquals(1, resolver.update(SAVE_MODE_STATUS, values, null, null));
        assertEquals(List.of("0"), column(SAVE_MODE_STATUS, "value"));

        // Numeric row path: _id 1 holds the first array entry, since exclude rows were inserted in
        // array order.
        Uri first = Uri.withAppendedPath(TrafficConstants.SaveModeAppTable.CONTENT_URI, "1");
        assertEquals(List.of(arrayApps().get(0)), column(first, "app_exclude"));
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(arrayApps().subList(1, arrayApps().size()), excludeApps());
    }

    @Test
    public void upgradeFromVersion3RebuildsOnlyTheSaveModeTables() {
        Fixture.setConfig("app_protect", 1, "9999");
        ContentValues values = new ContentValues();
        values.put("app_exclude", "com.example.extra");
        resolver.insert(TrafficConstants.SaveModeAppTable.CONTENT_URI, values);
        values = new ContentValues();
        values.put("value", 0);
        resolver.update(SAVE_MODE_STATUS, values, null, null);

        // Fetches the provider the resolver routes to and closes its database helper. The next
        // query must then reopen the file, and only on opening does the helper compare versions
        // and run its upgrade; an open cached connection would skip it.
        PrivacyProtectProvider provider = (PrivacyProtectProvider) resolver
                .acquireContentProviderClient(PrivaryProtectConst.AUTHORITY).getLocalContentProvider();
        ((PrivacyProtectionDbHelper) ReflectionHelpers.getField(provider, "dbHelper")).close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("PrivacyProtection.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Marking the file as version 3 makes the next open take the upgrade path from 3.
        db.setVersion(3);
        db.close();

        // The config row written before the upgrade survives, while save mode returns to "1" and
        // the exclude table loses the extra package and matches the array again.
        assertEquals("1/9999", Fixture.config("app_protect"));
        assertEquals(List.of("1"), column(SAVE_MODE_STATUS, "value"));
        assertEquals(arrayApps(), excludeApps());
    }

    @Test
    public void feedbackChangeIsStoredForTheUnlockScreens() throws Exception {
        // Delivered to the receiver declared in the manifest; a true "Feedback" extra must end up
        // as feedback_state in the privacy_protect_feedback preferences.
        Fixture.broadcastToManifest(new Intent("oppo.intent.action.FEEDBACK_CHANGE").putExtra("Feedback", true));
        assertTrue(app().getSharedPreferences("privacy_protect_feedback", 0).getBoolean("feedback_state", false));
    }
}
