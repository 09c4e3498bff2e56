/*
 * Keeps app screens, lookups, settings and form drafts available offline by pairing two in-memory
 * lookup caches with prefixed files through FileManager and with tables reached through the DB
 * helper classes, and falls back to imobiClient when nothing local exists. GetInstance builds one
 * shared instance whose constructor loads the web script at once, then fills the details cache and
 * prunes old saved forms on a timer 200 ms later. SaveScreens stores what a server sync returns;
 * the Get* methods read it back from memory, then file, then database or server. Items deleted by
 * hand are recorded with a timestamp in "rl_" files so that lookup queries hide them for 24 hours.
 */
package com.rendatec.imobs.core.data;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.rendatec.imobs.core.Base64;
import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.Enums.LoginType;
import com.rendatec.imobs.core.IMobiWsObject;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.ErrorMessages;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.data.lookup.IM_Lookup;
import com.rendatec.imobs.core.data.lookup.IMobi_DataLookup;
import com.rendatec.imobs.core.data.lookup.IMobi_FilteredLookup;
import com.rendatec.imobs.core.data.lookup.IMobi_MessageLookup;
import com.rendatec.imobs.core.data.lookup.IMobi_lookup;
import com.rendatec.imobs.core.data.lookup.IMobi_lookupDetails;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.data.ws.util.IMobiWsObjectResponse;
import com.rendatec.imobs.core.database.DBLookup;
import com.rendatec.imobs.core.database.DBMessage;
import com.rendatec.imobs.core.database.DBScreen;
import com.rendatec.imobs.core.database.DBSubListLookup;
import com.rendatec.imobs.core.database.DBUtility;
import com.rendatec.imobs.core.notification.gcm.GcmMessage;
import com.rendatec.imobs.core.ui.IMFileInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Single shared store for offline data; all caches are static, so every caller of GetInstance sees
 * the same maps.
 */
@TargetApi(9)
public class CacheManager {

    /**
     * The one instance handed out by GetInstance; it keeps the Context passed on the first call
     * for its whole life.
     */
    private static CacheManager m_cacheManager;
    /**
     * In-memory lookups keyed by the numeric field id; GetCachelookup, GetDatalookup,
     * GetFilterLocationLookup and the other lookup getters all read this one map by id alone, so
     * whichever lookup was stored first for an id is what they return.
     */
    private static SparseArray<IMobi_lookup> lookupCache;
    /**
     * Detail lookups keyed by numeric id, filled by the delayed task in Initilizecache and emptied
     * by DeleteLookup and RemoveAllSettings.
     */
    private static SparseArray<IMobi_lookupDetails> lookupDetailsCache;
    /**
     * Field ids of "message" items seen in SaveScreens, kept without duplicates.
     */
    private static ArrayList<String> messageFieldArrayList = new ArrayList<String>();
    /**
     * Last update time text as read from the "lu" file by NeedtoUpdate; stays empty until that
     * method runs.
     */
    private static String mlastupdate = "";
    public static ArrayList<Activity> saveActivities;

    private Context mContext;

    /**
     * Caches are created before the two init calls because the timer task started in
     * Initilizecache writes into lookupDetailsCache. Each construction replaces the static maps,
     * so a second construction would drop anything cached before.
     */
    private CacheManager(Context context) {
        mContext = context;
        lookupCache = new SparseArray<IMobi_lookup>();
        lookupDetailsCache = new SparseArray<IMobi_lookupDetails>();
        InitilizeScripts();
        Initilizecache();
        saveActivities = new ArrayList<Activity>();
    }

    /**
     * Prunes every "rl_" deleted-item map: entries whose deletion time is 24 or more whole hours
     * old are removed, then the map is written back under its file name without the ".im" suffix.
     * Any failure is logged and stops the pass for the remaining files.
     */
    private void ClearLookupDeletData()
    {
         try
         {
             List<IMFileInfo> deletedLookups=com.rendatec.imobs.core.Util.FileManager.GetInstance().RealFiles(mContext, "rl_");
             for (int i = 0; i < deletedLookups.size(); i++) {

                 IMFileInfo imFileInfo = deletedLookups.get(i);
                 Object settings = imFileInfo.getMobject();

                 if(settings != null) {
                     // The "rl_" files hold the HashMap of id to deletion time written by
                     // DeleteLookupItem and GetLookup.
                     HashMap<String, Date> datedhashMap = (HashMap<String, Date>)settings;
                     Iterator<Map.Entry<String, Date>> iterator = datedhashMap.entrySet().iterator();
                     while (iterator.hasNext()) {
                         Map.Entry<String, Date> entry = iterator.next();
                         long timediff=new Date().getTime()-entry.getValue().getTime();
                         // Integer division truncates to whole hours: 23 h 59 min gives 23 and is
                         // kept, 24 h 0 min gives 24 and is removed.
                         if(timediff/(1000*60*60)>=24)
                         {
                             iterator.remove();
                         }
                     }

                     // Files without a name can't be written back, so their pruned map is left
                     // only in memory.
                     if (imFileInfo.getmFileName()!=null) {
                         FileManager.SaveFileToSD(mContext, imFileInfo.getmFileName().replace(".im", ""), datedhashMap);
                     }
                 }
             }
         }
         catch(Exception ex)
         {
             Logger.Log(ex);
         }
    }

    /**
     * Lazily creates the singleton on first call; later calls ignore the context argument and
     * return the existing instance.
     */
    public static CacheManager GetInstance(Context context)
    {
        if(null == m_cacheManager)
        {
            m_cacheManager = new CacheManager(context);
        }
        return m_cacheManager;
    }

    /**
     * Java-serializes the object into the caller's stream; closing the ObjectOutputStream also
     * closes the ByteArrayOutputStream, but its bytes stay readable through toByteArray, which
     * SaveScreen and SaveDefaultScreen rely on.
     */
    private void GetObjectBytes(IMobiWsObject mobject, ByteArrayOutputStream bos) throws IOException
    {
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(mobject);
        out.flush();
        out.close();
    }

    /**
     * Reverses GetObjectBytes plus Base64 encoding: Base64 text back to bytes, then Java
     * deserialization. Any failure (bad Base64, unknown class, corrupt stream, null input) is
     * printed and turns into a null result, so callers must check for null.
     */
    private Object GetObjectFromString(String base64bytes)
    {
        try
        {
            byte[] data = Base64.decode(base64bytes);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bis);
            Object o = ois.readObject();
            return o;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Schedules a one-shot Timer task 200 ms after construction that walks every stored file and
     * acts by its type, so lookupDetailsCache is empty for a short time after GetInstance returns.
     * The surrounding try covers only the scheduling call; exceptions thrown inside run are not
     * caught here.
     */
    private void Initilizecache()
    {
        try
        {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run()
                 {
                     List<IMFileInfo> allFiles=FileManager.ReadAllFiles(mContext);

                     for (int i = 0; i < allFiles.size(); i++) {

                         IMFileInfo imFileInfo = allFiles.get(i);
                         // The branches compare the file type text exactly; a type that matches
                         // none of them is skipped.
                         if (imFileInfo.getType().equals("page")) {
                             // pages are not cached in memory
                         } else if (imFileInfo.getType().equals("lookup")) {
                             imFileInfo.getMobject();
                         } else if (imFileInfo.getType().equals("lookupdetails")) {
                             Object settings = imFileInfo.getMobject();

                             if (settings != null) {
                                 LookupSettings mLookupSettings = (LookupSettings) settings;
                                 IMobi_lookupDetails lookUp = new IMobi_lookupDetails(mContext, mLookupSettings);
                                 // Integer.parseInt needs a numeric file id; a non-numeric id
                                 // throws NumberFormatException inside the timer task.
                                 lookupDetailsCache.put(Integer.parseInt(imFileInfo.getId()), lookUp);
                             }
                         } else if (imFileInfo.getType().equals("settings")) {
                             String id = imFileInfo.getId();
                             String scriptCode = imFileInfo.getSettings();
                             int id_int = Integer.parseInt(id);

                             // Settings id 201 carries the script for WebCommandHandler; every
                             // other settings id here is handed to ErrorMessages, including ids of
                             // 100 or less, which SaveScreens only writes to file.
                             if (id_int == 201) {
                                 WebCommandHandler.setScript(scriptCode);
                             } else ErrorMessages.SetErrorMessage(id_int, scriptCode);
                         } else if (imFileInfo.getType().equals("savecache")) {
                             // Saved forms ("savecache") older than 24 whole hours are deleted at
                             // startup, with the same rule as ClearSaveCacheData.
                             long timediff=new Date().getTime()-imFileInfo.getLastModified().getTime();
                             // toHours truncates, so "> 24" means at least 25 whole hours: 24 h 59
                             // min gives 24 and the file is kept.
                             if (TimeUnit.MILLISECONDS.toHours(timediff)>24) {

                                 if (imFileInfo.getmFileName() != null) {
                                     FileManager.RemoveFile(mContext, imFileInfo.getmFileName().replace(".im", ""));
                                 }
                             }
                         }

                     }
                 }
            },200);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    /**
     * @return the mlastupdate
     */
    public static String getMlastupdate() {
        return mlastupdate;
    }


    /**
     * Great-circle distance in meters between two points given in degrees. Dividing by about 57.29
     * turns degrees into radians; the sum inside acos is the dot product of the two unit position
     * vectors, i.e. the cosine of the angle between them. Math.min caps it at 1.0 because rounding
     * can push it just above 1, which would make acos return NaN; for identical points this gives
     * acos(1) = 0 m. The angle in radians times the radius 6.366E06 m gives the arc length.
     */
    private double gps2m(double lt1, double lg1, double lt2, double lg2)
    {
        double ralt1 = lt1  / 57.294002532958984;
        double ralt2 = lt2  / 57.294002532958984;
        double ralg1 = lg1  / 57.294002532958984;
        double ralg2 = lg2  / 57.294002532958984;
        double re = 6.366E06;   // meters
        double rads = Math.acos(Math.min(1.0, Math.cos(ralt1) * Math.cos(ralg1)*Math.cos(ralt2) * Math.cos(ralg2)+ Math.cos(ralt1) * Math.sin(ralg1) * Math.cos(ralt2) * Math.sin(ralg2)+ Math.sin(ralt1) * Math.sin(ralt2)));
        return(rads * re);
    }


    /**
     * @param mlastupdate
     *            the mlastupdate to set
     */
    public static void setMlastupdate(String mlastupdate) {
        CacheManager.mlastupdate = mlastupdate;
    }

    /**
     * Deletes saved form drafts ("sc_" files) older than 24 whole hours, judged by file
     * modification time; SubmitForm rewrites the file, so saving a draft again restarts its age.
     * Errors are logged and stop the remaining files.
     */
    public void ClearSaveCacheData()
    {
        try
        {
            List<IMFileInfo> allFiles=com.rendatec.imobs.core.Util.FileManager.GetInstance().RealFiles(mContext, "sc_");

            for (int i = 0; i < allFiles.size(); i++) {

                    IMFileInfo imFileInfo = allFiles.get(i);
                    long timediff=new Date().getTime()-imFileInfo.getLastModified().getTime();
                    // Same truncation as in Initilizecache: a file needs at least 25 whole hours
                    // of age to be removed.
                    if (TimeUnit.MILLISECONDS.toHours(timediff)>24) {

                        if (imFileInfo.getmFileName() != null) {
                            FileManager.RemoveFile(mContext, imFileInfo.getmFileName().replace(".im", ""));
                        }
                    }
            }
        }
        catch(Exception ex)
        {
            Logger.Log(ex);
        }

    }

    /**
     * Drops the lookup from both memory caches and removes its "l_" and "ld_" files, so the next
     * getter call rebuilds it from file, database or server. A non-numeric id throws
     * NumberFormatException before anything is removed.
     */
    public void DeleteLookup(String lookupId) {
        lookupCache.remove(Integer.parseInt(lookupId));
        FileManager.RemoveFile(mContext, "l_" + lookupId);
        lookupDetailsCache.remove(Integer.parseInt(lookupId));
        FileManager.RemoveFile(mContext, "ld_" + lookupId);
    }

    /**
     * Deletes one sub-list row and records its deletion time in the screen's "rl_" map, which
     * GetLookup uses to hide that item for 24 hours and ClearLookupDeletData later prunes.
     */
    public void DeleteLookupItem(String screenId,String pid)
    {
        // The key written to the map defaults to the row id; it is replaced below by the "uid"
        // attribute parsed from the row's stored RESULT when one exists, matching the uid-first
        // key GetLookup checks.
        String mid=pid;
        DBSubListLookup mDBSubListLookup = DBSubListLookup.GetInstance(mContext);
        // The row is read before DeleteLookup runs, because after deletion its RESULT, and so its
        // uid, can no longer be found.
        List<ContentValues> lookupDetails = mDBSubListLookup.GetLookup(screenId, pid);
        if (lookupDetails != null && lookupDetails.size() > 0) {
            ContentValues e = lookupDetails.get(0);
            Lookup mlookup = new Lookup(e.getAsString("NAME"), e.getAsString("ID"));
            mlookup.setmResult(e.getAsString("RESULT"));

            if(mlookup.getattributes().containsKey("uid"))
            {
                mid= mlookup.getattributes().get("uid");
            }

        }

        mDBSubListLookup.DeleteLookup(screenId, pid);
        Object settings;
        HashMap<String, Date> datedhashMap;
        settings = FileManager.ReadObjectFile(mContext,"rl_" + screenId);
        // With no "rl_" file yet (or an unreadable one) a new map is started.
        if (settings != null)
        {
            datedhashMap = (HashMap<String, Date>) settings;
        }
        else
        {
            datedhashMap =  new HashMap<String,Date>();
        }
        // put overwrites an earlier time for the same key, so deleting the same item again
        // restarts its 24-hour window.
        datedhashMap.put(mid,new Date());

        FileManager.SaveFileToSD(mContext, "rl_" + screenId, datedhashMap);
    }


    /**
     * Removes the screen from both places it can live: the "p_" file written by SaveScreens and
     * the DBScreen table written by SaveScreen.
     */
    public void DeleteScreen(String screenId)
    {
        FileManager.RemoveFile(mContext, "p_" + screenId);
        DBScreen.GetInstance(mContext).DeleteScreen(screenId);
    }
    /**
     * Clears only the in-memory lookup cache; screen files, database rows and lookupDetailsCache
     * are left as they are.
     */
    public void DeleteScreens()
    {
        lookupCache.clear();
    }


    public void DeleteSubLookup(String lookupId) {
        DBSubListLookup.GetInstance(mContext).DeleteSubLookup(lookupId);
    }

    /**
     * Three-level lookup by field id: memory cache first, then the "ld_" settings file, then a
     * synchronous server call through imobiClient. Whatever is built is stored in lookupCache, so
     * later calls for the same id skip the file read and the network.
     */
    public IMobi_lookup GetCachelookup(String fieldid) {
        int _fieldId = Integer.parseInt(fieldid);
        IMobi_lookup mobi_lookup = lookupCache.get(_fieldId);

        if (mobi_lookup == null) {
            Object settings;

            settings = FileManager.ReadObjectFile(mContext, "ld_" + fieldid);
            LookupSettings mLookupSettings=null;

            if(settings != null)
            {
            	mLookupSettings = (LookupSettings) settings;
            }

            if (mLookupSettings != null) {
                mobi_lookup = new IMobi_lookup(mContext, mLookupSettings);
            } else {
                // Nothing on file, so an empty "cache" lookup is created and filled from the
                // server; a zero-length server answer leaves it with its default settings, but it
                // is still cached.
                mobi_lookup = new IMobi_lookup(mContext, "cache");

                imobiClient mimobil =imobiClient.GetInstance(null, null);

                String strsettings = mimobil.GetLookupFromServer(fieldid, "cache");

                if (strsettings.length() > 0) {
                    mobi_lookup.setmSettings(mContext, strsettings);
                }
            }
            mobi_lookup.setMfieldid(fieldid);
            lookupCache.put(_fieldId, mobi_lookup);
        }
        return mobi_lookup;
    }

    /**
     * Today's date as day/month/four-digit year text in the device's default time zone.
     */
    public String GetCurrentDate()
    {
        Date date = new Date();
        String modifiedDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
        return modifiedDate;
    }
    /**
     * Date plus 24-hour time; this is the format SaveLastUpdate writes and NeedtoUpdate parses, so
     * the two must keep the same pattern.
     */
    public String GetCurrentTimeString()
    {
        Date date = new Date();
        String modifiedDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
        return modifiedDate;
    }
    /**
     * Same memory-then-file pattern as GetCachelookup, but reads the data-lookup file through the
     * DataLookUp file type and never calls the server; on a miss it creates an empty
     * IMobi_DataLookup that only carries the field id. The result is stored in lookupCache either
     * way.
     */
    public IMobi_lookup GetDatalookup(String fieldid)
    {
        IMobi_lookup mobi_lookup=null;
        int _fieldId = Integer.parseInt(fieldid);
        mobi_lookup = lookupCache.get(_fieldId);


        if (mobi_lookup == null) {
            Object settings;

            settings = FileManager.ReadObjectFile(mContext, FileType.DataLookUp, "dl_" + fieldid, "info");

            LookupSettings mLookupSettings=null;

            if(settings != null)
            {
                mLookupSettings = (LookupSettings) settings;
            }


            if (mLookupSettings != null)
            {
                mobi_lookup = new IMobi_DataLookup(mContext,mLookupSettings);
            } else
            {
                mobi_lookup = new IMobi_DataLookup(mContext, "DataLookup");
                mobi_lookup.getLookupSettings().mfieldid = fieldid;
            }

            // SparseArray.append adds the entry under this key; it is fastest when the key is
            // larger than every key already present but works for any key.
            lookupCache.append(Integer.parseInt(fieldid), mobi_lookup);
        }

        return mobi_lookup;
    }

    /**
     * Returns the first stored row for this lookup and pid as a Lookup with name, id and
     * coordinates, or null when the row is missing.
     */
    public Lookup GetDbLookup(String lookupId, String pid) {
        DBSubListLookup mDBSubListLookup = DBSubListLookup.GetInstance(mContext);
        List<ContentValues> lookupDetails = mDBSubListLookup.GetLookup(lookupId, pid);
        Lookup mlookup = null;
        if (lookupDetails != null && lookupDetails.size() > 0) {
            ContentValues e = lookupDetails.get(0);
            mlookup = new Lookup(e.getAsString("NAME"), e.getAsString("ID"));
            mlookup.setLat(e.getAsString("LATITUDE"));
            mlookup.setLng(e.getAsString("LONGITUDE"));
            mlookup.setmNodeXml(e.getAsString(""));
        }

        return mlookup;
    }

    /**
     * Reads the first default-screen row, decodes it with GetObjectFromString and accepts either a
     * stored IMobiWsObject or any other object, whose toString becomes the settings of a new
     * IMobiWsObject. Returns null when there is no row or decoding fails.
     */
    public IMobiWsObject GetDefaultScreen()
    {
        IMobiWsObject screenData = null;
        DBScreen mDbScreen=DBScreen.GetInstance(mContext);
        List<ContentValues> chlidScreen = mDbScreen.GetDefaultScreen();

        if (!chlidScreen.isEmpty()) {
            String screenSettings = chlidScreen.get(0).getAsString("settings");

            Object obj = GetObjectFromString(screenSettings);

            if(obj != null)
            {
                if(obj instanceof IMobiWsObject)
                {
                    screenData = (IMobiWsObject)obj;
                }
                else
                {
                    String _settings=obj.toString();
                    screenData = new IMobiWsObject();
                    screenData.setSettings(_settings);
                }

            }
        }

        return screenData;
    }

    /**
     * Builds a lookup from rows inside a square around the current location. The half-width in
     * degrees is distance / 10 * 0.0001 with integer division first: distance 250 gives 25 *
     * 0.0001 = 0.0025, while any distance below 10 gives 0 and a zero-size box.
     */
    public IMobi_lookup GetFilterLocationLookup(String fieldid,int distance)
    {

        IMobi_lookup mobi_lookup = null;
        LookupSettings mLookupSettings = null;

        // A cached lookup for this id is returned as is, without the location query. The lookup
        // built below is not put into the cache.
        mobi_lookup = lookupCache.get(Integer.parseInt(fieldid));

        if (mobi_lookup == null)
        {
           DBSubListLookup mDBSubListLookup = DBSubListLookup.GetInstance(mContext);
           List<ContentValues> subsubLookupDetails = mDBSubListLookup.GetLookup(fieldid, (imobiClient.getLatitude() - (distance / 10 * 0.0001)), (imobiClient.getLatitude() + (distance / 10 * 0.0001)), (imobiClient.getLongitude() - (distance / 10 * 0.0001)), (imobiClient.getLongitude() + (distance / 10 * 0.0001)));

            if (subsubLookupDetails != null && subsubLookupDetails.size() > 0) {
                // Each row replaces mLookupSettings, so only the last row's settings are used;
                // with no rows the method returns null.
                for (int j = 0; j < subsubLookupDetails.size(); j++) {
                    ContentValues subobj = subsubLookupDetails.get(j);
                    mLookupSettings = new LookupSettings();
                    mLookupSettings.mSettings = subobj.getAsString("SETTINGS");
                    mLookupSettings.mfieldid = subobj.getAsString("FIELDID");
                    mLookupSettings.mProperties = subobj.getAsString("OTHERS");
                }
            }

            if (mLookupSettings != null)
                mobi_lookup = new IMobi_lookup(mContext, mLookupSettings);

        }

        return mobi_lookup;
    }

    /**
     * Filtered lookups are never kept in memory: every call reads the file stored under "fl_" + id
     * with the key "l_" + id + "_" + search value. On a miss it returns an empty
     * IMobi_FilteredLookup holding the field id and search value for a later fetch.
     */
    public IMobi_lookup GetFilterlookup(String fieldid, String searchval) {

        Object settings;

        settings = FileManager.ReadObjectFile(mContext, FileType.FilterLookup, "fl_" + fieldid, "l_" + fieldid + "_" + searchval);
        LookupSettings mLookupSettings=null;

        if(settings != null)
        {
            mLookupSettings = (LookupSettings) settings;
        }
        IMobi_lookup mobi_lookup;
        if (mLookupSettings != null) {
            mobi_lookup = new IMobi_FilteredLookup(mContext, mLookupSettings);
        } else {
            mobi_lookup = new IMobi_FilteredLookup(mContext,"FilterLookup");
            mobi_lookup.getLookupSettings().mfieldid = fieldid;
            mobi_lookup.getLookupSettings().mSearchValue = searchval;
        }
        return mobi_lookup;
    }

    /**
     * Merges every parent row inside the location box with its child rows into one lookup. Parent
     * RESULT texts are joined inside one <List> element, the parent ids are joined with commas
     * (for example "3,7,9") to fetch children under groupFieldId, and the child RESULT texts form
     * a second <List>. Returns null when no parent row is in the box.
     */
    public IMobi_lookup GetLocationLookup(String groupFieldId, String lookupId, int distance)
    {
        LookupSettings mLookupSettings = null;
        IMobi_lookup mobi_lookup=null;

        DBSubListLookup mDBSubListLookup = DBSubListLookup.GetInstance(mContext);
        List<ContentValues> lookupDetails = mDBSubListLookup.GetLookup(lookupId, (imobiClient.getLatitude() - (distance / 10 * 0.0001)), (imobiClient.getLatitude() + (distance / 10 * 0.0001)), (imobiClient.getLongitude() - (distance / 10 * 0.0001)), (imobiClient.getLongitude() + (distance / 10 * 0.0001)));

        if (lookupDetails != null && lookupDetails.size() > 0) {
            List<String> pids = new ArrayList<String>();
            String mSettings="";
            String mRestult="";
            String mFieldId="";
            for (int i = 0; i < lookupDetails.size(); i++) {
                ContentValues e = lookupDetails.get(i);
                e.getAsString("SETTINGS");
                String mOthers = e.getAsString("OTHERS");
                mRestult += e.getAsString("RESULT");
                // The field id is overwritten for each row, so the last parent row's FIELDID wins.
                mFieldId = e.getAsString("FIELDID");
                pids.add(e.getAsString("ID"));
            }

            String realid = TextUtils.join(",", pids);

            String strchildResult = "";
            // Always true once a row exists, since each row adds one id.
            if (pids.size() > 0) {
                List<ContentValues> subsubLookupDetails = mDBSubListLookup.GetChildLookup(groupFieldId, realid);
                if (subsubLookupDetails != null && subsubLookupDetails.size() > 0) {
                    // the settings come from the last child row
                    for (int j = 0; j < subsubLookupDetails.size(); j++) {
                        ContentValues subobj = subsubLookupDetails.get(j);
                        mSettings = subobj.getAsString("SETTINGS");
                        String mOthers = subobj.getAsString("OTHERS");
                        strchildResult += subobj.getAsString("RESULT");
                        String mFId = subobj.getAsString("FIELDID");
                    }
                }

            }
            mLookupSettings = new LookupSettings();
            // mSettings stays "" when no child rows are found.
            mLookupSettings.mSettings=mSettings;
            mLookupSettings.mfieldid=mFieldId;
            mLookupSettings.mResult = "<List>" + mRestult + "</List>";
            mLookupSettings.mChildResult="<List>"+strchildResult+"</List>";

        }

        if(mLookupSettings != null)
        {
            mobi_lookup = new IMobi_lookup(mContext, mLookupSettings);
        }

        return mobi_lookup;
    }

    /**
     * Returns the "Settings" column of the first module info row. With no rows it asks the server
     * for settings and reads the table again; if it is still empty the result is "".
     */
    public String GetLoginScreen()
    {
        String string="";
        DBScreen mDBScreen= DBScreen.GetInstance(mContext);
        List<ContentValues> moduleinfos = mDBScreen.GetModuleInfo();

        if(moduleinfos.size()<=0)
        {
            imobiClient imobiClients = imobiClient.GetInstance(null, null);
            IMobiWsObject[] moduleinfo=imobiClients.GetImobiSettings(true);
            moduleinfos = mDBScreen.GetModuleInfo();
        }

        if(moduleinfos.size()>0)
        {
            ContentValues contentValues=moduleinfos.get(0);
            string=contentValues.getAsString("Settings");
        }

        return string;
    }

    /**
     * Maps the stored LoginType number from the first module info row: 4 gives UserPassword, 6
     * gives Mobile, and any other value, or no row even after the server request, keeps the
     * default Sim.
     */
    public LoginType GetLoginType()
    {
        int modulename = 0;
        LoginType siLoginType = LoginType.Sim;
        DBScreen mDBScreen= DBScreen.GetInstance(mContext);
        List<ContentValues> moduleinfos = mDBScreen.GetModuleInfo();



        if(moduleinfos.size()<=0)
        {
            imobiClient imobiClients = imobiClient.GetInstance(null, null);
            IMobiWsObject[] moduleinfo=imobiClients.GetImobiSettings(true);
            moduleinfos = mDBScreen.GetModuleInfo();
        }

        if(moduleinfos.size()>0)
        {
            ContentValues contentValues=moduleinfos.get(0);
            modulename=contentValues.getAsInteger("LoginType");

            if (modulename == 4) {
                siLoginType = LoginType.UserPassword;
            } else if (modulename == 6) {
                siLoginType = LoginType.Mobile;
            }
        }

        return siLoginType;
    }

    /**
     * Lists every row of the screen inside a square of half-width distance / 10 * 0.0001 degrees
     * around the given point, with no search or select text. Returns an empty IM_Lookup, never
     * null, when nothing matches.
     */
    public IM_Lookup GetLookup(String screenId,double curLat,double curLng,int distance)
    {
        List<ContentValues> lookupDetails;
        IM_Lookup mIm_Lookup = new IM_Lookup();

        DBSubListLookup mDBSubListLookup = DBSubListLookup.GetInstance(mContext);
        lookupDetails = mDBSubListLookup.GetLocationLookup(screenId,
                                        "",
                                        "",
                                        (curLat - (distance / 10 * 0.0001)),
                                        (curLat + (distance / 10 * 0.0001)),
                                        (curLng - (distance / 10 * 0.0001)),
                                        (curLng + (distance / 10 * 0.0001))
                                        );

        if (lookupDetails != null && lookupDetails.size() > 0) {
            ArrayList<Lookup> mlookupsUnfiltered = new ArrayList<Lookup>();

            for (ContentValues lookupItem : lookupDetails) {

                Lookup tempLookUp = new Lookup(lookupItem.getAsString("NAME"), lookupItem.getAsString("ID"));
                tempLookUp.setLat(lookupItem.getAsString("LATITUDE"));
                tempLookUp.setLng(lookupItem.getAsString("LONGITUDE"));

                // A latitude of exactly 0 is taken as no location fix, so distances are then left
                // unset; they are measured from the client's position, not from curLat and curLng.
                if (imobiClient.getLatitude() != 0) {
                    tempLookUp.setDistance(gps2m(imobiClient.getLatitude(), imobiClient.getLongitude(), Double.parseDouble(tempLookUp.getLat()), Double.parseDouble(tempLookUp.getLng())));
                }
                mlookupsUnfiltered.add(tempLookUp);
            }


            mIm_Lookup = new IM_Lookup();

            mIm_Lookup.setLookup(mlookupsUnfiltered);

        }
        return mIm_Lookup;
    }

    /**
     * Paged query used by lists. The type picks the query: the four plain and page types search by
     * criteria and page index, while "locationvisible" uses the DISTANCE stored for the lookup to
     * build a location box. Any other type, or a "locationvisible" lookup without a stored
     * DISTANCE row, finds nothing and returns null. Items deleted by hand less than 24 hours ago
     * are hidden.
     */
    public IM_Lookup GetLookup(String recordFieldId, String searchCriteria, String selectCriteria, String mLookupType,int pageIndex) {
        List<ContentValues> lookupDetails = null;
        DBSubListLookup mDBSubListLookup = DBSubListLookup.GetInstance(mContext);

        if(mLookupType.equals("lookup")|| mLookupType.equals("pagelist")|| mLookupType.equals("location") || mLookupType.equals("locationpagelist")) {
            lookupDetails = mDBSubListLookup.GetLookup(recordFieldId, searchCriteria, selectCriteria, pageIndex, imobiClient.getLatitude(),imobiClient.getLongitude());
        }
            else if(mLookupType.equals("locationvisible"))
            {
                List<ContentValues> roundArea= mDBSubListLookup.GetLookupMaindetails(recordFieldId);
                if (roundArea.size()>0) {
                    int distance = roundArea.get(0).getAsInteger("DISTANCE");
                    lookupDetails = mDBSubListLookup.GetLocationLookup(recordFieldId,
                            selectCriteria,
                            searchCriteria,
                            (imobiClient.getLatitude() - (distance / 10 * 0.0001)),
                            (imobiClient.getLatitude() + (distance / 10 * 0.0001)),
                            (imobiClient.getLongitude() - (distance / 10 * 0.0001)),
                            (imobiClient.getLongitude() + (distance / 10 * 0.0001))
                    );
                }
            }


        IM_Lookup mIm_Lookup = null;
        if (lookupDetails != null && lookupDetails.size() > 0) {
            ArrayList<Lookup> mlookups = new ArrayList<Lookup>();
            HashMap<String, Date> datedhashMap;
            Object settings;
            String mfulllookup="";
            // The "rl_" map holds ids deleted through DeleteLookupItem with their deletion time.
            settings = FileManager.ReadObjectFile(mContext,"rl_" + recordFieldId);
            if (settings != null)
            {
                datedhashMap = (HashMap<String, Date>) settings;
            }
            else
            {
                datedhashMap =  new HashMap<String,Date>();
            }

            for (ContentValues lookupItem : lookupDetails) {

                Lookup tempLookUp = new Lookup(lookupItem.getAsString("NAME"), lookupItem.getAsString("ID"));

                if(lookupItem.containsKey("uid"))
                {
                    tempLookUp.setmUID(lookupItem.getAsString("uid"));
                }

                String mid= tempLookUp.getId();

                // Rows are matched by uid when present and by id otherwise, the same key
                // DeleteLookupItem records.
                if (tempLookUp.getmUID()!=null &&  tempLookUp.getmUID().length() > 0) {
                    mid = tempLookUp.getmUID();
                }

                if (datedhashMap != null && datedhashMap.containsKey(mid)) {
                    Date entry = datedhashMap.get(mid);
                    long timediff = new Date().getTime() - entry.getTime();

                    // Whole hours truncate: deleted 23 h 59 min ago gives 23, so the row is
                    // skipped; at 24 h or more it is shown again and its entry dropped from the
                    // map.
                    if (timediff / (1000 * 60 * 60) < 24) {
                        continue;
                    } else {

                        datedhashMap.remove(mid);
                    }
                }

                tempLookUp.setLat(lookupItem.getAsString("LATITUDE"));
                tempLookUp.setLng(lookupItem.getAsString("LONGITUDE"));
                tempLookUp.setnScreen(lookupItem.getAsString("NSCREEN"));
                tempLookUp.setmResult(lookupItem.getAsString("RESULT"));
                // Double.parseDouble throws on a missing or non-numeric coordinate, which ends the
                // whole call with that exception.
                double tempLat = Double.parseDouble(tempLookUp.getLat());
                double tempLong = Double.parseDouble(tempLookUp.getLng());

                if (imobiClient.getLatitude() != 0) {
                    tempLookUp.setDistance(gps2m(imobiClient.getLatitude(), imobiClient.getLongitude(), tempLat, tempLong));
                } else {
                    // -1 marks an unknown distance when the client has no location fix (latitude
                    // 0).
                    tempLookUp.setDistance(-1);
                }
                mfulllookup+=tempLookUp.getmResult();
                mlookups.add(tempLookUp);
            }

            // Written back on every call with results, so expired entries removed above are also
            // gone from the file.
            FileManager.SaveFileToSD(mContext,"rl_" + recordFieldId,datedhashMap);

            mIm_Lookup = new IM_Lookup();

            mIm_Lookup.setLookup(mlookups);
            // The RESULT texts of the rows kept, in query order, wrapped in one <List> element.
            mIm_Lookup.setmResult("<List>"+mfulllookup+"</List>");
            List<ContentValues> roundArea = mDBSubListLookup.GetLookupMaindetails(recordFieldId);
            if (roundArea.size() > 0) {
                // The first header row for the lookup supplies the id and text shown when the list
                // is empty.
                mIm_Lookup.setmEmptyId(roundArea.get(0).getAsString("NOTESETID"));
                mIm_Lookup.setmEmptyText(roundArea.get(0).getAsString("notsettext"));
            }

        }
        return mIm_Lookup;
    }

    /**
     * Header rows for the lookup from the DBLookup table, returned as the database helper gives
     * them.
     */
    public List<ContentValues> GetLookupDetails(String lookupId)
    {
        DBLookup mDBLookup = DBLookup.GetInstance(mContext);
        return mDBLookup.GetLookup(lookupId);
    }

    /**
     * Number of stored sub-list rows for the field, as counted by DBSubListLookup.
     */
    public int GetLookupRowCount(String fieldId)
    {
        DBSubListLookup mDBSubListLookup = DBSubListLookup.GetInstance(mContext);
        return mDBSubListLookup.GetRowCount(fieldId);
    }

    /**
     * Loads the screen's messages into a fresh message lookup, copying sender, id, body, read flag
     * and created date into each item's attributes; "20" is passed through to GetMessages. HASREAD
     * "1" marks an item read, any other value unread.
     */
    public IMobi_MessageLookup GetMessagelookup(String screenId,String msgId)
    {
        IMobi_MessageLookup mobi_messageLookup = new IMobi_MessageLookup(mContext,"message");
        DBMessage mDBMessageDBMessage = DBMessage.GetInstance(mContext);
        List<ContentValues>  messages= mDBMessageDBMessage.GetMessages(screenId,msgId,"20");

        for (int i = 0; i < messages.size(); i++) {

            ContentValues e = messages.get(i);
            Lookup message = new Lookup(e.getAsString("SENDERID"), e.getAsString("ID"));
            message.getattributes().put("MESSAGE", e.getAsString("MESSAGE"));
            message.getattributes().put("HASREAD", e.getAsString("HASREAD"));
            message.getattributes().put("CREATEDDATE", e.getAsString("CREATEDDATE"));
            if(e.getAsString("HASREAD").equals("1"))
                message.setHasRead(true);
            else message.setHasRead(false);

            mobi_messageLookup.getLookupSettings().mlookup.add(message);
        }
        return mobi_messageLookup;
    }

    /**
     * Module info comes from the "s_2" file first; only when it is empty does the server get
     * asked, and the settings of the first returned object with id 2 are used. The server result
     * is not saved here; the empty string is returned when neither source has it.
     */
    public String GetModuleInfo(boolean downlad)
    {
        imobiClient mimobil = null;
        String moduleInfo = FileManager.ReadFile(mContext, "s_2");

        if (moduleInfo.length() == 0) {
            mimobil =imobiClient.GetInstance(null, null);
            IMobiWsObject[] objects = mimobil.GetImobiSettings(downlad);

            if (objects != null)
            {
                for (int i = 0; i < objects.length; i++)
                {
                    // Integer.parseInt throws on a non-numeric id from the server, ending the
                    // call.
                    if (Integer.parseInt(objects[i].getId()) == 2)
                    {
                        moduleInfo = objects[i].getSettings();
                        break;
                    }
                }
            }
        }
        return moduleInfo;
    }

    /**
     * Reads the first screen row for the id and decodes it; a serialized IMobiWsObject is used
     * directly, a serialized String is wrapped in a new one, and anything else, an empty column or
     * a decode failure leaves the result null.
     */
    public IMobiWsObject GetScreen(String screenId)
    {
        IMobiWsObject screenData = null;
        DBScreen dBScreen = DBScreen.GetInstance(mContext);
        List<ContentValues> nMobiWsObjectsUnfiltered = dBScreen.GetScreensById(screenId);

        if (!nMobiWsObjectsUnfiltered.isEmpty())
        {
            String screenSettings = nMobiWsObjectsUnfiltered.get(0).getAsString("settings");

            try {
                if (screenSettings != null && screenSettings.length() > 0) {
                    Object obj = GetObjectFromString(screenSettings);

                    if(obj instanceof IMobiWsObject) {
                        screenData = (IMobiWsObject) obj;
                    }
                    else if(obj instanceof String)
                    {
                        screenData = new IMobiWsObject();
                        screenData.setSettings(obj.toString());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return screenData;
    }

    /**
     * The "s_1" startup text is fetched from the server again when it is empty, when the "s_202"
     * field settings are empty, or when downlaod is true; the first returned object with id 1
     * supplies it. A failed fetch keeps the file value, which may be "".
     */
    public String GetStartupScreen(boolean downlaod)

    {
        imobiClient mimobil = null;
        String startup = FileManager.ReadFile(mContext, "s_1");
        String fieldSettings = FileManager.ReadFile(mContext, "s_202");
        if (startup.length() == 0 || fieldSettings.length() == 0 || downlaod) {
            mimobil = imobiClient.GetInstance(null, null);
            IMobiWsObject[] objects = mimobil.GetImobiSettings(downlaod);

            if (objects != null)
            {
                for (int i = 0; i < objects.length; i++)
                {
                    if (Integer.parseInt(objects[i].getId()) == 1)
                    {
                        startup = objects[i].getSettings();
                        break;
                    }
                }
            }
        }
        return startup;
    }

    /**
     * Memory cache first, then the "l_" file, else an empty "lookup" carrying only the field id.
     * The result is not added to lookupCache, so each miss reads the file again.
     */
    public IMobi_lookup GetSubListlookup(String fieldId) {
        IMobi_lookup mobi_lookup = lookupCache.get(Integer.parseInt(fieldId));
        if (mobi_lookup == null) {
            Object settings = FileManager.ReadObjectFile(mContext,"l_" + fieldId);
            LookupSettings mLookupSettings=null;

            if(settings != null)
            {
                mLookupSettings = (LookupSettings) settings;
            }
            if (mLookupSettings != null) {
                mobi_lookup = new IMobi_lookup(mContext,mLookupSettings);
            } else {
                mobi_lookup = new IMobi_lookup(mContext, "lookup");
                mobi_lookup.getLookupSettings().mfieldid = fieldId;
            }
        }
        return mobi_lookup;
    }

    /**
     * Returns the saved draft text of a form, or "" when reading fails.
     */
    public String GetSubmitForm(String saveCacheid)
    {
        String data="";
        try
        {
            data = FileManager.ReadFile(mContext, "sc_" + saveCacheid);
        }
        catch(Exception ex)
        {
            Logger.Log(ex);
        }
        return data;
    }

    /**
     * Builds system settings from the "s_202" JSON text, fetching the id 202 object from the
     * server only when the file is empty. Any failure, or no settings at all, leaves a default
     * IM_Settings rather than null.
     */
    public IM_Settings GetSystemSettings(boolean downlaod)
    {
        IM_Settings im_Settings = new IM_Settings();

        imobiClient mimobil = null;

        try {
            String fieldSettings = FileManager.ReadFile(mContext, "s_202");
            if (fieldSettings.length() == 0) {
                mimobil = imobiClient.GetInstance(null,null);
                IMobiWsObject[] objects = mimobil.GetImobiSettings(downlaod);

                if (objects != null) {
                    for (int i = 0; i < objects.length; i++)
                    {
                        if (Integer.parseInt(objects[i].getId()) == 202)
                        {
                            fieldSettings = objects[i].getSettings();
                            break;
                        }
                    }
                }
            }

            if (fieldSettings.length()>0)
            {
                im_Settings = JSONParser.GetInstance(mContext).GetSystemSettingsFromJson(fieldSettings);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return im_Settings;
    }

    /**
     * Same steps as GetSubListlookup: memory, then the "l_" file, else an empty lookup with the
     * field id; nothing is added to lookupCache.
     */
    public IMobi_lookup Getlookup(String fieldId) {
        IMobi_lookup mobi_lookup = lookupCache.get(Integer.parseInt(fieldId));

        if (mobi_lookup == null) {
            Object settings = FileManager.ReadObjectFile(mContext,"l_" + fieldId);
            LookupSettings mLookupSettings=null;

            if(settings != null)
            {
                mLookupSettings = (LookupSettings) settings;
            }
            if (mLookupSettings != null) {
                mobi_lookup = new IMobi_lookup(mContext, mLookupSettings);
            } else {
                mobi_lookup = new IMobi_lookup(mContext, "lookup");
                mobi_lookup.getLookupSettings().mfieldid = fieldId;
            }
        }
        return mobi_lookup;
    }

    /**
     * Loads the "s_201" script text from file into WebCommandHandler; the constructor calls it
     * before the delayed cache load, so the script is in place as soon as GetInstance returns.
     */
    public void InitilizeScripts() {
        String scriptCode = FileManager.ReadFile(mContext,"s_201");
        WebCommandHandler.setScript(scriptCode);
    }

    /**
     * Runs cleanup once on a Timer thread one second after the call: first unsaved images are
     * deleted, then the deleted-item maps are pruned by ClearLookupDeletData.
     */
    public void InitlizeDeleteTask()
    {
        new Timer().schedule(new TimerTask() {
                    @Override
                    public void run(){
                        com.rendatec.imobs.core.Util.FileManager mSFileManager = com.rendatec.imobs.core.Util.FileManager.GetInstance();
                        mSFileManager.DeleteAllunSavedImages(mContext);
                        ClearLookupDeletData();
                    }
                }
                , 1000);
    }

    /**
     * Returns false only when the "lu" time falls on today's day, month and year in local time; a
     * missing file, an unparsable text or any other error leaves the default true. It also loads
     * that text into mlastupdate as a side effect.
     */
    public boolean NeedtoUpdate()
    {
        boolean updateNeeded = true;

        try
        {
            setMlastupdate(com.rendatec.imobs.core.Util.FileManager.ReadFile(mContext, "lu"));
            // The pattern must match GetCurrentTimeString, which SaveLastUpdate uses to write the
            // file.
            Date lastUpdated = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(getMlastupdate());
            Date currentDate = new Date();

            if (currentDate.getDate() == lastUpdated.getDate()
                    && currentDate.getMonth() == lastUpdated.getMonth()
                    && currentDate.getYear() == lastUpdated.getYear()) {
                updateNeeded = false;
            }
        } catch (Exception ex) {
            // a missing or unreadable last update date means an update is needed
        }
        return updateNeeded;
    }

    /**
     * Full reset: deletes all files, empties both memory caches and clears all database data, so
     * the next getters must rebuild from the server.
     */
    public void RemoveAllSettings()
    {
        FileManager.RemoveAllFile(mContext);
        lookupCache.clear();
        lookupDetailsCache.clear();
        DBUtility mDBUtility = DBUtility.GetInstance(mContext);
        mDBUtility.ClearAllDbData();
    }

    public void RemoveDefaultScreen()
    {
        FileManager.RemoveFile(mContext, "default");
    }

    /**
     * Removes the first item whose id equals mPid from the caller's list; the list passed in is
     * changed in place.
     */
    public void RemoveMessageLookup(ArrayList<Lookup> lookUps, String mPid) {
        Lookup deleteitem=null;
        int i = 0;
        for (i = 0; i < lookUps.size(); i++) {
            Lookup item = lookUps.get(i);
            if (item.getId().equals(mPid)) {
                deleteitem = item;
                break;
            }
        }
        // The loop breaks with i below the size only on a match, so a missing pid leaves the list
        // unchanged.
        if (deleteitem != null && i < lookUps.size())
        {
            lookUps.remove(deleteitem);
        }
    }

    /**
     * Deletes the saved draft for the id using this instance's context; the context argument is
     * not used and the result is always "".
     */
    public String RemoveSubmitForm(String saveCacheid,Context context)
    {
        try
        {
            FileManager.RemoveFile(mContext,"sc_" + saveCacheid);
        }
        catch(Exception ex)
        {
            Logger.Log(ex);
        }

        return "";
    }

    /**
     * Serializes the screen object, Base64-encodes it and inserts it as the default screen with
     * its version; GetDefaultScreen reverses these steps. Any error is printed and nothing is
     * stored.
     */
    public void SaveDefaultScreen(int id, IMobiWsObject content_Obj)
    {
        DBScreen mDBScreen = DBScreen.GetInstance(mContext);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try
        {
            GetObjectBytes(content_Obj, bos);
            String settings= Base64.encodeBytes(bos.toByteArray());
            mDBScreen.InsertDefaultScreen(String.valueOf(id), settings, content_Obj.getVersion());

        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the "lu" file with the current time text, which makes NeedtoUpdate return false for
     * the rest of the day.
     */
    public void SaveLastUpdate()
    {
        String mlastupdate = GetCurrentTimeString();
        FileManager.RemoveFile(mContext, "lu");
        FileManager.SaveFileToSD(mContext, "lu", mlastupdate);
    }

    /**
     * Replaces a lookup's stored data: the old rows for the id are deleted, a header row with
     * distance and empty-list id and text is inserted, then the detail rows are deleted and
     * bulk-inserted from the lookup's item list.
     */
    public void SaveLookup(String lookupId,IM_Lookup mlookup)
    {
        DBSubListLookup mDBSubListLookup = DBSubListLookup.GetInstance(mContext);
        mDBSubListLookup.DeleteLookup(lookupId);
        mDBSubListLookup.InsertLookup(lookupId,mlookup.getmDistance(),mlookup.getmEmptyId(),mlookup.getmEmptyText());
        mDBSubListLookup.DeleteLookupDetails(lookupId,"0",mlookup.getLookup());
        mDBSubListLookup.BulkInsert(mlookup.getLookup(), null);
    }

    /**
     * Stores the screen as Base64 text of its Java serialization with its version; a null screen
     * is ignored, and serialization errors are printed and skipped.
     */
    public void SaveScreen(String screenId, IMobiWsObject screenData)
    {
        if(screenData != null)
        {
            DBScreen dBScreen = DBScreen.GetInstance(mContext);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try
            {
                GetObjectBytes(screenData, bos);
                String settings= Base64.encodeBytes(bos.toByteArray());
                dBScreen.InsertScreen(screenId,settings,
                                        screenData.getVersion());
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes each object from a server sync by its type: screens to "p_" files, login info into
     * the module info table (replacing earlier rows), lookups and caches into lookupCache,
     * messages into detail storage, settings into "s_" files, and the default screen into the
     * database. Objects of any other type are skipped.
     */
    public void SaveScreens(IMobiWsObject[] iMobiWsObjects)
    {
        for (int i = 0; i < iMobiWsObjects.length; i++)
        {
            String fieldId = iMobiWsObjects[i].getId();
            String strSettings = iMobiWsObjects[i].getSettings();
            IMobi_lookup mobi_lookup = null;

            String item_Type = iMobiWsObjects[i].getType();
            if (item_Type.equals("screen"))
            {
                FileManager.SaveFileToSD(mContext,
                        "p_" + fieldId,
                        iMobiWsObjects[i]);
            }
            else if(item_Type.equals("login"))
            {

                IMobiWsObject mobi=iMobiWsObjects[i];
                DBScreen mDBScreen= DBScreen.GetInstance(mContext);
                mDBScreen.DeleteModuleInfo();
                mDBScreen.AddModuleInfo(mobi.getItemType(), mobi.getSettings());
            }
            else if (item_Type.equals("lookup"))
            {
                mobi_lookup = new IMobi_lookup(mContext, "lookup");
                mobi_lookup.setmSettings(mContext,strSettings);
                // The new lookup overwrites any cached one for the id, so lookups built before the
                // sync are replaced.
                lookupCache.put(Integer.parseInt(fieldId),mobi_lookup);
            }
            else if (item_Type.equals("cache"))
            {
                mobi_lookup = new IMobi_lookup(mContext, "cache");
                mobi_lookup.setmSettings(mContext,strSettings);
                lookupCache.put(Integer.parseInt(fieldId),mobi_lookup);
            }
            else if (item_Type.equals("message"))
            {
                if (messageFieldArrayList.contains(fieldId) == false)
                {
                    messageFieldArrayList.add(fieldId);
                }

                IMobi_lookupDetails mobi_lookupDetails = new IMobi_lookupDetails(mContext, "message");
                mobi_lookupDetails.setmSettings(mContext,strSettings);
                mobi_lookupDetails.SaveLookupDetails(true);
            }
            else if (item_Type.equals("settings"))
            {
                int id = Integer.parseInt(fieldId);

                FileManager.SaveFileToSD(mContext,"s_" + fieldId, strSettings);

                // Id 201 sets the web script and ids above 100 set error messages; ids of 100 or
                // less are only written to file.
                if (id == 201)
                {
                    WebCommandHandler.setScript(strSettings);
                }
                else if(id>100){
                    ErrorMessages.SetErrorMessage(id, strSettings);
                }

            }
            else if(item_Type.equals("default"))
            {
                SaveDefaultScreen(-1, iMobiWsObjects[i]);
            }

        }
    }

    /**
     * Replaces the draft file for the id with the new text; a failure is logged, and may leave no
     * draft if the removal has already happened.
     */
    public void SubmitForm(String saveCacheid, String data)
    {
        try
        {
            FileManager.RemoveFile(mContext, "sc_" + saveCacheid);
            FileManager.SaveFileToSD(mContext, "sc_" + saveCacheid, data);
        }
        catch(Exception ex)
        {
            Logger.Log(ex);
        }
    }

    /**
     * For each object in the response, gets or creates its data lookup through GetDatalookup and
     * calls Intilize on it. An exception, such as a non-numeric id, is logged and skips the
     * objects after it.
     */
    public void UpdateDataLookupRef(IMobiWsObjectResponse nMobiWsObjectResponse)
    {
        try
        {
            if ((nMobiWsObjectResponse.getIMobiWsObject() != null))
            {
                IMobiWsObject[] mobiList = nMobiWsObjectResponse.getIMobiWsObject();
                for (int i = 0; i < mobiList.length; i++)
                {
                    IMobi_lookup dataLkup = GetDatalookup((mobiList[i].getId()));
                    dataLkup.Intilize();
                }
            }

        }
        catch (Exception ex)
        {
            Logger.Log(ex);
        }
    }

    /**
     * Passes the lookup id, type and status straight to DBSubListLookup.UpdateSyncStatus.
     */
    public void UpdateLookupSyncStatus(String lookupid, int type,int status)
    {
        DBSubListLookup mDBSubListLookupDBSubListLookup = DBSubListLookup.GetInstance(mContext);
        mDBSubListLookupDBSubListLookup.UpdateSyncStatus(lookupid,type,status);
    }

    public void UpdateMessageLookup(String msgId,String actId)
    {
    }

    /**
     * Marks the message read ("1") in the database, then raises a message event whose header is
     * actId so that listeners of DBMessage are told.
     */
    public void UpdateMessageStatus(String msgId,String actId)
    {
       DBMessage mDBMessage = DBMessage.GetInstance(mContext);
       mDBMessage.UpdateMesssage(msgId,"1");
        GcmMessage mGcmMessage = new GcmMessage();
       mGcmMessage.setmHeader(actId);
       mDBMessage.RaiseMessageEvent(mGcmMessage);
    }

}
