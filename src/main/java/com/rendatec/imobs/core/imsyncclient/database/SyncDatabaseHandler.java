/*
 * Keeps one SQLite database, IMSYNC, that records which synced tables exist, their columns and
 * user connection details, and creates or reshapes the data tables those records describe.
 * GetInstance builds one shared handler whose constructor opens the writable database, so onCreate
 * makes the three master tables then. CreateSyncTable and UpdateTableDef change a data table's
 * schema and then rewrite its rows in imsynmaster and imsynmasterdetails. Insert, Update, Delete
 * and Select each hold one ReentrantLock around a single statement, while the schema statements
 * run without it.
 */
package com.rendatec.imobs.core.imsyncclient.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SyncDatabaseHandler extends SQLiteOpenHelper
{
	/**
	 * Serializes the row calls on db across threads; held only for the one insert, update, delete
	 * or query.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private static final String DBNAME = "IMSYNC";
	/**
	 * Writable database opened once in the constructor and used by every method here; public, so
	 * callers can also run statements on it directly.
	 */
	public SQLiteDatabase db;
	public static final String TABLE_SYNCMASTER_DETAILS = "imsynmasterdetails";
	public static final String TABLE_SYNCMASTER_USERDETAILS = "imsynmasteruserinfo";
	public static final String TABLE_SYNCMASTER = "imsynmaster";
	
	private static final int VERSION = 1;
	/**
	 * Static and set by the constructor, so it holds the url of the first GetInstance call that
	 * built the handler.
	 */
	private static String mUrl;
	private static SyncDatabaseHandler instance;
	
	private SyncDatabaseHandler(Context context,String url)
	{
		super(context, DBNAME, null, VERSION);
		// Opening the writable database runs onCreate the first time the file is made, so the
		// master tables exist before any other call.
		db = this.getWritableDatabase();
		mUrl = url;
	}
	
	/**
	 * Synchronized so two threads can't both see instance as null and build two handlers; later
	 * calls return the first instance and ignore their own context and url.
	 */
	public static synchronized SyncDatabaseHandler GetInstance(Context context,String url)
	{
		if(instance == null)
		{
			instance = new SyncDatabaseHandler(context, url);			
		}
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) 
    {	 	
		CreateTable(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{

	}

	/**
	 * IF NOT EXISTS means running this on an existing database leaves the tables and their rows as
	 * they are.
	 */
	private void CreateTable(SQLiteDatabase db)
	{ 	// SYNCSTATUS	0-Pending, 1-Added, 2-modified, 3-deleted, 4-synced, 5-error
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SYNCMASTER + "(SETTINGSID "
				+ " INTEGER PRIMARY KEY, TABLENAME TEXT"
				+ ", VERSION INTEGER)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SYNCMASTER_DETAILS + "(SETTINGSID INTEGER"
				+ ", COLUMNNAME TEXT, DATATYPE TEXT)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SYNCMASTER_USERDETAILS + "(USERID INTEGER"
				+ ", DOMAIN TEXT, URL TEXT)");
	}
	
	/**
	 * Builds a data table from parallel arrays, column i taking datatype i, so datatype must be at
	 * least as long as columns; ID and SYNCSTATUS are always added. For example columns {NAME,
	 * AGE} with types {TEXT, INTEGER} give "CREATE TABLE t(ID INTEGER PRIMARY KEY, NAME TEXT, AGE
	 * INTEGER,SYNCSTATUS INTEGER)". Plain CREATE TABLE throws if the table already exists.
	 */
	private void CreateTable(String tablename,String[] columns,String[] datatype)
	{
		// Drops the _tmp table name that RemoveColumns creates for this table, so a later column
		// removal can create it afresh.
		String query = "DROP TABLE IF EXISTS " + tablename + "_tmp";
		db.execSQL(query);

		String columnsvalue = "";
		for(int index = 0;index < columns.length;index++)
		{
			columnsvalue = columnsvalue + ", " + columns[index] + " " + datatype[index];
		}
		query = "CREATE TABLE " + tablename + "(ID INTEGER PRIMARY KEY" + columnsvalue + ",SYNCSTATUS INTEGER)";
		db.execSQL(query);
	}
	
	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails without
	 * throwing; exceptions are printed and rethrown, and finally releases the lock in both cases.
	 */
	public long Insert(String tablename,ContentValues contentValues) 
	{
		long id = 0;
		lock.lock();
		try
		{
			id = db.insert(tablename, null, contentValues);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			lock.unlock();
		}
		return id;
	}
	
	/**
	 * The count of changed rows is discarded; a null whereclause updates every row of the table.
	 */
	public void Update(String tablename, ContentValues contentValues, String whereclause,String[] wherevalues) 
	{
		lock.lock();
		try
		{
			db.update(tablename, contentValues, whereclause, wherevalues);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			lock.unlock();
		}
	}
	
	/**
	 * A null whereclause removes every row, which DeleteUserDetails relies on.
	 */
	private void Delete(String tablename,String whereclause,String[] wherevalues)
	{
		lock.lock();
		try
		{
			 db.delete(tablename, whereclause, wherevalues);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			lock.unlock();
		}
	}
	
	/**
	 * Every column is read with getString, so numbers come back as text and SQL NULL as null. A
	 * failure is printed and the rows collected before it are returned, possibly none.
	 */
	private List<ContentValues> Select(String tablename,String[] columnname,String whereclause,String[] wherevalues) 
	{
		 List<ContentValues> contentvaluelist = new ArrayList<ContentValues>();
		 
		 lock.lock();
		try
		{
			 Cursor cursor = db.query(tablename, columnname, whereclause, wherevalues, null, null, null, null);
		     // moveToFirst is false for an empty result, leaving the list empty.
		     if (cursor.moveToFirst()) 
		     {
		            do 
		            {
		                int columncount = cursor.getColumnCount();
		                ContentValues contentvalues = new ContentValues(); 
		         
		                for(int index = 0;index < columncount;index++)
		                {	 
		                	String columnname1 = cursor.getColumnName(index);
		                	String columnvalue = cursor.getString(index);
		                	contentvalues.put(columnname1, columnvalue);
		                }	  
		                contentvaluelist.add(contentvalues);
		            } 
		            while (cursor.moveToNext());
		        }
		     cursor.close();
		 } 
		 catch (Exception ex) 
		 {
			 ex.printStackTrace();
		 }
		 finally
		 {
			 if(lock.isLocked())
			 {
				 lock.unlock();
			 }
		 }

		 return contentvaluelist;
	}
	
	/**
	 * The data table is created first; if that CREATE throws, nothing is written to imsynmaster or
	 * imsynmasterdetails.
	 */
	public void CreateSyncTable(int settingsid,String tablename,String[] columns,String[] datatype,int version)
	{
		CreateTable(tablename, columns, datatype);
		
		ContentValues contentvaluesmaster = new ContentValues();
		contentvaluesmaster.put("SETTINGSID", settingsid);
		contentvaluesmaster.put("TABLENAME", tablename);
		contentvaluesmaster.put("VERSION", version);
		Insert(TABLE_SYNCMASTER, contentvaluesmaster);
		
		InsertSyncDetails(settingsid,columns,datatype);
	}
	
	/**
	 * Compares the old and new column lists by exact name: names only in oldcolumns are removed by
	 * rebuilding the table, names only in columns are added with ALTER TABLE, and kept columns
	 * keep their type. The result reflects only the last added column and is false if none were
	 * added. For example old {A,B}, new {B,C} removes A, adds C and returns AddColumns' result for
	 * C. The detail rows and version are rewritten whatever the schema steps did.
	 */
	public boolean UpdateTableDef(int settingsid,String tablename,String[] oldcolumns,String[] columns,String[] datatype,int version) 
	{  	
		boolean ret = false;
		
		ArrayList<String> oldcols = new ArrayList<String>(Arrays.asList(oldcolumns));
        ArrayList<String> newcols = new ArrayList<String>(Arrays.asList(columns));
        
        ArrayList<String> removecols = new ArrayList<String>();
        
        for(int ind=0;ind < oldcols.size();ind++)
        {
        	if(!newcols.contains(oldcols.get(ind)))
        	{
        		removecols.add(oldcols.get(ind));
        	}
        }
        
        if(removecols.size() > 0)
        {
        	RemoveColumns(tablename, removecols);
        }
        
        for(int ind=0;ind < newcols.size();ind++)
        {
        	if(!oldcols.contains(newcols.get(ind)))
        	{
        		// datatype is indexed like columns, so the new column at ind takes datatype[ind];
        		// the "name:type" string is split again in AddColumns.
        		ret = AddColumns(tablename, newcols.get(ind) + ":" + datatype[ind]);
        	}
        }
		
		// Deleting before reinserting replaces the whole detail list rather than merging into it.
		Delete(TABLE_SYNCMASTER_DETAILS, "SETTINGSID = ?", new String[]{String.valueOf(settingsid)});
	    InsertSyncDetails(settingsid,columns,datatype);
	
	    ContentValues contentvalues = new ContentValues();
	    contentvalues.put("VERSION", version);
	    Update(TABLE_SYNCMASTER, contentvalues, "SETTINGSID = ?", new String[]{String.valueOf(settingsid)});
	    
	    return ret;
	}
	
	/**
	 * Expects "name:type"; a failing ALTER is printed and reported as false rather than thrown.
	 */
	private boolean AddColumns(String tablename,String column)
	{
		boolean ret = true;
			try
			{
				String[] columns = column.split(":");
				String query = "Alter  TABLE " + tablename + " ADD " + columns[0] + " " + columns[1];
				db.execSQL(query);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				ret = false;
			}
		return ret;
	}
	
	private boolean RemoveColumns(String tablename, ArrayList<String> removecols) 
	{
		boolean ret = false;
		try
		{
	       	 String query = "CREATE TABLE " + tablename + "_tmp (ID INTEGER PRIMARY KEY";
	       	 String cols = "";
	       	 String coldefs = "";
	       	 ArrayList<String> removed = new ArrayList<String>();
	       	 for(int index = 0;index < removecols.size();index++)
	       	 {
	       		 String coltype = removecols.get(index);
	          	 // Keeps only the text before the first ':', so bare names, as UpdateTableDef
	          	 // passes, work too.
	          	 removed.add(coltype.split(":")[0]);
	          		 
	          }
	         Cursor info = db.rawQuery("PRAGMA table_info(" + tablename + ")", null);
	         while(info.moveToNext())
	         {
	        	 // In table_info rows, column 1 is the name and column 2 the declared type.
	        	 String name = info.getString(1);
	        	 // ID and SYNCSTATUS are skipped because the CREATE already places them; those two
	        	 // match ignoring case, removed names match case-sensitively.
	        	 if(!name.equalsIgnoreCase("ID") && !name.equalsIgnoreCase("SYNCSTATUS") && !removed.contains(name))
	        	 {
	        		 cols = cols + ", " + name;
	        		 coldefs = coldefs + ", " + name + " " + info.getString(2);
	        	 }
	         }
	         info.close();
	         query = query + coldefs + ", SYNCSTATUS INTEGER)";
	         db.execSQL(query);
	         // Both sides list ID, the kept columns and SYNCSTATUS in the same order, so each
	         // value lands in its column.
	         query = "INSERT INTO " + tablename + "_tmp SELECT ID" + cols + ",SYNCSTATUS FROM " + tablename;
	         db.execSQL(query);
	         query = "DROP TABLE " + tablename;
	         db.execSQL(query);
	         query = "ALTER TABLE " + tablename + "_tmp RENAME TO " + tablename;
	         db.execSQL(query);
	         ret = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	         
		return ret;
	}
	
	/**
	 * One detail row per column; datatype must be at least as long as columns.
	 */
	public void InsertSyncDetails(int settingsid,String[] columns,String[] datatype)
	{
		for(int ind =0;ind < columns.length;ind++)
		{
			ContentValues contentvaluesdetails = new ContentValues();
			contentvaluesdetails.put("SETTINGSID", settingsid);
			contentvaluesdetails.put("COLUMNNAME", columns[ind]);
			contentvaluesdetails.put("DATATYPE", datatype[ind]);
			Insert(TABLE_SYNCMASTER_DETAILS, contentvaluesdetails);
		}
	}
	
	public void UpdateData(String tablename,String[] columns,String[] command)
	{
		UpdateSyncData(tablename, columns, command);
	}
	
	/**
	 * command is aligned with columns: command[0] is the ID of the row to change and columns[0] is
	 * skipped. For example columns {ID, NAME} and command {"7","Ann"} set NAME to Ann where ID is
	 * 7.
	 */
	private void UpdateSyncData(String tablename,String[] columns,String[] command)	
	{
		ContentValues contentvalues = new ContentValues();
		
		for(int ind = 1; ind < columns.length; ind++)
		{
			contentvalues.put(columns[ind], command[ind]);
		}
		
		Update(tablename, contentvalues, " ID =?",new String[]{command[0]});
	}
	
	public List<ContentValues> SelectSynDetails(int settingsid)
	{
		// Returns SETTINGSID and COLUMNNAME only; DATATYPE is not read.
		return Select(TABLE_SYNCMASTER_DETAILS,new String[]{"SETTINGSID","COLUMNNAME"},"SETTINGSID = ?",new String[]{String.valueOf(settingsid)});
	}
	
	public List<ContentValues> SelectSynSettings()
	{
		return Select(TABLE_SYNCMASTER,new String[]{"SETTINGSID","TABLENAME","VERSION"},null,null);
	}
	
	public List<ContentValues> SelectSynUserDetails()
	{
		return Select(TABLE_SYNCMASTER_USERDETAILS,new String[]{"USERID","DOMAIN","URL"},null,null);
	}
	
	public void DeleteUserDetails()
	{
		Delete(TABLE_SYNCMASTER_USERDETAILS, null, null);
	}
	
	public void DeleteSyncDetails(int settingsid)
	{
		Delete(TABLE_SYNCMASTER_DETAILS, "SETTINGSID = ?", new String[]{String.valueOf(settingsid)});
	}
	
	public void DeleteSyncSettings(int settingsid)
	{
		Delete(TABLE_SYNCMASTER, "SETTINGSID = ?", new String[]{String.valueOf(settingsid)});
	}
	
	/**
	 * Matches on the ID primary key that CreateTable adds to every data table.
	 */
	public void DeleteData(String tablename,int id)
	{
		Delete(tablename, "ID = ?", new String[]{String.valueOf(id)});
	}
}
