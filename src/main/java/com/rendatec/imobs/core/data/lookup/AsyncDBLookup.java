/*
 * Downloads one field's lookup rows page by page into the local database on a background thread.
 * doInBackground first restores earlier progress from the stored lookup header. It then keeps
 * requesting pages that start after the rows already stored, bulk-inserting each page and
 * re-reading the stored row count. After each page it publishes progress, so the listener gets
 * (fieldId, count, rowCount) on the UI thread. The loop ends when the stored rows reach the server
 * total or a page adds no rows.
 */
package com.rendatec.imobs.core.data.lookup;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.rendatec.imobs.core.data.IM_RequestSearch;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.database.DBLookup;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncDBLookup extends AsyncTask<String, Integer, String> {
    private DBLookupManager.OnStatusUpdate onStatusUpdate;
    /**
     * Total rows for the field, taken from the response's "count" or restored from the stored
     * header's "cnt" column.
     */
    int count=0;
    /**
     * Rows stored locally for the field; it is also sent as lastid, so it acts as the paging
     * offset for the next request.
     */
    int rowCount=0;
    /**
     * Forces at least one request even when count and rowCount are both 0, as on a field's first
     * sync.
     */
    boolean firstLoad=true;
    String fieldId;
    DBLookup dbLookup;
    Context context;
    /**
     * Set only by UpdateSyncStatus when a stored header already exists; while false, every saved
     * response is also passed to InsertLookup.
     */
    private boolean mhasAdded =false;
    private boolean isRunning =false;
    public AsyncDBLookup(String fieldId, Context context) {
        this.fieldId=fieldId;
        dbLookup=DBLookup.GetInstance(context);
        this.context=context;

    }
    /**
     * Any failure, whether network or parsing, is only printed and leaves rowCount unchanged,
     * which makes doInBackground leave its loop.
     */
    private void LoadData()
    {
        try {
            JSONParser parser = JSONParser.GetInstance(context);
            IM_RequestSearch request = new IM_RequestSearch();
            request.setFieldId(fieldId);
            request.setSearchType("dblookup");
            request.setSearchKey("");
            request.setLastid(rowCount);
            String response = parser.JsonSearch(request).getResult();
            SaveLookupData(new JSONObject(response));
        }catch (Exception x)
        {
            x.printStackTrace();
        }
    }

    private void SaveLookupData(JSONObject data)
    {
        try {
            // Throws when "data" is missing, so nothing is saved and both counters keep their
            // values.
            JSONArray array=data.getJSONArray("data");
            if (!mhasAdded)
            {
                dbLookup.InsertLookup(data);

            }
            count=data.getInt("count");
            dbLookup.BulkInsert(fieldId,array);
            // Re-read from the database rather than advanced by the array length, so it reflects
            // what was actually stored.
            rowCount=dbLookup.GetRowCount(fieldId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Example: a header with cnt=500 and 200 stored rows gives count=500 and rowCount=200, so the
     * next request resumes at 200; with no header both stay 0.
     */
    private void UpdateSyncStatus()
    {
        List<ContentValues> list=dbLookup.GetLookup(fieldId);
        if (list.size()>0)
        {
            rowCount=dbLookup.GetRowCount(fieldId);
            count=list.get(0).getAsInteger("cnt");
            mhasAdded =true;

        }
    }
    @Override
    protected String doInBackground(String... strings) {
        UpdateSyncStatus();
        this.isRunning = true;
         // Example: the first pass runs because of firstLoad; if it returns count=250 and 100
         // rows, then 100 < 250 and the loop continues.
         while (firstLoad || rowCount < count)
        {
            int previousRowCount = rowCount;
            LoadData();
            // Runs onProgressUpdate on the UI thread; the value 0 itself is not read there.
            publishProgress(new Integer[]{0});
            firstLoad =false;
            // Stops the loop when a page failed or added nothing; otherwise it would repeat
            // forever while rowCount < count.
            if (rowCount <= previousRowCount)
                break;
        }
        this.isRunning = false;
        return null;
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Exceptions from the listener are swallowed, so a broken listener cannot stop the status
        // updates.
        if (this.onStatusUpdate !=null)
            try {
                onStatusUpdate.SetStatus(fieldId, count, rowCount);
            }catch (Exception x)
            {

            }
    }

    public boolean isRunning() {
        return this.isRunning;
    }
    public void setOnStatusUpdate(DBLookupManager.OnStatusUpdate onStatusUpdate)
    {
        this.onStatusUpdate=onStatusUpdate;
    }
    public void setRunning(boolean running)
    {
        this.isRunning= running;
    }
}
