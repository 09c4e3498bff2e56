/*
 * Pulls lookup pages for a queue of field ids into the local cache, one field and one page at a
 * time. Sync adds ids to a static list held by the singleton and calls Init. Init reads the cached
 * sync state of the current field and either starts a SyncClient or skips ahead after a delay. The
 * client saves each page and reports the cached row count to the listener registered for that
 * field through AddSyncStatus. Its callbacks call Init again, so the queue is walked by a chain of
 * main-looper posts rather than a loop.
 */
package com.rendatec.imobs.core.imsyncclient;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rendatec.imobs.core.IMobiSearchResult;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.IM_RequestSearch;
import com.rendatec.imobs.core.data.lookup.IM_Lookup;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.imobiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SyncManager {
	private Context mContext;
	private static SyncManager mSynManager = null;
	/**
	 * Static, so every instance shares it; ids are only ever added, never removed.
	 */
	private static ArrayList<String>mFieldIds = new ArrayList<String>();
	private boolean isSyncing=false;
	private int mFieldIndex=0;
	private HashMap<String,ISyncStatus> syncStatusList=new HashMap<String, SyncManager.ISyncStatus>();
	public SyncManager(Context context)
	{
		this.mContext=context;
	}
	/**
	 * Keeps the first Context it receives; later calls return that same instance whatever context
	 * they pass.
	 */
	public static SyncManager GetInstance(Context context)
	{
		if(mSynManager==null)
			mSynManager=new SyncManager(context);
		return mSynManager;
	}
	
	/**
	 * Does nothing while a client runs. No lookup row or a null SYNCED starts at page 0, SYNCED 0
	 * resumes from the stored PAGEINDEX, and any other value counts as done, so the next field is
	 * checked after 10 seconds. Past the last field the index resets to 0 and nothing more is
	 * scheduled until Sync or Reset is called.
	 */
	private void Init()
	{
		if(!isSyncing)
		{
			if(mFieldIndex<mFieldIds.size())
			{
				CacheManager cacheManager=CacheManager.GetInstance(this.mContext);
				final String fieldId=mFieldIds.get(mFieldIndex);
				List<ContentValues>lookupList=cacheManager.GetLookupDetails(fieldId);
				boolean doSync=false;
				int pageIndex=0;
				if(lookupList.size()>0)
				{
					ContentValues lookup=lookupList.get(0);
					if(lookup.get("SYNCED")!=null)
					{
						int isSynced=lookup.getAsInteger("SYNCED");
						if(isSynced==0)
						{
							pageIndex=lookup.getAsInteger("PAGEINDEX");
							doSync=true;
						}
							
					}
					else
					{
						doSync=true;
					}
				}
				else
				{
					doSync=true;
				}
				// Advanced before syncing so completion moves on to the next field; OnError steps
				// it back to retry the same field after a minute.
				mFieldIndex++;
				if(doSync)
				{

					SyncClient client=new SyncClient(fieldId,pageIndex);
					isSyncing=true;
					client.OnComplete=new OnSyncComplete() {
						
						@Override
						public void OnStatus(String statusFieldId, String syncStatus) {
							// The listener is found by the field captured when this client was
							// made, and its exceptions are caught so they cannot break the chain.
							if (syncStatusList.containsKey(fieldId)) {
								ISyncStatus iSyncStatus=syncStatusList.get(fieldId);
								try
								{
									iSyncStatus.OnSync(fieldId, syncStatus);
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						
						@Override
						public void OnError(String fieldId) {
							isSyncing=false;
							mFieldIndex--;
							// retry after a minute
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								
								@Override
								public void run() {
									Init();
									
								}
							}, 60000);
						}
						
						@Override
						public void OnComplelete(String fieldId) {
							isSyncing=false;
							Init();
						}
					};
					client.Sync();
				}
				else
				{
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Init();
						}
					}, 10000);
				}
			
			}
			else
			{
				mFieldIndex=0;			
			}
		}
	}
	public class SyncClient
	{
		private String mFieldId;
		private int mpageIndex=0;
		public OnSyncComplete OnComplete;
		public SyncClient(String fieldId,int pageIndex)
		{
			this.mFieldId=fieldId;	
			this.mpageIndex=pageIndex;
		}
		/**
		 * The one-second wait on the main looper also spaces successive pages apart.
		 */
		public void Sync()
		{
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					
				@Override
				public void run() {
					SyncField();
				}
			}, 1000);
		}
		/**
		 * Requests page mpageIndex as a pagelist search. A page with entries marks the field
		 * unsynced, moves the index on and schedules the next page. An empty page marks it synced
		 * (1) and completes. An empty result or any exception reports OnError.
		 */
		public void SyncField()
		{
			   String result="";
		   	   try
		   	   {
					CacheManager cache=CacheManager.GetInstance(mContext);
					IM_RequestSearch request=new IM_RequestSearch();
					request.setCommand("search");
					request.setFieldId(mFieldId);
					request.setSearchType("pagelist");
					request.setSearchKey("");
					request.setSearchValue("");
					request.setmPageIndex(mpageIndex);
					IMobiSearchResult iMobiSearchResult=JSONParser.GetInstance(mContext).JsonSearch(request);
					if(iMobiSearchResult!=null)
					{
						result=iMobiSearchResult.getResult();
					}
					if(result.length()>0)
					{
						imobiClient imClient= imobiClient.GetInstance(mContext, null);
						IM_Lookup lookup=imClient.SetLookups(mFieldId, result);
						cache.SaveLookup(mFieldId, lookup);
						if(lookup.getLookup().size()>0)
						{
							// Stores the page just saved, not the next one, so a resume requests
							// it again; after pages 0 to 2 succeed the stored index is 2.
							cache.UpdateLookupSyncStatus(mFieldId, 0, this.mpageIndex);
							mpageIndex++;
							if(OnComplete!=null)
							{
								int rowCount=cache.GetLookupRowCount(mFieldId);
								OnComplete.OnStatus(mFieldId, String.valueOf(rowCount));
							}
							// more pages remain, fetch the next one
							Sync();
						}
						else
						{
							cache.UpdateLookupSyncStatus(mFieldId, 1, this.mpageIndex);
							if (OnComplete != null) {
								OnComplete.OnComplelete(mFieldId);
							}
						}
					}
					else
					{
						if (OnComplete != null) {
							OnComplete.OnError(mFieldId);
						}
					}
		   	   }
		   	   catch(Exception e)
		   	   {
		   		   Logger.Log(e);
		   		   if (OnComplete != null) {
						OnComplete.OnError(mFieldId);
					}
		   	   }
		}
	
	}
	public void  AddSyncStatus(String filedId,ISyncStatus syncStatus)
	{
		syncStatusList.put(filedId, syncStatus);
	}
	public void RemoveSyncStatus(String fieldId)
	{
		syncStatusList.remove(fieldId);
	}
	/**
	 * Sets the field back to unsynced at page 0 and walks the list again after 3 seconds; fields
	 * never passed to Sync are ignored.
	 */
	public void Reset(String fieldId)
	{
		if(mFieldIds.contains(fieldId))
		{
			CacheManager.GetInstance(this.mContext).UpdateLookupSyncStatus(fieldId, 0, 0);
			if(!mFieldIds.contains(fieldId))
				mFieldIds.add(fieldId);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Init();
					
				}
			}, 3000);
		}
	}
	/**
	 * If a client is already running, the field is only queued and is reached when the chain gets
	 * to it.
	 */
	public void Sync(String fieldId)
	{
		if(!mFieldIds.contains(fieldId))
		{
			mFieldIds.add(fieldId);
		}
		Init();
	}
	public void Sync(String[] fields)
	{
		for(String field:fields)
		{
			if(!mFieldIds.contains(field))
			{
				mFieldIds.add(field);
			}
		}
		Init();
	}
	public interface OnSyncComplete
	{
		void OnComplelete(String fieldId);
		void OnError(String fieldId);
		void OnStatus(String fieldId,String syncStatus);
	}
	public interface ISyncStatus
	{
		void OnSync(String fieldId,String syncStatus);
	}
	

}
