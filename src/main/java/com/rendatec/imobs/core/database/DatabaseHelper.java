/*
 * Keeps one shared SQLite database for the app: it builds the schema, migrates it between versions
 * and wraps reads and writes behind a lock. GetInstance hands out a single helper. Constructing
 * that helper opens the writable database, which makes the platform call onCreate for a new file,
 * or onUpgrade when the stored version is below DB_VERSION. onCreate runs CreateTable and then a
 * fixed list of numbered steps, while onUpgrade runs the numbered steps gated by the old version.
 * Most data methods share the db field and the lock, catch and log their own errors, and report
 * failure through sentinel numbers, zero counts, null or empty lists.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rendatec.imobs.core.Log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A single SQLiteOpenHelper per process, reached only through GetInstance because the constructor
 * is private.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Public and mutable: SetBuild overwrites it, so its value depends on whether SetBuild ran
     * after APP_Version and APP_VersionCode were assigned.
     */
    public static String APP_Build = "15";
    /**
     * Assigned from outside this class and 0 until then; GetVersion returns it and SetBuild
     * appends it to the build label.
     */
    public static int APP_VersionCode;
    public static String APP_Version = "";

    private static String APP_INTERNALBuild = "58";

    /**
     * Holds the helper created by the first GetInstance call; it is never reset, so that first
     * caller's Context is kept for the life of the process.
     */
    private static DatabaseHelper instance = null;

    private static final String DATABASE_NAME = "imobi_v3";
    /**
     * The platform compares this with the version stored in the file, and a lower stored value
     * triggers onUpgrade with it as oldVersion. Raising it needs a matching oldVersion < N block
     * in onUpgrade and, for new installs, the same step called from onCreate.
     */
    private static final int DB_VERSION = 57;

    /**
     * Serializes the data methods that acquire it; being reentrant, a thread already holding it
     * can enter another locked method without blocking itself.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Initialized after the superclass constructor, so building the helper opens the file and runs
     * onCreate or onUpgrade before GetInstance returns. Every data method reads this field, and
     * SelectLookup can reassign it.
     */
    public SQLiteDatabase db = getWritableDatabase();


    /**
     * Builds the base tables for a new file. Statements without IF NOT EXISTS throw if their table
     * already exists, and onCreate's catch then logs the error and skips every later step.
     */
    private void CreateTable(SQLiteDatabase db) {
        Log.d("TEST_SS", "CreateTable");
        // ID autoincrements here, but on upgrade Update23 rebuilds this table without
        // AUTOINCREMENT.
        db.execSQL("CREATE TABLE IF NOT EXISTS imAuthentication(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "imei TEXT, " +
                "mobile TEXT, " +
                "simid TEXT, " +
                "loginName TEXT, " +
                "password TEXT, " +
                "remember INTEGER" + ")");
        db.execSQL("CREATE TABLE imDefaultScreen(" +
                "ID INTEGER PRIMARY KEY" +
                ", screenid INTEGER\t" +
                ", settings TEXT" +
                ", LastUpdate TEXT)");
        db.execSQL("CREATE TABLE imScreen(" +
                "screenid INTEGER PRIMARY KEY" +
                ", settings TEXT" +
                ", VERSION INTEGER" +
                ",DEFAULT_SCREEN INTEGER DEFAULT 0" +
                ")");
        db.execSQL("CREATE TABLE imversion(" +
                "ID INTEGER PRIMARY KEY" +
                ", version INTEGER" +
                ", LastUpdate TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS imsaveq(" +
                "ID INTEGER PRIMARY KEY" +
                ", mtitle TEXT" +
                ", mrequest TEXT" +
                ", mrepsonse TEXT" +
                ", message TEXT" +
                ", msuccess INTEGER" +
                ", mprocessed INTEGER" +
                ", updatetime TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS imsubmitq(" +
                "ID INTEGER PRIMARY KEY " +
                ", mkey TEXT" +
                ", mrequest TEXT" +
                ", updatetime TEXT)");

        // CREATEDDATE defaults to CURRENT_TIMESTAMP, a UTC 'YYYY-MM-DD HH:MM:SS' string that the
        // message queries turn into epoch seconds with strftime('%s').
        db.execSQL("CREATE TABLE imMsgLookup(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", HEADER TEXT" +
                ", SENDERID TEXT " +
                ", MESSAGE TEXT" +
                ", HASREAD INTEGER" +
                ", CREATEDDATE DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ")");
        // UpdateDB81 runs right after this in onCreate and appends nine more columns to this table
        // and five to imLookupDetails.
        db.execSQL("CREATE TABLE imLookup(" +
                "fieldid INTEGER PRIMARY KEY" +
                ", settings TEXT" +
                ", LastUpdate TEXT" +
                ", SYNCED INTEGER" +
                ", SYNDATE TEXT" +
                ",  PAGEINDEX INTEGER" +
                ")");
        db.execSQL("CREATE TABLE imLookupDetails(" +
                "FieldId INTEGER" +
                ", idValue INTEGER" +
                ", textvalue TEXT" +
                ", lat TEXT" +
                ", long TEXT" +
                ")");
        db.execSQL("CREATE TABLE imModuleInfo(" +
                "LoginType INTEGER" +
                ", Settings TEXT" +
                ", LastUpdate TEXT" +
                " )");
        db.execSQL("CREATE TABLE  IF NOT EXISTS imSettings(" +
                "ID INTEGER PRIMARY KEY" +
                ", Settings TEXT" +
                ")");
        // Same definition as Update42, which onCreate does not call, so new installs get
        // imDropDown only from here.
        db.execSQL("CREATE TABLE imDropDown(" +
                "ID INTEGER" +
                ",FIELDID INTEGER" +
                ",VALUE TEXT" +
                ",VF TEXT" +
                ",REL1 INTEGER" +
                ",REL2 INTEGER" +
                ",REL3 INTEGER" +
                ",REL4 INTEGER" +
                ",REL5 INTEGER" +
                ")");

    }

    /**
     * The name, factory and version parameters are ignored: the superclass always receives
     * DATABASE_NAME, no cursor factory and DB_VERSION.
     */
    private DatabaseHelper(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper. Only the first call's
     * Context is used; name, factory and version never reach the database.
     */
    public static synchronized DatabaseHelper GetInstance(Context ctx,
                                                          String name, SQLiteDatabase.CursorFactory factory, int version) {

        if (instance == null) {

            instance = new DatabaseHelper(ctx, name, factory, version);
        }

        return instance;
    }


    /**
     * Example: with APP_Version "a" and APP_VersionCode 7, APP_Build becomes "a.7". Until this
     * runs, APP_Build keeps its initial value.
     */
    public static void SetBuild() {
        APP_Build = APP_Version + "." + APP_VersionCode;
    }

    private void Update18(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE  IF NOT EXISTS imNokeLocks(" +
                "ID INTEGER PRIMARY  KEY AUTOINCREMENT" +
                ", ITEMID TEXT" +
                ", SETTINGS TEXT)");

    }

    private void Update19(SQLiteDatabase db) {
        // ID is declared NUMBER, so it has NUMERIC affinity and is a unique key but not an alias
        // of the rowid.
        db.execSQL("CREATE TABLE IF NOT EXISTS imLastValidGps(" +
                "ID NUMBER PRIMARY KEY" +
                ",LASTUPDATE DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ")");
    }

    /**
     * Recreates imGPSInfo with UpdateDB5's column set and discards its rows. The DROP has no IF
     * EXISTS, so the table must exist; otherwise the exception reaches onUpgrade's catch and every
     * later step is skipped.
     */
    private void Update20(SQLiteDatabase db) {
        db.execSQL("DROP TABLE imGPSInfo");
        UpdateDB5(db);
    }

    private void Update21(SQLiteDatabase db) {
        // USERID as NUMBER PRIMARY KEY is unique but not a rowid alias; the replace in
        // InsertOrUpdateUserInfo matches rows on it.
        db.execSQL("CREATE TABLE IF NOT EXISTS imUserinfo(" +
                "USERID NUMBER PRIMARY KEY" +
                ",USERNAME TEXT" +
                ",USERMOBILE TEXT" +
                ",UPDATETIME DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ")");
    }

    private void Update22(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS imNetworkinfo(" +
                "ID INTEGER PRIMARY KEY" +
                ",DATA TEXT" +
                ",URL TEXT" +
                ",TAGTIME DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ")");
    }

    /**
     * Rebuilds imAuthentication without AUTOINCREMENT, so stored login rows are discarded.
     * imModuleInfo is only created when it is missing, which keeps its rows.
     */
    private void Update23(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS imAuthentication");
        db.execSQL("CREATE TABLE IF NOT EXISTS imAuthentication(" +
                "ID INTEGER PRIMARY KEY, " +
                "imei TEXT, " +
                "mobile TEXT, " +
                "simid TEXT, " +
                "loginName TEXT, " +
                "password TEXT, " +
                "remember INTEGER" + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS imModuleInfo(" +
                "LoginType INTEGER" +
                ", Settings TEXT" +
                ", LastUpdate TEXT" +
                " )");
    }

    /**
     * Creates imSubListLookup with TYPE and UID already present, so on a fresh table the later
     * ALTERs in Update29 and Update31 hit duplicates.
     */
    private void Update24(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS imSubListLookup(" +
                "ID INTEGER " +
                ",FIELDID TEXT" +
                ",NAME TEXT" +
                ",LATITUDE REAL" +
                ",LONGITUDE REAL" +
                ",SETTINGS TEXT" +
                ",OTHERS TEXT" +
                ",RESULT TEXT" +
                ",PARENTID INT" +
                ", NSCREEN TEXT" +
                ", TYPE INTEGER" +
                ", UID TEXT" +
                ")");


    }

    private void Update27(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE  IF NOT EXISTS imGEOFence(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", REQUESTID TEXT" +
                ", EVENTTYPE INTEGER" +
                ", EVENTTIME TEXT" +
                ", STATUS INTEGER)");

    }


    private void Update29(SQLiteDatabase db) {
        // Only onUpgrade calls this; onCreate leaves it out because Update24 already creates TYPE.
        // Update24 also creates it when the table is new, so the duplicate column is only logged.
        try {
            db.execSQL("Alter  TABLE imSubListLookup ADD TYPE INTEGER");
        } catch (Exception ex) {
            Logger.error(ex);
        }

    }

    private void Update30(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE  IF NOT EXISTS imDevicelog(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", DATA TEXT" +
                ")");
    }

    private void Update31(SQLiteDatabase db) {
        // Only onUpgrade calls this; onCreate leaves it out because Update24 already creates UID.
        // Update24 also creates it when the table is new, so the duplicate column is only logged.
        try {
            db.execSQL("Alter  TABLE imSubListLookup ADD UID TEXT");
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    private void Update32(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE  IF NOT EXISTS imusagelog(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", ITEMID INTEGER" +
                ", TYPE INTEGER" +
                ", TIME TEXT)");
    }

    private void Update33(SQLiteDatabase db) {

        // CreateTable already includes these three columns, so where a table already has one
        // these ALTERs fail on a duplicate column. The error is logged and later upgrade steps
        // still run; a failing ALTER skips the ones after it.
        try {

            db.execSQL("Alter  TABLE imLookup ADD SYNCED INTEGER");
            db.execSQL("Alter  TABLE imLookup ADD SYNDATE TEXT");
            db.execSQL("Alter  TABLE imLookup ADD PAGEINDEX INTEGER");
        } catch (Exception ex) {
            ex.printStackTrace();
             Logger.error(ex);
        }


    }

    /**
     * Has no IF NOT EXISTS and throws when imDropDown exists; onCreate does not call it because
     * CreateTable already builds the same table.
     */
    private void Update42(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE imDropDown(" +
                "ID INTEGER" +
                ",FIELDID INTEGER" +
                ",VALUE TEXT" +
                ",VF TEXT" +
                ",REL1 INTEGER" +
                ",REL2 INTEGER" +
                ",REL3 INTEGER" +
                ",REL4 INTEGER" +
                ",REL5 INTEGER" +
                ")");
    }

    /**
     * Drops imScreen with all its rows and recreates it empty with an upper-case SCREENID key.
     * SQLite column names are case-insensitive, so queries on screenid still match.
     */
    private void Update43(SQLiteDatabase db) {
        db.execSQL("DROP TABLE imScreen");
        db.execSQL("CREATE TABLE imScreen (" +
                "SCREENID INTEGER PRIMARY KEY" +
                ",SETTINGS TEXT" +
                ",VERSION INTEGER" +
                ",DEFAULT_SCREEN INTEGER DEFAULT 0" +
                ")");
    }

    private void Update44(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS imGcmCommand (" +
                "ID INTEGER PRIMARY KEY" +
                ",COMMAND TEXT" +
                ")");
    }

    private void Update45(SQLiteDatabase db) {
        // Each ADD COLUMN throws if the column already exists; a throw ends this method and,
        // through the caller's catch, skips every later step. onCreate runs it right after
        // Update32 creates imusagelog.
        db.execSQL("ALTER TABLE imusagelog ADD COLUMN FIELDID TEXT");
        db.execSQL("ALTER TABLE imusagelog ADD COLUMN FIELDVALUE TEXT");
        db.execSQL("ALTER TABLE imusagelog ADD COLUMN LATITUDE TEXT");
        db.execSQL("ALTER TABLE imusagelog ADD COLUMN LONGITUDE TEXT");

    }

    // Rebuilds imScreen with a TEXT primary key, keeping the existing rows
    private void Update46(SQLiteDatabase db) {
        // Renaming first keeps the old rows available for the copy below while the new table takes
        // the original name.
        final String ALTER_TBL = "imScreen_bak";
        db.execSQL("ALTER TABLE imScreen RENAME TO " + ALTER_TBL);

        db.execSQL("CREATE TABLE imScreen (" +
                "SCREENID TEXT PRIMARY KEY" +
                ",SETTINGS TEXT" +
                ",VERSION INTEGER" +
                ",DEFAULT_SCREEN INTEGER DEFAULT 0" +
                ")");

        // SELECT * copies by position, so the new table must keep the same four columns in the
        // same order. An INTEGER key such as 12 is stored as the text '12' under the TEXT
        // affinity.
        db.execSQL("INSERT INTO imScreen SELECT * FROM " + ALTER_TBL);

        // Dropping the backup frees the name imScreen_bak, so the rename above cannot collide with
        // a leftover table.
        db.execSQL("DROP TABLE " + ALTER_TBL);

    }

    private void Update47(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS imschedule(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", screenid TEXT" +
                ",  feedback_screen TEXT" +
                ", show_screen INTEGER" +
                ",  extra_values TEXT" +
                ", last_submittime TEXT" +
                ") ");
    }



    private void Update48(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS imScreenTrack(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", screenid TEXT" +
                ",  oldVersion INTEGER" +
                ",  updated INTEGER" +
                ",  timestamp TEXT" +
                ") ");
        db.execSQL("CREATE TABLE IF NOT EXISTS imFieldTrack(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", screenid TEXT" +
                ",  fieldid TEXT" +
                ", version INTEGER" +
                ",  updated INTEGER" +
                ",  timestamp TEXT" +
                ") ");
    }

    /**
     * Requires imFieldTrack, which Update48 creates; both onCreate and the version gates in
     * onUpgrade run Update48 earlier.
     */
    private void Update49(SQLiteDatabase db){
        db.execSQL("ALTER TABLE imFieldTrack ADD COLUMN cc TEXT");

    }

    private void Update50(SQLiteDatabase db){
        // Requires imImageQ, created by UpdateDB10; Update55 and Update56 add further columns to
        // the same table.
        db.execSQL("ALTER TABLE imImageQ ADD COLUMN AUTOSAVE TEXT");
    }

    private void Update51(SQLiteDatabase db){
        // Creates two tracking tables that both carry REFID, TRACKTYPE, UID, SYNCED and a
        // MASTER_ID defaulting to 0.
        db.execSQL("CREATE TABLE  IF NOT EXISTS ImTrackInfo(" +
                "ID INTEGER PRIMARY  KEY AUTOINCREMENT" +
                ", REFID INTEGER" +
                ", GPSLAT TEXT" +
                ",GPSLNG TEXT," +
                "GPSTIME TEXT" +
                ",GPSPROV TEXT," +
                " TRACKTYPE  INTEGER" +
                ",CHAINAGE  INTEGER" +
                ",SYNCED INTEGER" +
                ",TRACKSEQ  INTEGER" +
                ",TRACKSTATE  INTEGER" +
                ",MASTER_ID INTEGER DEFAULT 0" +
                ",UID TEXT" +
                ",PATHTXT TEXT" +
                ")");

        db.execSQL("CREATE TABLE  IF NOT EXISTS ImTrackInfoMain(" +
                "ID INTEGER PRIMARY  KEY AUTOINCREMENT" +
                ",REFID INTEGER" +
                ", CHAINAGENO INTEGER" +
                ", DISTANCE INTEGER" +
                ", TRACKTYPE INTEGER" +
                ", MASTER_ID INTEGER DEFAULT 0" +
                ",UID TEXT" +
                ",SYNCED INTEGER" +
                ")");
    }

        private void Update52(SQLiteDatabase db) {
            // Requires imDropDown, which comes from CreateTable on new installs and from Update42
            // on upgrades.
            db.execSQL("ALTER TABLE imDropDown ADD COLUMN EXTRA_ATTRIBUTE TEXT");
    }

    private void Update55(SQLiteDatabase db) {

        db.execSQL("ALTER TABLE imImageQ ADD COLUMN TAG TEXT");
    }

    private void Update56(SQLiteDatabase db){

        db.execSQL("ALTER TABLE imImageQ ADD COLUMN JSON_DATA TEXT");
    }

    private void Update57(SQLiteDatabase db){
        db.execSQL("CREATE TABLE  IF NOT EXISTS imDropDownProps(" +
                "ID INTEGER PRIMARY  KEY AUTOINCREMENT" +
                ", FIELDID INTEGER" +
                ", SYNCINTERVAL TEXT" +
                ",LASTUPDATE TEXT" +
                ",ISONLINE TEXT" +
                ")");
    }

    private void UpdateDB10(SQLiteDatabase db) {
        // ISSAVED defaults to 0, so a queued row starts unsaved unless the insert sets it;
        // UpdateDB13, Update50, Update55 and Update56 add columns here later.
        db.execSQL("CREATE TABLE  IF NOT EXISTS imImageQ(" +
                "ID INTEGER PRIMARY  KEY AUTOINCREMENT" +
                ", INSTANCEID TEXT" +
                ",FIELDID TEXT" +
                ", FORMDID TEXT" +
                ", PREFIX TEXT" +
                ", DATA TEXT" +
                ", ISSAVED INTEGER DEFAULT 0" +
                ")");
    }

    private void UpdateDB13(SQLiteDatabase db) {
        db.execSQL("Alter  TABLE imImageQ ADD  FIELDATTR  TEXT");
    }

    /**
     * Adds ISSAVED and then sets it to 1 on every existing row, so rows queued before the upgrade
     * read as saved while rows inserted afterwards default to 0. Only onUpgrade calls it, because
     * onCreate gets the column from UpdateDB10.
     */
    private void UpdateDB45(SQLiteDatabase db) {
        db.execSQL("Alter  TABLE imImageQ ADD  ISSAVED INTEGER DEFAULT 0");
        db.execSQL("UPDATE  imImageQ SET ISSAVED =1 ");
    }

    private void UpdateDB5(SQLiteDatabase db) {
        // Also called by Update20 after the DROP, so both paths end with the same imGPSInfo
        // columns.
        db.execSQL("CREATE TABLE  IF NOT EXISTS imGPSInfo(" +
                "ID INTEGER PRIMARY  KEY AUTOINCREMENT" +
                ", GPSLAT TEXT" +
                ",GPSLNG TEXT" +
                ",GPSTIME TEXT" +
                ",GPSPROV TEXT" +
                ", ACCURACY TEXT" +
                ",  TAGGEDTIME TEXT" +
                ", GPSEVENT INTEGER, STATUS INTEGER, API_DATA TEXT, HASERROR INTEGER)");
    }

    private void UpdateDB6(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE  IF NOT EXISTS imlog(" +
                "ID INTEGER PRIMARY  KEY AUTOINCREMENT" +
                ", TAG TEXT" +
                ",MODE TEXT" +
                ", MESSAGE TEXT" +
                ",LOGTIME DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ")");
    }

    /**
     * onCreate runs this right after CreateTable, and onUpgrade reaches it only through the
     * rebuild path for old versions below 12. There is no try inside, so one failing ALTER ends
     * the method and the caller's catch skips the remaining steps.
     */
    private void UpdateDB81(SQLiteDatabase db) {
        db.execSQL("Alter  TABLE imLookup ADD HEADERS  TEXT");
        db.execSQL("Alter  TABLE imLookup ADD NSCREEN  TEXT");
        db.execSQL("Alter  TABLE imLookup ADD TITLE  TEXT");
        db.execSQL("Alter  TABLE imLookup ADD DISTANCE  TEXT");
        db.execSQL("Alter  TABLE imLookup ADD RF  TEXT");
        db.execSQL("Alter  TABLE imLookup ADD NOTESETID  TEXT");
        db.execSQL("Alter  TABLE imLookup ADD notsetText  TEXT");
        db.execSQL("Alter  TABLE imLookup ADD LID  INTEGER");
        db.execSQL("Alter  TABLE imLookup ADD cnt  INTEGER");
        db.execSQL("Alter  TABLE imLookupDetails ADD RID  TEXT");
        db.execSQL("Alter  TABLE imLookupDetails ADD UID  TEXT");
        db.execSQL("Alter  TABLE imLookupDetails ADD SCREENIDS  TEXT");
        db.execSQL("Alter  TABLE imLookupDetails ADD VF  TEXT");
        db.execSQL("Alter  TABLE imLookupDetails ADD DATA  TEXT");

    }

    /**
     * Commits the transaction opened by InitializeTransaction; marking it successful before ending
     * it is what makes SQLite keep the changes. Neither method takes the lock, and calling this
     * with no open transaction throws.
     */
    public void CloseTransaction() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the number of deleted rows, 0 when none match, or -1 when the call throws. A null
     * whereClause deletes every row in the table.
     */
    public int Delete(String tbl, String whereClause, String[] whereArgs) {
        int result = -1;
        lock.lock();
        try {
            result = db.delete(tbl, whereClause, whereArgs);

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
            result = -1;
        }
        finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Runs one statement that returns no rows; true means it completed, and false means it threw
     * and the error was logged.
     */
    public boolean ExecuteQuery(String qry) {
        boolean result = false;
        lock.lock();
        try {
            db.execSQL(qry);
            result = true;

        } catch (Exception ex) {
            ex.printStackTrace();
             Logger.error(ex);
        }
        finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Returns the app version code, not DB_VERSION; it is 0 until APP_VersionCode is assigned.
     */
    public int GetVersion() {
        return APP_VersionCode;
    }

    /**
     * Opens a transaction on the shared connection, and writes through db then join it until
     * CloseTransaction commits. Every call must be paired with CloseTransaction.
     */
    public void InitializeTransaction() {
        db.beginTransaction();
    }

    /**
     * Three outcomes: the new row ID, -1 when SQLite rejects the row, or -2 when the call throws.
     */
    public long Insert(String tableName, ContentValues values) {
        long keyID = -2;
        lock.lock();
        try {
            keyID = db.insert(tableName, null, values);

        } catch (Exception ex) {
            ex.printStackTrace();
             Logger.error(ex);
        } finally {
            lock.unlock();
        }
        return keyID;
    }

    /**
     * Inserts all rows in one transaction and returns only the last row's result; for example,
     * three rows given IDs 4, 5 and 6 return 6. A -1 for one row does not stop the loop, and an
     * empty list returns -2 because keyId is never assigned.
     */
    public long Insert(String tableName, List<ContentValues> list) {
        long keyId = -2;
        lock.lock();
        try {

            db.beginTransaction();
            for (ContentValues values : list)
                keyId = db.insert(tableName, null, values);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
             Logger.error(ex);
        } finally {
            lock.unlock();
        }


        return keyId;
    }


    /**
     * CONFLICT_REPLACE deletes any row that clashes on a primary or unique key and inserts cv in
     * its place, so columns absent from cv do not keep their old values. Returns the row ID, -1 on
     * SQLite failure, or 0 when the call throws.
     */
    public long InsertAndUpdate(String tblName, ContentValues cv) {

        long result = 0;
        lock.lock();
        try {

            result = db.insertWithOnConflict(tblName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
        finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Same replace as InsertAndUpdate, fixed to imUserinfo and keyed by USERID; the result is
     * discarded, so callers cannot tell whether it succeeded.
     */
    public void InsertOrUpdateUserInfo(ContentValues cv) {
        lock.lock();
        try {

            db.insertWithOnConflict("imUserinfo", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception ex) {
            ex.printStackTrace();
             Logger.error(ex);
        }
        lock.unlock();
    }

    /**
     * Behaves like InsertAndUpdate, except that a thrown error returns -2 instead of 0.
     */
    public long Replace(String tblName, ContentValues cv) {
        long result = -2;
        lock.lock();
        try {

            result = db.insertWithOnConflict(tblName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
        finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Runs raw SQL with no bound arguments and copies each row into a ContentValues keyed by
     * column name, reading every value as a string (SQL NULL stays null). Columns that share a
     * name overwrite each other in a row. No rows give an empty list; on an error the rows copied
     * so far are returned.
     */
    public List<ContentValues> Select(String sql) {
        List<ContentValues> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            lock.lock();

            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                int bdg = cursor.getColumnCount();
                do {
                    ContentValues values = new ContentValues();
                    for (int i = 0; i < bdg; i++)
                        values.put(cursor.getColumnName(i), cursor.getString(i));

                    list.add(values);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
             Logger.error(ex);
        } finally {

            if (cursor != null)
                cursor.close();
            if(lock.isLocked())
                lock.unlock();
        }

        return list;
    }

    /**
     * Reads the given columns from every row of table, and null columns selects them all. Rows are
     * copied and errors handled as in Select(String).
     */
    public List<ContentValues> Select(String table, String[] columns) {
        List<ContentValues> list = new ArrayList<>();
        Cursor cursor = null;
        lock.lock();
        try {


            cursor = db.query(table, columns, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                int bdg = cursor.getColumnCount();
                do {
                    ContentValues values = new ContentValues();
                    for (int i = 0; i < bdg; i++)
                        values.put(cursor.getColumnName(i), cursor.getString(i));

                    list.add(values);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
             Logger.error(ex);
        } finally {

            if (cursor != null)
                cursor.close();
            lock.unlock();
        }
        return list;
    }

    /**
     * Adds a WHERE clause whose ? placeholders are filled from selectionArgs in order, e.g.
     * selection "FIELDID = ?" with {"7"}.
     */
    public List<ContentValues> Select(String table, String[] columns, String selection, String[] selectionArgs) {
        List<ContentValues> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            lock.lock();

            cursor = db.query(table, columns, selection, selectionArgs, null, null, null, null);
            if (cursor.moveToFirst()) {
                int bdg = cursor.getColumnCount();
                do {
                    ContentValues values = new ContentValues();
                    for (int i = 0; i < bdg; i++)
                        values.put(cursor.getColumnName(i), cursor.getString(i));

                    list.add(values);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
             Logger.error(ex);
        } finally {

            // cursor is still null if the query threw; the failed close is then caught here and
            // only logged.
            try {
                cursor.close();
            } catch (Exception ex) {
                Logger.error(ex);
            }
            if(lock.isLocked())
                lock.unlock();
        }

        return list;
    }

    /**
     * The last argument is passed in the query's limit position, not as GROUP BY, so a value of
     * "5" returns at most five rows.
     */
    public List<ContentValues> Select(String table, String[] columns, String selection, String[] selectionArgs, String groupBy) {
        List<ContentValues> list = new ArrayList<>();

        Cursor cursor = null;
        lock.lock();
        try {

            cursor = db.query(table, columns, selection, selectionArgs, null, null, null, groupBy);
            if (cursor.moveToFirst()) {
                int columnCount = cursor.getColumnCount();
                do {
                    ContentValues values = new ContentValues();
                    for (int i = 0; i < columnCount; i++)
                        values.put(cursor.getColumnName(i), cursor.getString(i));

                    list.add(values);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Logger.error(ex);
        } finally {
            if (cursor != null)
                cursor.close();
            lock.unlock();
        }


        return list;
    }


    /**
     * groupBy is passed as the ORDER BY clause and orderBy as the row limit; a call with groupBy
     * "NAME" and orderBy "10" returns at most ten rows sorted by NAME.
     */
    public List<ContentValues> Select(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String orderBy) {
        List<ContentValues> list = new ArrayList<>();
        lock.lock();
        Cursor cursor = null;
        try {

            cursor = db.query(table, columns, selection, selectionArgs, null, null, groupBy, orderBy);
            if (cursor.moveToFirst()) {
                int columnCount = cursor.getColumnCount();
                do {
                    ContentValues values = new ContentValues();
                    for (int i = 0; i < columnCount; i++)
                        values.put(cursor.getColumnName(i), cursor.getString(i));

                    list.add(values);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
             Logger.error(ex);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
            lock.unlock();
        }

        return list;
    }

    /**
     * Keeps the first column of the last row, so a single-row COUNT(*) query yields its count; no
     * rows or an error yield 0.
     */
    public int SelectCountQuery(String sql, String[] selection) {
        int count = 0;
        Cursor cursor = null;

        try {
            lock.lock();

            cursor = db.rawQuery(sql, selection);
            if (cursor.moveToFirst()) {

                do {
                    count = cursor.getInt(0);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
             Logger.error(ex);
        } finally {

            if (cursor != null)
                cursor.close();
            if(lock.isLocked())
                lock.unlock();
        }

        return count;
    }

    /**
     * Reassigns the shared db field from getReadableDatabase before locking. The platform returns
     * the already open writable database when it can, and every later call uses whatever object
     * this stores.
     */
    public List<ContentValues> SelectLookup(String table, String[] columns, String selection, String[] selectionArgs) {
        List<ContentValues> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            lock.lock();
           
            cursor = db.query(table, columns, selection, selectionArgs, null, null, null, null);
            if (cursor.moveToFirst()) {
                int bdg = cursor.getColumnCount();
                do {
                    ContentValues values = new ContentValues();
                    for (int i = 0; i < bdg; i++)
                        values.put(cursor.getColumnName(i), cursor.getString(i));

                    list.add(values);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
             Logger.error(ex);
        } finally {

            if (cursor != null)
                cursor.close();
           if(lock.isLocked())
               lock.unlock();
        }

        return list;
    }

    /**
     * selection is pasted after WHERE, so it must be a complete condition such as "SENDERID = ?";
     * only its placeholders are bound. Values are read by position and must match the six selected
     * columns.
     */
    public List<ContentValues> SelectMessages(String selection, String[] selectionArgs) {
        
        List<ContentValues> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            lock.lock();
            String sql = "Select ID, HEADER, SENDERID,MESSAGE,HASREAD,  strftime('%s',CREATEDDATE) CREATEDDATE from imMsgLookup where "+selection;
            cursor = db.rawQuery(sql,selectionArgs );
            // hh with a gives a 12-hour clock plus an AM/PM marker in the default locale and time
            // zone. The seconds are scaled to milliseconds first, e.g. 90 becomes 90000.
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
            if (cursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    values.put("ID", cursor.getString(0));
                    values.put("HEADER", cursor.getString(1));
                    values.put("SENDERID", cursor.getString(2));
                    values.put("MESSAGE", cursor.getString(3));
                    values.put("HASREAD", cursor.getString(4));
                    // CREATEDDATE is selected as epoch seconds
                    String stamp = sdf.format(new Date((cursor.getLong(5))*1000));
                    values.put("CREATEDDATE", stamp);

                    list.add(values);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);

        } finally {
            if (cursor != null)
                cursor.close();
            if(lock.isLocked())
                lock.unlock();
        }

        return list;
    }
    /**
     * Returns the open cursor for the caller to read and close, or null if the query throws. ID is
     * aliased to _id because CursorAdapter requires that column. CREATEDDATE stays as epoch
     * seconds here, and db is read without taking the lock.
     */
    public Cursor SelectMessagesCursor(String selection, String[] selectionArgs) {

        Cursor cursor = null;
        try {

            String sql = "Select ID as _id, HEADER, SENDERID,MESSAGE,HASREAD,  strftime('%s',CREATEDDATE) CREATEDDATE from imMsgLookup where "+selection+" order by  CREATEDDATE desc";
            cursor = db.rawQuery(sql, selectionArgs);

        } catch (Exception ex) {
            ex.printStackTrace();
           Logger.error(ex);
        }

        return cursor;
    }

    /**
     * selection is appended after "HASREAD= 0 and", so it must be a non-empty condition; e.g.
     * "SENDERID = ?" with one argument counts that sender's unread messages.
     */
    public int SelectUnreadCountMessages(String selection, String[] selectionArgs) {

        int count = 0;
        Cursor cursor = null;

        try {
            lock.lock();

            String sql = "SELECT COUNT(*) AS RECORDS FROM  imMsgLookup where HASREAD= 0 and " +selection;
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {

                do {
                    count = cursor.getInt(0);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        } finally {

            if (cursor != null)
                cursor.close();
            if(lock.isLocked())
                lock.unlock();
        }

        return count;
    }

    /**
     * Returns the number of changed rows, 0 when none match, or -1 when the call throws; a null
     * whereClause updates every row.
     */
    public int Update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int result = -1;
        lock.lock();
        try {
            result = db.update(table, values, whereClause, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
             Logger.error(ex);
            result = -1;
        } finally {
            lock.unlock();
        }


        return result;

    }

    /**
     * Called once, when the database file is new. Steps run in schema order so each ALTER follows
     * the CREATE of its table: UpdateDB81 after CreateTable, Update45 after Update32, Update49
     * after Update48, and UpdateDB13, Update50, Update55 and Update56 after UpdateDB10. Steps that
     * rebuild existing tables, such as Update20, Update23, Update43 and Update46, are left out. A
     * failure anywhere is logged and the remaining steps are skipped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            CreateTable(db);
            UpdateDB81(db);
            UpdateDB5(db);
            UpdateDB6(db);
            UpdateDB10(db);
            UpdateDB13(db);
            Update18(db);
            Update19(db);
            Update21(db);
            Update22(db);
            Update24(db);
            Update27(db);
            Update30(db);
            Update32(db);
            Update44(db);
            Update45(db);
            Update47(db);
            Update48(db);
            Update49(db);
            Update50(db);
            Update51(db);
            Update52(db);
            Update55(db);
            Update56(db);
            Update57(db);
        } catch (Exception ex) {
             Logger.error(ex);
        }

    }

    /**
     * Each block runs when the stored version is older than the version that introduced it, in
     * ascending order, so a jump applies every missed step once; e.g. oldVersion 50 runs Update49,
     * Update50, Update51, Update52, Update55, Update56 and Update57. One try wraps every block, so
     * the first step that throws is logged and all later steps are skipped, while the platform
     * still records newVersion because no exception escapes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Versions below 12 drop these tables and rebuild them through onCreate, which already
            // builds the current schema, so the steps below are not replayed.
            if (oldVersion < 12) {
                db.execSQL("DROP TABLE IF EXISTS imAuthentication");
                db.execSQL("DROP TABLE IF EXISTS imDefaultScreen");
                db.execSQL("DROP TABLE IF EXISTS imLookup");
                db.execSQL("DROP TABLE IF EXISTS imLookupDetails");
                db.execSQL("DROP TABLE IF EXISTS imversion");
                db.execSQL("DROP TABLE IF EXISTS imMsgLookup");
                db.execSQL("DROP TABLE IF EXISTS imModuleInfo");
                db.execSQL("DROP TABLE IF EXISTS imGPSInfo");

                db.execSQL("DROP TABLE IF EXISTS imImageQ");
                db.execSQL("DROP TABLE IF EXISTS imScreen");
                onCreate(db);
                return;
            }

            if (oldVersion < 17) {

                // UpdateDB13 adds FIELDATTR to imImageQ, so that table must already exist here.
                UpdateDB13(db);
            }


            if (oldVersion < 18) {

                Update18(db);
            }
            if (oldVersion < 19) {

                Update19(db);
            }
            if (oldVersion < 20) {
                Update20(db);
            }

            if (oldVersion < 21) {
                Update21(db);
            }


            if (oldVersion < 22) {
                Update22(db);
            }
            if (oldVersion < 23) {
                Update23(db);
            }
            // From here the method numbers differ from the thresholds: Update24 runs below 28,
            // Update27 below 29 and Update29 below 30.
            if (oldVersion < 28) {
                Update24(db);
            }
            if (oldVersion < 29) {
                Update27(db);
            }


            if (oldVersion < 30) {
                Update29(db);
            }


            if (oldVersion < 31) {
                Update30(db);
            }

            if (oldVersion < 32) {
                Update31(db);
            }
            if (oldVersion < 33) {
                Update32(db);
            }
            if (oldVersion < 34) {
                Update33(db);
            }

            if (oldVersion < 42) {
                Update42(db);
            }
            if (oldVersion < 43) {
                Update43(db);
            }
            if (oldVersion < 44) {
                Update44(db);
            }

            // UpdateDB45 (below 45) and Update45 (below 46) are separate steps on different
            // tables, imImageQ and imusagelog.
            if (oldVersion < 45) {
                UpdateDB45(db);
            }
            if (oldVersion < 46) {
                Update45(db);
            }

            if (oldVersion < 47) {
                // Runs after Update43, so the table copied into the TEXT-keyed imScreen is the one
                // Update43 rebuilt.
                Update46(db);

            }
            if(oldVersion<48)
            {
                Update47(db);
            }

            Log.d("TEST_SS", "oldversion "+oldVersion);
            if(oldVersion<50)
            {
               Update48(db);
            }

            if(oldVersion < 51)
            {
                Update49(db);
            }

            if(oldVersion<52)
            {
                Update50(db);
            }
            if(oldVersion<53)
            {
               Update51(db);
            }
            if(oldVersion<54)
            {
                Update52(db);
            }

            if (oldVersion < 55) {
                Update55(db);
            }

            if (oldVersion < 56) {
                Update56(db);
            }

            if (oldVersion < 57) {
                Update57(db);
            }

        } catch (Exception ex) {

             Logger.error(ex);
        }

    }
}
