/*
 * Queues outgoing form submissions, GCM update files, geofence time-spent records, device tracks
 * and form images, then pushes them to the server in repeated background passes. Save and Submit
 * store each form as a JSON row in the submit-queue table through Insert. AddToGCM and SaveTrack
 * write files and keep their paths in static lists. saveRunnable runs on a dedicated handler
 * thread and launches an AsyncTask that drains each queue in a fixed order, then reposts itself
 * after saveDelay seconds. mQCount and mImgCount count pending forms and images, and SetStatus
 * reports their sum to registered SaveStatusEvent listeners.
 */
package com.rendatec.imobs.core.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.IMobiSaveResult;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.Date.DateManager;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.ImageManager;
import com.rendatec.imobs.core.commandhandlers.GCMCommandHandler;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.ws.FileUploader;
import com.rendatec.imobs.core.data.ws.IM_TrackInfo;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBGeofence;
import com.rendatec.imobs.core.database.DBImageQ;
import com.rendatec.imobs.core.database.DBSubmitQ;
import com.rendatec.imobs.core.exception.IMobiException;
import com.rendatec.imobs.core.location.GeoTracker;
import com.rendatec.imobs.core.ui.ProcessStatusUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Single instance: the constructor is private, so only GetInstance builds it. Almost all state is
 * static and shared by every caller.
 */
public class SaveManager {
    
    
    /**
     * Context from the first GetInstance call, used by every queue method and by the static
     * getRegistrationId. If it is still null, the preference reads there throw and the exception
     * is only logged.
     */
    private static Context mcontext;
    private static SaveManager saveManager = null;
    private static Timer timer;

    private static Timer uploadtimer;
    /**
     * Paths of file-based save entries, sent by UpdateQueue and checked by EvaluateResult.
     */
    private static ArrayList<String> saveQArrayList;
    /**
     * Keys of submit-queue table rows. Insert appends to it and UpdateJsonQueue drains it.
     */
    private static ArrayList<String> savejQArrayList;
    private static List<ContentValues> saveQImageList;

    /**
     * Entries collected while a loop runs over a clone and removed from the source list only after
     * the loop ends. Both UpdateQueue (through EvaluateResult) and UpdateJsonQueue use it, and
     * each clears it after its removeAll.
     */
    private static ArrayList<String> removeQArrayList;
    private static List<ContentValues> removeQImageList;
    private static ArrayList<String> saveImageQArrayList;
    private static ArrayList<String> removeImageQArrayList;
    /**
     * GCM update file paths. removeGcmQArrayList below plays the same deferred-removal role for
     * this list in UpdateGCMQueue.
     */
    private static ArrayList<String> gcmQArrayList;
    private static ArrayList<String> removeGcmQArrayList;
    /**
     * Paths of track files written by SaveTrack and consumed by UpdateTrackQueue.
     */
    private static ArrayList<String> trackqArraylist;
    /**
     * Pending form count. It is raised by Insert and lowered on each confirmed send. Added to
     * mImgCount it gives the status number; getQsize clamps that sum at zero and SetStatus does
     * not.
     */
    private static int mQCount;
    private static int mImgCount;
    /**
     * Set through a test-and-set under the class lock in startSyncTask, so only one pass drains
     * the queues at a time. Enqueue methods read it to decide whether to post a new pass.
     */
    private static volatile boolean isrunning = false;
    private static boolean isUploadrunning = false;
    /**
     * Seconds between passes. A positive delay from the server replaces it, for example 30 gives a
     * 30000 ms post; a success without a delay resets it to 10.
     */
    private static int saveDelay = 10;
    /**
     * Registration id still to be sent to the server. It is empty when none is stored or the
     * stored one was already sent.
     */
    public static String mGCMKey = "";
    public static Runnable saveRunnable;
    /**
     * Runs on a HandlerThread, so posted runnables do not run on the UI thread.
     */
    private static Handler handler;

    private  ProcessStatusUpdater mProcessStatusUpdater;
    /**
     * Listeners told of each change in the pending count through SetStatus.
     */
    public ArrayList<SaveStatusEvent> mSaveStatusEventList = new ArrayList<SaveStatusEvent>();

    private DBSubmitQ dbSubmitQ;
   

    /**
     * Loads the queues from disk and the table first, so the immediate first pass sees existing
     * work. It then loads any unsent GCM key.
     */
    private SaveManager() {
        InitilizeSaveQ();

        // The runnable only launches the AsyncTask, so the handler thread never waits on network
        // calls.
        saveRunnable  =  () -> startSyncTask();
        
      

        // The handler is created and the first pass posted only once, because the handler is
        // static.
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
            handlerThread.start();
        
            handler = new Handler(handlerThread.getLooper());
        
            handler.post(saveRunnable);
        }

        getRegistrationId();

    }

    /**
     * Parses the XML reply to a file-based save. A "Success" element whose text is "1" marks the
     * path for removal, deletes the file and lowers mQCount. Without "Success", a "message"
     * element marks the path for removal but keeps the file and the count. For example, a reply
     * with Success "0" changes nothing, so the entry is retried on the next pass. A parse error is
     * logged and the entry also stays queued.
     */
    private void EvaluateResult(String file, String result) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not expand entity references in the server response
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));
            Document doc = db.parse(is);

            NodeList nl = doc.getElementsByTagName("Success");
            if (nl.getLength() > 0) {
                if (nl.item(0).getTextContent().equals("1")) {
                    removeQArrayList.add(file);
                    FileManager.RemoveFilePath(file);
                    mQCount--;

                }
            } else {

                nl = doc.getElementsByTagName("message");
                if (nl.getLength() > 0) {
                    removeQArrayList.add(file);
                }
            }

        } catch (Exception e) {
            Logger.Log(e);

        }
    }

    /**
     * Reloads the pending images from the DBImageQ table on every pass and empties the per-pass
     * removal list.
     */
    private void GetImageFromDb() {
        saveQImageList = DBImageQ.GetInstance(mcontext).GetImages();
        if (removeQImageList == null)
            removeQImageList = new ArrayList<ContentValues>();
        else
            removeQImageList.clear();
    }

    /**
     * Not synchronized. The context is stored only when the instance is first created, and later
     * contexts are ignored.
     */
    public static SaveManager GetInstance(Context context) {
        if (saveManager == null) {
            mcontext = context;
            saveManager = new SaveManager();
        }
        return saveManager;
    }

    /**
     * Returns the stored request of the first row for the key, or an empty string when no row
     * matches. UpdateJsonQueue skips an empty result, so that key stays queued.
     */
    private String GetSubmitData(String key) {
        List<ContentValues> dblst = dbSubmitQ.GetSubmitQBykey(key);
        String request = "";
        if (dblst.size() > 0) {
            request = dblst.get(0).getAsString("mrequest");
        }
        return request;
    }

    /**
     * Collects the "mkey" column of every submit-queue row, in the order the table returns them.
     */
    private ArrayList<String> GetSubmitQueues() {
        ArrayList<String> keys = new ArrayList<>();
        List<ContentValues> dblst = dbSubmitQ.GetSubmitQ();
        for (int i = 0; i < dblst.size(); i++) {
            keys.add(dblst.get(i).getAsString("mkey"));
        }

        return keys;
    }

    /**
     * Lists missing on the first call are created, then replaced by what is read from disk and the
     * table. dbSubmitQ must exist before GetSubmitQueues runs. savejQArrayList ends holding the
     * table keys, so mQCount starts at the number of submit-queue rows.
     */
    private void InitilizeSaveQ() {
        if (saveQArrayList == null)
            saveQArrayList = new ArrayList<String>();

        if (removeQArrayList == null)
            removeQArrayList = new ArrayList<String>();

        if (savejQArrayList == null)
            savejQArrayList = new ArrayList<String>();

        if (gcmQArrayList == null)
            gcmQArrayList = new ArrayList<String>();

        if (removeGcmQArrayList == null)
            removeGcmQArrayList = new ArrayList<String>();

        if (trackqArraylist == null)
            trackqArraylist = new ArrayList<String>();

        dbSubmitQ = new DBSubmitQ(mcontext);
        FileManager fileManager = FileManager.GetInstance();
        saveQArrayList = fileManager.ReadAllSaveQFiles(mcontext);
        savejQArrayList = fileManager.ReadAllJsonSaveQFiles(mcontext);
        savejQArrayList = GetSubmitQueues();
        gcmQArrayList = fileManager.ReadAllGCMUpdates(mcontext);
        trackqArraylist = fileManager.ReadAllTrackSaveData(mcontext);
        mQCount = savejQArrayList.size();
        SetStatus();

    }

    @SuppressLint("SimpleDateFormat")
    private boolean Insert(SaveData data, int cacheType, String formid) {
        boolean Response = false;
        try {

            Date date = new Date();
            // This method returns the time in millis
            long timeMilli = date.getTime();

            // The key has a month-to-second stamp plus milliseconds. For example, cacheType 1,
            // formid "42" at 14:07:09.300 on 5 March gives "sq_1_0305140709300_42".
            SimpleDateFormat df = new SimpleDateFormat("MMddHHmmssS");
            String key = "sq_" + cacheType + "_" + df.format(timeMilli) + "_" + formid;

            FileManager fileManager = FileManager.GetInstance();

            JSONObject totalForms = new JSONObject();

            // The stored JSON has the shape {"mainform": ..., "subforms": [...]}, and "subforms"
            // appears only when SaveSubData is not null.
            JSONObject mainform = data.jSaveData;
            totalForms.put("mainform", mainform);

            // Rename Images with .im file Ext *****//

            for (int i = 0; i < data.imgCollection.size(); i++) {
                String fileName = data.imgCollection.get(i);
                String destFileName = fileName + ".im";

                // Each image file gets ".im" appended. mImgCount is raised before the result is
                // checked, so a failed rename is still counted, and the rename loop for that form
                // stops there.
                boolean renamed = ImageManager.RenameFormImage(mcontext, fileName, destFileName);
                mImgCount++;

                if (!renamed) {
                    break;
                }

            }

            if (data.SaveSubData != null) {
                JSONArray subforms = new JSONArray();

                for (int i = 0; i < data.SaveSubData.size(); i++) {
                    SaveData subdata = data.SaveSubData.get(i);
                    subforms.put(subdata.jSaveData);

                    // Rename Images with .im file Ext *****//

                    for (int j = 0; j < subdata.imgCollection.size(); j++) {
                        String fileName = subdata.imgCollection.get(j);
                        String destFileName = fileName + ".im";

                        boolean renamed = ImageManager.RenameFormImage(mcontext, fileName, destFileName);
                        mImgCount++;

                        if (!renamed) {
                            break;
                        }

                    }

                }
                totalForms.put("subforms", subforms);
            }

            // mQCount is raised once per queued form, with or without subforms.
            mQCount++;
            // The row is inserted before the key is queued, so a failed insert throws before the
            // key or status change is recorded. mQCount has already been raised at that point.
            dbSubmitQ.InsertSubmit(key, totalForms.toString(), "");
            savejQArrayList.add(key);
            SetStatus();
            return true;
        } catch (Exception e) {
            Logger.Log(e);
        }

        return Response;
    }

    /**
     * Reads the "log" flag from the preferences of mcontext cast to AppBase. When the flag is 1,
     * it pushes the device info with the log and resets the flag to 0, so each request is pushed
     * once.
     */
    private void PushErrorLog() {
        try {
            SharedPreferences prefs = ((AppBase) mcontext).getPreferences(Context.MODE_PRIVATE);
            if (prefs.getInt("log", 0) == 1) {
                GCMCommandHandler.GetInstance(mcontext.getApplicationContext())
                        .PushCurrentDeviceInfo("Log", true);

                // reset the log push flag

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("log", 0);
                editor.apply();

            }
        } catch (Exception ex) {
            Logger.error(ex);
        }

    }

    /**
     * Sets "gcm_updated" to 1, which makes getRegistrationId stop reporting the stored id as
     * pending.
     */
    private void SetGCMUpdated() {
        try {
            final SharedPreferences prefs = mcontext.getSharedPreferences("GCM_DEMO",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("gcm_updated", 1);
            editor.apply();

        } catch (Exception ex) {
            Logger.error(ex);
        }

    }

    /**
     * A listener that throws is logged, and the remaining listeners are still notified.
     */
    private void SetStatus() {
        for (SaveStatusEvent se : mSaveStatusEventList) {
            try {
                se.OnstatusChange(mQCount + mImgCount);
            } catch (Exception e) {
                Logger.Log(e);
            }
        }
    }

    /**
     * Reloads GCM files from disk only when the list is empty. Each file with content is sent
     * through JsonGCMUpdate; a true result deletes the file and queues its path for removal after
     * the loop. Empty or failed files stay for the next pass.
     */
    private void UpdateGCMQueue() {
        try {
            if (gcmQArrayList.size() == 0) {
                FileManager fileManager = FileManager.GetInstance();
                gcmQArrayList = fileManager.ReadAllGCMUpdates(mcontext);
            }

            ArrayList<String> gcmarr = (ArrayList<String>) gcmQArrayList.clone();

            for (String str : gcmarr) {
                String data = FileManager.ReadFilePath(str);

                if (data.length() > 0) {
                    JSONParser jSaver = JSONParser.GetInstance(mcontext);
                    boolean res = false;

                    try {
                        res = jSaver.JsonGCMUpdate(data);
                        if (res) {
                            removeGcmQArrayList.add(str);
                            FileManager.RemoveFilePath(str);

                        }
                    } catch (Exception e) {
                        Logger.Log(e);
                    }

                }
            }

            gcmQArrayList.removeAll(removeGcmQArrayList);
            removeGcmQArrayList.clear();
            gcmarr.clear();

        } catch (Exception e) {
            Logger.Log(e);
        }

    }

    /**
     * Refreshes mGCMKey from preferences, then sends it. On success it clears the key and marks it
     * updated. On failure the key stays set, and the end-of-pass check in startSyncTask posts
     * another pass.
     */
    private void UpdateGcmKey() {
        getRegistrationId();

        if (mGCMKey.length() > 0) {

            JSONParser jSaver = JSONParser.GetInstance(mcontext);
            boolean res = false;

            try {
                res = jSaver.JsonSaveGCMKey(mGCMKey);
                if (res) {
                    mGCMKey = "";
                    SetGCMUpdated();
                }
            } catch (Exception e) {

                Logger.error(e);
            }
        }
    }

    /**
     * Runs only when the client reports the device online. Each row is sent in key order. On
     * success the row is deleted and mQCount lowered, and a positive server delay stops the loop
     * so the remaining rows wait for the next pass. An exception, including a null result, also
     * ends the loop. The server-time check runs after every response, whether it succeeded or not.
     */
    private void UpdateJsonQueue() {
        try {
            ArrayList<String> sqarr = (ArrayList<String>) savejQArrayList.clone();

            imobiClient imClient = imobiClient.GetInstance(mcontext, null);
            JSONParser jSaver = JSONParser.GetInstance(mcontext);

            if (imClient.isOnline(mcontext)) {
                DateManager dateMgr = DateManager.getInstance(mcontext);
                for (String str : sqarr) {
                    String data = GetSubmitData(str);

                    if (data.length() > 0) {
                        IMobiSaveResult res = null;

                        try {
                            res = jSaver.JsonSave(data);
                            if (res.isSuccess()) {

                                // Save the file key to be removed after all the items iteration
                                // completed
                                removeQArrayList.add(str);

                                // Delete record from SubmitQ after saving
                                dbSubmitQ.DeleteSubmitQ(str);

                                mQCount--;

                                if (res.getDelay() > 0) {
                                    saveDelay = res.getDelay();
                                    break;
                                } else {
                                    saveDelay = 10;
                                }

                            }

                            // Trigger UI update
                            SetStatus();

                            // Check Server Date Time
                            if (GenSettingManager.getmGenSettings().getServerTimeCheck() == 1) {
                                int tolerence = GenSettingManager.getmGenSettings().getServertimeCheckTolarance();
                                dateMgr.CheckDateDiff(res.getDate(), tolerence);
                            }

                        } catch (Exception e) {
                            Logger.Log(e);
                            break;
                        }

                    }
                }
            }

            savejQArrayList.removeAll(removeQArrayList);
            removeQArrayList.clear();
            sqarr.clear();

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Sends file-based entries through SaveData and lets EvaluateResult decide their removal, then
     * drains the JSON queue. Every path returns true.
     */
    private boolean UpdateQueue() {
        try {

            ArrayList<String> sqarr = (ArrayList<String>) saveQArrayList.clone();

            for (String str : sqarr) {
                String data = FileManager.ReadFilePath(str);

                if (data.length() > 0) {
                    imobiClient imClient = imobiClient.GetInstance(null, null);
                    try {
                        String _res = imClient.SaveData(data);

                        if (_res.length() > 0)
                            EvaluateResult(str, _res);
                        SetStatus();
                    } catch (Exception e) {
                        Logger.Log(e);
                    }
                }
            }

            saveQArrayList.removeAll(removeQArrayList);
            removeQArrayList.clear();
            sqarr.clear();
            UpdateJsonQueue();

        } catch (Exception e) {
            Logger.Log(e);
        }

        return true;
    }

    /**
     * Sends every geofence row of type 2 in one request shaped
     * {"TimeSpents":[{"RequestId","EventType","EventTime"}]}. Rows are deleted by ID only when the
     * reply has "Success" true. For example, with three rows a failed reply keeps all three for
     * the next pass.
     */
    private void UpdateTimeSpentQueue() {
        try {

            DBGeofence db = DBGeofence.GetInstance(mcontext);
            
            List<ContentValues> list = db.GetGeoFences(2);

            if (list.size() > 0) {
               
                JSONParser jSaver = JSONParser.GetInstance(mcontext);
               
                try {
               
                    JSONObject res = new JSONObject();
               
                    JSONArray reqarr = new JSONArray();
               
                    for (ContentValues obj : list) {
                        String reqid = obj.getAsString("REQUESTID");
               
                        int eventtype = obj.getAsInteger("EVENTTYPE");
                        String eventtime =  obj.getAsString("EVENTTIME");
               
                       
                        JSONObject childobj = new JSONObject();
                        childobj.put("RequestId", reqid);
                        childobj.put("EventType", eventtype);
                        childobj.put("EventTime", eventtime);
                        reqarr.put(childobj);
                    }
                    res.put("TimeSpents", reqarr);
               
                    JSONObject saveRes = jSaver.SaveTimeSpent(res);
                    if (saveRes!=null && saveRes.getBoolean("Success")  ){

                        for (ContentValues obj : list) {
                            //remove the completed time spent
                            int id = obj.getAsInteger("ID");
                           
                            db.DeleteGeoFences(id);
                        }
                    
                    }
               
                } catch (Exception e) {
               
                   e.printStackTrace();
                }
               


            }
               

        } catch (Exception e) {
            Logger.Log(e);
        }

    }

    /**
     * Sends each track that SaveTrack queued through GeoTracker.SaveTrackInfo. A sent track's file
     * leaves the queue; one that fails stays for the next pass.
     */
    private void UpdateTrackQueue() {
        try {
            ArrayList<String> trkarr = (ArrayList<String>) trackqArraylist.clone();
            for (String str : trkarr) {
                String name = new File(str).getName();
                // The stored object is read from "trk/" under the file name with its last three
                // characters dropped.
                IM_TrackInfo track = (IM_TrackInfo) FileManager.ReadObjectFile(mcontext, "trk/" + name.substring(0, name.length() - 3));
                if (GeoTracker.GetInstance(mcontext).SaveTrackInfo(track)) {
                    FileManager.RemoveFilePath(str);
                    trackqArraylist.remove(str);
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Clears cached submit forms, then queues the form. With subformdids "7,9" and requestId
     * "100", the cache keys "7-100" and "9-100" are removed; with empty subformdids,
     * formId-requestId is removed instead. A null subformdids throws before Insert, and that is
     * only logged.
     */
    public boolean Save(SaveData data, String formId, String requestId, String subformdids) {
        boolean Response = false;
        try {

            CacheManager cachemgr = CacheManager.GetInstance(mcontext);

            if (subformdids.length() > 0) {
                String[] subformids = subformdids.split(",");
                if (subformids.length > 0) {
                    for (int i = 0; i < subformids.length; i++) {
                        String subreqeustid = subformids[i] + "-" + requestId;
                        cachemgr.RemoveSubmitForm(subreqeustid, mcontext);
                    }
                }
            } else {
                String reqeustid = formId + "-" + requestId;
                cachemgr.RemoveSubmitForm(reqeustid, mcontext);
            }

            Response = Insert(data, 1, formId);

            if (!isrunning) {
                handler.postDelayed(saveRunnable, saveDelay * 1000);
            }

        } catch (Exception e) {
            Logger.Log(e);
        }

        // This post happens after the try block whatever its outcome, so a pass is scheduled even
        // when queuing failed.
        handler.postDelayed(saveRunnable, saveDelay * 1000);

        return Response;
    }

    /**
     * Snapshots the current track from GeoTracker and tags it with the reference, type and muid.
     * The track is written to a file whose path joins the track queue. Errors only print a stack
     * trace.
     */
    public void SaveTrack(int requestRefId, int contrlid, int tracktype, String muid) {

        String key = "trk__" + requestRefId;
        FileManager fileManager = FileManager.GetInstance();

        try {
            IM_TrackInfo track = GeoTracker.GetInstance(mcontext).GetTrackInfo();
            track.setRefId(requestRefId);
            track.setTrackType(tracktype);
            track.setMuid(muid);
            String filename = FileManager.SaveFileToSD(mcontext, key, track, FileType.TrackInfo);
            trackqArraylist.add(filename);

            if (!isrunning)
                handler.postDelayed(saveRunnable, saveDelay * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Caches the form data under formId-requestId before queuing it. Null data does nothing and
     * returns false.
     */
    public boolean Submit(String formId, String requestId, SaveData data) {
        boolean Response = false;
        try {

            if (data != null) {

                CacheManager.GetInstance(mcontext).SubmitForm(formId + "-" + requestId, data.cacheData);

                Response = Insert(data, 1, formId);

                if (!isrunning)
                    handler.postDelayed(saveRunnable, saveDelay * 1000);

            }

        } catch (Exception e) {
            Logger.Log(e);
        }

        return Response;
    }

    public void AddSaveQStatusEvent(SaveStatusEvent saveEvent) {
        mSaveStatusEventList.add(saveEvent);

    }

    /**
     * Writes the update under the key "gc__" plus the given name and queues the returned path. A
     * failed write only prints the stack trace.
     */
    public void AddToGCM(String updateFile) {

        String key = "gc__" + updateFile;
        FileManager fileManager = FileManager.GetInstance();
        try {

            String filename = fileManager.SaveFileToSD(mcontext, FileType.GCMQ, key, updateFile);

            gcmQArrayList.add(filename);

            if (!isrunning) {
                handler.postDelayed(saveRunnable, saveDelay * 1000);
            }
        } catch (IMobiException e) {
            e.printStackTrace();
        }

    }

    /**
     * Purges the timer only when the file queue is empty and a timer exists.
     */
    public void clearTasks() {
        if (saveQArrayList.size() == 0 && timer != null) {
            timer.purge();
        }
    }

    public void RemoveSaveQStatusEvent(SaveStatusEvent saveEvent) {
        mSaveStatusEventList.remove(saveEvent);
    }

    /**
     * The flag keeps this pass from overlapping another one. Because UploadImageQueueJson catches
     * its own exceptions, the flag is always reset.
     */
    private void UploadFrmImageQueue() {

        if (!isUploadrunning) {
            isUploadrunning = true;

            try {

                UploadImageQueueJson();

            } catch (Exception e) {
                Logger.Log(e);
            }
            isUploadrunning = false;

        }

    }

    /**
     * Reads the image file list from disk and resets the removal list; nothing is sent here.
     */
    private void UploadImageFiles() {
        saveImageQArrayList = FileManager.GetInstance().ReadAllSaveQImageFiles(mcontext);
        if (removeImageQArrayList == null)
            removeImageQArrayList = new ArrayList<String>();
        else
            removeImageQArrayList.clear();
    }

    /**
     * Sets mImgCount to the number of pending image rows on each pass. PREFIX "p" or "j" sends
     * DATA inside the JSON. Any other prefix treats DATA as a file name under files/dq, streams it
     * through FileUploader and deletes the file on success. A successful send deletes the row and
     * lowers the count. A positive server delay stops the loop, and failed rows stay queued.
     */
    private void UploadImageQueueJson() {
        try {
            GetImageFromDb();

            if (saveQImageList.size() > 0) {
                mImgCount = saveQImageList.size();

                for (ContentValues imgcv : saveQImageList) {
                    try {
                        SystemInfo si = SystemInfo.GetInstance(mcontext);
                        JSONObject jimage = new JSONObject();
                        jimage.put("userkey", si.GetImieNo());
                        jimage.put("domain", imobiClient.Domain);
                        jimage.put("instanceid", imgcv.getAsString("INSTANCEID"));
                        jimage.put("formid", imgcv.getAsString("FORMDID"));
                        jimage.put("fieldid", imgcv.getAsString("FIELDID"));
                        jimage.put("ext", imgcv.getAsString("PREFIX"));
                        jimage.put("uid", imobiClient.getUserid());
                        jimage.put("image", imgcv.getAsString("DATA"));
                        jimage.put("fieldattr", imgcv.getAsString("FIELDATTR"));
                        jimage.put("tag", imgcv.getAsString("TAG"));

                        try {
                            // A copy of "unique_key" from the row's JSON is optional. Bad JSON is
                            // logged and the upload still goes ahead.
                            JSONObject jdata = new JSONObject(imgcv.getAsString("JSON_DATA"));

                            if (jdata.has("unique_key")) {
                                jimage.put("uniquevalue", jdata.getString("unique_key"));
                            }

                        } catch (Exception ex) {
                            Logger.Log(ex);
                        }

                        IMobiSaveResult res = new IMobiSaveResult();

                        if (imgcv.getAsString("PREFIX").equals("p") || imgcv.getAsString("PREFIX").equals("j")) {
                            JSONParser jSaver = JSONParser.GetInstance(mcontext);
                            res = jSaver.JsonSaveImage(jimage.toString());

                        } else {
                            FileUploader fp = new FileUploader(imobiClient.UploadUrl, imobiClient.Domain, mcontext);

                            String fileName = imgcv.getAsString("DATA");
                            String filepath = mcontext.getFilesDir() + "/files/dq/" + fileName;
                            FileInputStream fs = new FileInputStream(filepath);
                            res = fp.Send_Now(fs, fileName, imobiClient.getUserid(), jimage.toString());

                            if (res.isSuccess()) {
                                FileManager.DeleteFile(filepath);

                            }
                        }

                        if (res.isSuccess()) {

                            removeQImageList.add(imgcv);
                            DBImageQ.GetInstance(mcontext).DeleteImageQ(imgcv.getAsString("ID"));
                            mImgCount--;
                            if (res.getDelay() > 0) {
                                saveDelay = res.getDelay();
                                break;
                            } else {
                                saveDelay = 10;
                                SetStatus();
                            }

                        }

                    } catch (Exception e) {
                        Logger.Log(e);
                    }
                }

                removeQImageList.clear();

            }
        } catch (Exception e) {
            Logger.Log(e);
        }

    }

    /**
     * Always returns the stored id, or an empty string. It sets mGCMKey only when "gcm_updated" is
     * 0 and the id is non-empty. For example, id "abc" with the flag 1 returns "abc" and leaves
     * mGCMKey empty.
     */
    public static String getRegistrationId() {

        String registrationId = "";
        try {

            final SharedPreferences prefs = mcontext.getSharedPreferences("GCM_DEMO", Context.MODE_PRIVATE);
            registrationId = prefs.getString("registration_id", "");

            int updated = prefs.getInt("gcm_updated", 0);

            if (updated == 0) {
                if (registrationId != null && registrationId.length() > 0)
                    mGCMKey = registrationId;
            } else {
                mGCMKey = "";
            }

        } catch (Exception ex) {
            Logger.error(ex);
        }

        return registrationId;

    }

    public static ArrayList<String> getSaveQArrayList() {
        return saveQArrayList;
    }

    public static int getmImgCount() {
        return mImgCount;
    }

    public static int getmQCount() {
        return mQCount;
    }

    /**
     * The counters can drop below zero after a reload or reset, so negative sums are reported as
     * 0.
     */
    public int getQsize() {
        int size = mQCount + mImgCount;

        if (size < 0)
            return 0;
        else
            return size;
    }

    /**
     * Clears the file-based queue, the submit-queue table and mQCount. The image queue is left as
     * it is.
     */
    public void DeleteAll() {
        try {
            ArrayList<String> sqarr = (ArrayList<String>) saveQArrayList.clone();

            for (String file : sqarr) {
                saveQArrayList.remove(file);
                FileManager.RemoveFilePath(file);
            }
            // Rows are deleted from the table key by key before the in-memory key list is cleared.
            for (String key : savejQArrayList)
                dbSubmitQ.DeleteSubmitQ(key);
            savejQArrayList.clear();

            mQCount = 0;
            removeQArrayList.clear();
        } catch (Exception e) {
            Logger.Log(e);
        }

    }

    /**
     * Delegates to DBImageQ to remove unsaved images; the counters are not changed.
     */
    public void DeleteUnsavedQdata() {
        DBImageQ.GetInstance(mcontext).RemoveUnsavedImages();

    }

    /**
     * Runs the pass on the AsyncTask thread pool, so queue work runs off the handler thread.
     */
    private void startSyncTask() {

        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {

                boolean start;
                // Only the launch that flips isrunning from false to true drains the queues, and
                // an overlapping launch returns at once.
                synchronized (SaveManager.class) {
                    start = !isrunning;
                    isrunning = true;
                }
                if (start) {
                    // Order: GCM key, forms, GCM updates, time spent, tracks, error log, images.
                    // The images go last, so the mImgCount read below is the one that pass left.
                    UpdateGcmKey();
                    boolean isUpdated = UpdateQueue();
                    UpdateGCMQueue();
                    UpdateTimeSpentQueue();
                    UpdateTrackQueue();
                    PushErrorLog();
                    UploadFrmImageQueue();
                    

                    // Because UpdateQueue always returns true, another pass is posted after every
                    // run.
                    if (SaveManager.mGCMKey.length() > 0 || isUpdated || mImgCount > 0) {
                       
                        handler.postDelayed(saveRunnable, saveDelay * 1000);
                    }

                    isrunning = false;
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes the id and sets "gcm_updated" to 0 when the id differs from the stored one or
     * isUpdated is true, so the next pass sends it. The same id with isUpdated false changes
     * nothing.
     */
    public static void storeRegistrationId(Context context, String regId, boolean isUpdated) {
        try {

            final SharedPreferences prefs = context.getSharedPreferences(
                    "GCM_DEMO", Context.MODE_PRIVATE);

            String oldRegistrationId = prefs.getString("registration_id", "");

            if (!regId.equals(oldRegistrationId) || isUpdated) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("registration_id", regId);
                editor.putInt("gcm_updated", 0);
                editor.apply();
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Receives the combined pending form and image count.
     */
    public interface SaveStatusEvent {
        public void OnstatusChange(int size);

    }

}
