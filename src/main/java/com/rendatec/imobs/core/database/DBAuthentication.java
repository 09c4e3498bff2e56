/*
 * Stores login credentials, device authentication data and user info in local tables through
 * DatabaseHelper. One lazily created instance is kept in a static field and reused by all callers.
 * imAuthentication is treated as a single-row table: each insert deletes every row first, and
 * reads take only the first row. Because of this, the credential overload and the device overload
 * of InsertAuthentication erase each other's columns. Device data is also written to files named
 * ad_1 through FileManager.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;

import com.rendatec.imobs.core.IMobiWsObject;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.data.imAuthData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DBAuthentication {

    private static DBAuthentication mdbAuthentication;
    private DatabaseHelper databaseHelper;
    private Context mcontext;

    private DBAuthentication(Context context) {
        mcontext = context;
        databaseHelper = DatabaseHelper.GetInstance(mcontext, "", null, 0);
    }

    /**
     * The Context given on the first call is kept for the life of the process; contexts passed
     * later are ignored.
     */
    public static DBAuthentication GetInstance(Context context) {
        if (mdbAuthentication == null)
            mdbAuthentication = new DBAuthentication(context);

        return mdbAuthentication;
    }

    /**
     * Returns the first row's loginName, password and remember values, or null when the table is
     * empty.
     */
    public ContentValues GetAuthentication() {
        List<ContentValues> rows =
                databaseHelper.Select("imAuthentication", new String[]{"loginName", "password", "remember"});
        if (rows.size() > 0) {
            return rows.get(0);
        } else {
            return null;
        }
    }

    /**
     * Builds imAuthData from the first row's ID, imei, mobile and simid; returns null when the
     * table has no rows.
     */
    public imAuthData GetAuthenticationData() {
        imAuthData authData = null;
        List<ContentValues> rows =
                databaseHelper.Select("imAuthentication", new String[]{"ID", "imei", "mobile", "simid"});
        if (rows.size() > 0) {
            ContentValues value = rows.get(0);
            authData = new imAuthData(value.getAsInteger("ID"),
                    value.getAsString("imei"),
                    value.getAsString("mobile"),
                    value.getAsString("simid"));
        }
        return authData;
    }

    public double GetDatabaseVersion() {
        return databaseHelper.GetVersion();
    }

    public List<ContentValues> GetUserInfo() {
        return databaseHelper.Select("imUserinfo", new String[]{"USERID", "USERNAME", "USERMOBILE"}, null, null);
    }

    public void InsertAuthentication(imAuthData authenticationData) {
        // The old ad_1 file is removed before the data is saved to SD and to the root location.
        // Then the table is cleared and one row with only the device columns is inserted, leaving
        // loginName, password and remember unset.
        FileManager.RemoveFile(mcontext, "ad_1");
        FileManager.SaveFileToSD(mcontext, "ad_1", authenticationData);
        FileManager.SaveFileToRoot(mcontext, "ad_1", authenticationData);

        databaseHelper.Delete("imAuthentication", null, null);
        ContentValues cv = new ContentValues();
        cv.put("ID", authenticationData.getId());
        cv.put("imei", authenticationData.getImei());
        cv.put("mobile", authenticationData.getMobileno());
        cv.put("simid", authenticationData.getSimNo());

        databaseHelper.Insert("imAuthentication", cv);
    }

    public void InsertAuthentication(String user, String token_user, String password, int remember) {
        // Clearing the table first also removes any ID, imei, mobile and simid stored by the other
        // overload.
        databaseHelper.Delete("imAuthentication", null, null);
        ContentValues cv = new ContentValues();
        cv.put("loginName", user);
        cv.put("password", password);
        cv.put("remember", remember);
        databaseHelper.Insert("imAuthentication", cv);
    }

    public void InsertUserInfo(IMobiWsObject userInfoData) {
        try {
            // Only a non-empty username is saved. Unlike the overloads below, this one does not
            // clear imUserinfo first; UPDATETIME is the local time as yyyy-MM-dd HH:mm:ss, and any
            // exception is printed rather than rethrown.
            if (!(userInfoData.getUsername() == null || userInfoData.getUsername().isEmpty())) {
                ContentValues cv = new ContentValues();
                cv.put("USERID", userInfoData.getUserid());
                cv.put("USERNAME", userInfoData.getUsername());
                cv.put("USERMOBILE", userInfoData.getUsermobile());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                cv.put("UPDATETIME", simpleDateFormat.format(new Date()));
                databaseHelper.InsertOrUpdateUserInfo(cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void InsertUserInfo(String id, String name) {
        try {
            // A null or empty name leaves imUserinfo untouched; otherwise the table is cleared and
            // one row without USERMOBILE is written.
            if (!(name == null || name.isEmpty())) {

                databaseHelper.Delete("imUserinfo", null, null);
                ContentValues cv = new ContentValues();
                cv.put("USERID", id);
                cv.put("USERNAME", name);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                cv.put("UPDATETIME", simpleDateFormat.format(new Date()));
                databaseHelper.InsertOrUpdateUserInfo(cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void InsertUserInfo(String id, String name, String mobile) {
        try {
            // Same as the two-argument overload, but it also stores USERMOBILE.
            if (!(name == null || name.isEmpty())) {
                databaseHelper.Delete("imUserinfo", null, null);
                ContentValues cv = new ContentValues();
                cv.put("USERID", id);
                cv.put("USERNAME", name);
                cv.put("USERMOBILE", mobile);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                cv.put("UPDATETIME", simpleDateFormat.format(new Date()));
                databaseHelper.InsertOrUpdateUserInfo(cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only imei, mobile and simid on the row whose ID matches. The ad_1 files are not
     * touched, and if no row has that ID nothing is written.
     */
    public void UpdateAuthentications(imAuthData authdata) {
        ContentValues cv = new ContentValues();
        cv.put("imei", authdata.getImei());
        cv.put("mobile", authdata.getMobileno());
        cv.put("simid", authdata.getSimNo());

        databaseHelper.Update("imAuthentication", cv, "ID = ?", new String[]{String.valueOf(authdata.getId())});
    }
}
