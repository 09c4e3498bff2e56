/*
 * Shows a searchable list of items for one lookup field and sends the user on to the next screen
 * when an item is picked. onCreate inflates the search layout and reads the screen's XML settings
 * from the intent through GetInitValues and GetResponseData. It then calls showResults, which
 * starts a SearchAsyncParser task. GetResult runs the lookup through imobiClient and turns the
 * settings XML into a Menuitem tree. It then builds a list or grid on the UI thread, or for
 * message screens a message list bound to a DBMessage cursor. Clicks on the same item are ignored
 * within a per-field interval, timed from session timestamps. An accepted click either starts a
 * NavigateAsyncParser to the next screen or runs the response script through the web command
 * handler. For "dblookup" searches the screen also shows local sync progress and offers a reset.
 */
package com.rendatec.imobs.core.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Commandhandler;
import com.rendatec.imobs.core.Enums.CommandType;
import com.rendatec.imobs.core.Enums.FieldSettingsType;
import com.rendatec.imobs.core.Enums.ScreenType;
import com.rendatec.imobs.core.Enums.SystemResid;
import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.Imsession;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Menuitem;
import com.rendatec.imobs.core.ModuleInfoManager;
import com.rendatec.imobs.core.NavigateArgs;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.commandhandlers.BaseCommandHandler;
import com.rendatec.imobs.core.commandhandlers.GCMCommandHandler;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.IM_Request;
import com.rendatec.imobs.core.data.Menudata;
import com.rendatec.imobs.core.data.MessageCursorAdapter;
import com.rendatec.imobs.core.data.ResponseData;
import com.rendatec.imobs.core.data.SearchMenuAdapter;
import com.rendatec.imobs.core.data.SearchMenuGridAdapter;
import com.rendatec.imobs.core.data.lookup.DBLookupManager;
import com.rendatec.imobs.core.data.lookup.IMobi_MessageLookup;
import com.rendatec.imobs.core.data.lookup.IMobi_lookup;
import com.rendatec.imobs.core.data.settings.BaseSettings;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.ws.NavigateAsyncParser;
import com.rendatec.imobs.core.data.ws.SearchAsyncParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBLookup;
import com.rendatec.imobs.core.database.DBMessage;
import com.rendatec.imobs.core.notification.gcm.GcmMessage;
import com.rendatec.imobs.core.utility;

import java.io.Serializable;
import java.io.StringReader;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SearchableActivity extends AppBase {

    /**
     * Module container from ModuleInfoManager; the searchctrlex layout is inflated into it once in
     * onCreate.
     */
    private LinearLayout mLinearLayout;
    /**
     * Host for the current result view (list, grid or empty view). Each load removes the old view
     * before adding the new one.
     */
    private LinearLayout mSearchLinearLayout;
    /**
     * Single list adapter, reused across reloads. It is created on the first list-style load and
     * refilled with Duplicate afterwards, so the search box's text filter keeps acting on it.
     */
    private SearchMenuAdapter mMenuAdapter;
    /**
     * The result view now shown, kept so the next load in GetResult can remove it before adding
     * its replacement.
     */
    private ViewGroup mListView;
    private Menuitem mitem;
    /**
     * DBMessage listener registered by LoadMessageList. It is kept in a field so a reload and
     * onDestroy can remove exactly this instance.
     */
    private DBMessage.MessageEvent messageEvent;
    private String mcaption = "";
    /**
     * Search mode. It is compared with "keyword", "location", "dblookup" and "lookup", and set to
     * "message" for notification launches.
     */
    private String searchType = "";
    /**
     * Fixed view id given to the message list, used to look it up inside mSearchLinearLayout.
     */
    private final int LISTID = 99999;
    /**
     * Only the exact text "true" shows the search box, even when searchType is not "keyword".
     */
    private String mSearch = "false";

    private String mMSGHeader = "";
    private String mMSGSender = "";
    /**
     * Upper count of messages read from the "msgmaxcnt" element; it stays "50" when the element is
     * absent.
     */
    private String mMSGMaxCnt = "50";
    private MessageCursorAdapter mMessageCursorAdapter;
    private String mquery = "";
    /**
     * Default next screen id. When it is empty, message items open inline in a dialog instead of
     * navigating.
     */
    private String mnScreen = "";
    /**
     * Lookup field id. It also prefixes the session keys for click timestamps and names the "rl_"
     * + field object file.
     */
    private String field;
    private EditText meditText;
    private RelativeLayout mSearchStatusLayout;
    private TextView mtxtSyncStatus;
    private TextView txtReset;
    /**
     * Stays true until the first onResume, so that the resume right after onCreate does not repeat
     * the search onCreate already started.
     */
    private boolean isCreate = true;
    /**
     * Command string run through Commandhandler, with the clicked item, before every accepted
     * click.
     */
    private String mExtraCommand = "";
    private ProgressDialog mpdialog;
    private ProgressDialog mprogressdiolog;
    /**
     * Filter in the form "<field>=<value>", split in GetResult into filterField and mkeyValue.
     */
    private String mFilter = "";
    private String mOnline = "";
    /**
     * Value half of mFilter after [fieldvalue] substitution. It is passed to the search and to the
     * next screen as its search value.
     */
    private String mkeyValue = "";
    /**
     * Forces a fresh search. It comes from the intent's "isrefresh" extra and is also set when the
     * XML's "online" element is "true".
     */
    private boolean misrefresh;
    private boolean isFromNotification;
    private String mStyle = "";
    private List<Menuitem> menuItmemsArrayList;

    private String mScript = "";
    /**
     * Sync totals written by the DBLookupManager callback thread and read later in a Runnable on
     * the UI thread.
     */
    private double mdbLookupDataCount;
    private double mdbLookupDataCompleted;

    /**
     * Navigation fields keyed by id, collected from "navField" elements and passed along with
     * every navigation.
     */
    private HashMap<String,FieldInfo> mNavFields = new HashMap();
    private IMobi_MessageLookup mIMobi_MessageLookup;

    /**
     * Copies each navField's id and val attributes into a FieldInfo. A repeated id replaces the
     * earlier entry, and the map is never cleared, so repeated calls accumulate entries. A
     * navField without both attributes throws, and the exception reaches GetInitValues' catch.
     */
    private void GetNavFields(Document doc)
    {
        NodeList nList;
        nList = doc.getElementsByTagName("navField");
        for (int i = 0; i < nList.getLength(); i++) {
            Node node = nList.item(i);
            NamedNodeMap atrlist = node.getAttributes();
            String fid = atrlist.getNamedItem("id").getNodeValue();
            String fval = atrlist.getNamedItem("val").getNodeValue();

            FieldInfo mfiedlinfo = new FieldInfo();
            mfiedlinfo.setmFieldId(fid);
            mfiedlinfo.setmFieldValue(fval);
            mNavFields.put(fid,mfiedlinfo);
        }
    }

    /**
     * Parses the response XML and, for each known tag, keeps only the first element's text.
     * Settings read before a parse error stay set and later ones keep their defaults, because a
     * single catch covers the whole sequence. Later reads override earlier ones: a "searchtype"
     * element beats the field's attribute, a Screen id beats "prvscreen", and the response's own
     * script beats the "script" element.
     */
    private void GetInitValues() {
        try {
            String data = "";

            // Besides returning the "imobi" extra, GetResponseData also fills request,
            // requestCommand, response and misrefresh from the intent.
            ResponseData responseData = GetResponseData();
            if (responseData != null) {
                data = responseData.getData();

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

                // Read before parsing, so the notification flag is set even if the XML turns out
                // to be malformed.
                isFromNotification = responseData.isNotificationRequest();

                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(data));
                Document doc = db.parse(is);
                NodeList nList = doc.getElementsByTagName("field");
                int len = nList.getLength();
                // The first field element must carry both "id" and "searchtype" attributes. A
                // missing one throws and skips every setting below.
                if (len > 0) {
                    Node node = nList.item(0);
                    NamedNodeMap atrlist = node.getAttributes();
                    field = atrlist.getNamedItem("id").getNodeValue();
                    searchType = atrlist.getNamedItem("searchtype").getNodeValue();
                    if (atrlist.getNamedItem("extracommand") != null)
                        mExtraCommand = atrlist.getNamedItem("extracommand").getNodeValue();
                }
                nList = doc.getElementsByTagName("nscreen");
                len = nList.getLength();
                if (len > 0) {
                    mnScreen = nList.item(0).getTextContent();
                }

                nList = doc.getElementsByTagName("title");
                len = nList.getLength();
                if (len > 0) {
                    mcaption = nList.item(0).getTextContent();
                    // The caption passes through ReplaceTag before it is used as the title and as
                    // the search hint.
                    mcaption= ReplaceTag(mcaption);
                }
                nList = doc.getElementsByTagName("filter");
                len = nList.getLength();
                if (len > 0) {
                    mFilter = nList.item(0).getTextContent();
                }
                nList = doc.getElementsByTagName("search");
                len = nList.getLength();
                if (len > 0) {
                    mSearch = nList.item(0).getTextContent();
                }
                nList = doc.getElementsByTagName("style");
                len = nList.getLength();
                if (len > 0) {
                    mStyle = nList.item(0).getTextContent();
                }
                nList = doc.getElementsByTagName("online");
                len = nList.getLength();
                if (len > 0) {
                    mOnline = nList.item(0).getTextContent();
                    // Only the exact text "true" forces a refresh; any other value leaves the
                    // intent's isrefresh value in place.
                    if (mOnline.equals("true"))
                        misrefresh = true;
                }

                nList = doc.getElementsByTagName("msgheader");
                len = nList.getLength();
                if (len > 0) {
                    mMSGHeader = nList.item(0).getTextContent();
                }
                nList = doc.getElementsByTagName("msgsender");
                len = nList.getLength();
                if (len > 0) {
                    mMSGSender = nList.item(0).getTextContent();
                }
                nList = doc.getElementsByTagName("msgmaxcnt");
                len = nList.getLength();
                if (len > 0) {
                    mMSGMaxCnt = nList.item(0).getTextContent();
                }
                // A "searchtype" element overrides the searchtype attribute read from the field
                // element above.
                nList = doc.getElementsByTagName("searchtype");
                len = nList.getLength();
                if (len > 0) {
                    searchType = nList.item(0).getTextContent();

                }
                nList = doc.getElementsByTagName("script");
                len = nList.getLength();
                if (len > 0) {
                    mScript = nList.item(0).getTextContent();
                }

                nList = doc.getElementsByTagName("prvscreen");
                len = nList.getLength();
                if (len > 0) {
                    setScreenid(nList.item(0).getTextContent());
                }

                GetNavFields(doc);
                // The id attribute of the first Screen element overrides any screen id taken from
                // "prvscreen".
                nList = doc.getElementsByTagName("Screen");
                len = nList.getLength();
                if (len > 0) {
                    Node node = nList.item(0);
                    setScreenid(utility.GetAttribute(node, "id"));
                }

                // A non-empty script on the response object replaces whatever the "script" element
                // supplied.
                if (responseData != null && responseData.getScript() != null && responseData.getScript().length() > 0)
                    mScript = responseData.getScript();
            }

        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Reads the intent extras "imobi" (ResponseData), "imobireq", "requestCommand" and "isrefresh"
     * into the inherited request state. If a request string is present, it also reads the first
     * field's id, URL-decoded val and text content from it. Parse errors in the request are
     * dropped silently. GetResult calls this again for notification launches, so these side
     * effects repeat.
     */
    private ResponseData GetResponseData() {
        ResponseData response = null;
        Intent intent = getIntent();
        response = (ResponseData) intent.getSerializableExtra("imobi");

        Serializable objreq = intent.getSerializableExtra("imobireq");
        if (objreq != null) {
            request = ((IM_Request) objreq).getRequest();
        }
        Serializable objcommand = intent.getSerializableExtra("requestCommand");
        if (objcommand != null) {
            this.requestCommand = objcommand.toString();
        }

        objcommand = intent.getSerializableExtra("imobi");
        if (objcommand != null) {
            this.response = (ResponseData) intent.getSerializableExtra("imobi");
        }

        // Overwritten on every call, with false when the extra is absent. GetInitValues may then
        // raise it to true for online screens.
        misrefresh = intent.getBooleanExtra("isrefresh", false);
        Serializable resp = intent.getSerializableExtra("imobi");
        if (resp != null)
            response = (ResponseData) resp;

        try
        {
            if(request != null && request.length() > 0)
            {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(request));
                Document doc = db.parse(is);
                NodeList nList = doc.getElementsByTagName("field");
                int len = nList.getLength();
                if (len > 0) {
                    Node node = nList.item(0);
                    NamedNodeMap atrlist = node.getAttributes();
                    setMfieldid(atrlist.getNamedItem("id").getNodeValue());
                    String val = atrlist.getNamedItem("val").getNodeValue();
                    // URLDecoder turns "+" and %XX escapes back into characters, for example
                    // "New+York%21" becomes "New York!".
                    fieldText = URLDecoder.decode(val);
                    setMfieldvalue( nList.item(0).getTextContent());

                }
            }

        }
        catch (Exception e)
        {

        }


        return response;
    }

    /**
     * Stores the current time with second precision in the session under field + "_" + key. For
     * example, field "cust" and item "42" use the key "cust_42". Formatting failures are only
     * printed.
     */
    private void SetAccessDate(String key) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String str = "";
        Date currentDate;
        try {
            currentDate = Calendar.getInstance().getTime();
            str = df.format(currentDate);
            Imsession.SetSession(this.getApplicationContext(), field + "_" + key, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no timestamp was stored for this field and item. If the stored text fails
     * to parse, the Calendar already created still holds the current time and is returned as is,
     * which the click check then reads as a click made just now.
     */
    private Calendar GetpreviousAccessDate(String key) {
        Calendar cal = null;
        String str = Imsession.GetSession(this, field + "_" + key);
        if (str.length() > 0) {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            try {
                cal = Calendar.getInstance();
                Date date = df.parse(str);
                cal.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return cal;
    }

    /**
     * Builds the one click listener shared by the list and grid views. Steps: throttle repeated
     * clicks on the same item, run any extra commands, then either show a message inline, navigate
     * to a next screen, or run the response script.
     */
    private void SetItemClickListener() {
        mSearchItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mitem = (Menuitem) view.getTag();

                BaseSettings intervalSettings = GenSettingManager.GetInstance(getApplicationContext())
                        .GetFieldClickInterval(FieldSettingsType.ClickInterval.getValue(), field);

                // Ignore repeated clicks on the same item within the configured interval
                Calendar prvDate = GetpreviousAccessDate(mitem.getId());
                boolean isHandle = false;
                if (prvDate != null) {
                    Calendar currenDate = Calendar.getInstance();
                    // Whole seconds only: 4.9 s after the previous click yields 4.
                    long diffInSeconds = (currenDate.getTimeInMillis() - prvDate.getTimeInMillis()) / 1000;

                    // Default window of 5 seconds. With the previous click at 10:00:00, a click at
                    // 10:00:04 gives 4 ≤ 5 and is ignored; a click at 10:00:06 gives 6 and is
                    // handled. A gap of exactly 5 s is also ignored. The alert appears only when a
                    // setting exists; with the default, blocked clicks pass silently.
                    int secound = 5;
                    if (intervalSettings != null)
                        secound = Integer.parseInt(intervalSettings.getSettingsValue());

                    if (diffInSeconds <= secound) {
                        isHandle = true;
                        if (intervalSettings != null)
                            ShowAlert("iMapp", intervalSettings.getMessage());
                    }

                }
                // Only accepted clicks refresh the timestamp. Rapid repeats therefore do not
                // extend the window, which always counts from the last accepted click.
                if (!isHandle) {
                    SetAccessDate(mitem.getId());
                } else
                    return;

                // Extra commands run before any navigation or message display and receive the
                // clicked item.
                if (mExtraCommand != null && mExtraCommand.length() > 0) {
                    Commandhandler.GetInstance(getApplicationContext()).ExecuteCommands(mExtraCommand, mitem);
                }

                // A message item on a screen without a default next screen opens in a dialog. It
                // is then marked read in the cache, its name is un-bolded and the launcher badge
                // is refreshed. Only mnScreen is checked here, not the item's own screen ids.
                if (mitem.getCommand().equals("message") && TextUtils.isEmpty(mnScreen)) {

                    utility.ShowMessage(SearchableActivity.this, mitem.getName(), mitem.getSubTitle());
                    Context context = getApplicationContext();

                    CacheManager mCacheManager = CacheManager.GetInstance(context);
                    String fieldId = Imsession.GetSession(context, "imfieldid");
                    mCacheManager.UpdateMessageStatus(mitem.getId(),mMSGHeader);

                    ((TextView) view.findViewById(R.id.txtname)).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    GCMCommandHandler.GetInstance(getApplicationContext()).ShowLaucherBadge();

                } else {

                    try {
                        Context context = getApplicationContext();

                        // A message item that goes on to a screen is still marked read, through
                        // the message lookup when one is present.
                        if(mitem.getCommand().equals("message") && mIMobi_MessageLookup != null)
                        {
                            mIMobi_MessageLookup.UpdateMessageStatus(mitem.getId());
                        }
                        imobiClient objimobiClient = imobiClient.GetInstance(context, null);
                        String nscreen = mnScreen;

                        // Next screen priority: the item's first screen id, then the item's
                        // navigate screen, then the screen-wide mnScreen. For example, an item
                        // with screen ids {"S2","S3"} goes to "S2" whatever mnScreen says.
                        if (mitem.getmScreenIds() != null)
                            nscreen = mitem.getmScreenIds()[0];
                        else if (mitem.getNavigateScreen() != null && mitem.getNavigateScreen().length() > 0)
                            nscreen = mitem.getNavigateScreen();

                        if (nscreen.length() > 0) {
                            CacheManager.saveActivities.clear();

                            // The navigation arguments carry the field id, the clicked item's id
                            // as value and name as text, its attributes, the current location, the
                            // nav fields and the filter value.
                            NavigateArgs mNavigateArgs = new NavigateArgs();
                            mNavigateArgs.setFieldid(field);
                            mNavigateArgs.setFieldValue(mitem.getId());
                            mNavigateArgs.setFieldText(mitem.getName());
                            mNavigateArgs.setScreenid(nscreen);
                            mNavigateArgs.setAttrCollection(mitem.getAttrHashMap());
                            mNavigateArgs.setnScreensIds(mitem.getmScreenIds());
                            mNavigateArgs.setRequestkey(requestKey);
                            mNavigateArgs.setLat(imobiClient.getLatitude());
                            mNavigateArgs.setLang(imobiClient.getLongitude());
                            mNavigateArgs.setFieldCollection(mNavFields);

                            mNavigateArgs.setHasSearch("");
                            mNavigateArgs.setSearchValue(mkeyValue);

                            // With an onBefore handler, navigation waits for that script and
                            // happens only if it reports success. Otherwise a new key of next
                            // screen plus current time is added to imobiClient's request list
                            // before the task starts; onBackPressed passes that key to HandleBack.
                            if(mitem.getOnBefore() != null && mitem.getOnBefore().length() > 0) {
                                LookupOnBeforeEvent mLookupOnBeforeEvent = new LookupOnBeforeEvent(mNavigateArgs);
                                mLookupOnBeforeEvent.ExecuteOnBefore(mScript,mitem.getOnBefore(), mitem);
                            }else {
                                emptyValue = "";
                                requestKey =nscreen + utility.GetCurrentTime();
                                objimobiClient.mRequestArrayList.add(requestKey);
                                mNavigateArgs.setRequestkey(requestKey);
                                new NavigateAsyncParser(SearchableActivity.this,objimobiClient, mNavigateArgs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
                            }
                        } else {

                            // No next screen: the response script runs with _fieldid, _fieldText
                            // and _fieldvalue declared first. The name has its backslashes escaped
                            // before its quotes, so O'Brien\ becomes O\'Brien\\. Escaping in the
                            // reverse order would double the backslash added for the quote.
                            setmSearchValue(mkeyValue);
                            String data = "var _fieldid='" + field + "';var _fieldText='" + mitem.getName().replace("\\", "\\\\").replace("'", "\\'") + "';var _fieldvalue='" + mitem.getId()
                                    + "';" + response.getScript();
                            getWebCommandhandler().Executeex(data, mScript);
                        }
                        // The loading dialog is dismissed on both the success and the failure
                        // path.
                        ClearDialog();


                    } catch (Exception e) {
                        Logger.Log(e);
                        ClearDialog();
                    }
                }
            }
        };
    }

    private AdapterView.OnItemClickListener mSearchItemClickListener;

    /**
     * Holds prepared navigation arguments while an item's onBefore script runs, and navigates only
     * after that script reports success.
     */
    public class LookupOnBeforeEvent
    {
        NavigateArgs navigateArgs;

        private LookupOnBeforeEvent(NavigateArgs _navigateArgs)
        {
            navigateArgs = _navigateArgs;
        }

        /**
         * Installs a completion callback on the shared WebCommandHandler, replacing any earlier
         * one, and then runs the named onBefore script with the field id and item id. On failure,
         * or on an unsuccessful result, nothing further happens.
         */
        public void ExecuteOnBefore(String scriptData,String onbeforename, Menuitem mitem) {
            try {
                WebCommandHandler mWebCommandHandler = getWebCommandhandler();


                mWebCommandHandler.BeforeExecutehandler = new WebCommandHandler.OnBeforeExecutehandler() {
                    @Override
                    public void OnBeforeReturn(boolean isSuccess,String onBeforeData) {
                        if(isSuccess)
                        {

                            HandleSearch();

                        }
                    }
                };

                getWebCommandhandler().ExecuteSearchOnBefore(scriptData,onbeforename,field, mitem.getId());

            } catch (Exception e) {
                Logger.Log(e);
            }
        }

        /**
         * A next screen of "back" returns to the previous screen. Any other screen gets a request
         * key built from the current screen id plus the time, unlike the direct click path, which
         * uses the next screen id.
         */
        public void HandleSearch()
        {

            emptyValue = "";


            String nscreen =  navigateArgs.getScreenid();
            if(nscreen.equals("back"))
            {
                onBackPressed();
            }
            else {
                requestKey = getScreenid() + utility.GetCurrentTime();
                imobiClient objimobiClient = imobiClient.GetInstance(SearchableActivity.this, null);
                objimobiClient.mRequestArrayList.add(requestKey);
                navigateArgs.setRequestkey(requestKey);
                new NavigateAsyncParser(SearchableActivity.this,objimobiClient, navigateArgs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});

            }
        }
    }

    /**
     * Registers a listener that reloads the cursor when a matching message arrives, then rebuilds
     * the expandable message list on the UI thread. If the cursor is empty, an empty view is shown
     * instead, and notifications are cleared after loading.
     */
    private void LoadMessageList() {


        // One listener per screen: a reload replaces it, and onDestroy removes it.
        DBMessage.GetInstance(getApplicationContext()).RmoveMessageEvents(messageEvent);
        DBMessage.GetInstance(getApplicationContext()).AddMessageEvents(messageEvent = new DBMessage.MessageEvent() {
            @Override
            public void OnReceive(GcmMessage message) {
                SearchableActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Reloads only when the incoming header appears, ignoring case, inside
                        // this screen's header text. For example, a screen header "Alerts,News"
                        // matches an incoming "news".
                        if (mMSGHeader.toLowerCase().contains(message.getmHeader().toLowerCase())) {
                            Cursor cursor = GetMessageData();
                            mMessageCursorAdapter.changeCursor(cursor);
                            mMessageCursorAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });





        // Posted through runOnUiThread so that the view changes happen on the UI thread, whichever
        // thread calls this method.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    boolean islocation = false;
                    if (searchType.equals("location"))
                        islocation = true;

                    Cursor cursor = GetMessageData();
                    ExpandableListView srchListView = null;
                    mSearchLinearLayout.removeAllViews();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSearchLinearLayout.getLayoutParams();
                    layoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
                    mSearchLinearLayout.setLayoutParams(layoutParams);

                    View view = mSearchLinearLayout.findViewById(LISTID);
                    if (view instanceof ListView) {
                        srchListView = (ExpandableListView) view;
                        ListAdapter adapter = srchListView.getAdapter();
                        if (adapter instanceof MessageCursorAdapter)
                            mMessageCursorAdapter = (MessageCursorAdapter) adapter;
                        mMessageCursorAdapter.changeCursor(cursor);

                    } else {
                        // The old adapter is detached from its cursor before a new adapter is
                        // built around the fresh cursor.
                        srchListView = new ExpandableListView(SearchableActivity.this);
                        srchListView.setId(LISTID);
                        if (mMessageCursorAdapter != null)
                            mMessageCursorAdapter.changeCursor(null);
                        mMessageCursorAdapter = new MessageCursorAdapter(SearchableActivity.this, R.layout.message_list, cursor);
                        srchListView.setAdapter(mMessageCursorAdapter);
                        mListView = srchListView;
                        srchListView.setCacheColorHint(0);
                        srchListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                    }
                    mMessageCursorAdapter.notifyDataSetChanged();
                    // With no messages, the empty view replaces the list. The list's listeners are
                    // still attached below but are not shown.
                    if (mMessageCursorAdapter.isEmpty()) {
                        LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
                        View vi = mLayoutInflater.inflate(R.layout.empty_view, null);
                        mSearchLinearLayout.addView(vi);
                    } else {
                        mSearchLinearLayout.addView(srchListView);
                    }

                    srchListView.setDividerHeight(0);
                    srchListView.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_DISABLED);
                    srchListView.setGroupIndicator(null);
                    setListViewHeightBasedOnItems(srchListView);
                    srchListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView env, View v, int groupPosition, long id) {
                            // Collapse the previously expanded message text
                            View viewLastSelectedItem = mMessageCursorAdapter.getLastSelectedItem();
                            if (viewLastSelectedItem != null) {
                                TextView textview = (TextView) viewLastSelectedItem.findViewById(R.id.txt_msg);
                                textview.setMaxLines(2);
                                textview.setEllipsize(TextUtils.TruncateAt.END);
                            }

                            // Marks the tapped message read in the cache, restyles it as read,
                            // shows its full text and remembers it for the next collapse.
                            mitem = (Menuitem) v.getTag();
                            CacheManager mCacheManager = CacheManager.GetInstance(getApplicationContext());
                            mCacheManager.UpdateMessageStatus(mitem.getId(), mMSGHeader);

                            TextView header = (TextView) v.findViewById(R.id.txt_header);
                            TextView msgTxt = (TextView) v.findViewById(R.id.txt_msg);

                            header.setTextColor(Color.BLACK);
                            header.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                            msgTxt.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                            v.findViewById(R.id.icon_message).setVisibility(View.GONE);

                            v.findViewById(R.id.icon_message_read).setVisibility(View.VISIBLE);

                            msgTxt.setMaxLines(Integer.MAX_VALUE);

                            mMessageCursorAdapter.setLastSelectedItem(v);

                            GCMCommandHandler.GetInstance(getApplicationContext()).ShowLaucherBadge();
                            // Returning false lets ExpandableListView carry out its default group
                            // handling after this code runs.
                            return false;
                        }
                    });

                    srchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        }
                    });

                    // Clears shown notifications once the list is on screen. The launcher badge is
                    // refreshed only when there are no messages.
                    BaseCommandHandler mlookupHandler = GCMCommandHandler.GetInstance(getApplicationContext());
                    mlookupHandler.ClearNotification();
                    if (cursor.getCount() == 0) {
                        mlookupHandler.ShowLaucherBadge();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queries stored messages filtered by this screen's header and sender text.
     */
    private Cursor GetMessageData() {
        DBMessage mDbMessage = DBMessage.GetInstance(getApplicationContext());
        String at = "20";
        Cursor cursor = mDbMessage.GetMessagesCursor(mMSGHeader, mMSGSender, at);
        return cursor;
    }

    /**
     * Order matters here. The click listener must exist before any list is built, llSearch exists
     * only after searchctrlex is inflated, and GetInitValues must run before the views are
     * configured, since searchType, mSearch and mcaption decide their visibility. The loading
     * dialog is shown before the first search starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);

            super.registerBaseActivityReceiver();
            moduleInfoManager = new ModuleInfoManager(this);
            View  layout =   moduleInfoManager.CreateModuleInfo(this);
            setContentView(layout);


            SetItemClickListener();

            mLinearLayout = (LinearLayout) findViewById(SystemResid.UIContainer.getValue());

            View view = getLayoutInflater().inflate(R.layout.searchctrlex, null);

            mLinearLayout.addView(view);


            mSearchLinearLayout = (LinearLayout) findViewById(R.id.llSearch);
            GetInitValues();

            meditText = (EditText) findViewById(R.id.editsrch);
            mSearchStatusLayout = (RelativeLayout) findViewById(R.id.llstatus);
            mtxtSyncStatus = (TextView) findViewById(R.id.txtStatus);
            txtReset = (TextView) findViewById(R.id.imgsynreset);
            // The search box is hidden for every non-keyword mode, but its hint is still set, so
            // it is ready if mSearch shows it again below.
            if (!searchType.equals("keyword")) {
                meditText.setVisibility(View.GONE);
                meditText.setHint(mcaption);
            }
            // For "dblookup" the status bar appears, and UpdateSyncStatus either reports "Synced."
            // or starts a sync.
            if (searchType.equals("dblookup")) {
                mSearchStatusLayout.setVisibility(View.VISIBLE);
                UpdateSyncStatus(false);

            } else
                mSearchStatusLayout.setVisibility(View.GONE);

            if (mSearch.equals("true")) {
                meditText.setVisibility(View.VISIBLE);
                meditText.setHint(mcaption);
                // Keeps the soft keyboard closed when the screen opens, even though the box is
                // visible.
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }


            SearchableActivity.this.showDialog(1);
            showResults("", misrefresh);

            meditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Each keystroke saves the query, which onResume and Refresh reuse, and
                        // filters the list adapter. Before an adapter exists the call throws and
                        // is ignored, while the query is still kept.
                        mquery = s.toString();
                        mMenuAdapter.getFilter().filter(s.toString());

                    } catch (Exception e) {
                    }
                }
            });

            txtReset.setText(Html.fromHtml("<u>Reset</u>"));
            txtReset.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HandleReset(true);
                }
            });
            // Publishes the caption as the title for this screen id and binds the web command
            // handler to this activity.
            ModuleInfoManager.SetTitle(mcaption, getScreenid());
            getWebCommandhandler().SetScreenbase(this);


        } catch (Exception e) {
            Logger.error(e);
        }

    }

    /**
     * Marks the lookup synced when the local row count reaches the expected "cnt" of its first
     * lookup record. Otherwise it shows the progress and starts a sync. For example, 250 of 1000
     * rows gives 25 and "Syncing...(25%)"; "##.##" turns 33.3333 into "33.33". When no lookup
     * record exists, a sync is always started.
     */
    private void UpdateSyncStatus(boolean isforce) {
        DBLookup objlookup = DBLookup.GetInstance(SearchableActivity.this);
        List<ContentValues> lstLookup = objlookup.GetLookup(field);
        boolean isSyncEnable = false;
        if (lstLookup.size() > 0) {
            double rowCount = objlookup.GetRowCount(field);
            int cnt = lstLookup.get(0).getAsInteger("cnt");
            // A zero row count never counts as synced, even when the expected count is also zero.
            if (rowCount > 0 && rowCount >= cnt) {
                isSyncEnable = true;
                mtxtSyncStatus.setText("Synced.");
            } else {
                double m = ((rowCount / (double) cnt) * 100);
                DecimalFormat precision = new DecimalFormat("##.##");
                String str = precision.format(m);
                mtxtSyncStatus.setText("Syncing...(" + str + "%)");
            }
        }
        if (!isSyncEnable) {
            DBLookupManager mDbLookupManager = DBLookupManager.GetInstance(SearchableActivity.this);

            // isforce comes from HandleReset (true) or is false on screen open, and is passed
            // unchanged to the sync.
            mDbLookupManager.SyncLookup(field,isforce);
            mDbLookupManager.AddOnStatusUpdate(field, new DBLookupManager.OnStatusUpdate() {

                @Override
                public void SetStatus(String status, double cnt, double completed) {
                    // Stored in fields because the Runnable runs later on the UI thread and reads
                    // the latest totals rather than those of this callback.
                    mdbLookupDataCount = cnt;
                    mdbLookupDataCompleted = completed;

                    SearchableActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            double m = ((mdbLookupDataCompleted / mdbLookupDataCount) * 100);
                            DecimalFormat precision = new DecimalFormat("##.##");
                            String str = precision.format(m);
                            if (mdbLookupDataCompleted >= mdbLookupDataCount)
                                mtxtSyncStatus.setText("Synced.");
                            else
                                mtxtSyncStatus.setText("Syncing...(" + str + "%)");

                        }
                    });
                }
            });
        }
    }

    /**
     * Removes the message listener so that DBMessage stops calling back into this activity once it
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        DBMessage.GetInstance(getApplicationContext()).RmoveMessageEvents(messageEvent);
        super.onDestroy();
    }

    /**
     * Dismisses the loading dialog. On every resume after the first it reruns the search with the
     * box's current text, without forcing a refresh, so returning from a next screen reloads the
     * same filtered list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mpdialog != null)
            dismissDialog(1);

        if (!isCreate) {
            if (mMenuAdapter != null) {
                if(meditText != null) {
                    mquery = meditText.getText().toString();
                }
            }
            showResults(mquery, false);
        }
        isCreate = false;
        getWebCommandhandler().SetScreenbase(this);

    }

    /**
     * mpdialog is set only once onCreateDialog has run, so the null check avoids dismissing a
     * dialog that was never created.
     */
    public void ClearDialog() {
        if (mpdialog != null)
            dismissDialog(1);

    }

    /**
     * Screens opened with a request string use the base refresh; all others rerun the current
     * query with a forced refresh. Both paths close the loading dialog.
     */
    @Override
    public void Refresh() {
        if (request != null && request.length() > 0) {
            super.Refresh();
        } else
            showResults(mquery, true);
        ClearDialog();
    }

    /**
     * Does not call super: imobiClient's HandleBack handles leaving the screen, using the
     * notification flag and the last request key. Any running search task is then cancelled with
     * interruption.
     */
    @Override
    public void onBackPressed() {
        imobiClient objconnection = imobiClient.GetInstance(getApplicationContext(), null);
        objconnection.HandleBack(this, isFromNotification,requestKey);
        if (SearchAsyncParser.searchAsyncParser != null)
            SearchAsyncParser.searchAsyncParser.cancel(true);

    }

    /**
     * Refresh uses the same split as Refresh(). When it is handled locally the method returns
     * false; every other menu command goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (optionMenuBuilder.GetOptionMenu(item).getMcommandType() == CommandType.Refresh) {
            if (request != null && request.length() > 0) {
                return super.onOptionsItemSelected(item);
            }
            showResults(mquery, true);
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the lookup for the current mode and builds the result view. Message screens go to
     * LoadMessageList. Location and other modes call imobiClient.Search, while "dblookup" reads
     * local items. Settings XML becomes a Menuitem tree, and its children fill a grid or list on
     * the UI thread. Errors are logged and leave the previous view in place.
     */
    public void GetResult(String key, boolean misrefresh) {
        try {
            imobiClient objClient = imobiClient.GetInstance(null, null);
            // Notification launches re-read the intent, take the field id from the response and
            // force the message mode.
            if(isFromNotification)
            {
                ResponseData responseData =  GetResponseData();
                if(responseData != null)
                {
                    field = responseData.getFieldid();
                    searchType = "message";
                }
            }
            Menudata mMenudata = Menudata.GetInstance();
            mMenudata.setFieldid(field);
            // Uses the inherited response loaded by GetResponseData. A Message screen type shows
            // the message list whatever searchType says.
            if (response.getScreenType() == ScreenType.Message) {
                LoadMessageList();
            } else {
                IMobi_lookup lookup = null;

                // Filter has the form "<field>=<value>"; [fieldvalue] in the value is substituted
                String filterField = "";
                // Example: "cityid=[fieldvalue]" with fieldValue "7" gives filterField "cityid"
                // and mkeyValue "7". Only the first two parts of the split are used, so "a=b=c"
                // yields "b".
                if (mFilter.length() > 0) {
                    String[] values = mFilter.split("=");
                    if (values.length > 1) {
                        filterField = values[0];
                        mkeyValue = values[1];
                        mkeyValue = mkeyValue.replace("[fieldvalue]",fieldValue);
                        setmSearchValue(mkeyValue);

                    }
                }
                Menuitem rootMenuitem = null;

                String searchSettings = "";
                String searchProperties = "";
                // Location searches also send the current latitude and longitude as text.
                if (searchType.equals("location")) {
                    lookup = objClient.Search(SearchableActivity.this, field, searchType, key, String.valueOf(imobiClient.getLatitude()),
                            String.valueOf(imobiClient.getLongitude()), misrefresh, filterField, mkeyValue);
                    searchSettings= lookup.getmSettings();
                    searchProperties = lookup.getProperties();
                    if(lookup.getLookupSettings().mScript != null &&
                            lookup.getLookupSettings().mScript.length() > 0)
                    {
                        mScript = lookup.getLookupSettings().mScript;
                    }

                } else if (searchType.equals("dblookup")) {

                } else {
                    lookup = objClient.Search(SearchableActivity.this, field, searchType, key, misrefresh, filterField, mkeyValue);
                    searchSettings = lookup.getmSettings();
                    searchProperties= lookup.getProperties();
                    if(lookup.getLookupSettings().mScript != null &&
                            lookup.getLookupSettings().mScript.length() > 0)
                    {
                        mScript = lookup.getLookupSettings().mScript;

                    }
                }
                if (mprogressdiolog != null && mprogressdiolog.isShowing())
                    mprogressdiolog.cancel();

                // The per-field map of string keys to dates is loaded from file "rl_" + field, or
                // started empty. It is passed into item building and then saved back under the
                // same name.
                if (searchSettings != null && searchSettings.length() > 0) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(searchSettings));
                    Document document = db.parse(is);


                    Node rootNode = document.getDocumentElement();
                    HashMap<String, Date> rlCollection = null;
                    Object collection = FileManager.ReadObjectFile(getApplicationContext(), "rl_" + field);
                    if (collection != null)
                        rlCollection = (HashMap<String, Date>) collection;
                    else
                        rlCollection = new HashMap<String, Date>();
                    if (searchType.equals("location"))
                        rootMenuitem = mMenudata.GetListItems(rlCollection, rootNode, imobiClient.getLatitude(), imobiClient.getLongitude(), filterField, mkeyValue,searchProperties);
                    else
                        rootMenuitem = mMenudata.GetListItems(rlCollection, rootNode, filterField, mkeyValue,searchProperties);

                    if (rlCollection != null)
                        FileManager.SaveFileToSD(getApplicationContext(), "rl_" + field, rlCollection);

                }
                if (searchType.equals("dblookup")) {
                    rootMenuitem = mMenudata.GetDBListItems(null);
                }

                // The root item's children become the rows; when there are none, no view is built.
                menuItmemsArrayList = rootMenuitem.get_menuitem();
                if (menuItmemsArrayList != null) {

                    final Menuitem listRootMenuitem = rootMenuitem;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean islocation = false;
                            if (searchType.equals("location"))
                                islocation = true;

                            AbsListView v = null;
                            // The old result view is removed so the container only ever holds one
                            // list or grid.
                            if (mListView != null)
                                mSearchLinearLayout.removeView(mListView);
                            // The "grid" style gets a new grid adapter on every load and never
                            // sets mMenuAdapter, so typing in the search box does not filter it.
                            // The list style reuses mMenuAdapter.
                            if (mStyle.equals("grid")) {
                                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                GridView grid = (GridView) li.inflate(R.layout.searchgridview, null);
                                SearchMenuGridAdapter adapter = new SearchMenuGridAdapter(SearchableActivity.this, R.layout.search_imobi_iconmenu, menuItmemsArrayList,
                                        listRootMenuitem);
                                grid.setAdapter(adapter);
                                grid.setCacheColorHint(0);

                                grid.setTextFilterEnabled(true);
                                grid.setOnItemClickListener(mSearchItemClickListener);
                                v = grid;
                            } else {
                                ListView srchListView = null;
                                srchListView = new ListView(SearchableActivity.this);
                                if (mMenuAdapter == null) {
                                    mMenuAdapter = new SearchMenuAdapter(SearchableActivity.this, R.layout.search_menu, menuItmemsArrayList, islocation,
                                            listRootMenuitem,searchType);
                                    mMenuAdapter.setmFieldId(field);
                                } else {
                                    mMenuAdapter.Duplicate(menuItmemsArrayList);
                                    mMenuAdapter.setmFieldId(field);
                                    mMenuAdapter.notifyDataSetChanged();
                                }

                                // Divider gradient that is fully transparent at both ends, with a
                                // tinted colour in the middle, drawn one pixel high.
                                GradientDrawable g = new GradientDrawable(

                                        GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x00000000, 0x6a666600, 0x00000000});

                                srchListView.setDivider(g);
                                srchListView.setDividerHeight(1);
                                srchListView.setAdapter(mMenuAdapter);
                                srchListView.setCacheColorHint(0);
                                srchListView.setTextFilterEnabled(true);
                                srchListView.setOnItemClickListener(mSearchItemClickListener);
                                v = srchListView;
                            }
                            mSearchLinearLayout.addView(v);
                            mListView = v;
                            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

                            Log.d("TEST_S", "SearchType : " + searchType);
                            // Reapplies the search box's text to the refreshed adapter, so new
                            // lookup data appears already filtered by what the user typed.
                            if (searchType.equals("dblookup") || searchType.equals("lookup")) {
                                if (mMenuAdapter != null) {
                                    mMenuAdapter.getFilter().filter(meditText.getText().toString());
                                }
                            }

                        }
                    });

                }

            }

        } catch (Exception e) {
            Logger.Log(e);
        }

    }

    /**
     * Starts a SearchAsyncParser for this field on the thread pool executor, so a new search can
     * run while an earlier one is still going.
     */
    public void showResults(String query, boolean misrefresh) {
        Log.d("TEST_S","SearchableActivity : showResult");
        imobiClient objClient = imobiClient.GetInstance(null,null);
        new SearchAsyncParser(SearchableActivity.this, objClient,query,misrefresh,field).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    /**
     * Returns the same indeterminate, cancelable progress dialog for any id. The Activity keeps
     * the dialog after the first showDialog, and mpdialog keeps a reference so ClearDialog and
     * onResume can dismiss it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        mpdialog = new ProgressDialog(this);
        mpdialog.setMessage("Please wait while loading...");
        mpdialog.setIndeterminate(true);
        mpdialog.setCancelable(true);
        return mpdialog;
    }

    /**
     * Sets the list to fill its parent's height and requests a new layout. It always returns true.
     */
    public boolean setListViewHeightBasedOnItems(ListView listView) {

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        float pixelDensity = metrics.density;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = LinearLayout.LayoutParams.FILL_PARENT;
        listView.setLayoutParams(params);
        listView.requestLayout();
        return true;
    }

    /**
     * Asks for confirmation first. "Yes" deletes the stored lookup data for this field and
     * recomputes the sync status, which starts a sync, forced when isforce is true, unless the
     * stored rows still reach the expected count. "No" only closes the dialog.
     */
    public void HandleReset(final boolean isforce) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to reset?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {

                DBLookup mDBLookup = DBLookup.GetInstance(SearchableActivity.this);
                mDBLookup.DeleteLookupDetails(field);
                UpdateSyncStatus(isforce);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

}
