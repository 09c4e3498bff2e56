/*
 * Shows a paged, searchable list of lookup items for one field and opens a follow-up screen when
 * an item is tapped. onCreate parses the XML carried in the launching intent (GetInitValues),
 * builds the list (SetListView) and starts the first search. Each search runs
 * IMobiLookUpASyncParser, which reads the cached page first and then calls the online ListSearch,
 * and SetResult merges the items into the adapter without duplicates. Scrolling to the bottom
 * fetches the next page, and typing clears the list and searches again. mPageIndex, isProcessing,
 * mLookList and the static msearchAsyncParser are shared by all of these paths.
 */
package com.rendatec.imobs.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Enums.CommandType;
import com.rendatec.imobs.core.Enums.SystemResid;
import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Menuitem;
import com.rendatec.imobs.core.ModuleInfoManager;
import com.rendatec.imobs.core.NavigateArgs;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.IM_Request;
import com.rendatec.imobs.core.data.IMobiLookupAdapter;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.ResponseData;
import com.rendatec.imobs.core.data.lookup.IM_Lookup;
import com.rendatec.imobs.core.data.ws.AsyncParser;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.NavigateAsyncParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBLookup;
import com.rendatec.imobs.core.database.DBMessage;
import com.rendatec.imobs.core.imsyncclient.SyncManager;
import com.rendatec.imobs.core.utility;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Sets many fields inherited from AppBase, such as request, response, requestKey, fieldId,
 * fieldValue and fieldText, which the base class and the navigation calls read.
 */
public class IMobiLookUpActivity extends AppBase {

	/**
	 * Lookup field id, taken from the id attribute of the first <field> element in the response;
	 * it keys the sync-status callback, the cache queries and NavigateArgs.
	 */
	private String field;
	private String mcaption = "";
	private LinearLayout mLinearLayout;
	Activity hostActivity;
	private ListView mListView;
	private IMobiLookupAdapter mIMobiLookupAdapter;
	private AdapterView.OnItemClickListener mSearchItemClickListener;
	private String searchType = "";
	private String settings = "";
	/**
	 * The search box is made visible only when this equals "true".
	 */
	private String mSearch = "false";
	private RelativeLayout mSearchStatusLayout;
	private String mMSGHeader = "";
	private String mMSGSender = "";
	private TextView mtxtSyncStatus;
	private String mMSGMaxCnt = "50";
	private List<Menuitem> menuItmemsArrayList;
	private String mquery = "";
	private String mnScreen = "";
	/**
	 * True until the first onResume, so the resume right after onCreate does not repeat the search
	 * onCreate already started.
	 */
	private boolean isCreate = true;
	private String mExtraCommand = "";
	private int mgeoDistance;
	/**
	 * Blocks overlapping page fetches: doInBackground sets it, and SetResult, onCancelled and
	 * showResults clear it.
	 */
	private boolean isProcessing = false;
	private String mFilter = "";
	private String mLocalFIlter = "";
	/**
	 * When true, a search deletes the cached sub-lookup instead of reading it. It starts from the
	 * "isrefresh" extra or <online>true, and clears once an online search returns items.
	 */
	private boolean misrefresh;
	private String mOnline = "";
	/**
	 * Zero-based page of the next fetch; each fetch advances it by one, and every path that
	 * empties the list resets it to 0.
	 */
	private int mPageIndex = 0;
	private LinearLayout mSearchLinearLayout;
	/**
	 * Ids already in the adapter, which AddLookup checks to drop duplicates across pages and
	 * between cached and online results; clear it together with the adapter data.
	 */
	private List<String> mLookList = new ArrayList<String>();
	/**
	 * Time of the last bottom-reached fetch, used by the throttle in both onScroll and the bottom
	 * listener.
	 */
	private Date LastUpdated = new Date();
	private boolean isGeoFenced = false;
	private boolean isOffline = false;
	private ProgressBar mprogressBar;
	private SyncManager.ISyncStatus syncStausHandler;
	private TextView txtReset;
	private boolean isFromNotification;
	private TextView mtvEmpty;
	private LinearLayout listViewLayout;
	private EditText meditText;
	/**
	 * Default row layout with [NAME], [ID] and [DISTANCE] placeholders for the adapter;
	 * GetInitValues replaces it with the inner XML of <template> before SetListView builds the
	 * adapter.
	 */
	private String mtemplate = "<LinearLayout \tandroid:layout_marginLeft=\"10dp\" android:layout_marginRight=\"10dp\"\nandroid:layout_height=\"60dp\" android:layout_width=\"match_parent\" android:orientation=\"vertical\"><TextView android:layout_width=\"match_parent\" android:textColor=\"#000000\" android:layout_height=\"wrap_content\" tag=\"ListHeader\" android:gravity=\"center_vertical\" android:text=\"[NAME]\" id=\"[ID]\"/><TextView android:layout_width=\"match_parent\" android:layout_height=\"15dp\"  android:gravity=\"right\" android:text=\"[DISTANCE]\" /></LinearLayout>";
	private ProgressDialog mpdialog;
	private String mOnBefore = "";
	/**
	 * Set false when a page comes back null or short, which stops bottom-reached fetches until a
	 * later SetResult sets it true again.
	 */
	private boolean mHasDataReceived = true;

	/**
	 * ListView that is its own scroll listener and calls OnBottomReachedListener when the last
	 * visible row comes within mOffset rows of the end.
	 */
	public class IMobiListView extends ListView implements AbsListView.OnScrollListener {
		private OnBottomReachedListener mListener;
		/**
		 * Rows before the end that count as the bottom; 0 means the very last row, including the
		 * footer, must be visible.
		 */
		private int mOffset = 0;
		private int lastPosition = 0;

		public IMobiListView(Context context) {
			super(context);
			super.setOnScrollListener(this);
		}

		public int getOffset() {
			return mOffset;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			try {
				// Example with mOffset 0: first visible 10 and 8 visible gives 18, and with 20
				// rows 18 >= 20 fails; scrolling to first visible 12 gives 20 and fires.
				int itemLastIndex = firstVisibleItem + visibleItemCount;
				int count = totalItemCount;
				if (itemLastIndex >= count - mOffset) {
					if (mListener != null && totalItemCount > 0) {

						// same position again: only notify after the 2 second throttle
						if (lastPosition == itemLastIndex) {
							lastPosition = itemLastIndex;
							// Integer division truncates to whole seconds, so 2999 ms gives 2 and
							// does not fire, while 3000 ms gives 3 and fires.
							if ((new Date().getTime() - LastUpdated.getTime())
									/ 1000 > 2) {

								mListener.onBottomReached();
							}
						} else {
							mListener.onBottomReached();
						}

					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {

		}

		public void setOffset(int offset) {
			mOffset = offset;
		}

		public void setOnBottomReachedListener(OnBottomReachedListener listener) {
			mListener = listener;
		}

	}

	/**
	 * Created while the activity is constructed, so it posts to the main thread; the search box
	 * uses it to delay searches.
	 */
	private Handler Searchhandler = new Handler();
	/**
	 * Maps each navField id to its FieldInfo; every navigation passes it as the field collection.
	 */
	private HashMap<String, FieldInfo> mNavFields = new HashMap<String, FieldInfo>();
	/**
	 * Static, so it is shared by all instances: the search now running. onPreExecute cancels the
	 * previous one before storing itself, and onPostExecute clears it.
	 */
	private static IMobiLookUpASyncParser msearchAsyncParser;
	
	
	/**
	 * Resets SyncManager for this field. A screen opened with a request refreshes through AppBase;
	 * otherwise paging restarts at 0 and the first page reloads with refresh on, skipping the
	 * cache.
	 */
	@Override
	public void Refresh() {
		SyncManager.GetInstance(this).Reset(field);
		if (request != null && request.length() > 0) {

			super.Refresh();
		} else {
			mPageIndex = 0;
			mLookList.clear();
			mIMobiLookupAdapter.clear();
			showResults(mquery, true);
		}

		ClearDialog();

	}

	/**
	 * Dismisses managed dialog 1, which onCreate opens with showDialog(1), only when mpdialog is
	 * set.
	 */
	public void ClearDialog() {
		if (mpdialog != null)
			dismissDialog(1);

	}

	public interface OnBottomReachedListener {
		public void onBottomReached();
	}

	
	
	/**
	 * A Refresh command without a request repeats the local reload from Refresh and returns false;
	 * every other command goes to AppBase.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		com.rendatec.imobs.core.OptionMenuBuilder.OptionMenu mitem = optionMenuBuilder.GetOptionMenu(item);

		if (mitem.getMcommandType() == CommandType.Refresh) {
			if (request != null && request.length() > 0) {

				return super.onOptionsItemSelected(item);
			} else {
				mPageIndex = 0;
				mLookList.clear();
				mIMobiLookupAdapter.clear();
				showResults(mquery, true);

				return false;

			}
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Reads the intent extras: "imobireq" sets request, "requestCommand" sets requestCommand,
	 * "imobi" sets response, and "isrefresh" sets misrefresh. A request is then parsed as XML for
	 * the field and screen. Exceptions are only printed, so a response read before a parse error
	 * is still returned.
	 */
	private ResponseData GetResponseData() {
		ResponseData response = null;
		try {
			Intent intent = this.getIntent();

			Serializable serializable = intent.getSerializableExtra("imobi");
			Serializable imobiReq = intent.getSerializableExtra("imobireq");
			if (imobiReq != null) {
				IM_Request imRequestObj = (IM_Request) imobiReq;
				request = imRequestObj.getRequest();
			}
			Serializable req = intent.getSerializableExtra("requestCommand");
			if (req != null) {
				requestCommand = req.toString();
			}

			// Also stored on the inherited response field, whose script the onbefore path in the
			// item click handler passes on.
			if (intent.getSerializableExtra("imobi") != null) {
				this.response = (ResponseData) intent
						.getSerializableExtra("imobi");
			}

			misrefresh = intent.getBooleanExtra("isrefresh", false);
			if (serializable != null) {
				response = (ResponseData) serializable;
			}
			if (request != null && request.length() > 0) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(request));

				Document doc = db.parse(is);
				NodeList nodes = doc.getElementsByTagName("field");

				if (nodes.getLength() > 0) {
					Element e = (Element) nodes.item(0);
					NamedNodeMap nm = e.getAttributes();
					setMfieldid(nm.getNamedItem("id").getNodeValue());
					// The one-argument URLDecoder.decode uses the platform default charset.
					fieldText = URLDecoder.decode(nm.getNamedItem("val").getNodeValue());
					setMfieldvalue(e.getTextContent());

				}

				nodes = doc.getElementsByTagName("screen");
				if (nodes.getLength() > 0) {
					Element e = (Element) nodes.item(0);

					setScreenid(e.getTextContent());

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;

	}

	
	/**
	 * Registers a status callback for this field. Run it after GetInitValues has set field and
	 * after mtxtSyncStatus is found; onDestroy removes it with the same key.
	 */
	private void SetSyncStatushandler(){
		
		
		syncStausHandler = new SyncManager.ISyncStatus() {

			@Override
			public void OnSync(String fieldName, final String statusText) {
				// The callback may arrive off the UI thread, so the TextView update is posted to
				// it.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mtxtSyncStatus.setVisibility(View.VISIBLE);
						mtxtSyncStatus.setText(statusText);

					}
				});

			}
		};

		SyncManager.GetInstance(this).AddSyncStatus(field, syncStausHandler);
	}
	
	
	
	/**
	 * Must run after GetInitValues so that mtemplate and isGeoFenced are final when the adapter is
	 * built; the adapter starts empty.
	 */
	private void SetListView() {
		IMobiListView msearchListView = new IMobiListView(this);
		listViewLayout.addView(msearchListView);
		// Footer spinner shown while a page loads: onPreExecute shows it and onPostExecute hides
		// it. It also counts in onScroll's totalItemCount.
		msearchListView.addFooterView(mprogressBar = new ProgressBar(this));
		mprogressBar.setVisibility(View.VISIBLE);

		msearchListView.setDivider(new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0,
						0x6A666600, 0 }));
		msearchListView.setDividerHeight(1);

		msearchListView.setCacheColorHint(0);
		msearchListView.setTextFilterEnabled(true);
		msearchListView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		mListView = msearchListView;

		ArrayList<Lookup> mylist;

		mylist = new ArrayList<Lookup>();
		mIMobiLookupAdapter = new IMobiLookupAdapter(this, R.layout.search_locationlookup, mylist, mtemplate,
				isGeoFenced);
		mListView.setAdapter(mIMobiLookupAdapter);

		msearchListView.setOnBottomReachedListener(new OnBottomReachedListener() {

			@Override
			public void onBottomReached() {
				// The next page loads only when no fetch is running, the last page was full, and
				// more than 2 whole seconds have passed since the last load.
				if (isProcessing)
					return;

				if (!mHasDataReceived) {
					return;
				}

				if ((new Date().getTime() - LastUpdated.getTime()) / 1000 > 2) {
					showResults(mquery, misrefresh);
					LastUpdated = new Date();
				}

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The footer spinner gets no tag here, so tapping it returns early.
				Lookup mLookup = (Lookup) v.getTag();
				if (mLookup == null) {
					return;
				}
				// location lookups only open enabled (in range) items, except in debug
				if(searchType.equals("location")||searchType.equals("locationvisible")||searchType.equals("locationpagelist"))
				{
				if(mLookup.isEnabled())
				{
					
				}
				else if(imobiClient.isdebug){}
				else return;
				}

				imobiClient client = imobiClient.GetInstance(
						IMobiLookUpActivity.this, null);
				// The item's own nScreen is used unless the response gave <nscreen>, which wins.
				// With item "A" and nscreen "B" the target is B, and if both are empty the tap
				// does nothing.
				String screenid = "";

				if (mLookup.getnScreen() != null) {
					if (mLookup.getnScreen().length() > 0) {
						screenid = mLookup.getnScreen();

					}
				}
				if (mnScreen.length() > 0) {
					screenid = mnScreen;
				}

				if (screenid.length() > 0) {
					emptyValue = "";
					// The screen id plus the current time forms a fresh request key, which is
					// recorded in the client's request list before navigating.
					requestKey = screenid + utility.GetCurrentTime();
					client.mRequestArrayList.add(requestKey);
					CacheManager.saveActivities.clear();
					NavigateArgs navargs = new NavigateArgs();

					navargs.setFieldid(field);
					navargs.setFieldValue(mLookup.getId());
					navargs.setFieldText(mLookup.getName());
					navargs.setScreenid(screenid);
					navargs.setRequestkey(requestKey);
					if (mLookup.getLat().length() > 0)
						navargs.setLat(Double.parseDouble(mLookup.getLat()));
					if (mLookup.getLng().length() > 0)
						navargs.setLang(Double.parseDouble(mLookup.getLng()));
					navargs.setFieldCollection(mNavFields);
					navargs.setHasSearch("");
					navargs.setSearchValue("");
					navargs.setAttrCollection(mLookup.getattributes());

					// With an <onbefore> script, navigation waits for the script's result; without
					// one it starts right away.
					if (mOnBefore.length() > 0) {
						new LookupOnBeforeEvent(navargs).ExecuteOnBefore(
								response.getScript(), mOnBefore,
								mLookup.getId());
					} else {
						new NavigateAsyncParser(IMobiLookUpActivity.this,
								client, navargs)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new String[] { "" });
					}

				}

			}

		
		});

	}

	@Override
	protected void onDestroy() {
		SyncManager.GetInstance(this).RemoveSyncStatus(field);
		super.onDestroy();
	}

	/**
	 * Holds the prepared NavigateArgs while the onbefore script runs; HandleSearch navigates only
	 * when the script reports success.
	 */
	public class LookupOnBeforeEvent
	{
		 NavigateArgs args;
		 private LookupOnBeforeEvent(NavigateArgs navargs)
		{
			args=navargs;
		}
		public void ExecuteOnBefore(String script,String value,String extraargs)
		{
			 try{
				 
				 // Set before ExecuteSearchOnBefore is called so the result has a receiver; it
				 // replaces whatever handler the shared command handler held.
				 getWebCommandhandler().BeforeExecutehandler = new WebCommandHandler.OnBeforeExecutehandler() {
					
					@Override
					public void OnBeforeReturn(boolean success, String requestKey) {
					if(success)
					{
						HandleSearch();
					}
						
					}
				};
				 getWebCommandhandler().ExecuteSearchOnBefore(script, value,field, extraargs);
			
			 }
			 catch(Exception ex)
			 {
				 Logger.Log(ex);
			 }
		}
		public void HandleSearch()
		{
	

			emptyValue = "";
			// The key is built from the activity's screen id, while args still carry the screen
			// chosen for the tapped item.
			requestKey = getScreenid() + utility.GetCurrentTime();
			imobiClient client = imobiClient.GetInstance(IMobiLookUpActivity.this, null);
			client.mRequestArrayList.add(requestKey);
		
			new NavigateAsyncParser(IMobiLookUpActivity.this,client,args)
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
		}
	}

	/**
	 * Every resume after the first clears the list and reloads page 0 for the text now in the
	 * search box, reading the cache first.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		if(mpdialog!=null)
			dismissDialog(1);

		if (!isCreate) {
			mPageIndex = 0;
			if(mLookList!=null)
			{
				mLookList.clear();
				mIMobiLookupAdapter.clear();
			}

			// The post runs after this method returns, so it hides the footer after the new
			// search's onPreExecute has shown it.
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mprogressBar.setVisibility(View.GONE);
				}
			});

			if (meditText != null)
				mquery = meditText.getText().toString().trim();
			this.showResults(mquery, false);

		}
		isCreate = false;

	}

	@Override
	public void onBackPressed() {

		// Back navigation goes to client.HandleBack instead of super; the running search is then
		// cancelled.
		imobiClient client = imobiClient.GetInstance(getApplicationContext(), null);
		client.HandleBack(this, isFromNotification,  requestKey);
		if (msearchAsyncParser != null) {
			msearchAsyncParser.cancel(true);

		}

	}

	/**
	 * Clears isProcessing first so the new task's doInBackground is not skipped; the task's
	 * onPreExecute then cancels any older search.
	 */
	public void showResults(String query, boolean isRefresh) {

		imobiClient client = imobiClient.GetInstance(null, null);

		isProcessing = false;
		new IMobiLookUpASyncParser(this, client, field, query, isRefresh)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { "" });

	}

	/**
	 * Copies field id, value and text from the request's NavigateArgs. onCreate runs it before
	 * GetInitValues so the [fieldvalue] replacement in the filters sees them.
	 */
	private void SetRequestData() {
		Intent intent = this.getIntent();

		Serializable imobiReq = intent.getSerializableExtra("imobireq");
		IM_Request imRequestObj = (IM_Request) imobiReq;
		if(imRequestObj!=null)
		{
		if(imRequestObj.getNavigateArgs()!=null)
		{
			fieldId=imRequestObj.getNavigateArgs().getFieldid();
			fieldValue=imRequestObj.getNavigateArgs().getFieldValue();
			fieldText=imRequestObj.getNavigateArgs().getFieldText();
		}
		}
	}

	/**
	 * Each config element is optional and only its first occurrence is read. An exception stops
	 * parsing, and later elements keep their defaults.
	 */
	private void GetInitValues() {
		try {
			ResponseData response = GetResponseData();
			if (response == null)
				return;
			String xml = response.getData();

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			this.isFromNotification = response.isNotificationRequest();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));

			Document doc = db.parse(is);
			NodeList nodes = doc.getElementsByTagName("field");

			if (nodes.getLength() > 0) {
				Element e = (Element) nodes.item(0);
				NamedNodeMap nm = e.getAttributes();
				// The id attribute is required; if it is missing, getNamedItem returns null and
				// parsing stops.
				if (nm.getNamedItem("id").getNodeValue() != null)
					field = nm.getNamedItem("id").getNodeValue();

				if (nm.getNamedItem("searchtype") != null) {
					searchType = nm.getNamedItem("searchtype").getNodeValue();
					// The three location types turn on geofencing, so SortAndEnableListItems
					// enables only nearby items and the click handler opens only enabled ones.
					if (searchType.equals("location")||searchType.equals("locationvisible")||searchType.equals("locationpagelist")) {
						isGeoFenced = true;
					}

				}

				if (nm.getNamedItem("extracommand") != null) {
					mExtraCommand = nm.getNamedItem("extracommand")
							.getNodeValue();

				}
			}
			nodes = doc.getElementsByTagName("nscreen");
			if (nodes.getLength() > 0) {
				Element e = (Element) nodes.item(0);

				mnScreen = e.getTextContent();

			}

			nodes = doc.getElementsByTagName("title");
			if (nodes.getLength() > 0) {
				Element e = (Element) nodes.item(0);

				mcaption = (e).getTextContent();

			}

			nodes = doc.getElementsByTagName("template");
			if (nodes.getLength() > 0) {
				Element e = (Element) nodes.item(0);
				mtemplate = innerXml(e);

			}

			nodes = doc.getElementsByTagName("filter");
			if (nodes.getLength() > 0) {
				Element e = (Element) nodes.item(0);
				mFilter = e.getTextContent();
				// Example: filter "parent=[fieldvalue]" with fieldValue "42" becomes "parent=42";
				// mfilter below goes through the same replacement.
				mFilter = mFilter.replace("[fieldvalue]", fieldValue);
			
			}

			nodes = doc.getElementsByTagName("mfilter");
			if (nodes.getLength() > 0) {
				Element e = (Element) nodes.item(0);
				mLocalFIlter = e.getTextContent();
				mLocalFIlter = mLocalFIlter.replace("[fieldvalue]", fieldValue);
			}

			nodes = doc.getElementsByTagName("online");
			if (nodes.getLength() > 0) {
				Element e = (Element) nodes.item(0);
				mOnline = e.getTextContent();
				if(mOnline.equals("true"))
				{
					// Forces the first search to bypass the cache.
					misrefresh=true;
				}

			}

			nodes = doc.getElementsByTagName("offline");
			if (nodes.getLength() > 0) {
				Element e = (Element) nodes.item(0);
				if (e.getTextContent().equals("true"))
					isOffline = true;
			}

			nodes = doc.getElementsByTagName("geodistance");
			if (nodes.getLength() > 0) {
				Element e = (Element) nodes.item(0);
				// Distance threshold used by SortAndEnableListItems; text that is not an integer
				// throws and ends parsing here.
				mgeoDistance = Integer.parseInt(e.getTextContent());

			}
			nodes = doc.getElementsByTagName("onbefore");
			if (nodes.getLength() > 0) {
				Element e = (Element) nodes.item(0);
				mOnBefore = e.getTextContent();

			}

			GetNavFields(doc);
			// getElementsByTagName is case-sensitive, so this reads <Screen> and its id attribute,
			// not the lowercase <screen> text read from the request.
			nodes = doc.getElementsByTagName("Screen");

			if (nodes.getLength() > 0) {
				Element e = (Element) nodes.item(0);
				setScreenid(utility.GetAttribute(e, "id"));

			}

		} catch (Exception ex) {
			Logger.Log(ex);

		}

	}

	/**
	 * Each <navField> needs both id and val attributes; when two share an id, the later one
	 * replaces the earlier one.
	 */
	private void GetNavFields(Document doc) {

		NodeList nodes = doc.getElementsByTagName("navField");

		for (int i = 0; i < nodes.getLength(); i++) {

			Element e = (Element) nodes.item(i);
			NamedNodeMap nm = e.getAttributes();
			String id = nm.getNamedItem("id").getNodeValue();
			String val = nm.getNamedItem("val").getNodeValue();
			FieldInfo f = new FieldInfo();
			f.setmFieldId(id);
			f.setmFieldValue(val);
			mNavFields.put(id, f);

		}

	}

	/**
	 * On Yes, deletes the stored lookup details for this field; the list on screen is not reloaded
	 * here.
	 */
	public void HandleReset(boolean prompt) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to reset?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {

								DBLookup.GetInstance(
										IMobiLookUpActivity.this)
										.DeleteLookupDetails(field);

							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		builder.create().show();

	}

	/**
	 * The order matters: the content view and container come first, then SetRequestData,
	 * GetInitValues, the view lookups, SetListView and the sync handler. Then comes the first
	 * search with an empty query. Any exception is logged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			super.registerBaseActivityReceiver();
			
			moduleInfoManager = new ModuleInfoManager(this);
			setContentView(moduleInfoManager.CreateModuleInfo(this));
			SetRequestData();
			hostActivity = this;
			mLinearLayout = (LinearLayout) findViewById(SystemResid.UIContainer
					.getValue());
			View childlayout=this.getLayoutInflater().inflate(R.layout.listviewctrlex, null);
			mLinearLayout.addView(childlayout);
		
			mSearchLinearLayout = (LinearLayout) findViewById(R.id.llSearch);

			GetInitValues();
			meditText = (EditText) findViewById(R.id.editsrch);
			listViewLayout = (LinearLayout) findViewById(R.id.listViewLayout);
			mtxtSyncStatus=(TextView) findViewById(R.id.txtsyncStatus);
			mtvEmpty = (TextView) findViewById(R.id.tvEmpty);
		
			SetListView();
			SetSyncStatushandler();
			if (mSearch.equals("true")) {
				meditText.setVisibility(View.VISIBLE);
				meditText.setHint(mcaption);
				this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			}
			

			showDialog(1);
			this.showResults("", misrefresh);

			// beforeTextChanged stores the old text, and onTextChanged overwrites it with the new
			// text before the delayed search reads mquery.
			meditText.addTextChangedListener(new TextWatcher() {

				public void afterTextChanged(Editable s) {
				
					
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					mquery = s.toString();
					
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					try {
						mquery = s.toString();
						

						// Removing pending runs means only the last keystroke counts: typing "abc"
						// within 500 ms runs one search for "abc".
						Searchhandler.removeCallbacksAndMessages(null);

						// debounce: search 500 ms after the last keystroke
						Searchhandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mPageIndex = 0;
								
								// The adapter's list is cleared in place together with mLookList,
								// so ids from the previous query are not treated as duplicates.
								List<Lookup> mList=mIMobiLookupAdapter.getmData();
								if(mList==null)
								{
									mList=new ArrayList<Lookup>();
									mIMobiLookupAdapter.setmData(mList);
								}
								
								mList.clear();
								mLookList.clear();
								mIMobiLookupAdapter.notifyDataSetChanged();
								showResults(mquery, misrefresh);
							

							}
						}, 500);

					} catch (Exception ex) {

					}

				}
			});

			ModuleInfoManager.SetTitle(mcaption, getScreenid());

			getWebCommandhandler().SetScreenbase(this);
		

		} catch (Exception ex) {
			Logger.Log(ex);

		}

	}

	/**
	 * Fetches one page: the cached result is shown first on the UI thread, then the online result
	 * is applied in onPostExecute. The base class's progress dialog is turned off.
	 */
	public class IMobiLookUpASyncParser extends AsyncParser {
		IM_Lookup result, cachedResult;
		imobiClient client2;
		String fieldId;
		String query;
		boolean isRefresh;
		boolean skipOnline;

		public IMobiLookUpASyncParser(AppBase activity, imobiClient client,
				String fieldId, String query, boolean isRefresh) {

			super(activity, client);
			this.client2 = client;
			this.fieldId = fieldId;
			this.isRefresh = isRefresh;
			this.query = query;
			this.showProgressEnabled=false;

		}

		protected String doInBackground(String... f_url) {

			try {
				
				if (!isCancelled()) {
					Log.i("Imobi", "searching in background");
					// Nothing happens if the task was cancelled or another fetch holds
					// isProcessing.
					if (!isProcessing) {

						if (mPageIndex > 0)
							this.showProgressEnabled = false;
						isProcessing = true;

						CacheManager cacheManager = CacheManager
								.GetInstance(hostActivity);
						// The page is captured once so the cache query, the online query and the
						// cached-result runnable all use the same page.
						int mPtr = mPageIndex;
						
						if (!isRefresh) {
							cachedResult = cacheManager.GetLookup(fieldId,
									query, mLocalFIlter,searchType,mPtr);
						} else {
							cacheManager.DeleteSubLookup(fieldId);
						}

						if (cachedResult != null) {

							// Cached results pass hasData false, so on their own they never allow
							// a next page. An offline lookup that skips the online call leaves
							// result null, and SetResult(null, true) also stops paging.
							if (activityRef.get() != null) {
								activityRef.get().runOnUiThread(

								new Runnable() {

									@Override
									public void run() {

										SetResult(cachedResult,false);
										mPageIndex = mPtr + 1;

									}
								});

							}

						}

						// offline lookups that have cached data skip the online search
						if (!(isOffline && !isRefresh && cachedResult != null)) {
							result = client2.ListSearch(IMobiLookUpActivity.this,
									fieldId, searchType,
									query, mFilter,
									String.valueOf(imobiClient.getLatitude()),
									String.valueOf(imobiClient.getLongitude()),
									isRefresh,mPtr, mLocalFIlter);

						}
						mPageIndex = mPtr + 1;
						
						if (!skipOnline) {

							if (result != null
									&& result.getLookup() != null
									&& result.getLookup().size() > 0) {
								// After an online search returns items, later pages and searches
								// read the cache first again.
								misrefresh = false;

							}

						}

					}
				}
			} catch (Exception ex) {

				ex.printStackTrace();
			}

			return null;
		}

		/**
		 * Applies the online result, which may be null, hides the footer and releases the static
		 * slot.
		 */
		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			SetResult(result,true);
			mprogressBar.setVisibility(View.GONE);
			IMobiLookUpActivity.msearchAsyncParser = null;

		}

		/**
		 * Clears isProcessing so a later search can run, and cancels the network request
		 * registered under "fl" plus the field id.
		 */
		protected void onCancelled(String result) {
			super.onCancelled(result);
			isProcessing = false;

			super.onCancelled(result);
			try {
				if (activityRef.get() != null) {

					JSONParser.GetInstance(activityRef.get()).Cancel(
							"fl" + fieldId);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Keeps at most one search running: the previous task is cancelled before this one is
		 * stored.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (IMobiLookUpActivity.msearchAsyncParser != null)
				IMobiLookUpActivity.msearchAsyncParser.cancel(true);

			IMobiLookUpActivity.msearchAsyncParser = this;
			mprogressBar.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Builds an adapter if none exists; otherwise it appends the new items without duplicates and
	 * re-sorts the whole list. isProcessing is cleared after the try block, even when an exception
	 * is logged.
	 */
	public void SetResult(IM_Lookup values,boolean hasData) {
		try {
			if (mIMobiLookupAdapter == null) {
				SortAndEnableListItems(values.getLookup());
				ArrayList<Lookup> list = new ArrayList<Lookup>();
				this.AddLookup(list, values);
				mIMobiLookupAdapter = new IMobiLookupAdapter(
						IMobiLookUpActivity.this,
						R.layout.search_locationlookup, list,
						mtemplate, true);
				mListView.setAdapter(mIMobiLookupAdapter);
				mIMobiLookupAdapter.notifyDataSetChanged();

			} else {
				List<Lookup> mlist=mIMobiLookupAdapter.getmData();
				if(mlist==null)
				{
					mlist=new ArrayList<Lookup>();
					mIMobiLookupAdapter.setmData(mlist);
				}
				
				// A null or empty result leaves the list unchanged.
				if(values!=null&&values.getLookup().size()>0)
				{
					this.AddLookup(mlist, values);
					// The whole list is re-sorted by distance after each page, so earlier rows can
					// move below new ones.
					SortAndEnableListItems(values.getLookup());
					SortAndEnableListItems(mlist);
					mIMobiLookupAdapter.setmData(mlist);

					mIMobiLookupAdapter.notifyDataSetChanged();
				}

				}
			// a full page (20 items) means more data may follow
			if(values==null)
			{
				mHasDataReceived=false;
			}
			else
			{
				// Example: 20 online items gives true, 19 gives false, and a cached page (hasData
				// false) always gives false.
				mHasDataReceived=(hasData&&values.getLookup().size()>=20);
			}
			
			if (mIMobiLookupAdapter.getmData().size() == 0) {
				// When the result is null, the text set earlier stays in place.
				if (values != null)
					mtvEmpty.setText(values.getmEmptyText());
				mtvEmpty.setVisibility(View.VISIBLE);
			}
			else
			{
				mtvEmpty.setVisibility(View.GONE);	
			}

		}
		catch (Exception ex) {
			Logger.Log(ex);
		}
		isProcessing = false;

	}

	/**
	 * Appends only items whose id is not yet in mLookList and records each added id, so an id
	 * repeated within one page is added once.
	 */
	private void AddLookup(List<Lookup> lookupList, IM_Lookup values) {
		List<Lookup> lookups = values.getLookup();

		for (Lookup lookup : lookups) {

			if (!mLookList.contains(lookup.getId())) {
				lookupList.add(lookup);
				mLookList.add(lookup.getId());
			}
		}

	}

	
	/**
	 * Returns a cursor of up to "20" messages matching mMSGHeader and mMSGSender; the caller owns
	 * the cursor and closes it.
	 */
	private Cursor GetMessageData() {
		DBMessage db = DBMessage
				.GetInstance(getApplicationContext());

		Cursor mCursor = db.GetMessagesCursor(mMSGHeader, mMSGSender, "20");
		return mCursor;

	}

	/**
	 * Serialises the node without an XML declaration; after a transform error it returns whatever
	 * was written so far, possibly empty.
	 */
	private String nodeToString(Node node) {
		StringWriter sw = new StringWriter();
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(node), new StreamResult(sw));
		} catch (TransformerException te) {

			System.out.println("nodeToString Transformer Exception");

		}
		return sw.toString();
	}

	/**
	 * Serialises the children one after another into one writer, leaving out the element's own
	 * tags: <template><A/><B/></template> gives "<A/><B/>". Text nodes are included.
	 */
	public  String innerXml(Node node) {
		   StringWriter sw=new StringWriter();
		   try {
			   Transformer t = TransformerFactory.newInstance().newTransformer();
				t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			   NodeList childNodes = node.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
			       t.transform(new DOMSource(childNodes.item(i)), new StreamResult(sw));
			}
	   } catch (Exception e) {
		   e.printStackTrace();
	}
	   return sw.toString();
   }
	
	
	/**
	 * For location types, enables items whose distance is above 0 and below mgeoDistance and never
	 * disables any. Then it sorts all items by floored distance; exceptions are swallowed.
	 */
	private void SortAndEnableListItems( List<Lookup> lookuplist)
	{
		try
		{
			
			if(searchType.equals("location")||searchType.equals("locationvisible")||searchType.equals("locationpagelist"))
			{
				for(Lookup lookup:lookuplist)
				{
					// Example with mgeoDistance 500: distance 120 is enabled, while 0 and 500 are
					// left as they were.
					if(lookup.getDistance()<mgeoDistance&&lookup.getDistance()>0)
					lookup.setEnabled(true);
				}

			}
			Comparator<Lookup> longComparator = new Comparator<Lookup>() {
	            public int compare(Lookup item1, Lookup item2) {
	               // Sorts nearest first, by whole metres.
	               return Double.compare(Math.floor(item1.getDistance()), Math.floor(item2.getDistance()));
	            }
	        };
	        if(lookuplist.size()>0)
	        Collections.sort(lookuplist, longComparator);
	    

				
		}
		catch(Exception ex)
		{
			
		}
	}
}
