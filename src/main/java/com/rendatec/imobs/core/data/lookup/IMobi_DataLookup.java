/*
 * Pages a field's data-lookup objects in from the web service and caches each one as a file in the
 * "dl_" plus field id folder. It can then read and edit single attributes inside an item's XML
 * settings. Each processed page advances settings.mIndex and settings.mItemCount, saves the
 * settings as "info" and saves the page's objects. It then schedules the next fetch two seconds
 * later until every item has arrived or a page comes back empty. The item accessors share a
 * one-item cache (m_itemId, mIMobiWsObject, mXMLReader) that is reloaded whenever a different item
 * id is requested.
 */
package com.rendatec.imobs.core.data.lookup;

import android.content.Context;

import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.IMobiWsObject;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.XMLReader;
import com.rendatec.imobs.core.data.LookupSettings;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.data.ws.util.IMobiWsObjectResponse;

import java.util.Timer;
import java.util.TimerTask;

public class IMobi_DataLookup extends IMobi_lookup {
    private Context context;
    private XMLReader mXMLReader;
    private String m_itemId;
    private IMobiWsObject mIMobiWsObject;
   //Prevents overlapping fetches from the server
    private boolean isFetchingData = false;
    public IMobi_DataLookup(Context context, LookupSettings data) {
        super(context, data);
        this.context = context;
        initilize();

    }
    public IMobi_DataLookup(Context context, String pFieldId) {
        super(context, pFieldId);
        this.context = context;
        initilize();
    }
    private void initilize()
    {


    }
    @Override
    public void Intilize() {
       // The first fetch runs on a Timer thread two seconds later, and only if the saved settings
       // show items still to load.
       new Timer().schedule(new TimerTask() {
           @Override
           public void run() {
               if (settings.mIndex < settings.mItemCount)
               FetchDataFromServer();
           }
       }, 2 * 1000);
    }
    //fetch data from server
    private synchronized void FetchDataFromServer() {
        // A null response ends the chain, because ProcessLookupData, the only place that schedules
        // the next fetch, is not called.
        if (!isFetchingData) {
            isFetchingData = true;
            imobiClient wsClient = imobiClient.GetInstance(null, null);
            IMobiWsObjectResponse ioResponse = wsClient.GetDataLookupFromServer(settings.mfieldid, settings.mIndex,false);
            if (ioResponse != null)
                ProcessLookupData(ioResponse, false);
            isFetchingData = false;
        }
    }
    @Override
    public synchronized void Refresh(Context context) {
        try {
            imobiClient wsClient = imobiClient.GetInstance(null, null);
            // Restarts paging from the first item; force=true makes ProcessLookupData delete the
            // cached files before the new page is saved.
            settings.mIndex = 0;
            IMobiWsObjectResponse ioResponse = wsClient.GetDataLookupFromServer(getLookupSettings().mfieldid,getLookupSettings().mIndex, true);
            // A null response here falls into ProcessLookupData's else branch, which schedules a
            // fetch two seconds later.
            ProcessLookupData(ioResponse, true);
        } catch (Exception e) {
            Logger.Log(e);
        }

    }
    private void ProcessLookupData(IMobiWsObjectResponse ioResponse, boolean force) {
        try {
            if (ioResponse != null) {
                this.settings.mfieldid =ioResponse.getItemid();
                this.settings.mItemCount = ioResponse.getItemCount();
                // Example: with 120 items and pages of 50, mIndex goes 50, then 100, then 120, and
                // fetching stops once it is no longer below 120.
                this.settings.mIndex +=ioResponse.getIMobiWsObject().length;
                if (force) {
                    // Also clears the one-item cache so later edits are not applied to an object
                    // whose file was just deleted.
                    FileManager.RemoveAllFile(context, FileType.DataLookUp, "dl_" + this.settings.mfieldid);
                    mXMLReader = null;
                    m_itemId = "";
                }
                FileManager.SaveFileToSD(context,"info",this.settings, FileType.DataLookUp, "dl_" + this.settings.mfieldid);
                SaveLookupData(ioResponse.getIMobiWsObject());
            }
            // A null response, or one with items still remaining, schedules another fetch; an
            // empty page stops the chain even if mIndex is still below mItemCount.
            if (ioResponse != null && (this.settings.mIndex >= this.settings.mItemCount || ioResponse.getIMobiWsObject().length == 0)) {
                //loading has finished
            } else {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The one-shot timer is cancelled before fetching so its thread ends.
                        timer.cancel();
                        FetchDataFromServer();
                    }
                }, 2 * 1000);
            }
        } catch (Exception ex) {
            Logger.Log(ex);
        }
    }
    //saveData
    private void SaveLookupData(IMobiWsObject[] ioResponse) {

        // Each object is saved under its own id, which GetLookupItem later uses to read it back.
        for (int i = 0; i < ioResponse.length; i++) {
            IMobiWsObject ioObject = ioResponse[i];
            FileManager.SaveFileToSD(context, ioObject.getId(), ioObject, FileType.DataLookUp, "dl_" + settings.mfieldid);
        }
    }
    public void SetLookupItem(String pItemId, String tagName, String attributeName, String attributeValue) {
        try {
            // The cache is reloaded only for a different item id or when no reader exists yet.
            if (m_itemId == null || !m_itemId.equals(pItemId) || this.mXMLReader == null) {
                mIMobiWsObject = GetLookupItem(pItemId);
                if (mIMobiWsObject == null) {
                    // A missing item starts as an empty list element carrying the requested id, so
                    // the first save creates it.
                    String sXml = "<list id=\"" + pItemId + "\"></list>";
                    mIMobiWsObject= new IMobiWsObject();
                    mIMobiWsObject.setSettings(sXml);
                    mIMobiWsObject.setId(pItemId);
                    mXMLReader = new XMLReader(mIMobiWsObject.getSettings());
                }
                if (mIMobiWsObject != null) {
                    mXMLReader = new XMLReader(mIMobiWsObject.getSettings());
                    m_itemId = pItemId;
                }
            }
            // The whole item is serialized and written back to its file on every call.
            mXMLReader.SetValue(tagName, attributeName, attributeValue);
            String pChanged = FileManager.GetXmlString(mXMLReader.getDoc());
            mIMobiWsObject.setSettings(pChanged);
            FileManager.SaveFileToSD(context, mIMobiWsObject.getId(), mIMobiWsObject, FileType.DataLookUp, "dl_" + settings.mfieldid);
        } catch (Exception ex) {
            Logger.Log(ex);
        }
    }
    public String GetLookupItem(String pItemId, String tagName, String attributeName) {
        String result = "";
        // Returns "" when the item has no cached file; on a miss the file is loaded and becomes
        // the cached item.
        if (m_itemId == null || !m_itemId.equals(pItemId) || this.mXMLReader == null) {
            IMobiWsObject lookupObject = GetLookupItem(pItemId);
            mIMobiWsObject=lookupObject;
            if (mIMobiWsObject != null) {
                mXMLReader = new XMLReader(mIMobiWsObject.getSettings());
                m_itemId = pItemId;
                result = mXMLReader.GetValue(tagName, attributeName);
            }
        } else {
            if (mXMLReader != null)
                result = mXMLReader.GetValue(tagName, attributeName);
        }

       return result;
    }
    /**
     * Returns null when no file exists; a file that exists is assumed to hold an IMobiWsObject.
     */
    private IMobiWsObject GetLookupItem(String pItemId) {
        IMobiWsObject result =null;
        Object instance =  FileManager.ReadObjectFile(context, FileType.DataLookUp, "dl_" + settings.mfieldid, pItemId);
        if (instance != null)
            result = (IMobiWsObject) instance;
        return result;
    }
}
