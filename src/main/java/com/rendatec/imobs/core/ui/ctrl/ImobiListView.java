/*
 * Shows lookup results as an expandable list that is configured from an XML layout node. The
 * constructor reads the list node's attributes, a nested element's attributes and any `<template>`
 * markup, then starts a SearchAsync. That task returns either a cached lookup or a fresh client
 * search and passes it to onSearchCompletedCallback, which parses the XML into MainListItem groups
 * with ChildListItem children on the main thread. It then hands them to the ListViewAdapter and
 * shows or hides the enclosing CardView. For the "location" search types, GPS events trigger a new
 * fetch after a move of more than 100 m, and rows are sorted and gated by distance. Group and
 * child clicks build NavigateArgs and run a NavigateAsyncParser.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Enums.GPSStatus;
import com.rendatec.imobs.core.IMobiSearchResult;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Menuitem;
import com.rendatec.imobs.core.ModuleInfoManager;
import com.rendatec.imobs.core.NavigateArgs;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.ChildListItem;
import com.rendatec.imobs.core.data.IM_RequestSearch;
import com.rendatec.imobs.core.data.ListViewAdapter;
import com.rendatec.imobs.core.data.MainListItem;
import com.rendatec.imobs.core.data.lookup.IM_Lookup;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.NavigateAsyncParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.location.imobi_LocationListenerV2;
import com.rendatec.imobs.core.ui.AttributeBuilder;
import com.rendatec.imobs.core.utility;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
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
import org.xml.sax.SAXException;

public class ImobiListView extends ExpandableListView implements IMobi_CtrlBase, imobiClient.LookupSearchCallback

{
	/**
	 * Assigned only through setcontext, separately from mContext, which the constructor sets; the
	 * web command handler calls, the GPS event registration and ListSearch read this one.
	 */
	private AppBase mcontext;
	/**
	 * Group rows; onSearchCompletedCallback replaces the whole list with BuildParentList's result,
	 * and the click listeners index into whichever list is current by group position.
	 */
	private ArrayList<MainListItem> mainListItem = new ArrayList<MainListItem>();
	private boolean loadingMore = false;
	/**
	 * Either LOCATIONVISIBLE or CUSTOMLIST, as chosen by GetType; it only decides whether
	 * SetLocationListener registers a listener.
	 */
	private int type;
	private static final int LOCATIONVISIBLE = 0;
	private static final int CUSTOMLIST = 1;
	/**
	 * "location" and "locationvisible" switch on the GPS-driven path: delayed first fetch, GPS
	 * refetch, location search, distance sorting and click gating.
	 */
	private String searchtype = "";
	private int limit;
	/**
	 * Passed to the adapter, and for "locationvisible" it caps how many sorted rows survive
	 * CreateFilterBasedonCountandDistance.
	 */
	private int rowcount;
	private String childfieldid;
	/**
	 * Starts as the list node's fieldid; the constructor replaces it with childfieldid when a
	 * nested element with attributes exists, and parent_id keeps the original.
	 */
	private String fieldid;
	private String parent_id;
	private int layoutWidth;
	private int layoutHeight;
	private int gravity;
	/**
	 * Seconds; the location listener ignores fixes that arrive sooner than this after the last
	 * accepted one, and zero or less ignores all of them.
	 */
	private int updateInterval = 20;
	private int distance_location = 0; // in meters

	private int marginStart = 0;
	private int marginTop = 0;
	private int marginEnd = 0;
	private int marginBottom = 0;

	private int marginChildStart = 0;
	private int marginChildTop = 0;
	private int marginChildEnd = 0;
	private int marginChildBottom = 0;
	private boolean isLocationSet = false;

	/**
	 * Position used for the last fetch, compared with each GPS event; the longitude starts as a
	 * copy of the latitude, so both begin at 0.0.
	 */
	private Double previous_latitude = 0D, previous_longitude = previous_latitude;

	private Calendar lastupdate = Calendar.getInstance();
	private AttributeBuilder.ImLayout imLayout;
	private Context mContext;
	/**
	 * Row template markup taken from a `<template>` element; onSearchCompletedCallback falls back
	 * to a built-in layout when it is still empty.
	 */
	private String LookupSettings = "";
	/**
	 * Raw XML text of the latest search result, which BuildParentList parses.
	 */
	private String LookupResult = "";
	private String LookupChildSettings = "";
	private String LookupChildResult = "";

	private ListViewAdapter mAdapter;
	private String nScreen = "";
	private String item_id;

	/**
	 * Static, so it is shared by every instance and keyed by field id; onPreExecute cancels any
	 * task already registered for the same field, and onPostExecute removes the entry.
	 */
	private static HashMap<String, SearchAsync> mSearchAsynList = new HashMap<>();

	/**
	 * This instance's latest task, which FetchLookupData cancels before it starts a new one.
	 */
	private SearchAsync mSearchAsync;
	private imobiClient.GPSStatusEvent mGPSStatusEvent;

	private String item = "";
	private ModuleInfoManager moduleInfoManager;
	private imobi_LocationListenerV2 locationListenerV2;
	private String templates = "";
	private String child_templates = "";
	private Document doc;
	private List<View> searchableViewList;
	private boolean isSearching = false;
	/**
	 * Screen id plus the current time; it is added to the client's mRequestArrayList before each
	 * navigation.
	 */
	private String mRequestkey;

	public ImobiListView(Context context) {
		super(context);
	}

	@Retention(RetentionPolicy.SOURCE)
	private @interface TYPE {

	}

	/**
	 * Always this instance; all view calls below go through it.
	 */
	private ImobiListView customListView;
	private List<View> viewList;
	/**
	 * The XML node passed to the constructor; childNodes holds the attribute map of the nested
	 * element that SetSetting finds.
	 */
	private Node NodeList;
	private NamedNodeMap childNodes;

	/**
	 * Order matters here: InitItems fills the padding values that setPadding uses, SetSetting must
	 * run before the fieldid/parent_id swap, and InitChildItems may overwrite parent settings. A
	 * parse error in any attribute throws to the catch, which abandons the rest of setup.
	 */
	public ImobiListView(Node node, Context context, NamedNodeMap ListNodeList, AttributeBuilder.ImLayout _imLayout,IMobi_CtrlBase parentControl) {
		super(context);
		try {
			customListView = this;
			mContext = (AppBase) context;
			mainListItem.clear();
			viewList = new ArrayList<>();
			searchableViewList = new ArrayList<>();
			InitItems(ListNodeList);
			customListView.setPadding(marginStart, marginTop, marginEnd, marginBottom);
			Activity activity = ((AppBase) context);
			NodeList = node;
			childNodes = SetSetting(node);
			parent_id = fieldid;

			if (childNodes != null) {
				InitChildItems(childNodes);
				fieldid = childfieldid;
			}

			imLayout = _imLayout;
			SetParameters(imLayout);
			customListView.setGroupIndicator(null);
			// When the launching intent carries isrefresh=true, SearchAsync skips the cache and
			// passes the refresh flag to the client.
			misrefresh = activity.getIntent().getBooleanExtra("isrefresh", false);
			// The list and its card stay hidden until a search returns at least one row.
			SetControlVisibility(View.GONE);
			// For location types the first fetch is posted 3000 ms later, and only while no
			// previous position is recorded; later fetches come from the GPS event registered in
			// SetLocationEvent.
			if (searchtype.equals("locationvisible") || searchtype.equals("location")) {

				if ((previous_latitude == 0D && previous_latitude == 0D)) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							FetchLookupData(searchtype, fieldid, childNodes, distance_location);
						}
					}, 3000);
				}

			} else {
				FetchLookupData(searchtype, fieldid, childNodes, distance_location);
			}

			SetClickListener();

			customListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
									 int visibleItemCount, int totalItemCount) {

					if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
						if (loadingMore == false) {
						}
					}
				}
			});

			// The adapter is created over the still-empty mainListItem; the callback later
			// supplies rows through mAdapter.Settings, so the adapter must exist before any result
			// arrives.
			SetAdapter();
			SetLocationEvent();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Child views are not accepted; rows come only from the adapter.
	 */
	@Override
	public void AddChild(View child) {
		return;
	}

	/**
	 * RelativeLayout uses the parsed width and height, which are MATCH_PARENT when the attribute
	 * is present and 0 otherwise. LinearLayout always uses MATCH_PARENT by WRAP_CONTENT, and any
	 * other layout leaves the params untouched.
	 */
	private void SetParameters(AttributeBuilder.ImLayout layout)

	{
		ViewGroup.MarginLayoutParams layoutParams;

		switch (layout) {
			case RelativeLayout:
				layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
				break;
			case LinearLayout:
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				break;
			default:
				return;
		}


		customListView.setLayoutParams(layoutParams);

	}

	/**
	 * Only the presence of width or height matters, since their values are ignored. Numeric
	 * attributes use Integer.parseInt and throw on bad text. For reloadonresume and offline,
	 * Boolean.valueOf yields false for anything but "true" in any case.
	 */
	private void InitItems(NamedNodeMap ListNodeList) { // Initialization all items
		for (int cnt = 0; cnt < ListNodeList.getLength(); cnt++) {
			Node currentNode = ListNodeList.item(cnt);

			if (currentNode.getNodeName().equals("width"))
				layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;

			if (currentNode.getNodeName().equals("height"))
				layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;

			if (currentNode.getNodeName().equals("paddingTop"))
				setMarginTop(GetPixels(currentNode.getNodeValue()));

			if (currentNode.getNodeName().equals("paddingLeft"))
				setMarginStart(GetPixels(currentNode.getNodeValue()));

			if (currentNode.getNodeName().equals("paddingRight"))
				setMarginEnd(GetPixels(currentNode.getNodeValue()));

			if (currentNode.getNodeName().equals("paddingBottom"))
				setMarginBottom(GetPixels(currentNode.getNodeValue()));

			if (currentNode.getNodeName().equals("limit"))
				limit = Integer.parseInt(currentNode.getNodeValue());

			if (currentNode.getNodeName().equals("rowcount"))
				rowcount = Integer.parseInt(currentNode.getNodeValue());

			if (currentNode.getNodeName().equals("fieldid"))
				fieldid = currentNode.getNodeValue();

			if (currentNode.getNodeName().equals("type"))
				type = GetType(currentNode.getNodeValue());

			if (currentNode.getNodeName().equals("searchtype"))
				searchtype = currentNode.getNodeValue();

			if (currentNode.getNodeName().equals("nscreen")) {
				setnScreen(currentNode.getNodeValue());
			}

			if (currentNode.getNodeName().equals("updateInterval")) {
				updateInterval = Integer.parseInt(currentNode.getNodeValue());
			}

			if (currentNode.getNodeName().equals("geodistance"))
				distance_location = Integer.parseInt(currentNode.getNodeValue());

			if (currentNode.getNodeName().equals("reloadonresume")) {
				reloadOnResume = Boolean.valueOf(currentNode.getNodeValue());
			} else if (currentNode.getNodeName().equals("offline"))
				offline = Boolean.valueOf(currentNode.getNodeValue());
		}
	}

	/**
	 * Only "locationvisible" maps to LOCATIONVISIBLE; every other value, including "location",
	 * maps to CUSTOMLIST.
	 */
	private int GetType(String value) { // get type from string value
		int ret;
		switch (value) {
			case "locationvisible":
				ret = LOCATIONVISIBLE;
				break;

			default:
				ret = CUSTOMLIST;
				break;

		}
		return ret;
	}

	/**
	 * Suffixes are tested in the order dp, px, dip, sp, then a bare number: "10px" gives 10,
	 * "16dip" gives 16 times the density, and "12sp" applies the font scale. Unparsable or null
	 * text is caught and yields 0.
	 */
	private int GetPixels(String value) {
		int pixels = 0;
		try {
			if (value.contains("dp"))
			{
				pixels = Integer.parseInt(value.replace("dp", ""));
				pixels = dpToPx(pixels);
			} else if (value.contains("px"))
			{
				value = value.replace("px", "");
				pixels = Integer.parseInt(value);
			} else if (value.contains("dip"))
			{
				pixels = Integer.parseInt(value.replace("dip", ""));
				return dipToPx(pixels);
			} else if (value.contains("sp")) {
				pixels = Integer.parseInt(value.replace("sp", ""));
				return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, pixels, mContext.getResources().getDisplayMetrics());
			} else {
				pixels = Integer.parseInt(value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return pixels;
	}

	/**
	 * The scale factor is xdpi / 160, kept as a fraction. For example, with xdpi 400 the factor
	 * is 2.5, so "16dp" gives 40 px, while "16dip" through dipToPx uses the display density instead.
	 */
	private int dpToPx(int dp) {

		DisplayMetrics displayMetrics = mContext.getApplicationContext().getResources().getDisplayMetrics();
		float pxValue;
		pxValue = displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
		return Math.round((float) dp * pxValue);
	}

	/**
	 * Uses the display density, so 16 at density 2.0 gives 32.
	 */
	private int dipToPx(int dpValue) {
		// Convert the dips to pixels using the screen's display metrics
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mContext.getApplicationContext().getResources().getDisplayMetrics()));
	}

	/**
	 * Scans the list node's direct children. An element with attributes and at least one child
	 * supplies the returned attribute map, and the last such element wins. Its `<template>` child
	 * becomes the child template only if a parent `<template>` came earlier in document order,
	 * because templates must already be non-empty. Templates are serialized, their tags are
	 * removed and newlines and tabs are stripped.
	 */
	private NamedNodeMap SetSetting(Node node) { // get node values like template

		NodeList childNodesList = node.getChildNodes();

		NamedNodeMap childNodes = null;
		for (int i1 = 0; i1 < childNodesList.getLength(); i1++) {
			Node Nodes = childNodesList.item(i1);

			if (Nodes.hasAttributes() == true) {

				NodeList childList = Nodes.getChildNodes();
				for (int i2 = 0; i2 < childList.getLength(); i2++) {

					childNodes = Nodes.getAttributes();

					String Node3 = childList.item(i2).getNodeName();
					Node Node_c = childList.item(i2);

					if (!templates.equals("") && Node3.toString().equals("template")) {
						child_templates = nodeToString(Node_c);
						child_templates = child_templates.replace("<template>", "");
						child_templates = child_templates.replace("</template>", "");
						child_templates = child_templates.replace("\n", "");
						child_templates = child_templates.replace("\t", "");
						LookupChildSettings = child_templates;
					}
				}
			}

			if (Nodes.getNodeName().toString().equals("template")) {

				templates = nodeToString(Nodes);
				templates = templates.replace("<template>", "");
				templates = templates.replace("</template>", "");
				templates = templates.replace("\n", "");
				templates = templates.replace("\t", "");

				LookupSettings = templates;
			}
		}

		return childNodes;
	}

	/**
	 * Uses the same attribute names as InitItems and overwrites the shared fields, except that
	 * padding goes to the child margins and fieldid goes to childfieldid.
	 */
	private void InitChildItems(NamedNodeMap ListNodeList) { // Initialization of inner list items
		for (int cnt = 0; cnt < ListNodeList.getLength(); cnt++) {
			Node currentNode = ListNodeList.item(cnt);

			if (currentNode.getNodeName().equals("width"))
				layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;

			if (currentNode.getNodeName().equals("paddingTop"))
				setMarginChildTop(GetPixels(currentNode.getNodeValue()));

			if (currentNode.getNodeName().equals("paddingLeft"))
				setMarginChildStart(GetPixels(currentNode.getNodeValue()));

			if (currentNode.getNodeName().equals("paddingRight"))
				setMarginChildEnd(GetPixels(currentNode.getNodeValue()));

			if (currentNode.getNodeName().equals("paddingBottom"))
				setMarginChildBottom(GetPixels(currentNode.getNodeValue()));

			if (currentNode.getNodeName().equals("height"))
				layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;

			if (currentNode.getNodeName().equals("limit"))
				limit = Integer.parseInt(currentNode.getNodeValue());

			if (currentNode.getNodeName().equals("fieldid"))
				childfieldid = currentNode.getNodeValue();

			if (currentNode.getNodeName().equals("type"))
				type = GetType(currentNode.getNodeValue());

			if (currentNode.getNodeName().equals("searchtype"))
				searchtype = currentNode.getNodeValue();

			if (currentNode.getNodeName().equals("updateInterval")) {
				updateInterval = Integer.parseInt(currentNode.getNodeValue());
			}

			if (currentNode.getNodeName().equals("geodistance"))
				distance_location = Integer.parseInt(currentNode.getNodeValue());

			if (currentNode.getNodeName().equals("reloadonresume"))
				reloadOnResume = Boolean.valueOf(currentNode.getNodeValue());
		}
	}

	private void SetAdapter() {
		if (viewList != null) {
			mAdapter = new ListViewAdapter((AppBase) mContext, 0, viewList, mainListItem, rowcount);
			customListView.setAdapter(mAdapter);
		}
	}

	/**
	 * A zero latitude or longitude is treated as no fix.
	 */
	private boolean IsValidLocation(Location location) {
		boolean isValid = true;

		if (location.getLatitude() == 0.0 || location.getLongitude() == 0.0)
			isValid = false;

		return isValid;
	}

	/**
	 * Registers with the shared location listener only for LOCATIONVISIBLE. It keeps a valid fix
	 * in mLastLocation when more than updateInterval seconds have passed, so with an interval of
	 * 20 a fix is taken at most once per 20000 ms.
	 */
	private void SetLocationListener() {
		if (type == LOCATIONVISIBLE) {
			locationListenerV2 = imobi_LocationListenerV2.GetInstance(mContext);

			locationListenerV2.AddLocationChangeListener(new imobi_LocationListenerV2.onlocationChangeListener() {
				@Override
				public void GPSStatusChange(GPSStatus status) {

				}

				@Override
				public void onlocationChange(Location location) {
					Date timenow = new Date();
					if (updateInterval > 0 && (timenow.getTime() - lastupdate.getTimeInMillis() > (updateInterval * 1000))) {
						if (IsValidLocation(location)) {
							Location lastLocation = location;
							mLastLocation = lastLocation;
							isLocationSet = true;
							lastupdate = Calendar.getInstance();
						}
					}

				}

				@Override
				public void OnReset() {

				}

			});

		}
	}

	/**
	 * The GPS event is created once per instance and fetches again when a new fix is more than 100
	 * m from the last fetch position. The first nonzero fix is measured from (0,0), so it always
	 * triggers a fetch.
	 */
	private void SetLocationEvent() {
		if (searchtype.equals("locationvisible") || searchtype.equals("location")) {
			if (mGPSStatusEvent == null)
				mGPSStatusEvent = new imobiClient.GPSStatusEvent() {
					@Override
					public void OnGPSStateChange(GPSStatus status, double latitude, double longitude, float accuracy, long time, String provider) {
						if (latitude != 0) {
							if (DistanceLocation(previous_latitude, previous_longitude, latitude, longitude) > 100) {
								previous_latitude = latitude;
								previous_longitude = longitude;
								FetchLookupData(searchtype, fieldid, childNodes, distance_location);
							}
						}

					}
				};

			imobiClient.GetInstance(mcontext, null).AddGPSStatusEvent(mGPSStatusEvent);
		}
	}

	private Location mLastLocation;

	private String monResume;

	/**
	 * Wraps navigation arguments for a search that a web "onbefore" command must approve first.
	 */
	public class LookupOnBeforeEvent {
		NavigateArgs args;

		private LookupOnBeforeEvent(NavigateArgs _args) {
			args = _args;
		}

		/**
		 * The handler is installed on the shared web command handler before ExecuteSearchOnBefore
		 * runs, so the answer reaches this object; only a true isExecuted proceeds to
		 * HandleSearch.
		 */
		public void ExecuteOnBefore(String onbefore, String result, final Menuitem item) {
			try {
				mcontext.getWebCommandhandler().BeforeExecutehandler = new WebCommandHandler.OnBeforeExecutehandler() {
					@Override
					public void OnBeforeReturn(boolean isExecuted, String result) {
						if (isExecuted) {
							HandleSearch();
						}
					}
				};
				mcontext.getWebCommandhandler().ExecuteSearchOnBefore(onbefore, result, fieldid, item.getId());
			} catch (Exception ex) {
				Logger.Log(ex);
			}

		}

		/**
		 * Registers the current request key with the client, then runs the navigation parser on
		 * the thread pool using the stored args.
		 */
		public void HandleSearch() {
			imobiClient objClient = imobiClient.GetInstance(mContext, null);
			objClient.mRequestArrayList.add(mRequestkey);
			new NavigateAsyncParser(mcontext, objClient, args).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}

	}

	/**
	 * Showing fades the enclosing card from alpha 0 to 1 over 1000 ms, but only if the card was
	 * GONE. Any other visibility is copied straight to the card, and with no card only the list
	 * itself changes.
	 */
	private void SetControlVisibility(int visibility) { // set visibility of the control and its card view

		try {
			customListView.setVisibility(visibility);

			ViewParent cardview = GetCardView(customListView.getParent());

			if (cardview != null) {
				ViewGroup cardView = (ViewGroup) cardview;
				// Start animation
				if (visibility == View.VISIBLE) {
					if (cardView.getVisibility() == View.GONE) {
						cardView.setVisibility(View.VISIBLE);
						Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
						animation1.setDuration(1000);

						AnimationSet animation = new AnimationSet(true);
						animation1.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
						animation.addAnimation(animation1);
						cardView.startAnimation(animation);
					}
				} else
					cardView.setVisibility(visibility);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Walks up the parent chain until a CardView is found, or returns null at the top. A list not
	 * yet added to a layout (the constructor hides it) has no parent and no card.
	 */
	private ViewParent GetCardView(ViewParent parent) {
		if (parent != null && !(parent instanceof CardView)) {
			parent = ((parent.getParent() != null) ? GetCardView(parent.getParent()) : null);
		}
		return parent;
	}

	/**
	 * Depth-first: every non-group descendant is set to GONE, while nested ViewGroups stay
	 * visible.
	 */
	public void recursiveLoopChildren(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof ViewGroup) {
				recursiveLoopChildren((ViewGroup) child);
			} else if (child != null) {
				child.setVisibility(GONE);
			}
		}
	}

	/**
	 * mAdapter is set in the constructor, so this relies on SetAdapter having run.
	 */
	private void notifyChanges() { // notify for data changes
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Parses the LookupResult field, which the callback sets to the same text just before calling.
	 * The first "List" element gives the field id and the first line of its serialization as
	 * `others`, and each lowercase "list" element becomes a row. A failure before the loop, such
	 * as a missing "List", returns an empty list, while a failure inside the loop returns the rows
	 * built so far.
	 */
	private ArrayList<MainListItem> BuildParentList(String result, String childResult, int distance) {
		ArrayList<MainListItem> mainListItem = new ArrayList<MainListItem>();

		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		factory.setNamespaceAware(false);
		DocumentBuilder build;
		try {

			build = factory.newDocumentBuilder();
			Document document;
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(LookupResult));
			document = build.parse(is);
			document.getDocumentElement().normalize();

			NodeList nodeList = document.getElementsByTagName("List");

			StringWriter strResult = new StringWriter();
			String others = "";
			String fid = "";
			Node firstnode = nodeList.item(0);

			if (firstnode.getNodeType() == Node.ELEMENT_NODE) { // Checks for node types
				others = GetParentNode(firstnode).toString().split("\\r?\\n")[0];

				Element eElement = (Element) firstnode;
				if (!eElement.getAttribute("id").equals("0")) {
					fid = eElement.getAttribute("id");
					eElement.getAttribute("distance");
				}
			}

			NodeList lookupNodeList = document.getElementsByTagName("list");

			HashMap<String, Date> repeatlocationTowerList = null;
			// Map from row id to Date, stored per field id in the file "rl_" + fieldid and written
			// back after the loop. A row whose entry is 5 hours old is skipped, while an entry 30
			// hours old is removed and the row is kept.
			Object list = FileManager.ReadObjectFile(getContext(), "rl_" + fieldid);
			if (list != null)
				repeatlocationTowerList = (HashMap<String, Date>) list;
			else
				repeatlocationTowerList = new HashMap<String, Date>();

			for (int i = 0; i < lookupNodeList.getLength(); i++) {
				ArrayList<ChildListItem> childListItem = new ArrayList<ChildListItem>();

				MainListItem item = new MainListItem();

				Node pNode = lookupNodeList.item(i);

				StringWriter childResultSW = new StringWriter();

				String nodeValue = GetParentNode(pNode).toString();
				if (pNode.getNodeType() == Node.ELEMENT_NODE) { // Checks for node types
					Element peElement = (Element) pNode;
					if (!peElement.getAttribute("id").equals("0")) {
						String pId = peElement.getAttribute("id");

						// skip items already sent within the last 24 hours
						if (repeatlocationTowerList != null && repeatlocationTowerList.containsKey(pId)) {
							Date lastsendDate = repeatlocationTowerList.get(pId);
							Date today = new Date();

							long diff = today.getTime() - lastsendDate.getTime();
							long hours = diff / (1000 * 60 * 60);

							if (hours < 24)
								continue;
							else
								repeatlocationTowerList.remove(pId);
						}

						item.setFieldid(fid);
						item.setId(peElement.getAttribute("id"));
						item.setName(peElement.getAttribute("name"));
						item.setResult(nodeValue);

						item.setOthers(others);
						item.setParent_id("");
						item.setSettings(LookupSettings);
						// The distance is measured from the client's current position to the row;
						// with a geodistance of 500 a row at 320 m is enabled and one at 800 m is
						// not. Rows without both coordinates keep the MainListItem defaults.
						if (peElement.hasAttribute("lat") && peElement.hasAttribute("long")) {
							item.setLatitude(peElement.getAttribute("lat"));
							item.setLongitude(peElement.getAttribute("long"));
							Double latitude = imobiClient.getLatitude();
							Double longitude = imobiClient.getLongitude();
							double distancelocation = DistanceLocation(latitude, longitude, peElement.getAttribute("lat"), peElement.getAttribute("long"));
							item.setDistance(distancelocation);

							if (distancelocation <= distance)
								item.setLocationEnabled(true);
							else
								item.setLocationEnabled(false);
						}

						if (peElement.hasAttribute("nscreen"))
							item.setnScreen(peElement.getAttribute("nscreen"));


						String parent_id = peElement.getAttribute("id");


						// BuildChildList parses the whole child XML again for every parent row and
						// keeps only the children whose PARENTID matches.
						if (childResult != null && childResult.length() > 0) {

							childListItem.clear();
							childListItem = BuildChildList(parent_id, childResult);
							item.setInnerListItems(childListItem);
						}

						item.setmAttributes(GetLookupAttributes(pNode));
						mainListItem.add(item);

					}
				}
			}

			FileManager.SaveFileToSD(this.getContext(), "rl_" + fieldid, repeatlocationTowerList);

			// Location types are sorted by ascending distance. For "locationvisible", with
			// rowcount 3, geodistance 250 and distances 50, 90, 200, 600, the first three rows
			// remain.
			if (searchtype.equals("locationvisible") || searchtype.equals("location")) {
				SortListItems(mainListItem);
				if (searchtype.equals("locationvisible"))
					return CreateFilterBasedonCountandDistance(rowcount, mainListItem, distance);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.Log(e);
		}

		return mainListItem;
	}

	/**
	 * Only the first rowcount positions are examined, and a row needs a distance strictly below
	 * the limit; a rowcount of 0 returns an empty list.
	 */
	private ArrayList<MainListItem> CreateFilterBasedonCountandDistance(int rowcount, ArrayList<MainListItem> mainListItem, double distance) {
		ArrayList<MainListItem> newList = new ArrayList<MainListItem>();

		for (int i = 0; i < mainListItem.size() && i < rowcount; i++) {
			if (mainListItem.get(i).getDistance() < distance)
				newList.add(mainListItem.get(i));
		}

		return newList;
	}

	/**
	 * The comparator truncates the difference to int, so rows less than 1 m apart compare equal,
	 * and the stable sort keeps their document order. Any exception leaves the list as it was.
	 */
	private void SortListItems(ArrayList<MainListItem> mainListItem) {
		try {

			Comparator<MainListItem> comp = new Comparator<MainListItem>() {
				@Override
				public int compare(MainListItem o1, MainListItem o2) {

					double distance = o1.getDistance() - o2.getDistance();

					return (int) distance;
				}
			};

			if (mainListItem.size() > 0)
				Collections.sort(mainListItem, comp);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns Location.distanceTo in metres, truncated to int, so 123.9 m becomes 123.
	 */
	public int DistanceLocation(Double intlat, Double intlon, Double strlat, Double strlong) { // calculate the distance of location from current location
		int distance = 0;

		if (!strlat.equals("") && !strlong.equals("")) {
			Location mDestination, mCurrentLocation;

			mDestination = new Location("");
			mCurrentLocation = new Location("");

			mDestination.setLatitude(strlat);
			mDestination.setLongitude(strlong);
			mCurrentLocation.setLatitude(intlat);
			mCurrentLocation.setLongitude(intlon);

			Double distanceMeters = Double.valueOf(mCurrentLocation.distanceTo(mDestination));
			distance = Integer.valueOf(distanceMeters.intValue());
		}
		return distance;

	}

	/**
	 * Empty coordinate text gives 0, and non-numeric text throws NumberFormatException to the
	 * caller.
	 */
	private int DistanceLocation(Double intlat, Double intlon, String strlat, String strlong) { // calculate the distance of location from current location
		int distance = 0;

		if (!strlat.equals("") && !strlong.equals("")) {
			Location mDestination, mCurrentLocation;

			mDestination = new Location("");
			mCurrentLocation = new Location("");

			mDestination.setLatitude(Double.parseDouble(strlat));
			mDestination.setLongitude(Double.parseDouble(strlong));
			mCurrentLocation.setLatitude(intlat);
			mCurrentLocation.setLongitude(intlon);

			Double distanceMeters = Double.valueOf(mCurrentLocation.distanceTo(mDestination));
			distance = Integer.valueOf(distanceMeters.intValue());
		}
		return distance;

	}

	/**
	 * Delegates filtering to the adapter, so it needs the adapter that the constructor created.
	 */
	public void FilterData(String constraint) { // get filter data from the adapter
		mAdapter.filterData(constraint);
	}

	/**
	 * The field id comes from the first "List" element, and children must match parent_id on
	 * PARENTID and have an id other than "0". A missing lat or long attribute yields an empty
	 * string under DOM rules. Any failure returns the children collected so far.
	 */
	private ArrayList<ChildListItem> BuildChildList(String parent_id, String result) { // build the child items of the given parent
		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder build;
		ArrayList<ChildListItem> childListItem = new ArrayList<ChildListItem>();
		childListItem.clear();
		try {

			build = factory.newDocumentBuilder();
			Document document;
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(result));
			document = build.parse(is);
			document.getDocumentElement().normalize();
			String fid = "";
			NodeList lookupNodeList = document.getElementsByTagName("List");

			Node pLookupNodeList = lookupNodeList.item(0);

			StringWriter childResultSW = new StringWriter();

			String others = GetParentNode(pLookupNodeList).toString().split("\\r?\\n")[0];
			if (pLookupNodeList.getNodeType() == Node.ELEMENT_NODE) { // Checks for node types
				Element peElement = (Element) pLookupNodeList;
				if (!peElement.getAttribute("id").equals("0"))
					fid = peElement.getAttribute("id");
			}

			NodeList childNodeList = document.getElementsByTagName("list");
			for (int j = 0; j < childNodeList.getLength(); j++) {

				ChildListItem item = new ChildListItem();

				Node child_node = childNodeList.item(j);

				StringWriter childResultCN = new StringWriter();

				String newResult = GetParentNode(child_node).toString();
				if (child_node.getNodeType() == Node.ELEMENT_NODE) { // Checks for node types
					Element ChildElement = (Element) child_node;

					if (parent_id.equals(ChildElement.getAttribute("PARENTID"))) {
						if (!ChildElement.getAttribute("id").equals("0")) {
							item.setFieldid(fid);
							item.setId(ChildElement.getAttribute("id"));
							item.setName(ChildElement.getAttribute("name"));
							item.setLatitude(ChildElement.getAttribute("lat"));
							item.setLongitude(ChildElement.getAttribute("long"));
							item.setSettings(LookupSettings);
							item.setResult(newResult);
							item.setOthers(others);
							item.setParent_id(parent_id);

							childListItem.add(item);

							// The item is already in the list, so setting the screen id afterwards
							// still reaches the stored object.
							if (ChildElement.hasAttribute("nscreen"))
								item.setmScreenId(ChildElement.getAttribute("nscreen"));
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger.Log(ex);
		}

		return childListItem;
	}

	/**
	 * Runs from the constructor and again after each non-empty result; each call replaces the
	 * previous listeners.
	 */
	private void SetClickListener() {// set event listeners for list item

		customListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				//  groupPosition variable is the position of the item at which it was clicked

				String sScreenId = nScreen;

				// The screen id comes from the row's own nscreen attribute, or otherwise from the
				// control's nscreen.
				MainListItem mainListData = mainListItem.get(groupPosition);

				if (mainListData.getnScreen() != null && mainListData.getnScreen().length() > 0)
					sScreenId = mainListData.getnScreen();

				boolean allowclick = mainListItem.get(groupPosition).isLocationEnabled();

				// For location types, only rows within geodistance navigate; other rows get their
				// view disabled and return false, leaving the default group handling in place. A
				// navigating click returns true, which consumes it, so the group does not expand.
				if (!(searchtype.equals("locationvisible") || searchtype
						.equals("location")) || allowclick) {
					imobiClient objClient = imobiClient.GetInstance(null, null);
					// The key combines the screen id and the current time, such as "S1" plus the
					// time text, and is added to the client before the parser runs.
					mRequestkey = sScreenId + utility.GetCurrentTime();
					objClient.mRequestArrayList.add(mRequestkey);

					NavigateArgs NArgs = new NavigateArgs();
					NArgs.setFieldid(fieldid);
					NArgs.setFieldValue(mainListItem.get(groupPosition).getId());
					NArgs.setFieldText(mainListItem.get(groupPosition).getName());
					NArgs.setScreenid(sScreenId);
					NArgs.setRequestkey(mRequestkey);

					NArgs.setAttrCollection(mainListItem.get(groupPosition).getmAttributes());


					if (!mainListItem.get(groupPosition).getLatitude().equals(""))
						NArgs.setLat(Double.parseDouble(mainListItem.get(groupPosition).getLatitude()));

					if (!mainListItem.get(groupPosition).getLongitude().equals(""))
						NArgs.setLang(Double.parseDouble(mainListItem.get(groupPosition).getLongitude()));

					NArgs.setHasSearch("");

					NavigateAsyncParser parser = new NavigateAsyncParser((AppBase) mContext, objClient, NArgs);
					parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				} else {
					v.setEnabled(false);
					return false;
				}
				return true;
			}

		});

		// Records the selected child's name and id, then navigates only when a non-empty screen id
		// is found on the child or the control; the group supplies the field values and the child
		// supplies the subfield values.
		customListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView arg0, View v,
										final int groupPosition, final int childPosition, long arg4) {
				ChildListItem selectedChild = mainListItem.get(groupPosition).getInnerListItems().get(childPosition);
				{
					String sScreenId = nScreen;

					item = selectedChild.getName();

					item_id = selectedChild.getId();

					if (selectedChild.getmScreenId() != null && selectedChild.getmScreenId().length() > 0)
						sScreenId = selectedChild.getmScreenId();

					if (sScreenId != null && sScreenId.length() > 0) {
						imobiClient objClient = imobiClient.GetInstance(null, null);
						mRequestkey = sScreenId + utility.GetCurrentTime();
						objClient.mRequestArrayList.add(mRequestkey);
						NavigateArgs NArgs = new NavigateArgs();

						NArgs.setFieldid(fieldid);
						NArgs.setFieldValue(mainListItem.get(groupPosition).getId());
						NArgs.setFieldText(mainListItem.get(groupPosition).getName());
						NArgs.setScreenid(sScreenId);
						NArgs.setSubfieldid(mainListItem.get(groupPosition).getSubfieldid());
						NArgs.setSubfieldValue(mainListItem.get(groupPosition).getInnerListItems().get(childPosition).getId());
						NArgs.setSubfieldText(mainListItem.get(groupPosition).getInnerListItems().get(childPosition).getName());
						NArgs.setRequestkey(mRequestkey);

						if (!mainListItem.get(groupPosition).getLatitude().equals(""))
							NArgs.setLat(Double.parseDouble(mainListItem.get(groupPosition).getLatitude()));

						if (!mainListItem.get(groupPosition).getLongitude().equals(""))
							NArgs.setLang(Double.parseDouble(mainListItem.get(groupPosition).getLongitude()));

						NArgs.setHasSearch("");

						NavigateAsyncParser parser = new NavigateAsyncParser((AppBase) mContext, objClient, NArgs);
						parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					}
				}
				return true;
			}
		});

	}

	/**
	 * FetchLookupData starts the background lookup search for the given field.
	 **/

	boolean offline = false;

	/**
	 * Does nothing for a null or empty field id. The position is attached only when the client has
	 * a nonzero latitude, and it is also recorded as the previous position for the 100 m check.
	 * The attributes argument reaches SearchAsync, which does not keep it.
	 */
	public void FetchLookupData(String searchtype, String fieldid, NamedNodeMap attributes, int distance) { // Calling of search methods
		if (fieldid != null && fieldid.length() > 0) {

			IM_RequestSearch objrequest = new IM_RequestSearch();
			objrequest.setFieldId(fieldid);
			objrequest.setSearchKey("");
			objrequest.setSearchType(searchtype);
			objrequest.setSearchValue("");

			if (imobiClient.getLatitude() != 0) {
				objrequest.setLatitude(String.valueOf(imobiClient.getLatitude()));
				objrequest.setLongitude(String.valueOf(imobiClient.getLongitude()));
				previous_latitude = imobiClient.getLatitude();
				previous_longitude = imobiClient.getLongitude();
			}
			objrequest.setAccuracy("1000");

			imobiClient objClient = imobiClient.GetInstance(mContext, null);

			if (mSearchAsync != null && !mSearchAsync.isCancelled())
				mSearchAsync.cancel(true);

			mSearchAsync = new SearchAsync((Activity) mContext, objClient, this, objrequest, attributes, distance, fieldid);

			mSearchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
		return;
	}

	public void setcontext(AppBase appContext) {
		mcontext = appContext;
	}


	@Override
	public AttributeBuilder.ImLayout getIMLayout() {
		return imLayout;
	}


	@Override
	public void setLayout(AttributeBuilder.ImLayout _imlayout) {
		imLayout = _imlayout;
	}


	private void setMarginStart(int layoutMarginStart) {
		marginStart = layoutMarginStart;
	}


	private void setMarginEnd(int layoutMarginEnd) {
		marginEnd = layoutMarginEnd;
	}


	private void setMarginTop(int layoutMarginTop) {
		marginTop = layoutMarginTop;
	}


	private void setMarginBottom(int layoutMarginBottom) {
		marginBottom = layoutMarginBottom;
	}

	private void setMarginChildStart(int layoutMarginStart) {
		marginChildStart = layoutMarginStart;
	}


	private void setMarginChildEnd(int layoutMarginEnd) {
		marginChildEnd = layoutMarginEnd;
	}


	private void setMarginChildTop(int layoutMarginTop) {
		marginChildTop = layoutMarginTop;
	}


	private void setMarginChildBottom(int layoutMarginBottom) {
		marginChildBottom = layoutMarginBottom;
	}

	@Override
	public void SetOnLoad(String onload) {

	}

	/**
	 * Serializes without indentation, unlike GetParentNode; if the transform fails, it returns
	 * whatever was written, possibly an empty string.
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

	@Override
	public void SetOnBeforeClick(String onbefore) {

	}

	@Override
	public void SetOnAfterClick(String onafter) {

	}

	@Override
	public void SetonResume(String onresume) {
		monResume = onresume;
	}

	@Override
	public String getOnLoad() {
		return null;
	}


	@Override
	public void SetText(String value) {

	}


	/**
	 * Only this view changes; the enclosing card is left alone, unlike in SetControlVisibility.
	 */
	@Override
	public void Show() {
		super.setVisibility(View.VISIBLE);
	}

	@Override
	public void Hide() {
		super.setVisibility(View.GONE);
	}


	/**
	 * Runs the stored onresume command through mcontext, so setcontext must have been called.
	 */
	@Override
	public void OnResume() {
		if (monResume != null && monResume.length() > 0) {
			mcontext.getWebCommandhandler().Execute(monResume);
		}
	}

	/**
	 * Copies every attribute of the row element, and the group click passes them on through
	 * NavigateArgs.
	 */
	private HashMap<String, String> GetLookupAttributes(Node node) {
		HashMap<String, String> attributes = new HashMap<>();
		NamedNodeMap nodeAttributes = node.getAttributes();
		for (int i = 0; i < nodeAttributes.getLength(); i++) {
			attributes.put(nodeAttributes.item(i).getNodeName(), nodeAttributes.item(i).getNodeValue());
		}
		return attributes;
	}

	/**
	 * The output is indented, so the element's start tag, with its attributes, ends up on the
	 * first line, which BuildParentList and BuildChildList keep as `others`.
	 */
	private StringWriter GetParentNode(Node nodelist) {
		StringWriter sw = new StringWriter();
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(nodelist), new StreamResult(sw));
			Log.i("Node", sw.toString());

		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return sw;
	}

	public void notiftDataChanged() {
		notifyChanges();

	}

	int totalHeight = 0;
	int measuredWidth = -1;

	/**
	 * Measures with an unspecified height, then sets the height to the first row's height times
	 * the row count plus the dividers; for example, 60 px rows, 5 rows and a 2 px divider give 300
	 * + 8 = 308. Every row is taken to be as tall as the first.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		View.MeasureSpec.makeMeasureSpec(
				this.getWidth(), View.MeasureSpec.AT_MOST);
		measuredWidth = getMeasuredWidth();
		ListAdapter mAdapter = this.getAdapter();
		if (mAdapter != null && mAdapter.getCount() > 0) {
			View mView = mAdapter.getView(0,
					null, this);
			mView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			totalHeight = mView.getMeasuredHeight();
			int mCount = mAdapter.getCount();
			totalHeight = totalHeight * mCount
					+ (this.getDividerHeight() * (mCount - 1));
			// set bounds
			setMeasuredDimension(measuredWidth, totalHeight);
		}

	}

	public void setnScreen(String nscreen) {
		nScreen = nscreen;
	}

	/**
	 * Set by Reload to stop the cached-then-refresh fetch in the callback; it is cleared after
	 * every callback.
	 */
	boolean forceReload = false;


	/**
	 * Acts only when reloadonresume was true in the layout.
	 */
	public void Reload() {
		if (reloadOnResume) {
			forceReload = true;
			FetchLookupData(searchtype, fieldid, childNodes, distance_location);
		}
	}

	boolean reloadOnResume = false;
	private boolean misrefresh;

	/**
	 * SearchAsync searches and fetches the lookup in the background.
	 **/

	class SearchAsync
			extends
			AsyncTask<String, Integer, String>

	{

		protected Activity activity;
		IM_RequestSearch request;
		imobiClient client;
		int distance;
		private boolean mCancelled;
		private String sFieldid;

		public SearchAsync(Activity activity, imobiClient objclient,
						   ImobiListView uiTree, IM_RequestSearch request,
						   NamedNodeMap childNodesList, int distance, String fieldid) {
			this.activity = activity;
			this.request = request;
			this.client = objclient;
			this.distance = distance;
			this.sFieldid = fieldid;
		}


		/**
		 * The location path searches only once the client has a nonzero longitude, and returns
		 * before the callback if the task was cancelled meanwhile. Other types try the cache first
		 * unless misrefresh is set; a cached result is flagged so the callback then fetches fresh
		 * data. Both paths read the outer fieldid field.
		 */
		@Override
		protected String doInBackground(String... params) {
			isSearching = true;
			try {
				if (searchtype.equals("locationvisible") || searchtype.equals("location")) {
					if (imobiClient.getLongitude() != 0) {
						IMobiSearchResult uiTree = client.LocationLookupSearch(request, (AppBase) mContext, fieldid, parent_id, "location", "", misrefresh, "", "", distance, offline);

						if (mCancelled || isCancelled())
							return "";

						onSearchCompletedCallback(uiTree);
						misrefresh = false;
						isSearching = false;
					}
				} else {
					IM_Lookup uiTree = null;
					CacheManager chachemanager = CacheManager.GetInstance(activity);
					uiTree = chachemanager.GetLookup(fieldid, "", "", searchtype, 0);
					if (uiTree != null && !misrefresh) {
						IMobiSearchResult _result = new IMobiSearchResult();
						_result.setmParentList(uiTree);
						_result.setResult(uiTree.getmResult());
						_result.setCached(true);
						onSearchCompletedCallback(_result);
						return "";
					}

					uiTree = client.ListSearch(mcontext, fieldid, searchtype, "", "", String.valueOf(imobiClient.getLatitude()), String.valueOf(imobiClient.getLongitude()), misrefresh,0,"");

					if (uiTree != null) {
						IMobiSearchResult _result = new IMobiSearchResult();
						_result.setmParentList(uiTree);
						_result.setResult(uiTree.getmResult());
						onSearchCompletedCallback(_result);
						misrefresh = false;
						isSearching = false;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return "";
		}

		/**
		 * Besides flagging the task, it cancels the JSON request registered under "fl" plus the
		 * field id.
		 */
		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
			mCancelled = true;
			isSearching = false;
			try {
				JSONParser.GetInstance(null).Cancel("fl" + sFieldid);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Removes the shared map's entry for this field id once the search finishes.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mSearchAsynList.remove(sFieldid);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mCancelled = true;
			isSearching = false;
			try {
				JSONParser.GetInstance(null).Cancel("fl" + sFieldid);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Runs on the main thread before the background work; any task from another instance for
		 * the same field id is cancelled before this one registers.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mSearchAsynList.containsKey(sFieldid))
				mSearchAsynList.get(sFieldid).cancel(true);
			mSearchAsynList.put(sFieldid, this);
		}

	}


	/**
	 * The search finishes on a worker thread, so all list and view work is posted to the main
	 * looper.
	 */
	@Override
	public void onSearchCompletedCallback(final IMobiSearchResult uiTree) {
		// Go to UI thread
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (LookupSettings.equals(""))
						LookupSettings = " <LinearLayout android:layout_height=\"70dp\" android:layout_width=\"30dp\" android:orientation=\"vertical\"><TextView android:layout_width=\"match_parent\" android:layout_height=\"50dp\" android:gravity=\"center_vertical\" android:text=\"[NAME]\" id=\"[ID]\"/></LinearLayout>";

					if (LookupChildSettings.equals(""))
						LookupChildSettings = " <LinearLayout android:layout_height=\"70dp\" android:layout_width=\"30dp\" android:orientation=\"vertical\"><TextView android:layout_width=\"match_parent\" android:layout_height=\"50dp\" android:gravity=\"center_vertical\" android:text=\"[NAME]\" id=\"[ID]\"/></LinearLayout>";

					LookupResult = uiTree.getResult();
					LookupChildResult = uiTree.getmChildResult();
					// Replaces the group list, and the click listeners read the new list because
					// they access the field directly.
					mainListItem = BuildParentList(LookupResult, LookupChildResult, distance_location);

					// An empty result hides the list and its card; a non-empty one passes the
					// templates, current position and geodistance to the adapter, refreshes it and
					// fades the card in.
					if (mainListItem.size() > 0) {
						mAdapter.Settings(LookupSettings, LookupChildSettings, customListView, imobiClient.getLatitude(), imobiClient.getLongitude(), distance_location, mainListItem);
						notifyChanges();
						SetClickListener();
						SetControlVisibility(View.VISIBLE);
					} else
						SetControlVisibility(View.GONE);

					// A cached result is shown first, then fetched again from the network with
					// misrefresh set, unless a forced reload or offline mode is active; the fresh
					// result is not cached, so this does not repeat.
					if (uiTree.isCached() && !forceReload && !offline) {
						misrefresh = true;
						FetchLookupData(searchtype, fieldid, childNodes, distance_location);
					}
					forceReload = false;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}
}
