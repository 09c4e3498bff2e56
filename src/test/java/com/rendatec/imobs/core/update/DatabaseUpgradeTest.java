package com.rendatec.imobs.core.update;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rendatec.imobs.core.bridge.StandIn;
import com.rendatec.imobs.core.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts on a database that an older build left, and its upgrade reaches the current schema. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest extends StandIn {

    private static final String SCREENS = "CREATE TABLE imScreen(SCREENID INTEGER PRIMARY KEY, SETTINGS TEXT, VERSION INTEGER, DEFAULT_SCREEN INTEGER DEFAULT 0)";

    /** Leaves the given tables at the given version, as the older build did, and starts the app on them. */
    private SQLiteDatabase startOn(int version, String... tables) throws Exception {
        DatabaseHelper.GetInstance(app, null, null, 0).close();
        app.deleteDatabase("imobi_v3");
        SQLiteDatabase old = app.openOrCreateDatabase("imobi_v3", 0, null);
        for (String table : tables)
            old.execSQL(table);
        old.setVersion(version);
        old.close();
        startTheApp();
        return DatabaseHelper.GetInstance(app, null, null, 0).getReadableDatabase();
    }

    private static boolean has(SQLiteDatabase db, String table, String column) {
        try (Cursor columns = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (columns.moveToNext())
                if (columns.getString(1).equalsIgnoreCase(column))
                    return true;
            return false;
        }
    }

    @Test
    public void aDatabaseFromBeforeTheSubListsTakesEveryLaterStep() throws Exception {
        SQLiteDatabase db = startOn(22,
                "CREATE TABLE imModuleInfo(LoginType INTEGER, Settings TEXT, LastUpdate TEXT)",
                SCREENS,
                "CREATE TABLE imImageQ(ID INTEGER PRIMARY KEY AUTOINCREMENT, INSTANCEID TEXT, FIELDID TEXT, FORMDID TEXT, PREFIX TEXT, DATA TEXT, FIELDATTR TEXT)");
        assertTrue(has(db, "imSubListLookup", "UID"));
        assertTrue(has(db, "imImageQ", "JSON_DATA"));
        assertTrue(has(db, "imDropDownProps", "ISONLINE"));
    }

    @Test
    public void aDatabaseFromBeforeVersion12IsRebuiltWhole() throws Exception {
        SQLiteDatabase db = startOn(11,
                "CREATE TABLE imAuthentication(ID INTEGER PRIMARY KEY, loginName TEXT, password TEXT)",
                SCREENS,
                "CREATE TABLE imLookup(fieldid INTEGER PRIMARY KEY, settings TEXT, LastUpdate TEXT)");
        assertTrue(has(db, "imversion", "version"));
        assertTrue(has(db, "imLookup", "PAGEINDEX"));
        assertTrue(has(db, "imImageQ", "JSON_DATA"));
        assertTrue(has(db, "imDropDownProps", "ISONLINE"));
    }
}
