/*
 * Activity that turns a screen definition received as XML into a working Android screen, gathers
 * what the user enters into save records, and moves on to the next screen. onCreate reads the
 * intent extras and the request XML, then BuildScreen parses the screen and, by screen type,
 * builds a form (BuildControls, CreateFormControl and the two subform builders), a script-driven
 * or XSLT-rendered report in a WebView, or a registration page. Every generated button shares
 * clickListener, whose save path runs SaveForm, optional confirm and onBefore steps, HandleSave,
 * GetSaveData and GetSaveFormData, then PerformSave, HandleNavigate and Navigate. Inherited maps
 * such as fieldMap, subFormHastable and dialogFormControls link the builders to the save code, and
 * image queue entries gathered during a save are marked saved afterwards. controlBuilder must
 * exist before BuildScreen runs, and serverClient, smsKey and smsListener are static, so all
 * instances share them.
 */
package com.rendatec.imobs.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rendatec.imobs.core.Enums.CommandType;
import com.rendatec.imobs.core.Enums.ControlType;
import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.Enums.GPSStatus;
import com.rendatec.imobs.core.Enums.ScreenType;
import com.rendatec.imobs.core.Enums.SystemResid;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.ErrorMessages;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.FileUtil;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.Util.XSLFileManager;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.DialogArgs;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.data.IM_Request;
import com.rendatec.imobs.core.data.IMobiAutoSaveData;
import com.rendatec.imobs.core.data.IMobiAutoSaveData.SubAutoSaveData;
import com.rendatec.imobs.core.data.IMobiAutoSaveData.SubAutoSaveDataCollection;
import com.rendatec.imobs.core.data.ImageSaveArgs;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.LookupAdapter;
import com.rendatec.imobs.core.data.ResponseData;
import com.rendatec.imobs.core.data.SaveData;
import com.rendatec.imobs.core.data.SaveItem;
import com.rendatec.imobs.core.data.SaveManager;
import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.data.imFile;
import com.rendatec.imobs.core.data.ws.IMobiData;
import com.rendatec.imobs.core.data.ws.IMobiFieldData;
import com.rendatec.imobs.core.data.ws.NavigateAsyncParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBFeedback;
import com.rendatec.imobs.core.database.DBImageQ;
import com.rendatec.imobs.core.filechooser.model.AttachmentModel;
import com.rendatec.imobs.core.sms.OnSMSEventListener;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DateTimePicker;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DropDown;
import com.rendatec.imobs.core.ui.ctrl.IMobi_OptionGroup;
import com.rendatec.imobs.core.ui.ctrl.IMobi_SubFormCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_Webview;
import com.rendatec.imobs.core.ui.util.DialogForm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Inherited members used throughout (fieldMap, subFormHastable, dialogFormControls,
 * attrCollection, request, response, lat, lang, emptyValue and the web command handler) are the
 * shared state through which the builders, the save path and page scripts see the same controls.
 */
public class Screenbase extends AppBase {

	/**
	 * Created in onCreate just before BuildScreen; every field, button, spinner and subform row is
	 * built through it, and its auto-save handler is the one the load and save code consults.
	 * onGpsStatus is the only method here that checks it for null.
	 */
	ControlBuilder controlBuilder;

	protected String screenTitle;
	/**
	 * Set only when a plain form screen is built. onBackPressed asks for confirmation while it is
	 * true; navigating to the "back" target clears it first, so that back press skips the prompt.
	 */
	protected boolean isMainScreen;
	protected TextView titleView;

	/**
	 * Error flag for the current save attempt. GetSaveFormData resets it at the start, and
	 * ShowError, ShowMandatoryError and several field readers set it; HandleSave reads it when no
	 * record was produced and resets it before queuing.
	 */
	private boolean mHasError = false;
	/**
	 * True once the registration page is built. It is passed to the client's back handling and, in
	 * onDestroy, decides whether the shared SMS listener is dropped.
	 */
	private boolean isregistration;

  /**
   * Captured when the activity object is constructed and sent as "loadtime" with every saved
   * record, next to "time", the moment of saving.
   */
  private Date startTime = new Date();

	public View.OnClickListener clickListener;

	/**
	 * Shared by every Screenbase instance; InitilizeServer creates it only once, from the
	 * application context.
	 */
	static imobiClient serverClient;
	private ScrollView msv;
	private WebView mwebview;
	public IMobiData mIMobiData;
	/**
	 * True when the screen settings turn on auto-save; loadAutoSaveData and SetSubFormEditData
	 * then restore from, or feed, the auto-save handler instead of only raising change events.
	 */
	private boolean isAutoSave;
	/**
	 * This screen's copy of the static AppBase.emptyValue sequence id: taken in onCreate, set to
	 * the submitted seqId by a Submit, and written back in onResume, so each screen brings its own
	 * value back when it returns to the front.
	 */
	private String mSequenceIdLocal;
	/**
	 * Present when the screen was opened for an already queued item; BuildScreen shows its
	 * message, and a save click only clears the message and processed flag and closes the screen.
	 */
	private SaveItem mSaveItem;
	/**
	 * Text of the first item element in the request XML; AddSystemAttrToSavedata sends it as
	 * "item" on main-form saves and "0" otherwise.
	 */
	private String itemValue = "";
	/**
	 * Taken from the navigate arguments. A popup screen builds its own title row instead of the
	 * module layout, and Navigate updates the feedback status before leaving it.
	 */
	private boolean isPopup;
	/**
	 * Set by a Submit to formId + "-" + the field value key that PerformSave passed to
	 * SaveManager.Submit.
	 */
	private String submitKey;

	/**
	 * Key text taken from the latest incoming SMS that carries the marker prefix; the delayed
	 * registration task reads it from here.
	 */
	static String smsKey;
	/**
	 * Created by the first registration page and kept across instances; onDestroy of a
	 * registration screen sets it back to null, so the next registration page creates a new
	 * listener.
	 */
	static OnSMSEventListener smsListener;

	/**
	 * Image and file queue entries referenced by the record being built. HandleSave clears it,
	 * AddImageAttrtoCollection fills it while fields are read, and SetImageasSaved marks each
	 * entry saved after the record is queued.
	 */
	private HashSet<ImageSaveArgs> mimageSaveArgsCollection;
	/**
	 * Arguments of the dialog form opened during a save; its stored command type and control are
	 * reused to navigate when the dialog closes, on a later save, or on a click of a dialog-form
	 * button.
	 */
	private DialogArgs mDialogArgs;
	/**
	 * Source file names copied into the queue folder during a save; FileUtil.clearFileList removes
	 * them after a successful save.
	 */
	private List<String> tempPathList;

	/**
	 * Receiver that onDestroy, through removeScreenShotWidget, unregisters from
	 * LocalBroadcastManager when it is not null.
	 */
	public BroadcastReceiver mCurrentScreenShotBroadcast;


	/**
	 * Both collections are created here rather than in onCreate, so they exist before any save or
	 * file copy touches them.
	 */
	public Screenbase() {
		super();
		mimageSaveArgsCollection = new HashSet<ImageSaveArgs>();
		tempPathList = new ArrayList<String>();
	}

	/**
	 * Records an image or file queue entry for the current save and returns the key the record
	 * stores in place of the file. The key is instance_fieldid_formid_fileType#queueId; for
	 * instance "100", field "12", form "7", type "j" and queue id "55" it is "100_12_7_j#55". An
	 * empty key means the entry could not be recorded, and callers treat that as a missing file.
	 */
	private String AddImageAttrtoCollection(String ImageQid, String formid,
			String fileType, String instance, String fieldid,
			String fieldattributes) {
		String key = "";
		try {
			key = instance + "_" + fieldid + "_" + formid+ "_" + fileType + "#"+ ImageQid;
			Logger.Info("SaveImage", key + "#" + instance + "#" + ImageQid);
			ImageSaveArgs img = new ImageSaveArgs();
			img.setFieldid(fieldid);
			img.setFieldAttributes(fieldattributes);
			img.setFormid(formid);
			img.setImageQid(ImageQid);
			img.setInstance(instance);
			img.setPrefix(fileType);
			// The entry stays in the set even if the save later fails; HandleSave clears the set
			// at the start of the next attempt.
			mimageSaveArgsCollection.add(img);
		} catch (Exception ex) {
			Logger.error(ex);
			key = "";
		}
		return key;
	}

	/**
	 * Adds the system attributes of a subform row record (image count, row instance, parent
	 * instance, coordinates, sequence id, save time, GPS provider, the "imei" value and the screen
	 * load time), then wraps the row's cached XML in a save element. GetSubFormData calls it after
	 * GetSaveFormData, so imgCollection already holds the row's image keys when "img" is counted.
	 */
	private void AddSystemAttrToSavedata(SaveData saveData,String formId, String pInstsnce, String instance,int localInstance) {
		Date day = new Date();
		// Both the save time and "loadtime" use this day/month/year hours:minutes:seconds pattern.
		SimpleDateFormat stf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String displayDate = stf.format(day.getTime());

		try {
			SystemInfo sinfo = SystemInfo.GetInstance(this);
			saveData.jSaveData.put("img", saveData.imgCollection.size());
			saveData.jSaveData.put("inst", instance);
			saveData.jSaveData.put("lat", Double.toString(GetLatitude()));
			saveData.jSaveData.put("lng", Double.toString(GetLongitude()));
			saveData.jSaveData.put("pinst", pInstsnce);
			saveData.jSaveData.put("seqid", saveData.seqId);
			saveData.jSaveData.put("time", displayDate);
			saveData.jSaveData.put("gpsp", imobiClient.getmGPSprovider());
			saveData.jSaveData.put("imei", sinfo.GetImieNo());
			saveData.jSaveData.put("loadtime", stf.format(startTime));

			// The user id is added only when the client holds a non-empty one.
			if (imobiClient.getUserid().length() > 0) {
				saveData.jSaveData.put("userid", imobiClient.getUserid());
			}

		} catch (JSONException e) {
			// A JSON failure leaves the remaining keys unset, but the cached XML below is still
			// wrapped.
			e.printStackTrace();
		}

		// Example: form "7" at latitude 1.5 and longitude 2.5 becomes <save formid="7" lat="1.5"
		// long="2.5" time="…" > followed by the field elements and </save>. The coordinates come
		// from GetLatitude and GetLongitude, so the request's location is used when the client
		// reports 0.
		saveData.cacheData = "<save formid=\"" + formId + "\" lat=\""
				+ GetLatitude() + "\" long=\""  + GetLongitude() + "\" time=\"" + displayDate + "\" >"
				+ saveData.cacheData + "</save>";
	}

	/**
	 * Main or dialog form variant: adds the same system attributes as the subform version plus the
	 * module title, the lookup coordinates, the time zone and "item", then wraps the cached XML
	 * the same way. HandleSave calls it once per save, after GetSaveData has built the fields.
	 */
	private void AddSystemAttrToSavedata(SaveData saveData, String formId,
			String instance, boolean isMainSave) {
		Date day = new Date();
		SimpleDateFormat stf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String displayDate = stf.format(day.getTime());

		try {
			SystemInfo sinfo = SystemInfo.GetInstance(this);
			saveData.jSaveData.put("img", saveData.imgCollection.size());
			saveData.jSaveData.put("inst", instance);
			saveData.jSaveData.put("lat", Double.toString(GetLatitude()));
			saveData.jSaveData.put("lng", Double.toString(GetLongitude()));
			saveData.jSaveData.put("seqid", saveData.seqId);
			saveData.jSaveData.put("time", displayDate);
			saveData.jSaveData.put("gpsp", imobiClient.getmGPSprovider());
			saveData.jSaveData.put("imei", sinfo.GetImieNo());
			saveData.jSaveData.put("ftl", ModuleInfoManager.GetTitle());
			saveData.jSaveData.put("flatlng", GetLookupLatLong());
			saveData.jSaveData.put("tz",utility.GetTimeZone());
			saveData.jSaveData.put("loadtime", stf.format(startTime));

			if (imobiClient.getUserid().length() > 0) {
				saveData.jSaveData.put("userid", imobiClient.getUserid());
			}

			// JSONObject.put replaces, so any "item" GetSaveFormData took from a "-107" field is
			// overwritten here: with the request's item when this is the main form and one was
			// given, otherwise with "0".
			if (itemValue.length() > 0 && isMainSave) {
				saveData.jSaveData.put("item", itemValue);
			} else {
				saveData.jSaveData.put("item", "0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		saveData.cacheData = "<save formid=\"" + formId + "\" lat=\""+ GetLatitude() + "\" long=\"" + GetLongitude() + "\" time=\""+ displayDate + "\" >" + saveData.cacheData + "</save>";
	}

	/**
	 * Skips this screen when its auto-navigate button was used recently enough. HandleNavigate
	 * stores the time of the last auto-navigation in a file named "an_" + form id + command
	 * arguments (with [fieldvalue] replaced); this reads that file back and, when the stored time
	 * is still within the button's expiry, navigates on and closes this screen.
	 */
	private void AutoNavigate(IMobiCtrlBase ctrlBase) {

		String screenAccessDateStr = FileManager.ReadFile(getApplicationContext(), "an_" +
				ctrlBase.getFormid() + ctrlBase.getMcommandArgs().replace("[fieldvalue]", getMfieldvalue()));

		// An empty read means no earlier auto-navigation, so the screen stays.
		if (screenAccessDateStr.length() > 0) {

			Date screenAccessddate = null;
			try {
				screenAccessddate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(screenAccessDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
				// An unreadable timestamp also leaves the screen in place.
				return;
			}
			Date d = new Date();
			Boolean isValidate = false;

			// expire units: 1 - minutes, 2 - hours, 3 - same day
			if (ctrlBase.getExpireUnit() == 3) {
				// Same-day rule: day of month, month and year are all compared in local time, so a
				// time from late yesterday fails even if it is only minutes old.
				if (screenAccessddate.getDate() == d.getDate() && screenAccessddate.getMonth() == d.getMonth() && screenAccessddate.getYear() == d.getYear())
					isValidate = true;

			} else if (ctrlBase.getExpireUnit() == 2) {
				// Integer division truncates each step, so with an expiry of 1 hour a gap of 119
				// minutes gives hours = 1 and passes, while 120 minutes gives 2 and fails.
				long diff = d.getTime() - screenAccessddate.getTime();
				long seconds = diff / 1000;
				long minutes = seconds / 60;
				long hours = minutes / 60;
				if (hours <= ctrlBase.getExpireValue()) {
					isValidate = true;

				}
			} else if (ctrlBase.getExpireUnit() == 1) {
				// Minute rule: with an expiry value of 30, a stored time 20 minutes old passes and
				// one 31 minutes old does not; seconds are truncated, so 30 minutes 59 seconds
				// still passes.
				long diff = d.getTime() - screenAccessddate.getTime();
				long seconds = diff / 1000;
				long minutes = seconds / 60;

				if (minutes <= ctrlBase.getExpireValue()) {
					isValidate = true;
				}
			}
			if (isValidate) {

				// Navigation starts before finish, so the request is already under way when this
				// activity closes.
				Navigate(ctrlBase);
				finish();
			}

		}

	}

	/**
	 * Builds the main form from the form node's children, then the dialog forms from dNode, and
	 * applies startup state in a fixed order: hide and mandatory rules once all controls exist,
	 * the auto-navigate check, an initial GPS event, default values, and finally auto-saved or
	 * server data, which therefore override the defaults. A subform count mismatch or a
	 * non-numeric id arrives here as IllegalArgumentException (NumberFormatException is one) and
	 * replaces the whole form with an error layout whose button goes back.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void BuildControls(Node rootNode,NodeList dNode, ViewGroup uiContainer, String parentFormid) {
		try {

			NodeList rootNodeChilds = rootNode.getChildNodes();

			IMobiApp app = IMobiApp.GetInstance();

			// Cached submit data is keyed by this form and the current field values; see
			// GetCachedSubmitData.
			String cacheSubmitData = GetCachedSubmitData(parentFormid);
			FormData m_FormData = new FormData(cacheSubmitData,
					app.getSaveInstanceState());

			// The field map comes from IMobiApp keyed by screen and field id, the same store
			// onSaveInstanceState writes to, so controls are added to whatever map is kept there.
			fieldMap = app.getMfieldMap(getScreenid(), getMfieldid());
			IMobiFieldDataDetails mainFieldData = GetMainFieldData();

			// Only the main form's result is kept: the last auto-navigate button found among its
			// direct children, or null.
			IMobiCtrlBase nCtrl = CreateFormControl(rootNodeChilds, uiContainer, m_FormData, parentFormid,fieldMap, 0, false, "",null);
			// The dialog form nodes are passed with the dialog flag set; each formdialog node gets
			// its own map inside CreateDialogForm.
			CreateFormControl(dNode, uiContainer, m_FormData, parentFormid, fieldMap, 0, true, "", null);

			// Runs after both passes so every field exists when hide and mandatory rules are
			// applied.
			controlBuilder.SetControlHideMandatory(fieldMap);

			if (nCtrl != null)
				AutoNavigate(nCtrl);
			// Controls receive a NotAvailable event with the client's last coordinates before any
			// real GPS update arrives through onGpsStatus.
			controlBuilder.HandleGPSEvent(GPSStatus.NotAvailable,
					imobiClient.getLatitude(), imobiClient.getLongitude());
			setDefaultValues(fieldMap, m_FormData);

			// Last step, so values set here win over the defaults just applied.
			loadAutoSaveData(parentFormid, mainFieldData);

		} catch(IllegalArgumentException ex) {

			// The partly built views are discarded and the exception's message is shown instead.
			uiContainer.removeAllViews();
			LayoutInflater.from (this).inflate( R.layout.lottie_error, uiContainer, true);
			TextView txtErrorMessage = (TextView)uiContainer.findViewById(R.id.error_message);
			if(txtErrorMessage != null) {
				txtErrorMessage.setText(ex.getMessage());
			}

			Button btnBack = (Button)uiContainer.findViewById(R.id.button_back);
			if(btnBack != null) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onBackPressed();
					}
				});
			}

		}
	}

	/**
	 * Builds the mobile-number registration page: a title and prompt, a phone field registered in
	 * fieldMap as "rmobile" (prefilled from the stored "imobidata" file), and a button tagged with
	 * the Register command so clickListener sends it to Register. It also creates the shared SMS
	 * listener when none exists.
	 */
	private void BuildRegisterScreen(LinearLayout rootContainer) {

		try {
			// A 1x1 focusable layout is placed first, before the visible card.
			LinearLayout fg = new LinearLayout(this);
			LinearLayout.LayoutParams pfg = new LinearLayout.LayoutParams(1,1);
			fg.setLayoutParams(pfg);
			fg.setFocusable(true);
			fg.setFocusableInTouchMode(true);
			rootContainer.addView(fg);

			rootContainer.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout container = new LinearLayout(this);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dpToPx(220), dpToPx(200));
			container.setOrientation(LinearLayout.VERTICAL);
			container.setLayoutParams(p);
			container.setBackgroundResource(R.drawable.regback);
			container.setGravity(Gravity.CENTER_HORIZONTAL);
			p.setMargins(0, dpToPx(50), 0, 0);
			rootContainer.addView(container);

			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(dpToPx(180), LinearLayout.LayoutParams.WRAP_CONTENT);
			p2.setMargins(0, dpToPx(20), 0, 0);
			// Marks the screen as a registration screen for back handling and onDestroy.
			isregistration = true;

			TextView lblRegisterMob = new TextView(this);
			lblRegisterMob.setLayoutParams(p2);
			lblRegisterMob.setText(imobiClient.ApplicationName);
			lblRegisterMob.setTextSize(20);
			lblRegisterMob.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			lblRegisterMob.setTextColor(Color.parseColor("#53933f"));
			lblRegisterMob.setGravity(Gravity.CENTER);
			container.addView(lblRegisterMob);

			View vw = new View(this);
			LinearLayout.LayoutParams vwp = new LinearLayout.LayoutParams(dpToPx(180), dpToPx(2));
			vw.setLayoutParams(vwp);
			vw.setBackgroundColor(Color.parseColor("#DF7401"));
			vwp.setMargins(0, dpToPx(5), 0, 0);
			container.addView(vw);

			lblRegisterMob = new TextView(this);
			lblRegisterMob.setLayoutParams(p2);
			lblRegisterMob.setText("Enter Mobile Number.");
			lblRegisterMob.setTextSize(15);
			lblRegisterMob.setTextColor(Color.WHITE);
			lblRegisterMob.setGravity(Gravity.CENTER);
			lblRegisterMob.setBackgroundColor(Color.parseColor("#DF7401"));
			container.addView(lblRegisterMob);

			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(dpToPx(180),LinearLayout.LayoutParams.WRAP_CONTENT);
			EditText mobileno = new EditText(this);
			mobileno.setTextSize(15);
			mobileno.setLayoutParams(lp3);
			mobileno.setBackgroundResource(R.drawable.regtext);
			String mobilenumber = imFile.Read(this, "imobidata");
			mobileno.setInputType(InputType.TYPE_CLASS_PHONE);
			if (mobilenumber.length() > 0) {
				mobileno.setText(mobilenumber);
			}
			mobileno.setGravity(Gravity.CENTER_HORIZONTAL);
			mobileno.setHint("Enter 10 Digit Number");
			IMobiCtrl ctl = new IMobiCtrl();
			ctl.setPCtrl(mobileno);
			ctl.setFieldId("rmobile");
			// Register and RegisterKey find the phone field only through this "rmobile" entry.
			fieldMap.put("rmobile", ctl);
			container.addView(mobileno);

			Button btnRegister = new Button(this);
			btnRegister.setText("Register >>");

			int width = utility.dpToPx(180, this);
			LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			btnRegister.setLayoutParams(hlp);
			btnRegister.setBackgroundResource(R.drawable.imobi_button);
			btnRegister.setTextColor(Color.parseColor("#000000"));
			hlp.setMargins(dpToPx(5), dpToPx(10), dpToPx(5), dpToPx(5));

			IMobiCtrlBase ctrlBase = new IMobiCtrlBase();
			ctrlBase.setCommandType(CommandType.Register);
			btnRegister.setTag(ctrlBase);
			btnRegister.setOnClickListener(clickListener);

			container.addView(btnRegister);

			// The listener is static, so only the first registration page creates it; it scans
			// incoming messages for the marker prefix, keeps the rest of the first matching body
			// as smsKey, and schedules the key registration.
			if (smsListener == null) {

				smsListener = new OnSMSEventListener() {
					@Override
					public void onSMSReceived(Context context,
							SmsMessage[] messages) {
						String msg = "";
						for (int i = 0; i < messages.length; i++) {
							String body = messages[i].getMessageBody();
							if (body.contains("imobskey:")) {
								msg = body.replace("imobskey:", "");
								break;
							}

						}

						if (msg.length() > 0) {
							smsKey = msg;
							final Context appContext = getApplicationContext();

							// RegisterKey runs on the Timer's own thread 5000 ms later; the task
							// cancels its timer on the first run, so the thread ends after one
							// call.
							Timer timer = new Timer();

							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									timer.cancel();
									RegisterKey(smsKey, appContext, false);
								}
							}, 5000);

						}

					}

					@Override
					public void onSMSRetrieved(String messageBody) {

					}

				};

			}

		} catch (Exception ex) {
			Logger.Log(ex);
		}

	}

	/**
	 * Renders a report whose HTML sits inside the form node. The "[System Script]" placeholder is
	 * replaced with the raw script resource plus a script block declaring _screenid, _formid,
	 * _fieldid, _fieldText, _fieldvalue and the response script; the web command handler is
	 * exposed to the page and the HTML is loaded with the asset folder as base URL.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void BuildReport(Node rootNode, ViewGroup uiContainer) {

		try {

			// Caching is on only when enablecache is exactly "1"; any other or missing value
			// leaves it off.
			String enableCacheStr = utility.GetAttribute(rootNode,
					"enablecache");
			boolean enableCache = false;

			if (enableCacheStr.equals("1")) {
				enableCache = true;
			}

			// The WebView is created and added only once per activity; the public
			// BuildReport(String) reuses it to render new report XML.
			if (mwebview == null) {
				mwebview = new IMobi_Webview(this, enableCache);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				mwebview.setLayoutParams(lp);
				mwebview.setBackgroundColor(Color.TRANSPARENT);
				mwebview.getSettings().setDomStorageEnabled(true);
				mwebview.getSettings().setJavaScriptEnabled(true);
				mwebview.getSettings().setLoadsImagesAutomatically(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mwebview.getSettings().setMixedContentMode(
							WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				}
				uiContainer.addView(mwebview);
			}

			// The cache is cleared on every render, even when enablecache is set, and about:blank
			// is loaded before the new content.
			mwebview.clearCache(true);

			String innerXml = XMlStringBuilder.GetInnerXml(rootNode);
			// _screenid and _formid are inserted unquoted, so they become bare script literals,
			// while the three field values are quoted and passed through escapeJsString.
			innerXml = innerXml.replace("[System Script]",
					GetSysScript() + "<script> var _screenid ="
							+ getScreenid() + ";var _formid ="
							+ formId + ";var _fieldid='"
							+ escapeJsString(fieldId) + "';var _fieldText='"
							+ escapeJsString(fieldText) + "';var _fieldvalue='"
							+ escapeJsString(fieldValue) + "';" + response.getScript()
							+ "</script>");
			getWebCommandhandler().SetScreenbase(this);
			getWebCommandhandler().setmReportWebView(mwebview);
			// Page scripts reach this screen through the object named "imobi"; the handler is
			// pointed at this activity first.
			mwebview.addJavascriptInterface(getWebCommandhandler(), "imobi");

			mwebview.loadUrl("about:blank");
			// With the asset folder as base URL, relative script and image paths in the HTML load
			// from the app's assets.
			mwebview.loadDataWithBaseURL("file:///android_asset/",
											innerXml, "text/html", "utf-8", null);

		} catch (Exception ex) {
			Logger.error(ex);
		}

	}

	private static String escapeJsString(String value) {
		if (value == null)
			return "null";
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Renders a report by XSLT: the stylesheet named in the node's "ss" attribute is fetched
	 * through XSLFileManager, applied to the node's inner XML, and the resulting HTML is loaded
	 * into a new WebView added to the container. A missing attribute or failed transform is caught
	 * and logged, leaving the container empty.
	 */
	@SuppressWarnings("deprecation")
	private void BuildReportEx(Node rootNode, ViewGroup uiContainer) {
		try {

			String stylesheet = rootNode.getAttributes().getNamedItem("ss").getNodeValue();
			// Only the file name after the last "/" is kept: "reports/sales.xsl" becomes
			// "sales.xsl". A name whose only "/" is at index 0 is kept whole.
			stylesheet = stylesheet.lastIndexOf("/") > 0? stylesheet.substring(stylesheet.lastIndexOf("/")+1) : stylesheet;

			String xslstylesheet = XSLFileManager.LoadFromWeb(stylesheet);

			String xml = XMlStringBuilder.GetInnerXml(rootNode);
			StreamSource source = new StreamSource(new ByteArrayInputStream(	xml.getBytes()));
			StreamSource s = new StreamSource(	new ByteArrayInputStream(xslstylesheet.getBytes()));

			Transformer transformer = TransformerFactory.newInstance().newTransformer(s);

			StringWriter writer = new StringWriter();
			StreamResult outputTarget = new StreamResult(writer);
			transformer.transform(source, outputTarget);

			WebView wv = new WebView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			wv.setLayoutParams(lp);
			wv.setBackgroundColor(Color.TRANSPARENT);
			uiContainer.addView(wv);
			wv.loadData(writer.toString(),"text/html; charset=UTF-8", null);
			writer.close();

		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Creates the page frame and builds the screen from its XML. A popup gets a new container with
	 * a title row and a button; other screens use the module layout and its UIContainer. A
	 * ScrollView is added in both cases, the XML is parsed, the screen settings give the id, title
	 * and orientation, an auto-save handler is installed when enabled, and the screen type picks
	 * the builder.
	 */
	private void BuildScreen(String ScreenXml) {

		// Created first because the non-popup branch builds its layout through it.
		moduleInfoManager = new ModuleInfoManager(this);

		LinearLayout mainContainer = null;
		if (isPopup) {
			mainContainer = new LinearLayout(this);
			LinearLayout.LayoutParams mcp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mcp.setMargins(10, 0, 10, 10);
			mainContainer.setLayoutParams(mcp);
			mainContainer.setOrientation(LinearLayout.VERTICAL);
			// getColor(int, Theme) exists only from API 23 (M), so older devices use the
			// one-argument form.
			mainContainer.setBackgroundColor(
					(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? getResources().getColor(R.color.colorWhite, null) : getResources().getColor(R.color.colorWhite));
			setContentView(mainContainer);

			// ******************************Pop up layout******************************
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 120);

			LinearLayout h = new LinearLayout(this);
			h.setOrientation(LinearLayout.HORIZONTAL);
			h.setWeightSum((float) 1.0);
			h.setLayoutParams(p);

			titleView = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp.weight = (float) 0.8;
			titleView.setLayoutParams(lp);
			titleView.setPadding(0, 10, 0, 8);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			titleView.setBackgroundColor(Color
					.parseColor("#1073C1"));
			titleView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
			titleView.setTypeface(null, Typeface.BOLD);
			h.addView(titleView);

			AppCompatImageButton btnback = new AppCompatImageButton(this);

			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp1.weight = (float) 0.2;
			btnback.setLayoutParams(lp1);
			btnback.setId(SystemResid.Refesh.getValue());
			h.addView(btnback);

			mainContainer.addView(h);

		} else {
			// The layout returned by CreateModuleInfo must contain a LinearLayout with the
			// UIContainer id; everything below is added to it.
			setContentView(moduleInfoManager.CreateModuleInfo(this));
			mainContainer = (LinearLayout) findViewById(	SystemResid.UIContainer.getValue());
		}

		msv = new ScrollView(this);
		LinearLayout.LayoutParams mcp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		msv.setLayoutParams(mcp);
		mainContainer.addView(msv);

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = null;
		try {

			dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(ScreenXml));
			Document doc = dBuilder.parse(is);

			ScreenType screentype = utility.GetScreenType(doc);
			ScreenBasehelper screenBasehelper = new ScreenBasehelper(this);

			screenBasehelper.GetScreenSettings(doc);
			// The screen id has to be set here, before the title, the field map lookup and the
			// report or form builders use getScreenid().
			setScreenid(screenBasehelper.getScreenId());
			ModuleInfoManager.SetTitle(screenTitle, getScreenid());
			SetScreenOrientation(screenBasehelper.getmScreenOrentation());

			if (isPopup)
				setTitle(screenTitle);
			fieldMap = IMobiApp.GetInstance().getMfieldMap(getScreenid(),getMfieldid());

			// The handler is attached to controlBuilder before the switch builds any control, so
			// controls built below can report changes to it.
			if (screenBasehelper.ismScreenAutoSave()) {

				IMFieldOnChangeHandler autoSavehandler = new IMFieldOnChangeHandler(
						getApplicationContext(), true, fieldValue,
						getScreenid(), screenBasehelper.getmAutoSaveDuration());
				controlBuilder.setmIMFieldOnChangeHandler(autoSavehandler);
				isAutoSave = true;
			}

			switch (screentype) {
			case Screen:

				// Only this screen type sets isMainScreen, which makes back press ask for
				// confirmation.
				isMainScreen = true;
				LinearLayout ll = new LinearLayout(this);
				msv.addView(ll);

				LinearLayout fg = new LinearLayout(this);
				LinearLayout.LayoutParams pfg = new LinearLayout.LayoutParams(1,1);
				fg.setLayoutParams(pfg);
				fg.setFocusable(true);
				fg.setFocusableInTouchMode(true);
				// A 1x1 focusable view with the Dummy id; it takes focus after the build, so no
				// field starts focused.
				fg.setId(SystemResid.Dummy.getValue());
				ll.addView(fg);

				ll.setOrientation(LinearLayout.VERTICAL);
				BuildControls(screenBasehelper.getmFormNode(), screenBasehelper.getDialogForms(), ll, formId);

				// An error message carried by a queued item is shown once the form exists.
				if (mSaveItem != null) {
					ShowAlert("Error", mSaveItem.getMessage());
				}
				fg.requestFocus();
				OnFormLoad(screenBasehelper.getmFormNode());
				break;

			case Report:
				// Reports are drawn into the ScrollView itself and record the access time of this
				// screen id.
				BuildReport(screenBasehelper.getmFormNode(), msv);
				SetScreenAccessDate(getScreenid());
				break;

			// The XSLT variant records no access time.
			case ReportEx:
				BuildReportEx(screenBasehelper.getmFormNode(), msv);
				break;

			// Registration content goes into its own vertical layout inside the ScrollView.
			case Register:
				LinearLayout ll2 = new LinearLayout(this);
				msv.addView(ll2);
				ll2.setOrientation(LinearLayout.VERTICAL);
				BuildRegisterScreen(ll2);
				break;

			}

		} catch (Exception ex) {

			// On any parse or build failure the CacheManager is asked to delete the cached screen
			// and the error is logged; views built so far stay on the page.
			CacheManager.GetInstance(this).DeleteScreen("");
			Logger.error(ex);
		}
	}

	/**
	 * Finishes every activity listed in CacheManager.saveActivities and empties the list.
	 * Screenbase entries first remove their cache; an entry of another type fails the cast, which
	 * is ignored, and is still finished. HandleNavigate adds the current screen before calling
	 * this, so a SaveClear, Clear or AutoNavigate through it also closes the screen that triggered
	 * it.
	 */
	private void ClearAllSaveActivities() {
		for (int i = 0; i < CacheManager.saveActivities.size(); i++) {
			try {
				Screenbase a = (Screenbase) CacheManager.saveActivities.get(i);
				a.RemoveCache();
			} catch (Exception ex) {

			}
			CacheManager.saveActivities.get(i).finish();

		}
		CacheManager.saveActivities.clear();
	}

	/**
	 * Drops the state IMobiApp holds under this screen id; every navigation and back press calls
	 * it first.
	 */
	private void ClearFieldMap() {
		IMobiApp.GetInstance().ClearSaveInstanceState(getScreenid());

	}

	/**
	 * Builds a dialog form's controls into a detached vertical container with its own field map
	 * and registers it in dialogFormControls by form id, unless its expire setting says it should
	 * not show. The container is not added to the screen; HandleSave passes it to DialogForm
	 * through DialogArgs when a save button names this form.
	 */
	private void CreateDialogForm(Node frmNode, String parentId, String pvalue,ViewGroup uiContainer) {
		try {

			String formId = utility.GetAttribute(frmNode, "id");
			// With an expire attribute, utility.HasDialogExpired decides from the form id, parent
			// field id and value whether the form is built at all; without one it is always built.
			String expire = utility.GetAttribute(frmNode, "expire");
			boolean visible = true;
			if (expire.length() > 0)
				visible = utility.HasDialogExpired(getApplicationContext(),formId, parentId, pvalue, expire);

			if (visible) {
				IMobiCtrl ctrl = new IMobiCtrl();
				LinearLayout container = new LinearLayout(this);
				String title = utility.GetAttribute(frmNode, "title");
				ctrl.setmOnLoad(utility.GetAttribute(frmNode, "onload"));
				// The form id is used as the view id, so it must parse as an int; a non-numeric id
				// throws, is caught below, and the form is skipped.
				container.setId(Integer.parseInt(formId));

				IMobiApp app = IMobiApp.GetInstance();
				container.setOrientation(LinearLayout.VERTICAL);
				NodeList childNodes = frmNode.getChildNodes();

				String cacheSubmitData = GetCachedSubmitData(formId);

				FormData mFormData = new FormData(cacheSubmitData,app.getSaveInstanceState());

				HashMap<String, IMobiCtrl> fieldMap = new HashMap<String, IMobiCtrl>();
				// Controls are built with the dialog flag, so their save buttons act on this
				// form's map instead of fieldMap.
				CreateFormControl(childNodes, container, mFormData, formId,	fieldMap, 0, true, expire, null);

				if (dialogFormControls == null)
					dialogFormControls = new Hashtable<String, DialogFormControl>();

				ctrl.setPCtrl(container);
				ctrl.setFormid(formId);

				DialogFormControl dialogformctrl = new DialogFormControl();
				dialogformctrl.setmFormId(formId);
				dialogformctrl.setmFeldMap(fieldMap);
				dialogformctrl.setTitle(title);
				dialogformctrl.setMformCtrl(ctrl);
				dialogformctrl.setmSubFormContainer(container);

				dialogFormControls.put(formId, dialogformctrl);
			}

		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Builds a repeating subform whose rows are all created up front and hidden. The row count
	 * comes from the "instance" attribute (a number, or a bracketed attribute name looked up in
	 * attrCollection) or, when "fld" is set, from GetMaxIdFromLookup over that field's lookup
	 * items. A spinner shows the first N rows, where N is the selected lookup id. Rows are stored
	 * in subFormHastable under the subform id, each with its own field map, cached values and
	 * server data.
	 */
	private IMobiCtrl CreateSubForm(Node subFormNode, ViewGroup uiContainer,
			HashMap<String, IMobiCtrl> Parentmap) {
		LinearLayout ll = new LinearLayout(this);
		uiContainer.addView(ll);

		String subformId = utility.GetAttribute(subFormNode, "id");
		ll.setId(Integer.parseInt(subformId));
		String subFIeldInstance = utility.GetAttribute(subFormNode, "instance");
		String instanceFieldid = utility.GetAttribute(subFormNode, "fld");
		String visible = utility.GetAttribute(subFormNode, "visible");
		String backcolor = utility.GetAttribute(subFormNode, "backcolor");
		String backaltcolor = utility.GetAttribute(subFormNode, "backaltcolor");

		if (visible.equals("false"))
			ll.setVisibility(View.GONE);

		IMobiCtrl ctrl1 = null;
		// only the instance field control is returned to the caller
		IMobiCtrl instanceCtrl = null;
		IMobiApp app = IMobiApp.GetInstance();

		if (subFormHastable == null)
			subFormHastable = new Hashtable<String, SubFormControlList>();

		int instanceCount = 0;

		// Bracket form: "[count]" is replaced by attrCollection's "count" value; a missing name
		// leaves the count empty, so without "fld" no rows or spinner are built.
		if (subFIeldInstance.length() > 0
				&& subFIeldInstance.indexOf("[") > -1) {
			subFIeldInstance = subFIeldInstance.replace("[", "").replace("]",
					"");
			if (attrCollection.containsKey(subFIeldInstance))
				subFIeldInstance = attrCollection.get(subFIeldInstance);
			else
				subFIeldInstance = "";
		}

		// With neither a count nor a lookup field, only the empty layout is added and null is
		// returned.
		if (subFIeldInstance.length() > 0 || instanceFieldid.length() > 0) {

			SubFormControlList sublist = subFormHastable.get(subformId);
			if (sublist == null) {
				sublist = new SubFormControlList();
				subFormHastable.put(subformId, sublist);
			}

			// A non-integer count throws NumberFormatException, which BuildControls catches as an
			// IllegalArgumentException and shows in the error layout.
			if (subFIeldInstance.length() > 0)
				instanceCount = Integer.parseInt(subFIeldInstance);

			if (instanceFieldid.length() > 0) {

				ArrayList<Lookup> items = controlBuilder.GetDropdown(instanceFieldid, "", "", "", false);

				ctrl1 = controlBuilder.CreateSubFormInstanceSpinner(subFormNode, subformId,	instanceFieldid, attrCollection, items, getmNavigateFields());

				instanceCount = controlBuilder.GetMaxIdFromLookup(items,instanceFieldid);
				// The instance spinner is also put into the parent form's map under the lookup
				// field id, so its value is saved with the parent.
				Parentmap.put(instanceFieldid, ctrl1);
				instanceCtrl = ctrl1;

			} else {

				ctrl1 = controlBuilder.CreateSubFormInstanceSpinner(subFormNode, subformId, instanceCount,attrCollection, getmNavigateFields());

			}

			View[] v = ctrl1.getCtrl();

			boolean alternaterowcolor = false;
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.addView(ctrl1.getPCtrl());

			LinearLayout subllview = null;
			NodeList childNodes = subFormNode.getChildNodes();
			HashMap<String, IMobiCtrl> fieldMap = null;

			for (int i = 1; i <= instanceCount; i++) {

				fieldMap = new HashMap<String, IMobiCtrl>();

				subllview = new LinearLayout(this);
				subllview.setVisibility(View.GONE);

				subllview.setOrientation(LinearLayout.VERTICAL);
				// Rows alternate colors: rows 1, 3, 5 and so on use backaltcolor (or #EEEEEE),
				// rows 2, 4 and so on use backcolor (or white).
				if (alternaterowcolor == false) {

					if (backaltcolor.length() > 0)
						subllview.setBackgroundColor(Color.parseColor(backaltcolor));
					else
						subllview.setBackgroundColor(Color.parseColor("#EEEEEE"));

					alternaterowcolor = true;

				} else {

					if (backcolor.length() > 0)
						subllview.setBackgroundColor(Color.parseColor(backcolor));
					else
						subllview.setBackgroundColor(Color.WHITE);

					alternaterowcolor = false;
				}

				ll.addView(subllview);

				// Instances are numbered from 1 here; cached submit data uses that number, while
				// server data is indexed from 0, hence i - 1.
				String cacheSubmitData = GetCachedSubmitData(subformId, i);

				FormData mFormData = new FormData(cacheSubmitData,
						app.getSaveInstanceState());

				IMobiFieldDataDetails subFormfieldData = GetSubFormData(
						subformId, i - 1);

				CreateFormControl(childNodes, subllview, mFormData, subformId,
						fieldMap, i, false, "", Parentmap);

				// When server data exists for this row, a hidden "-107" entry carries its item id;
				// GetSaveFormData writes it as the row's "item".
				if (subFormfieldData != null) {
					IMobiCtrl ctl = new IMobiCtrl();
					ctl.setFieldId("-107");
					ctl.setDatatype("-107");
					ctl.setSelectedValue(Long.toString(subFormfieldData.itemid));
					fieldMap.put("-107", ctl);

				}

				SubFormControl subformCtrl = new SubFormControl();
				subformCtrl.setMinstance(i);
				subformCtrl.setFormId(subformId);
				subformCtrl.setSubFormContainer(subllview);
				subformCtrl.setmFeldMap(fieldMap);
				sublist.Add(subformCtrl);

			}

			Spinner s = (Spinner) v[2];

			try {

				// Touching the spinner hides the soft keyboard; returning false lets the spinner
				// handle the touch as usual.
				s.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

						return false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("TEST_S", "Spinner : " + e.getMessage());

			}
			s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					try {
						Lookup lookup = (Lookup) arg0.getItemAtPosition(arg2);

						Spinner spinner = (Spinner) arg0;
						IMobiCtrl ctl = (IMobiCtrl) spinner.getTag();

						// Any selection other than position 0 makes the whole subform visible;
						// nothing here hides it again.
						if (arg2 != 0)
							ll.setVisibility(View.VISIBLE);

						// The selected lookup's id is the number of rows to show: with 3 rows
						// built and id "2" selected, rows 1 and 2 become visible and row 3 is
						// hidden and flagged invisible, which GetSubFormData uses to stop saving.
						int position = Integer.parseInt(lookup.getId());

						SubFormControlList subformlist = subFormHastable
								.get(ctl.getFormid());

						SubFormControl subFormltl;
						for (int i = 0; i < subformlist.getmList().size(); i++) {

							subFormltl = subformlist.getmList().get(i);

							if (i < position) {
								subFormltl.getSubFormContainer().setVisibility(
										View.VISIBLE);
								subFormltl.setMisVisible(true);

							} else {
								subFormltl.getSubFormContainer().setVisibility(
										View.GONE);
								subFormltl.setMisVisible(false);

							}

						}

						// The auto-save handler, when present, records the new row count.
						if (controlBuilder.getmIMFieldOnChangeHandler() != null) {
							controlBuilder
									.getmIMFieldOnChangeHandler()
									.HandleSubFormInstanceOnChange(
											ctl.getFormid(), ctl.getFieldId(),
											position);
						}
						// The stored value is the adapter position, not the lookup id.
						ctl.setSelectedValue(String.valueOf(arg2));

						controlBuilder.ExecuteWebValidation(ctl, lookup.getId());

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// With visible="hide" and at least one row, the spinner is hidden and every row is
			// shown and flagged visible, so all rows are saved.
			if (visible.equals("hide") && instanceCount > 0) {

				ctrl1.getPCtrl().setVisibility(View.GONE);
				Spinner spinner = (Spinner) v[2];
				IMobiCtrl ctl = (IMobiCtrl) spinner.getTag();

				SubFormControlList subformlist = subFormHastable.get(ctl
						.getFormid());

				SubFormControl subFormltl;
				for (int i = 0; i < subformlist.getmList().size(); i++) {

					subFormltl = subformlist.getmList().get(i);
					subFormltl.getSubFormContainer().setVisibility(View.VISIBLE);
					subFormltl.setMisVisible(true);

				}
			}

			// When server data has rows for this subform, the spinner is set to the lookup whose
			// id equals the row count, which shows that many rows through the listener. Example: 4
			// data rows need a lookup with id "4"; if none exists, the IllegalArgumentException
			// ends the build and BuildControls shows its message.
			if (mIMobiData != null) {

				if (mIMobiData.subForm != null
						&& mIMobiData.subForm.containsKey(subformId)) {

					IMobiData data = mIMobiData.subForm.get(subformId);

					if (data.fieldvalues != null) {

						if (s.getAdapter() instanceof LookupAdapter) {

							LookupAdapter adapter = (LookupAdapter) s
									.getAdapter();

							int selectedposition = GetLookupById(
									adapter.getmItems(),
									data.fieldvalues.size());

							if (selectedposition < 0) {

								String message = "System cannot populate data due to\""
										+ s.getPrompt()
										+ "\" count mismatch.\nSource data count: "
										+ data.fieldvalues.size()
										+ "\n\nEither you have to correct the source data or configure necessary matching count for field \""
										+ s.getPrompt() + "\"";

								throw new IllegalArgumentException(message);
							}

							s.setSelection(selectedposition);

						}

					}
				}

			}

		}

		// Null unless a lookup field drives the count; CreateFormControl puts a non-null result
		// into the parent map.
		return instanceCtrl;

	}

	/**
	 * Variant of CreateSubForm that creates rows only when the spinner selection changes. Child 0
	 * of the outer layout is the spinner's view, so the child count minus one is the number of
	 * rows. On each selection rows beyond the chosen count are removed from the end and missing
	 * rows are appended, each visible and loaded with cached and server data, and
	 * SetSubFormEditData then fills the rows from auto-save or server data.
	 */
	private IMobiCtrl CreateSubFormV2(Node subFormNode, ViewGroup uiContainer, HashMap<String, IMobiCtrl> Parentmap) {
		LinearLayout ll = new LinearLayout(this);
		uiContainer.addView(ll);
		String subformId = utility.GetAttribute(subFormNode, "id");

		ll.setId(Integer.parseInt(subformId));
		String subFIeldInstance = utility.GetAttribute(subFormNode, "instance");
		String instanceFieldid = utility.GetAttribute(subFormNode, "fld");
		String visible = utility.GetAttribute(subFormNode, "visible");
		String backcolor = utility.GetAttribute(subFormNode, "backcolor");
		String backaltcolor = utility.GetAttribute(subFormNode, "backaltcolor");

		if (visible.equals("false"))
			ll.setVisibility(View.GONE);

		IMobiCtrl ctrl1 = null;
		// only the instance field control is returned to the caller
		IMobiCtrl instanceCtrl = null;
		IMobiApp app = IMobiApp.GetInstance();

		if (subFormHastable == null)
			subFormHastable = new Hashtable<String, SubFormControlList>();

		int instanceCount = 0;

		if (subFIeldInstance.length() > 0 && subFIeldInstance.indexOf("[") > -1) {
			subFIeldInstance = subFIeldInstance.replace("[", "").replace("]",
					"");
			if (attrCollection.containsKey(subFIeldInstance))
				subFIeldInstance = attrCollection.get(subFIeldInstance);
			else
				subFIeldInstance = "";
		}

		if (subFIeldInstance.length() > 0 || instanceFieldid.length() > 0) {

			SubFormControlList sublist = subFormHastable.get(subformId);
			if (sublist == null) {
				sublist = new SubFormControlList();
				subFormHastable.put(subformId, sublist);
			}

			if (subFIeldInstance.length() > 0)
				instanceCount = Integer.parseInt(subFIeldInstance);

			if (instanceFieldid.length() > 0) {

				ArrayList<Lookup> items = controlBuilder.GetDropdown(
						instanceFieldid, "", "", "", false);

				ctrl1 = controlBuilder.CreateSubFormInstanceSpinner(
						subFormNode, subformId, instanceFieldid,
						attrCollection, items, getmNavigateFields());

				instanceCount = controlBuilder.GetMaxIdFromLookup(items,
						instanceFieldid);
				Parentmap.put(instanceFieldid, ctrl1);
				instanceCtrl = ctrl1;

			} else {

				ctrl1 = controlBuilder.CreateSubFormInstanceSpinner(
						subFormNode, subformId, instanceCount, attrCollection,
						getmNavigateFields());

			}

			View[] v = ctrl1.getCtrl();

			ll.setOrientation(LinearLayout.VERTICAL);
			ll.addView(ctrl1.getPCtrl());

			NodeList childNodes = subFormNode.getChildNodes();

			Spinner s = (Spinner) v[2];

			try {

				s.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

						return false;
					}
				});
			} catch (Exception e) {

				Log.d("TEST_S", "Spinner : " + e.getMessage());

			}
			s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					try {
						Lookup lookup = (Lookup) arg0.getItemAtPosition(arg2);

						Spinner spinner = (Spinner) arg0;
						IMobiCtrl ctl = (IMobiCtrl) spinner.getTag();

						int position = Integer.parseInt(lookup.getId());

						SubFormControlList sublist = subFormHastable
								.get(subformId);

						if (sublist == null) {
							sublist = new SubFormControlList();
							subFormHastable.put(subformId, sublist);
						}

						// Example: with 2 rows (3 children) selecting 4 runs the add loop for i =
						// 3 and 4; with 4 rows (5 children) selecting 1 removes views 4, 3 and 2
						// together with list entries 3, 2 and 1.
						int vcount = ll.getChildCount();

						for (int i = vcount - 1; i > position; i--) {
							ll.removeViewAt(i);
							sublist.getmList().remove(i - 1);
						}

						for (int i = vcount; i <= position; i++) {

							// Even rows get backcolor (or white) and odd rows backaltcolor (or
							// #EEEEEE), the same pattern as CreateSubForm.
							boolean alternaterowcolor = (i % 2) == 0 ? true
									: false;

							HashMap<String, IMobiCtrl> fieldMap = new HashMap<String, IMobiCtrl>();

							LinearLayout subllview = new LinearLayout(
									Screenbase.this);

							subllview.setOrientation(LinearLayout.VERTICAL);
							if (alternaterowcolor == false) {

								if (backaltcolor.length() > 0)
									subllview.setBackgroundColor(Color
											.parseColor(backaltcolor));
								else
									subllview.setBackgroundColor(Color
											.parseColor("#EEEEEE"));

							} else {

								if (backcolor.length() > 0)
									subllview.setBackgroundColor(Color
											.parseColor(backcolor));
								else
									subllview.setBackgroundColor(Color.WHITE);

							}

							ll.addView(subllview);

							String cacheSubmitData = GetCachedSubmitData(
									subformId, i);

							FormData mFormData = new FormData(cacheSubmitData,
									app.getSaveInstanceState());

							IMobiFieldDataDetails subFormfieldData = GetSubFormData(
									subformId, i - 1);

							CreateFormControl(childNodes, subllview, mFormData,
									subformId, fieldMap, i, false, "",
									Parentmap);

							if (subFormfieldData != null) {
								IMobiCtrl ctl1 = new IMobiCtrl();
								ctl1.setFieldId("-107");
								ctl1.setDatatype("-107");
								ctl1.setSelectedValue(Long
										.toString(subFormfieldData.itemid));
								fieldMap.put("-107", ctl1);

							}

							SubFormControl subformCtrl = new SubFormControl();
							subformCtrl.setMinstance(i);
							subformCtrl.setFormId(subformId);
							subformCtrl.setSubFormContainer(subllview);
							subformCtrl.setmFeldMap(fieldMap);
							subformCtrl.getSubFormContainer()
									.setVisibility(View.VISIBLE);
							subformCtrl.setMisVisible(true);

							sublist.Add(subformCtrl);

						}

						if (controlBuilder.getmIMFieldOnChangeHandler() != null) {
							controlBuilder
									.getmIMFieldOnChangeHandler()
									.HandleSubFormInstanceOnChange(
											ctl.getFormid(), ctl.getFieldId(),
											position);
						}

						// Unlike CreateSubForm, validation runs before the selected position is
						// stored on the control.
						controlBuilder.ExecuteWebValidation(ctl, lookup.getId());

						ctl.setSelectedValue(String.valueOf(arg2));
						// Fills the newly created rows; the main field data argument only has to
						// be non-null for server data to be applied.
						SetSubFormEditData(subformId, GetMainFieldData());

					} catch (Exception e) {
						e.printStackTrace();
						Logger.error(e);
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// Only rows already in the list are affected; rows are otherwise created by the
			// listener.
			if (visible.equals("hide") && instanceCount > 0) {

				ctrl1.getPCtrl().setVisibility(View.GONE);
				Spinner spinner = (Spinner) v[2];
				IMobiCtrl ctl = (IMobiCtrl) spinner.getTag();

				SubFormControlList subformlist = subFormHastable.get(ctl
						.getFormid());

				SubFormControl subFormltl;
				for (int i = 0; i < subformlist.getmList().size(); i++) {

					subFormltl = subformlist.getmList().get(i);
					subFormltl.getSubFormContainer().setVisibility(View.VISIBLE);
					subFormltl.setMisVisible(true);

				}
			}

			if (mIMobiData != null) {

				if (mIMobiData.subForm != null
						&& mIMobiData.subForm.containsKey(subformId)) {

					IMobiData data = mIMobiData.subForm.get(subformId);

					if (data.fieldvalues != null) {

						if (s.getAdapter() instanceof LookupAdapter) {

							LookupAdapter adapter = (LookupAdapter) s
									.getAdapter();

							int selectedposition = GetLookupById(
									adapter.getmItems(),
									data.fieldvalues.size());

							if (selectedposition < 0) {

								String message = "System cannot populate data due to\""
										+ s.getPrompt()
										+ "\" count mismatch.\nSource data count: "
										+ data.fieldvalues.size()
										+ "\n\nEither you have to correct the source data or configure necessary matching count for field \""
										+ s.getPrompt() + "\"";

								throw new IllegalArgumentException(message);
							}

							// setSelection fires the listener above, which creates that many rows
							// and then fills them.
							s.setSelection(selectedposition);

						}

					}
				}

			}
		}

		return instanceCtrl;

	}

	/**
	 * Looks up the cached submit form for a whole form. The key is form id + "-" + field value,
	 * then "_" and each navigate field value in the map's iteration order: form "7", value "42"
	 * and navigate values "A" and "B" give "7-42_A_B" or "7-42_B_A".
	 */
	private String GetCachedSubmitData(String parentFormid) {
		CacheManager cache = CacheManager.GetInstance(this);
		String key = parentFormid + "-" + getMfieldvalue();
		String _customKey = parentFormid + "-" + getMfieldvalue();

		if (getmNavigateFields() != null && getmNavigateFields().size() > 0) {

			for (Map.Entry<String, FieldInfo> entry : getmNavigateFields()
					.entrySet()) {

				FieldInfo v = entry.getValue();
				_customKey += "_" + v.getmFieldValue();
			}
		}
		return cache.GetSubmitForm(_customKey);
	}

	/**
	 * Maps a lower-cased XML element name to a control type; any other name maps to Default, which
	 * CreateFormControl ignores.
	 */
	private ControlType GetControlType(String ControlName) {

		ControlType cType = ControlType.Default;
		switch (ControlName) {
		case "field":
			cType = ControlType.Field;
			break;

		case "formdialog":
			cType = ControlType.DialogForm;
			break;

		case "button":
			cType = ControlType.Button;
			break;
		case "imagebutton":
			cType = ControlType.ImageButton;
			break;

		case "subform":
			cType = ControlType.SubForm;
			break;
		case "subformv2":
			cType = ControlType.SubFormV2;
			break;

		}
		return cType;
	}

	/**
	 * Current local time with seconds set to 0, formatted with the picker format that matches
	 * datatype "6", "5" or "8"; any other datatype gets an empty string.
	 */
	private String GetDefaultDate(String datatype) {
		SimpleDateFormat outputformat = null;

		Calendar currentCalendar = Calendar.getInstance();
		int year = currentCalendar.get(Calendar.YEAR);
		int month = currentCalendar.get(Calendar.MONTH);
		int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = currentCalendar.get(Calendar.MINUTE);
		int second = 0;

		currentCalendar.set(year, month, day, hour, minute, second);

		if (datatype.equals("6")) {
			outputformat = IMobi_DateTimePicker.format;

		} else if (datatype.equals("5")) {
			outputformat = IMobi_DateTimePicker.dateFormat;
		} else if (datatype.equals("8")) {
			outputformat = IMobi_DateTimePicker.hourMonthFormat;

		} else {
			return "";
		}

		return outputformat.format(currentCalendar.getTime());

	}

	/**
	 * Flattens attrCollection into "key~value" pairs joined by "_,_" in map order: {a=1, b=2}
	 * gives "a~1_,_b~2". A null map or a failure gives an empty string; the result is stored with
	 * every image queue entry of the save.
	 */
	private String GetFieldAttributes() {

		String key = "";
		try {

			if (attrCollection != null) {
				for (Entry<String, String> entry : attrCollection.entrySet()) {
					String k = entry.getKey();
					String v = entry.getValue();
					if (key.length() > 0)
						key += "_,_" + k + "~" + v;
					else
						key += k + "~" + v;
				}
			}
		} catch (Exception ex) {

		}
		return key;
	}

	/**
	 * Image data stored for a queue id; any database error is logged and gives an empty string,
	 * which then goes into the cached XML.
	 */
	private String GetImageFromDb(String imageQId) {
		try {
			DBImageQ db = DBImageQ.GetInstance(this);
			return db.GetImageData(imageQId);
		} catch (Exception ex) {
			Logger.error(ex);
		}
		return "";
	}

	/**
	 * Parses the request XML given by the previous screen: the first field element sets the field
	 * id, decoded text and value, each navfld element adds a FieldInfo keyed by its id, then the
	 * location, the first item and the first skv text are read. A missing attribute or child
	 * throws, is printed, and leaves later values unset while earlier ones stay.
	 */
	private void GetInitValues() {
		try {

			if (request != null) {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder = null;
				dBuilder = dbFactory.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(request));
				Document doc = dBuilder.parse(is);
				NodeList nNodes = doc.getElementsByTagName("field");

				if (nNodes.getLength() > 0) {
					Node n = nNodes.item(0);
					NamedNodeMap attrr = n.getAttributes();
					setMfieldid(attrr.getNamedItem("id").getNodeValue());
					// The one-argument URLDecoder.decode turns %XX escapes and "+" into
					// characters, so "A+B%26C" becomes "A B&C".
					fieldText = URLDecoder.decode(attrr.getNamedItem("val").getNodeValue());
					setMfieldvalue(nNodes.item(0).getTextContent());
				}

				nNodes = doc.getElementsByTagName("navfld");

				if (nNodes.getLength() > 0) {
					setmNavigateFields(new HashMap<String, FieldInfo>());
					for (int i = 0; i < nNodes.getLength(); i++) {
						Node n = nNodes.item(i);
						NamedNodeMap attrr = n.getAttributes();
						FieldInfo info = new FieldInfo();
						info.setmFieldId(attrr.getNamedItem("id").getNodeValue());
						info.setmFieldValue(attrr.getNamedItem("val").getNodeValue());
						info.setMfieldType(attrr.getNamedItem("type").getNodeValue());
						getmNavigateFields().put(info.getmFieldId(), info);
					}

				}

				parseLocation(doc);

				nNodes = doc.getElementsByTagName("item");
				if (nNodes.getLength() > 0) {
					itemValue = nNodes.item(0).getTextContent();
				}

				nNodes = doc.getElementsByTagName("skv");
				if (nNodes.getLength() > 0) {
					setmSearchValue(nNodes.item(0).getChildNodes().item(0).getNodeValue());
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Row instance id for a subform record: the current time as yyMMddHHmmss followed by the
	 * subform counter and the row index, so the first row of the first subform ends in "10".
	 */
	private String GetInstanceId(int i, int j) {
		Date day = new Date();
		SimpleDateFormat stf = new SimpleDateFormat("yyMMddHHmmss");
		String key = stf.format(day.getTime());
		key += i;
		key += j;
		return key;
	}

	/**
	 * Fields with an include checkbox at index 0 count only when it is ticked; fields without one
	 * always count.
	 */
	private boolean GetIsChecked(View[] v) {
		boolean isChecked = true;
		if (v[0] != null) {
			CheckBox c = (CheckBox) v[0];
			isChecked = c.isChecked();
		}
		return isChecked;
	}

	/**
	 * Builds the form record with validation and then adds the screen's own field (the id and
	 * value it was opened with) to both the JSON fields and the cached XML. For the main form each
	 * navigate field whose type is not "hide" is added too. Nothing is added when the record was
	 * rejected or the field value is empty.
	 */
	private SaveData GetSaveData(boolean validate, String formId,
			String instance, HashMap<String, IMobiCtrl> m_FieldMap,
			boolean isMainForm, String fieldattributes) {
		
		SaveData form = GetSaveFormData(true, formId, instance, m_FieldMap,
				fieldattributes);
		
		if (form.jSaveData != null && getMfieldid() != null
				&& getMfieldvalue().length() > 0) {
			JSONArray f = null;
			JSONObject field = new JSONObject();
			try {
				f = form.jSaveData.getJSONArray("fields");
				field.put("fieldid", Integer.parseInt(getMfieldid()));
				field.put("value", getMfieldvalue());
				f.put(field);
			} catch (NumberFormatException | JSONException ex) {
				Logger.error(ex);
			}
			form.cacheData += "<field id=\"" + getMfieldid() + "\" formid =\""
					+ formId + "\" >" + getMfieldvalue() + "</field>";

			if (getmNavigateFields() != null && isMainForm) {

				for (Entry<String, FieldInfo> entry : getmNavigateFields()
						.entrySet()) {

					if (!entry.getValue().getMfieldType().equals("hide")) {
						JSONObject navField = new JSONObject();
						try {
							navField.put("fieldid",
									Integer.parseInt(entry.getKey()));
							navField.put("value", entry.getValue().getmFieldValue());
						} catch (NumberFormatException | JSONException ex) {
							Logger.error(ex);
						}
						f.put(navField);
					}

				}
			}
		}

		return form;
	}

	/**
	 * Reads every control in the map into a SaveData: JSON with formid, fields, fieldprop and
	 * attachments, plus cached XML of field elements. Each datatype has its own reader and
	 * required rule; a field is required when its permission is "4" or "6" or it is flagged
	 * mandatory, and it is visible. The first error shows a message, clears cacheData, nulls
	 * jSaveData, sets HasError and stops reading, so map iteration order decides which error is
	 * reported.
	 */
	private SaveData GetSaveFormData(boolean validate, String formId,
			String instance, HashMap<String, IMobiCtrl> m_FieldMap,
			String fieldattributes) {
		SaveData form = new SaveData();
		try {
			Collection<IMobiCtrl> mCtrls = m_FieldMap.values();
			mHasError = false;
			form.jSaveData = new JSONObject();
			JSONArray f = new JSONArray();
			JSONArray jattachment = new JSONArray();
			JSONArray fp = new JSONArray();
			// The form id must parse as an int; otherwise the catch below rejects the whole
			// record.
			form.jSaveData.put("formid", Integer.parseInt(formId));
			form.jSaveData.put("fields", f);
			form.jSaveData.put("fieldprop", fp);
			form.jSaveData.put("attachments", jattachment);

			for (IMobiCtrl ctrl : mCtrls) {

				// Every control gets a property row [field id, visible, mandatory, camera version,
				// permission], including hidden, unticked and skipped ones.
				JSONArray fProp = new JSONArray();
				fProp.put(ctrl.getFieldId());
				fProp.put(String.valueOf(ctrl.isVisible()));
				fProp.put(String.valueOf(ctrl.isManadatory()));
				fProp.put(String.valueOf(ctrl.getCamVersion()));
				fProp.put(ctrl.getMpermission());

				fp.put(fProp);

				// The "-107" entry put into subform rows sets the record's "item" from its
				// selected value.
				if (ctrl.getFieldId().equals("-107")) {
					form.jSaveData.put("item", ctrl.getSelectedValue());

				}

				View[] ctrls = ctrl.getCtrl();
				if (ctrls != null) {
					// Controls without a view array, unticked optional fields and invisible fields
					// add nothing to fields or cacheData.
					boolean isChecked = GetIsChecked(ctrls);
					if (isChecked) {

						if (ctrl.isVisible()) {

							// Datatypes "7", "9" and "10" are never read.
							if (!ctrl.getDatatype().equals("7") && !ctrl.getDatatype().equals("9") && !ctrl.getDatatype().equals("10")) {
								
								// A preset error message on a control blocks the save when
								// validating.
								if (ctrl.getErrorMsg().length() > 0 && validate) {

									form.HasError = true;
									form.HasError = true;
									ShowError("Error", ctrl.getErrorMsg());
									form.cacheData = "";
									form.jSaveData = null;
									break;
								}


								// The opening tag is written before the datatype check; each
								// branch appends the value and the closing tag.
								form.cacheData += "<field id=\"" + ctrl.getFieldId()
										+ "\" formid =\"" + ctrl.getFormid()
										+ "\">";



								String datatype = ctrl.getDatatype();
								// Text branch: datatypes "2", "104" and "3" are read from the
								// EditText at index 2.
								if (datatype.equals("2") || datatype.equals("104")
										|| datatype.equals("3")) {

									EditText ctl = (EditText) ctrls[2];
									if ((ctrl.getMpermission().equals("4")
											|| ctrl.getMpermission().equals("6")
											|| ctrl.isManadatory()) && ctrl.isVisible()
											&& ctl.getText().toString().length() == 0) {
										// Without validation an empty required text field falls
										// through and is saved empty.
										if (validate) {
											ctl.setError("This field is mandatory!");
											ctl.requestFocus();
											form.HasError = true;
											mHasError = true;
											form.cacheData = "";
											form.jSaveData = null;
											break;
										}

									} else if (datatype.equals("104")) {

										if (ctrl.isVisible()) {
											if (ctl.getText().toString().length() > 0) {
												// Datatype "104" text must parse with
												// Double.parseDouble: "12.5" and "-3" pass, "12,5"
												// or "abc" show the invalid-data alert.
												Boolean requirePoint = Boolean.valueOf(false);
												try {
													Double.parseDouble(ctl
															.getText().toString());
												} catch (Exception e) {
													requirePoint = true;
												}

												if (requirePoint) {
													form.HasError = true;
													mHasError = true;
													TextView mHedaer = (TextView) ctrls[1];
													ShowAlert("Invalid Data", mHedaer
															.getText()
															.toString()
															+ " has invalid data, Please correct and resubmit");
													form.cacheData = "";
													form.jSaveData = null;
													break;

												}

											}
										}

									}

									JSONObject field = new JSONObject();
									f.put(field);
									field.put("fieldid",
											Integer.parseInt(ctrl.getFieldId()));
									// Double quotes become &quot; in the JSON value only;
									// cacheData gets the raw text.
									field.put("value",
											ctl.getText().toString()
													.replaceAll("\"", "&quot;"));
									form.cacheData += ctl.getText() + "</field>";
								} else if (datatype.equals("4") || datatype.equals("109") || datatype.equals("125")) {

									// Spinners ("4", "109", "125") save the selected item id; an
									// id of 0 or less counts as no selection.
									Spinner s = (Spinner) ctrls[2];
									if ((ctrl.getMpermission().equals("4")
											|| ctrl.getMpermission().equals("6")
											|| ctrl.isManadatory()) && ctrl.isVisible()
											&& s.getSelectedItemId() <= 0 && validate) {

										s.requestFocus();
										form.HasError = true;
										ShowMandatoryError(((TextView) ctrls[1])
												.getText().toString());
										form.cacheData = "";
										form.jSaveData = null;
										break;

									} else {

										JSONObject field = new JSONObject();
										f.put(field);
										field.put("fieldid",
												Integer.parseInt(ctrl
														.getFieldId()));
										field.put("value",
												Long.toString(s.getSelectedItemId()));
										form.cacheData += s.getSelectedItemId()
												+ "</field>";
									}

								} else if (datatype.equals("5")
										|| datatype.equals("6")
										|| datatype.equals("8")) {

									Button ctl = (Button) ctrls[2];
									if ((ctrl.getMpermission().equals("4")
											|| ctrl.getMpermission().equals("6")
											|| ctrl.isManadatory()) && ctrl.isVisible()
											&& ctl.getText().toString().length() == 0 && validate) {

										form.HasError = true;
										ShowMandatoryError(((TextView) ctrls[1])
												.getText().toString());
										form.cacheData = "";
										form.jSaveData = null;
										break;

									} else {

										JSONObject field = new JSONObject();
										f.put(field);
										// Datatype "8" sends "01/" in front of the button text in
										// JSON, while cacheData gets the bare text.
										if (datatype.equals("8")) {
											field.put("fieldid", Integer
													.parseInt(ctrl.getFieldId()));
											field.put("value", "01/"
													+ ctl.getText().toString());
										} else {
											field.put("fieldid", Integer
													.parseInt(ctrl.getFieldId()));
											field.put("value", ctl.getText()
													.toString());
										}

										form.cacheData += ctl.getText()
												+ "</field>";
									}

								} else if (datatype.equals("103")) {

									JSONObject field = new JSONObject();
									f.put(field);

									// The value is "1" only when the control is checked and
									// visible, otherwise "0"; this datatype is never required.
									String value = "0";
									if (ctrl.isIschecked() && ctrl.isVisible()) {
										value = "1";
									}
									field.put("fieldid",
											Integer.parseInt(ctrl.getFieldId()));
									field.put("value", value);
									form.cacheData += value + "</field>";

								} else if (datatype.equals("126") || datatype.equals("16")) {

									// Datatypes "126" and "16" save the control's selected item
									// number; 0 or less counts as empty.
									if ((ctrl.getMpermission().equals("4")
											|| ctrl.getMpermission().equals("6")
											|| ctrl.isManadatory())
											&& ctrl.isVisible()
											&& ctrl.getSelectedItem() <= 0 && validate) {
										form.HasError = true;
										ShowMandatoryError(((TextView) ctrls[1]).getText().toString());
										form.cacheData = "";
										form.jSaveData = null;
										break;

									} else {
										JSONObject field = new JSONObject();
										f.put(field);
										field.put("fieldid",
												Integer.parseInt(ctrl.getFieldId()));
										field.put("value",
												Integer.toString(ctrl.getSelectedItem()));
										form.cacheData += ctrl.getSelectedItem()
												+ "</field>";
									}

								} else if (datatype.equals("14")) {

									if ((ctrl.getMpermission().equals("4")
											|| ctrl.getMpermission().equals("6")
											|| ctrl.isManadatory())
											&& ctrl.isVisible()
											&& ctrl.getSelectedItem() <= 0 && validate) {
										form.HasError = true;
										ShowMandatoryError(((TextView) ctrls[1]).getText().toString());
										form.cacheData = "";
										form.jSaveData = null;
										break;

									} else if (ctrl.getSelectedMultiItem() != null) {
										JSONObject field = new JSONObject();
										f.put(field);
										// The JSON value is an array of the selected items, while
										// cacheData gets the single selected item; no JSON entry
										// is added when there is no multi-selection and the field
										// is not required.
										JSONArray multiItems = new JSONArray(Arrays.asList(ctrl.getSelectedMultiItem()));
										field.put("fieldid",
												Integer.parseInt(ctrl.getFieldId()));
										field.put("value", multiItems);
										form.cacheData += ctrl.getSelectedItem()
												+ "</field>";
									}

								} else if (datatype.equals("111")) {

									// Datatype "111" saves the control's selected value string; an
									// empty string counts as missing.
									if ((ctrl.getMpermission().equals("4")
											|| ctrl.getMpermission().equals("6")
											|| ctrl.isManadatory())
											&& ctrl.isVisible()
											&& ctrl.getSelectedValue().length() <= 0 && validate) {
										form.HasError = true;
										ShowMandatoryError(((TextView) ctrls[1]).getText().toString());
										form.cacheData = "";
										form.jSaveData = null;
										break;

									} else {
										JSONObject field = new JSONObject();
										f.put(field);
										field.put("fieldid",
												Integer.parseInt(ctrl.getFieldId()));
										field.put("value", ctrl.getSelectedValue());
										form.cacheData += ctrl.getSelectedItem()
												+ "</field>";
									}

								} else if (datatype.equals("112")
										|| datatype.equals("113")) {

									// Radio groups ("112", "113") save the id of the Lookup tagged
									// on the checked button, found with findViewById over the
									// whole activity; no checked button gives "0", which fails the
									// required check.
									RadioGroup rg = (RadioGroup) ctrls[2];
									String value = "0";
									int selectedRadioBtnId = rg
											.getCheckedRadioButtonId();
									if (selectedRadioBtnId > 0) {
										RadioButton rBtn = (RadioButton) findViewById(selectedRadioBtnId);
										Lookup lkup = (Lookup) rBtn.getTag();
										value = lkup.getId();
									}
									if ((ctrl.getMpermission().equals("4")
											|| ctrl.getMpermission().equals("6")
											|| ctrl.isManadatory())
											&& ctrl.isVisible()
											&& Integer.parseInt(value) <= 0 && validate) {

										rg.requestFocus();
										form.HasError = true;
										ShowMandatoryError(((TextView) ctrls[1])
												.getText().toString());
										form.cacheData = "";
										form.jSaveData = null;
										break;

									} else {
										JSONObject field = new JSONObject();
										f.put(field);
										field.put("fieldid",
												Integer.parseInt(ctrl.getFieldId()));
										field.put("value", value);
										form.cacheData += value + "</field>";
									}
								} else if (datatype.equals("114")) {
									RatingBar ctl = (RatingBar) ctrls[2];
									float rating = ctl.getRating();
									if ((ctrl.getMpermission().equals("4")
											|| ctrl.getMpermission().equals("6")
											|| ctrl.isManadatory())
											&& ctrl.isVisible() && rating <= 0 && validate) {

										ctl.requestFocus();
										form.HasError = true;
										ShowMandatoryError(((TextView) ctrls[1])
												.getText().toString());
										form.cacheData = "";
										form.jSaveData = null;
										break;
									} else {

										// Rating as text: 3.5 gives "3.5" and 0 gives "0".
										String strRating = (rating > 0) ? String
												.valueOf(rating) : "0";
										JSONObject field = new JSONObject();
										f.put(field);
										field.put("fieldid",
												Integer.parseInt(ctrl
														.getFieldId()));
										field.put("value", strRating);
										form.cacheData += strRating
												+ "</field>";
									}

								} else if (datatype.equals("110")) {

									Spinner s = (Spinner) ctrls[2];
									// Datatype "110" saves the selected Lookup's name, so an empty
									// name is treated as no selection.
									Lookup selectedItem = (Lookup) s.getSelectedItem();
									if ((ctrl.getMpermission().equals("4")
											|| ctrl.getMpermission().equals("6")
											|| ctrl.isManadatory())
											&& ctrl.isVisible()
											&& selectedItem.getName().length() <= 0 && validate) {
										form.HasError = true;
										s.requestFocus();
										ShowMandatoryError(((TextView) ctrls[1])
												.getText().toString());
										form.cacheData = "";
										form.jSaveData = null;
										break;
									}

									JSONObject field = new JSONObject();
									f.put(field);
									field.put("fieldid",
											Integer.parseInt(ctrl.getFieldId()));
									field.put("value", selectedItem.getName());
									form.cacheData += selectedItem.getName() + "</field>";

								} else if (datatype.equals("120")) {

									// File branch ("120"): the ImageView's tag holds the control
									// with the queue id. The file named by the control is copied
									// from the temp_file folder into files/dq under the record
									// key, the queue row is updated to that key, and the source
									// name is kept for deletion after a successful save; the JSON
									// value is the key, not the file content.
									ImageView iv = (ImageView) ctrls[2];
									String imageQid = null;
									String imagetype = "d";
									if (iv.getTag() != null) {

										IMobiCtrl ctl = (IMobiCtrl) iv.getTag();
										imageQid = ctl.getSelectedValue();
										if (imageQid != null
												&& imageQid.length() > 0) {

											String key = AddImageAttrtoCollection(
													imageQid, formId, imagetype,
													instance, ctrl.getFieldId(),
													fieldattributes);

											if (key.length() > 0) {

												JSONObject field = new JSONObject();
												f.put(field);
												field.put("fieldid", Integer
														.parseInt(ctrl.getFieldId()));
												field.put("value", key);

												DBImageQ dbimageQ = DBImageQ
														.GetInstance(this);

												dbimageQ.GetImageData(imageQid);

												String filePath = getFilesDir()
														.getPath()
														+ File.separator
														+ "temp_file";

												String newDestination = getFilesDir()
														+ "/files/dq";

												if (!FileManager.copyFile(
														filePath,
														ctrl.getFileName(),
														newDestination, key)) {

													form.HasError = true;
													mHasError = true;
													ShowError("Error",
															"Unable to save pdf.");

													form.cacheData = "";
													form.jSaveData = null;
													break;

												}
												tempPathList.add(ctrl.getFileName());
												dbimageQ.SetData(imageQid, key);

												form.cacheData += "</field>";
												form.imgCollection.add(key);

											} else if ((ctrl.getMpermission()
													.equals("4")
													|| ctrl.getMpermission()
													.equals("6") || ctrl
													.isManadatory())
													&& ctrl.isVisible()) {

												form.HasError = true;
												mHasError = true;
												ShowError(
														"Mandatory Error",
														"Scanned documents Required");
												form.cacheData = "";
												form.jSaveData = null;
												break;
											}

										} else if ((ctrl.getMpermission()
												.equals("4")
												|| ctrl.getMpermission()
												.equals("6") || ctrl
												.isManadatory())
												&& ctrl.isVisible()) {

											form.HasError = true;
											mHasError = true;
											form.cacheData = "";
											form.jSaveData = null;
											ShowError(
													"Mandatory Error",
													"Scanned documents Required");
											break;

										}

									} else if ((ctrl.getMpermission().equals("4")
											|| ctrl.getMpermission().equals("6") || ctrl
											.isManadatory())
											&& ctrl.isVisible() && validate) {

										form.HasError = true;

										ShowMandatoryError(((TextView) ctrls[1])
												.getText().toString());
										form.cacheData = "";
										form.jSaveData = null;
										break;

									} else {
										form.cacheData += "</field>";

									}

								} else if (datatype.equals("123")) {

									// Video branch ("123") follows the same copy-and-key steps as
									// "120", with type "d".
									Log.d("TEST_S", "Video Control - ");
									ImageView iv = (ImageView) ctrls[2];
									if (iv.getTag() != null) {

										IMobiCtrl ctl = (IMobiCtrl) iv.getTag();
										String videoQid = ctl.getSelectedValue();
										Log.d("TEST_S", "VideoQid : " + videoQid);
										if (videoQid != null
												&& videoQid.length() > 0) {

											String key = AddImageAttrtoCollection(
													videoQid, formId, "d",
													instance, ctrl.getFieldId(),
													fieldattributes);
											if (key.length() > 0) {
												JSONObject field = new JSONObject();
												f.put(field);
												field.put("fieldid", Integer
														.parseInt(ctrl.getFieldId()));
												field.put("value", key);

												DBImageQ dbimageQ = DBImageQ
														.GetInstance(this);

												String videoName = dbimageQ.GetImageData(videoQid);

												String filePath = getFilesDir()
														.getPath()
														+ File.separator
														+ "temp_file";

												String newDestination = getFilesDir()
														+ "/files/dq";

												Log.d("TEST_S", "File videoPath : " + filePath);
												Log.d("TEST_S", "File videoname : " + videoName);
												Log.d("TEST_S", "File newVideoPath : " + newDestination);
												Log.d("TEST_S", "File newFileName : " + key);

												if (!FileManager.copyFile(
														filePath,
														ctrl.getFileName(),
														newDestination, key)) {

													form.HasError = true;
													mHasError = true;
													ShowError("Error",
															"Unable to save Video ");
													form.cacheData = "";
													form.jSaveData = null;
													break;
												}
												tempPathList.add(ctrl.getFileName());
												dbimageQ.SetData(videoQid, key);

												form.cacheData += "</field>";
												form.imgCollection.add(key);

											} else if ((ctrl.getMpermission()
													.equals("4")
													|| ctrl.getMpermission()
													.equals("6") || ctrl
													.isManadatory())
													&& ctrl.isVisible()) {

												form.HasError = true;
												mHasError = true;
												ShowError("Mandatory Error",
														ctrl.getLabel() + " Required");
												form.cacheData = "";
												form.jSaveData = null;
												break;
											}

										} else if ((ctrl.getMpermission()
												.equals("4")
												|| ctrl.getMpermission()
														.equals("6")
												|| ctrl.isManadatory())
												&& ctrl.isVisible()) {

											form.HasError = true;
											mHasError = true;
											form.cacheData = "";
											form.jSaveData = null;
											ShowError("Mandatory Error",
													ctrl.getLabel() + " Required");
											break;

										}

									} else if ((ctrl.getMpermission()
											.equals("4")
											|| ctrl.getMpermission()
											.equals("6") || ctrl
											.isManadatory())
											&& ctrl.isVisible() && validate) {

										form.HasError = true;

										ShowMandatoryError(((TextView) ctrls[1])
												.getText().toString());
										form.cacheData = "";
										form.jSaveData = null;
										break;

									} else {
										form.cacheData += "</field>";

									}

								} else if (datatype.equals("106") || datatype.equals("101")) {

									// Datatypes "106" and "101": the tag of the view at index 3 is
									// the queue id itself; the key type is "p" for "106" and "j"
									// for "101", and cacheData receives the stored image data from
									// the queue database instead of a file copy.
									ImageView iv = (ImageView) ctrls[3];
									
									if (iv.getTag() != null) {

										String filecat = "j";
										String imageqid = iv.getTag().toString();
										
										if (imageqid.length() > 0) {

											if (datatype.equals("106")) {
												filecat = "p";
											}

											String key = AddImageAttrtoCollection(
													imageqid, formId, filecat,
													instance, ctrl.getFieldId(),
													fieldattributes);

											if (key.length() > 0) {
												JSONObject field = new JSONObject();
												f.put(field);
												field.put("fieldid", Integer
														.parseInt(ctrl.getFieldId()));
												field.put("value", key);
												String imgdata = GetImageFromDb(imageqid);

												form.cacheData += imgdata
														+ "</field>";
												form.imgCollection.add(key);

											} else if ((ctrl.getMpermission()
													.equals("4")
													|| ctrl.getMpermission()
															.equals("6")
													|| ctrl.isManadatory())
													&& ctrl.isVisible()) {

												form.HasError = true;
												mHasError = true;
												ShowError("Error",
														"Unable to save PDFvccc.");
												form.cacheData = "";
												form.jSaveData = null;
												break;
											}

										} else if ((ctrl.getMpermission()
												.equals("4")
												|| ctrl.getMpermission()
														.equals("6")
												|| ctrl.isManadatory())
												&& ctrl.isVisible()) {

											form.HasError = true;
											mHasError = true;
											form.cacheData = "";
											form.jSaveData = null;
											ShowError("Error",
													"Unable to save image.");
											break;
										}

									} else if ((ctrl.getMpermission().equals(
											"4")
											|| ctrl.getMpermission().equals("6") || ctrl
											.isManadatory())
											&& ctrl.isVisible() && validate) {

										form.HasError = true;

										ShowMandatoryError(((TextView) ctrls[1])
												.getText().toString());
										form.cacheData = "";
										form.jSaveData = null;
										break;

									} else {

										form.cacheData += "</field>";
									}

								} else if (datatype.equals("107") || datatype.equals("108")) {

									// Datatypes "107" and "108" save the text of the view at index
									// 3.
									TextView tv = (TextView) ctrls[3];
									if ((ctrl.getMpermission().equals("4")
											|| ctrl.getMpermission().equals("6")
											|| ctrl.isManadatory())
											&& ctrl.isVisible()
											&& tv.getText().toString().length() == 0 && validate) {

										form.HasError = true;
										ShowMandatoryError(((TextView) ctrls[1])
												.getText().toString());
										form.cacheData = "";
										form.jSaveData = null;
										break;

									} else {
										JSONObject field = new JSONObject();
										f.put(field);
										field.put("fieldid",
												Integer.parseInt(ctrl.getFieldId()));
										field.put("value", tv.getText().toString());
										form.cacheData += tv.getText().toString() + "</field>";
									}

								} else if (datatype.equals("124")) {

									// Attachment branch ("124"): the count must lie between the
									// control's minimum (checked only when above 0) and maximum;
									// with minimum 2, maximum 5 and one file the alert reads
									// "Minimum 2 … required". Each attachment is copied into
									// files/dq under its own key with its extension as key type,
									// and the attachments array records the field with the
									// attachment count.
									ImageView iv = (ImageView) ctrls[2];
									IMobiCtrl ctl;
									
									if (iv.getTag() != null) {

										ctl = (IMobiCtrl) iv.getTag();
										ArrayList<AttachmentModel> attachmentList = ctl.getAttachmentList();
										if(attachmentList != null) {
											if(		ctl.getAttachmentMinimumSize()> 0 &&  attachmentList.size() < ctl.getAttachmentMinimumSize()) {
												
												form.HasError = true;
												mHasError = true;
												ShowError("Error", "Minimum " + ctl.getAttachmentMinimumSize()  +  " "+ ctrl.getLabel() +" required");
												form.cacheData = "";
												form.jSaveData = null;
												break;
												
											} else if(attachmentList.size() > ctl.getAttachmentMaximumSize()) {
												form.HasError = true;
												mHasError = true;
												ShowError("Error", "Maximum " + ctl.getAttachmentMaximumSize()  +  " "+ ctrl.getLabel() +" allowed");
												form.cacheData = "";
												form.jSaveData = null;
												break;
											}
										
											
										} else if(attachmentList == null && ctl.getAttachmentMinimumSize()> 0) {
											
											form.HasError = true;
											mHasError = true;
											ShowError("Error", "Minimum " + ctl.getAttachmentMinimumSize() + " "+ctrl.getLabel()+" required"  );
											form.cacheData = "";
											form.jSaveData = null;
											break;
											
										}
										
										if(attachmentList != null && attachmentList.size() > 0) {

											JSONObject field = new JSONObject();
											jattachment.put(field);
											field.put("fieldid", Integer.parseInt(ctrl.getFieldId()));
											field.put("value", attachmentList.size());

											// a failed attachment invalidates the form data but the remaining fields are still processed
											boolean attachmentsSaved = true;
											for(AttachmentModel attachment : attachmentList) {
												String imageQid = attachment.getQId();
												String imagetype = attachment.getExtension();
												String key = AddImageAttrtoCollection(
														imageQid, formId, imagetype,
														instance, ctrl.getFieldId(),
														fieldattributes);
												if(key.length() > 0) {
													
													
													DBImageQ dbimageQ = DBImageQ
															.GetInstance(this);

													dbimageQ.GetImageData(attachment.getQId());	
													String filePath = getFilesDir()
															.getPath()
															+ File.separator
															+ "temp_file";

													String newDestination = getFilesDir()
															+ "/files/dq";

													if (!FileManager.copyFile(
															filePath,
															attachment.getFileName(),
															newDestination, key)) {

														form.HasError = true;
														mHasError = true;
														ShowError("Error",
																"Unable to save " + ctrl.getLabel()+" file.");

														form.cacheData = "";
														attachmentsSaved = false;
														break;

													}
													tempPathList.add(attachment.getFileName());
													dbimageQ.SetData(attachment.getQId(), key);
													form.cacheData += "</field>";

													form.imgCollection.add(key);

												} else if ((ctrl.getMpermission().equals("4")
														|| ctrl.getMpermission().equals("6") || ctrl.isManadatory())
														&& ctrl.isVisible()) {

													form.HasError = true;
													mHasError = true;
													ShowError("Mandatory Error",
															ctrl.getLabel() + " Required");
													form.cacheData = "";
													attachmentsSaved = false;
													break;
												}
												
											}
											
											if (!attachmentsSaved) {
												form.jSaveData = null;
											}
										
										} else if ((ctrl.getMpermission().equals("4")
												|| ctrl.getMpermission().equals("6") || ctrl.isManadatory())
												&& ctrl.isVisible()) {
											
											form.HasError = true;
											mHasError = true;
											form.cacheData = "";
											form.jSaveData = null;
											ShowError("Mandatory Error", ctrl.getLabel() + " Required");
											break;
										
										}

									} else if ((ctrl.getMpermission().equals("4")
											|| ctrl.getMpermission().equals("6") || ctrl.isManadatory())
											&& ctrl.isVisible() && validate) {

										form.HasError = true;
										ShowMandatoryError(((TextView) ctrls[1])
												.getText().toString());
										form.cacheData = "";
										form.jSaveData = null;
										break;

									} else {

										form.cacheData += "</field>";

									}

								}
								else if (datatype.equals("121")) {

									// Face branch ("121"): the JSON value is the control's face
									// id, cacheData gets the stored image data, and the queue
									// entry uses type "j".
									ImageView iv = (ImageView) ctrls[2];
									IMobiCtrl ctl = null;
									String imageQid = null;
									String imagetype = "j";
									if (iv.getTag() != null) {

										ctl = (IMobiCtrl) iv.getTag();
										imageQid = ctl.getSelectedValue();
										if (imageQid != null
												&& imageQid.length() > 0) {

											String key = AddImageAttrtoCollection(
													imageQid, formId, imagetype,
													instance, ctrl.getFieldId(),
													fieldattributes);

											if (key.length() > 0) {
												JSONObject field = new JSONObject();
												f.put(field);
												field.put("fieldid", Integer
														.parseInt(ctrl.getFieldId()));
												field.put("value", ctl.getFaceId());
												DBImageQ db = DBImageQ
														.GetInstance(this);
												String imgdata = db
														.GetImageData(imageQid);

												form.cacheData += imgdata
														+ "</field>";
												form.imgCollection.add(key);

											} else if ((ctrl.getMpermission()
													.equals("4")
													|| ctrl.getMpermission()
															.equals("6")
													|| ctrl.isManadatory())
													&& ctrl.isVisible()) {

												form.HasError = true;
												mHasError = true;
												ShowError("Mandatory Error",
														"Register face Required");
												form.cacheData = "";
												form.jSaveData = null;
												break;
											}

										} else if ((ctrl.getMpermission()
												.equals("4")
												|| ctrl.getMpermission()
														.equals("6")
												|| ctrl.isManadatory())
												&& ctrl.isVisible()) {

											form.HasError = true;
											mHasError = true;
											form.cacheData = "";
											form.jSaveData = null;
											ShowError("Mandatory Error",
													"Face registration Required");
											break;

										}

									} else if ((ctrl.getMpermission().equals("4")
											|| ctrl.getMpermission().equals("6") || ctrl
											.isManadatory())
											&& ctrl.isVisible() && validate) {

										form.HasError = true;
										ShowMandatoryError(((TextView) ctrls[1])
												.getText().toString());
										form.cacheData = "";
										form.jSaveData = null;
										break;

									} else {
										form.cacheData += "</field>";

									}

								}

							}
						}

					}
				}

			}

		} catch (Exception e) {
			// Any exception, such as a non-numeric field id or an unexpected view type, rejects
			// the whole record with a generic error.
			Logger.error(e);
			form.HasError = true;
			mHasError = true;
			form.cacheData = "";
			form.jSaveData = null;
			ShowError("Error", "Unable to save data.");
		}
		return form;
	}

	/**
	 * Sequence id: yyMMddHHmmss followed by milliseconds; a single S prints them without padding,
	 * so 7 ms adds "7" and 123 ms adds "123", giving 13 to 15 digits.
	 */
	private String GetSeqId() {
		Date day = new Date();
		SimpleDateFormat stf = new SimpleDateFormat("yyMMddHHmmssS");
		String key = stf.format(day.getTime());
		return key;
	}

	/**
	 * Collects a record for each visible subform row, in Hashtable order over subforms and row
	 * order within each. Visible rows form a prefix, so the first hidden row ends that subform.
	 * Each row is read with validation, given a new instance id and the parent's seqId, and gets
	 * the subform system attributes. At the first row with an error the list is cleared and the
	 * method returns false.
	 */
	private boolean GetSubFormData(String pInstance, String seqId,
			List<SaveData> submitData, String fieldattributes) {
		boolean hasData = true;
		if (subFormHastable != null) {
			int i = 0;
			for (SubFormControlList subFromCtrlList : subFormHastable.values()) {
				i++;
				List<SubFormControl> subForm = subFromCtrlList.getmList();
				SubFormControl subFormHeader;

				for (int j = 0; j < subForm.size(); j++) {

					subFormHeader = subForm.get(j);

					if (!subFormHeader.isMisVisible()) {
						break;
					}

					HashMap<String, IMobiCtrl> fieldmap = subFormHeader.getmFeldMap();
					String subhiddenInstance = GetInstanceId(i, j);
					SaveData submitSubform = GetSaveFormData(true,
							subFormHeader.getFormId(), subhiddenInstance,
							fieldmap, fieldattributes);

					if (submitSubform.HasError) {
						hasData = false;
						submitData.clear();
						break;
					} else {
						submitSubform.seqId = seqId;
						AddSystemAttrToSavedata(submitSubform, subFormHeader.getFormId(), pInstance,	subhiddenInstance, j);
						submitData.add(submitSubform);
					}

				}

			}

		}
		return hasData;
	}

	/**
	 * Reads the raw script resource into a string; on failure the report gets only the generated
	 * variables script.
	 */
	private String GetSysScript() {
		String scripts = "";
		try (InputStream in = getResources().openRawResource(R.raw.imobscript)) {
			byte[] b = new byte[in.available()];
			in.read(b);
			scripts = new String(b);
		} catch (Exception ex) {
			Logger.error(ex);
		}
		return scripts;
	}

	/**
	 * Common leave step after a save or auto-navigation. It drops this screen's saved state,
	 * records the auto-navigation time that AutoNavigate reads, lists this screen for later
	 * clearing unless going back, closes all listed screens for SaveClear, Clear and AutoNavigate
	 * (this one included), clears auto-save data, shows managed dialog 1 and navigates.
	 */
	private void HandleNavigate(CommandType commandType, IMobiCtrlBase ctrlBase) {
		ClearFieldMap();

		if (commandType == CommandType.AutoNavigate) {
			Date day = new Date();
			SimpleDateFormat stf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String displayDate = stf.format(day.getTime());
			// The file name matches the one AutoNavigate reads: "an_" + form id + command
			// arguments with [fieldvalue] replaced.
			FileManager.SaveFileToSD(getApplicationContext(), "an_"	+ ctrlBase.getFormid() + ctrlBase.getMcommandArgs().replace("[fieldvalue]", getMfieldvalue()), displayDate);

		}

		if (!ctrlBase.getnScreen().equals("back")) {
			CacheManager.saveActivities.add(this);
		} else if (ctrlBase.getnScreen().equals("home")) {

			imobiClient.GetInstance(null, null).NavigateHome(this);
		}

		if (commandType == CommandType.SaveClear
				|| commandType == CommandType.Clear || commandType == CommandType.AutoNavigate) {
			ClearAllSaveActivities();
		}

		if (controlBuilder.getmIMFieldOnChangeHandler() != null) {
			controlBuilder.getmIMFieldOnChangeHandler().ClearData();
		}

		// Activity.showDialog with id 1 is shown before the request is sent.
		showDialog(1);
		Navigate(ctrlBase);
	}

	/**
	 * Saves the clicked form. The instance id is a yyMMddHHmmss timestamp, and a dialog-form
	 * button reads its own form's map. A valid record gets system attributes and a seqId, subform
	 * rows are collected for non-dialog forms, an optional dialog form is shown, and PerformSave
	 * queues it. A successful non-dialog save without a dialog ends in HandleNavigate; a dialog
	 * form navigates inside PerformSave; a shown dialog navigates when dismissed.
	 */
	private void HandleSave(final CommandType commandType, final IMobiCtrlBase ctrlBase) {
		mimageSaveArgsCollection.clear();
		Date day = new Date();
		SimpleDateFormat stf = new SimpleDateFormat("yyMMddHHmmss");
		String timestamp = stf.format(day.getTime());
		String fieldattributes = GetFieldAttributes();
		HashMap<String, IMobiCtrl> m_FieldMap = fieldMap;
		boolean isMainForm = true;

		if (ctrlBase.isDialogForm() && dialogFormControls != null) {

			DialogFormControl dialogCtrl = dialogFormControls.get(ctrlBase.getFormid());
			m_FieldMap = dialogCtrl.getmFeldMap();
			isMainForm = false;
		}

		SaveData saveData = GetSaveData(true, ctrlBase.getFormid(), timestamp, m_FieldMap,
				isMainForm, fieldattributes);
		boolean isProceed = false;

		if (saveData.jSaveData != null) {
			// A seqId left by a previous Submit (emptyValue) is reused; otherwise GetSeqId makes a
			// new one.
			saveData.seqId = (emptyValue.length() > 0)? emptyValue : GetSeqId();
			AddSystemAttrToSavedata(saveData, ctrlBase.getFormid(), timestamp, isMainForm);

			List<SaveData> SubFormsaveData = new ArrayList<SaveData>();
			// Dialog forms never include subform rows.
			if (!ctrlBase.isDialogForm())
				isProceed = GetSubFormData(timestamp, saveData.seqId, SubFormsaveData, fieldattributes);
			else
				isProceed = true;

			if (isProceed) {
				saveData.SaveSubData = SubFormsaveData;
				isProceed = false;
				mHasError = false;
				SaveManager manager = SaveManager.GetInstance(this);
				boolean isDialog = false;

				// Field value key for the save: the field value followed by "_" and each navigate
				// value, e.g. "42_A_B", the same shape as the cache keys.
				String fieldValueMain = getMfieldvalue().length() > 0 ? getMfieldvalue() : "";
				if (getmNavigateFields() != null && getmNavigateFields().size() > 0) {
					for (Entry<String, FieldInfo> entry : getmNavigateFields().entrySet()) {
						FieldInfo v = entry.getValue();
						fieldValueMain += "_" + v.getmFieldValue();
					}
				}

				DialogFormControl dialogformcntrl = null;
				// When the button names a dialog form that was built, the dialog is shown now,
				// before the record is queued; its dismissal clears mDialogFormid and navigates
				// with the stored command.
				if (ctrlBase.getDialogFormId().length() > 0) {

					dialogformcntrl = getDialogFormControl(ctrlBase.getDialogFormId());
					if (dialogformcntrl != null) {
						isDialog = true;
						mDialogArgs = new DialogArgs();
						mDialogArgs.formid = ctrlBase.getDialogFormId();
						mDialogArgs.fieldValue = fieldValueMain;
						mDialogArgs.request = saveData;
						mDialogArgs.dialogFormControl = dialogformcntrl;
						mDialogArgs.commentType = commandType;
						mDialogArgs.ctrlbase = ctrlBase;
						mDialogArgs.Defaults = ctrlBase.getDialogFormDefaults();
						ctrlBase.setDialogArgs(mDialogArgs);

						Dialog d = new DialogForm(this, mDialogArgs);
						d.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								mDialogFormid = "";
								HandleNavigate(mDialogArgs.commentType, mDialogArgs.ctrlbase);
							}

						});
						d.show();
						mDialogArgs.isShowing = true;

						// The dialog form's onload script runs after show, together with the
						// response script.
						if (dialogformcntrl.getMformCtrl().getmOnLoad().length() > 0) {
							getWebCommandhandler().SetScreenbase(this);
							getWebCommandhandler().Execute(response.getScript(),dialogformcntrl.getMformCtrl().getmOnLoad());
						}
					}

				}
				
				String seqId = saveData.seqId;
				ctrlBase.setSeqid(seqId);				
				isProceed = PerformSave(commandType, ctrlBase.getFormid(),fieldValueMain, saveData, ctrlBase);
				
				if (isProceed) {
					if (!ctrlBase.isDialogForm())
						Toast.makeText(this,"Your data has been successfully added into queue!", Toast.LENGTH_SHORT).show();
					// Copied source files are deleted only after the record and its images are
					// marked saved.
					FileUtil.clearFileList(tempPathList,getApplicationContext());
					
				} else {
					utility.ShowAlert(this, "Error",
							"Data submission failed, please submit again!\nIf getting this error repeatedly, please exit and login again.");
					return;
				}
				
				
				// Dialog-form saves already navigated inside PerformSave.
				if (ctrlBase.isDialogForm())
					return;

				// A dialog opened by an earlier save still decides where this save navigates.
				if (!isDialog && mDialogArgs != null) {
					HandleNavigate(mDialogArgs.commentType, mDialogArgs.ctrlbase);
					return;
				}

				if (isDialog)
					return;

			} else {
				return;
			}

		} else {
			// With no record, the method returns only when an error was flagged.
			if (mHasError)
				return;
		}

		HandleNavigate(commandType, ctrlBase);
	}

	/**
	 * Fills date-style buttons ("5", "6", "8") after a form is built: a cached submit value wins;
	 * otherwise a default of "now", in any letter case, puts the current date or time in the
	 * picker's format. Other default values leave the button as built.
	 */
	private void InitControls(HashMap<String, IMobiCtrl> fieldMap,
			FormData form_FormData) {
		Collection<IMobiCtrl> mCtrls = fieldMap.values();
		for (IMobiCtrl ctrl : mCtrls) {

			if (!ctrl.getDatatype().equals("112")
					&& !ctrl.getDatatype().equals("113")
					&& !ctrl.getDatatype().equals("114")) {

				if (ctrl.getDatatype().equals("5")
						|| ctrl.getDatatype().equals("6")
						|| ctrl.getDatatype().equals("8")) {
					String defaultValue = form_FormData.GetValue(ctrl
							.getFieldId());
					if (defaultValue != null && defaultValue.length() > 0) {
						Button dp = (Button) ctrl.getCtrl()[2];
						dp.setText(defaultValue);
					} else if (ctrl.getDefaultValue() != null
							&& ctrl.getDefaultValue().length() > 0) {
						Button dp = (Button) ctrl.getCtrl()[2];
						String strDefaultValue = ctrl.getDefaultValue();
						if (strDefaultValue.toLowerCase().equals("now"))
							dp.setText(GetDefaultDate(ctrl.getDatatype()));

					}
				}
			}
		}
	}

	/**
	 * Runs the response script once with no extra command and then clears it, so later executions
	 * get an empty script.
	 */
	private void InitScript() {
		getWebCommandhandler().SetScreenbase(this);
		getWebCommandhandler().Execute(response.getScript(), "");
		response.setScript("");
	}

	/**
	 * One listener serves every button built here; the command type on the button's tag selects
	 * the action.
	 */
	private void InitilizeListeners() {
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final IMobiCtrlBase tag = (IMobiCtrlBase) v.getTag();
				final CommandType commandType = tag.getCommandType();

				switch (commandType) {

				case Save:
				case SaveClear:
				case Submit:
				case AutoNavigate:
					// While preventBackStatus is set, every save command shows the video-call
					// notice instead of saving.
					if(preventBackStatus){
						AlertDialog aa2 = new AlertDialog.Builder(Screenbase.this).create();
						aa2.setTitle("Alert");
						aa2.setMessage("You can't submit this form while on a video call!");
						aa2.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						aa2.show();
					}
					else
						SaveForm(tag, commandType);
					break;

				case SaveLocation:
					break;

				case Clear:
					// Clear closes all listed screens before navigating, after a confirmation when
					// the button has one.
					if(tag.getConfirm().length() > 0) {

						new SaveConfirmDialog(Screenbase.this, tag, commandType).Show();
					
					
					} else {
						ClearAllSaveActivities();
						Navigate(tag);
					}
					// The sequence id is reset even while the confirmation is still open, so the
					// next save gets a new one.
					emptyValue = "";
					break;

				case Register:
					Button btn = (Button) v;
					Register(btn);
					break;

				default:

					// Any other command navigates to the button's target; a dialog-form button
					// first completes the pending dialog navigation.
					if (tag.isDialogForm() && mDialogArgs != null) {
						HandleNavigate(mDialogArgs.commentType,
								mDialogArgs.ctrlbase);

					}
					Navigate(tag);
					break;
				}

			}

		};
	}

	private void InitilizeServer() {

		if (serverClient == null) {
			Context con = getApplicationContext();
			serverClient = imobiClient.GetInstance(con,	RequestHandler.GetInstance(con));
		}
	}

	/**
	 * Leaves for the button's target. A popup first updates feedback, an extra command and an
	 * onAfter script run next, then "back", "home" or a server request follows. A request key is
	 * the target plus the current time and is added to the client's request list; with a field
	 * value and text the request is sent by NavigateAsyncParser on the thread pool with the full
	 * context, otherwise by a plain client call.
	 */
	private void Navigate(IMobiCtrlBase cBase) {
		try {
			if (isPopup)
				UpdateFeedback();
			String commandArgs = cBase.getnScreen();
			if (cBase.getExtraCommand() != null	&& cBase.getExtraCommand().length() > 0) {
				
				Commandhandler.GetInstance(getApplicationContext()).Execute(cBase.getExtraCommand(),
						getMfieldid(), getMfieldvalue(), getmSearchValue());
			}

			if (cBase.getOnAfter().length() > 0) {
				String onaftercommands = ReplaceAttributes(cBase);
				// The onAfter script sees _seqid, the sequence id of the save just made, ahead of
				// the response script.
				String csScript = "_seqid='" + cBase.getSeqid() + "';"
						+ response.getScript();
				getWebCommandhandler().Execute(csScript, onaftercommands);
			}

			if (cBase.getnScreen().length() > 0) {

				if (cBase.getnScreen().equals("back")) {
					isMainScreen = false;
					onBackPressed();
				} else if (cBase.getnScreen().equals("home")) {
					imobiClient.GetInstance(null, null).NavigateHome(this);
				} else {
					// A next-screen id from the screen list replaces the button's target when
					// present.
					String nscreenId = getNextScreenId();
					if (nscreenId.length() > 0)
						commandArgs = nscreenId;

					// Example: target "15" and a current time string "T" give the key "15T".
					requestKey = commandArgs + utility.GetCurrentTime();
					serverClient.mRequestArrayList.add(requestKey);
					
					if (getMfieldvalue().length() > 0 && fieldText != null) {

						   NavigateArgs navargs = new NavigateArgs();
						   navargs.setFieldid(getMfieldid());
						   navargs.setFieldValue(getMfieldvalue());
						   navargs.setFieldText(fieldText);
						   navargs.setScreenid(commandArgs);
						   navargs.setAttrCollection(attrCollection);
						   navargs.setnScreensIds(screenIds);
						   navargs.setRequestkey(requestKey);
						   navargs.setLat(this.lat);
						   navargs.setLang(this.lang);
						   navargs.setHasSearch("");
						   navargs.setSearchValue(getmSearchValue());
						   navargs.setFieldCollection(cBase.getmNavigateFields());


						   NavigateAsyncParser navasync = new NavigateAsyncParser(	Screenbase.this, serverClient, navargs);
						   navasync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,	new String[] { "" });
						} else {
							serverClient.Navigate(this, commandArgs, requestKey,
									"");
						}
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Runs the form's onload script with the response script and then clears the response script,
	 * so later executions pass an empty one.
	 */
	private void OnFormLoad(Node formNode) {

		String scriptOnLoad = utility.GetAttribute(formNode, "onload");
		if (scriptOnLoad.length() > 0) {
			getWebCommandhandler().SetScreenbase(this);
			getWebCommandhandler().Execute(response.getScript(),	scriptOnLoad);
			response.setScript("");

		}

	}

	/**
	 * Queues the record and marks its images. Submit goes through SaveManager.Submit and keeps the
	 * seqId as emptyValue and in this screen's copy; the save commands go through Save and clear
	 * emptyValue. Images are marked saved even if the save failed. The result is true only when
	 * both succeed; on failure an alert is shown here.
	 */
	private boolean PerformSave(CommandType commandType, String formId,	String fieldValue, SaveData saveData,final IMobiCtrlBase ctrlBase) {

		boolean isSuccess = false;
		boolean isImageSaved = false;
		SaveManager manager = SaveManager.GetInstance(this);

		if (commandType == CommandType.Submit) {
			isSuccess = manager.Submit(formId, fieldValue, saveData);
			submitKey = formId + "-" + fieldValue;
			// The next HandleSave reuses this seqId through emptyValue.
			this.emptyValue = mSequenceIdLocal = saveData.seqId;
		} else if (commandType == CommandType.Save
				|| commandType == CommandType.SaveClear || commandType == CommandType.AutoNavigate) {
			// Save commands clear emptyValue, so the next save gets a new seqId.
			isSuccess = manager.Save(saveData, formId, fieldValue, "");
			this.emptyValue = "";
		}

		isImageSaved = SetImageasSaved();

		if (isSuccess && isImageSaved ) {
			
			// A dialog form navigates straight away; a main form with an expire setting records
			// the save time under "an_" + form id + "_" + field id + "_" + field value.
			if(ctrlBase.isDialogForm()) {
				Toast.makeText(this,"Your data has been successfully added into queue!", Toast.LENGTH_SHORT).show();
				HandleNavigate(commandType, ctrlBase);

			} else {
				
				if(ctrlBase.getFormExpire().length() > 0) {
					Date day = new Date();
					SimpleDateFormat stf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
					String displayDate = stf.format(day.getTime());
					FileManager.SaveFileToSD(getApplicationContext(), "an_" + formId + "_" + fieldId +"_"+ this.fieldValue, displayDate);
				}
			}
			
		} else {

			utility.ShowAlert(this, "Error", "Data submission failed, please submit again!\nIf getting this error repeatedly, please exit and login again.");
			

		}
		return isSuccess && isImageSaved;
	}

	/**
	 * Replays a spinner's current Lookup through the change and web validation logic so dependent
	 * fields follow a value set from saved data. The control's view at index 2 must be a Spinner
	 * with a Lookup selected.
	 */
	private void RaiseOnchange(IMobiCtrl ctrl) {
		Spinner s = (Spinner) ctrl.getCtrl()[2];
		Lookup l = (Lookup) s.getSelectedItem();

		controlBuilder.SetOnSelectChange(ctrl, l,ctrl.getmFieldMap());
		controlBuilder.ExecuteWebValidation(ctrl,l.getId());

	}

	/**
	 * Starts registration for the typed number. Only the length is checked, exactly 10 characters.
	 * The stored number file is deleted, the button shows a 30-second countdown and stays disabled
	 * until it ends, and UpdateRegistration sends the system info built for the number.
	 */
	private void Register(Button button) {
		try {
			Context con = getApplicationContext();
			IMobiCtrl iCtrl = fieldMap.get("rmobile");
			EditText text = (EditText) iCtrl.getPCtrl();
			String mobileNo = text.getText().toString();

			if (mobileNo.length() == 10) {

				imFile.Delete(con, "imobidata");
				SystemInfo sinfo = SystemInfo.GetInstance(con);
				String data = sinfo.GetSystemInfo(mobileNo);
				button.setText("Registering please wait...");
				button.setEnabled(false);
				final IMobiCtrlBase t = (IMobiCtrlBase) button.getTag();
				t.setCommandType(CommandType.Register);
				button.setTag(t);

				CountDownTimer timer = new CountDownTimer(30000, 1000) {
					public void onTick(long millisUntilFinished) {
						button.setText("please wait...("
								+ (millisUntilFinished / 1000) + ")");
					}

					public void onFinish() {

						button.setEnabled(true);
						button.setText("Register >>");
					}
				};

				timer.start();
				UpdateRegistration uReg = new UpdateRegistration(data, button,
						timer, mobileNo, t);
				uReg.execute();

			} else {
				ShowAlert("Error",	"Please enter your 10 digit mobile number to register!");

			}
		} catch (Exception ex) {
			Logger.Log(ex);
		}
	}

	/**
	 * Sends the SMS key together with the number in the "rmobile" field to the server; errors are
	 * logged. The SMS listener calls it from its timer thread.
	 */
	private void RegisterKey(String key, Context con,boolean isdefaultSimNo) {

		try {

			IMobiCtrl iCtrl = fieldMap.get("rmobile");
			EditText text = (EditText) iCtrl.getPCtrl();
			String mobileNo = text.getText().toString();

			SystemInfo sinfo = SystemInfo.GetInstance(con);
			String data = sinfo.GetSystemInfo(mobileNo, key, isdefaultSimNo);
			String rdata = serverClient.RegisterKey(this, data);

			if (!rdata.startsWith("<Error")) {
				rdata = rdata.replaceAll("<Error>", "");
				rdata = rdata.replaceAll("</Error>", "");
			}

		} catch (Exception ex) {
			Logger.Log(ex);
		}
	}

	/**
	 * Fills the onAfter placeholders: with field id 12, value 42 and text "Ann",
	 * "go([fieldid],[fieldvalue],[fieldtext])" becomes "go(12,42,Ann)". [seqid] is replaced only
	 * when a sequence id was set.
	 */
	private String ReplaceAttributes(IMobiCtrlBase cBase) {
		String onaftercommands = cBase.getOnAfter()
				.replace("[fieldid]", getMfieldid())
				.replace("[fieldvalue]", getMfieldvalue())
				.replace("[fieldtext]", getMfieldText());
		if (cBase.getSeqid() != null) {
			onaftercommands = onaftercommands.replace("[seqid]", cBase.getSeqid());
		}
		return onaftercommands;
	}

	/**
	 * Entry for every save command. In debug mode it only navigates. A queued-item screen clears
	 * the item's message and closes. A geofenced button refuses while latitude is 0. Otherwise a
	 * confirmation, an onBefore script or a direct HandleSave follows; the first two call
	 * HandleSave themselves.
	 */
	private void SaveForm(final IMobiCtrlBase ctrlBase, final CommandType commandType) {
		try {

			if (!imobiClient.isdebug) {

				if (mSaveItem != null) {
					mSaveItem.setMessage("");
					mSaveItem.setMprocessed(false);
					finish();

				} else {

					if (ctrlBase.hasGeoFenced()
							&& imobiClient.getLatitude() == 0) {
						utility.ShowAlert(this, "Error",
								ctrlBase.getmErrorMessage());


					} else {

						if (ctrlBase.getConfirm().length() > 0) {

							new SaveConfirmDialog(Screenbase.this, ctrlBase, commandType).Show();

						} else {

							if (ctrlBase.getOnBefore().length() > 0) {

								// A dialog form's script runs against its own form id instead of
								// the screen's.
								String savingFormId = formId;
								if (ctrlBase.isDialogForm())
									savingFormId = ctrlBase.getFormid();

								new SaveOnBeforeEvent(Screenbase.this, ctrlBase,commandType).ExecuteOnBefore(response.getScript(), ctrlBase.getOnBefore(),savingFormId);

							} else {
								HandleSave(commandType, ctrlBase);
							}
						}
					}

				}

			} else {
				HandleNavigate(commandType, ctrlBase);
			}

		} catch (Exception ex) {
			Logger.error(ex);
		}

	}

	/**
	 * Marks every recorded queue entry as saved with its instance and field attributes and removes
	 * the field's saved-state files. A result of -1 stops and returns false; an empty set returns
	 * true.
	 */
	private boolean SetImageasSaved() {
		DBImageQ imageQ = DBImageQ.GetInstance(this);

		int count = 0;
		boolean issaved = true;

		for (ImageSaveArgs img : mimageSaveArgsCollection) {
			count = imageQ.SetSaved(img.getImageQid(), img.getInstance(), img.getFieldAttributes());
			Logger.Info("SaveImage", img.getFormid() + "_" + img.getFieldid()+ "_" + img.getInstance() + "_" + img.getImageQid() + "#" + count);
			if (count == -1) {
				issaved = false;
				break;
			} else {

				// Clean images	
				 RemoveSacannedFiles(img.getFieldid());
			

			}
		}

		return issaved;
	}

	private void SetScreenOrientation(int requestedorientation) {
		setRequestedOrientation(requestedorientation);
	}

	/**
	 * Sets the error flag HandleSave checks, then shows the alert.
	 */
	private void ShowError(String header, String msg) {
		mHasError = true;
		ShowAlert(header, msg);
	}

	/**
	 * Shows a mandatory-field alert naming the label. A leading "*" is stripped and
	 * Html.fromHtml(...).toString() drops the tags, so label "*Name" gives 'Please check "Name"
	 * and other mandatory field(s) if any!'.
	 */
	private void ShowMandatoryError(String msg) {

		if (msg.startsWith("*"))
			msg = msg.substring(1);

		mHasError = true;
		ShowAlert("Mandatory error!",
				"Please fill mandatory field(s) before submit!\n"
						+ Html.fromHtml(
								"Please check <b>\"" + msg
										+ "\"</b> and other mandatory field(s) if any!")
								.toString());

	}

	/**
	 * Sets the feedback status of the request's feedback screen to "0"; it needs a request with
	 * navigate arguments.
	 */
	private void UpdateFeedback() {

		IM_Request mRequest = getMim_request();
		DBFeedback db = new DBFeedback(this);

		db.UpdateFeedbackStatus(mRequest.getNavigateArgs()
				.getFeedback_screenid(), "0");

	}

	
	/**
	 * Restores a freshly built form. If auto-save data exists, its age in whole hours is compared
	 * with the handler's duration: younger data is marked as auto-saved, older data has its queued
	 * images deleted for fields of datatype "101" and "106". Then auto-saved values are applied
	 * when auto-save is on and valid, otherwise server data for the main form and each subform
	 * row. Spinners ("4") with related fields re-raise their change so dependants update.
	 */
	private void loadAutoSaveData(String formId, IMobiFieldDataDetails mainFieldData) {
		WebCommandHandler wv = getWebCommandhandler();
		
		String _formid = formId;
		
		if(controlBuilder.getmIMFieldOnChangeHandler() != null) {
			Date lastDate = controlBuilder.getmIMFieldOnChangeHandler().saveData.lastUpdated;
			long lastUpdated = 0;
			if(lastDate != null) {
			
				Date d1 = new Date();
				lastUpdated = d1.getTime() - lastDate.getTime();
		
				// toHours truncates: with a 24-hour duration, data 23 h 59 min old gives 23 and is
				// still used, while data 24 h old is not.
				int hours = (int) TimeUnit.MILLISECONDS.toHours(lastUpdated);
				if (hours < controlBuilder.getmIMFieldOnChangeHandler()
						.getmAutoSaveDuration()) {
					controlBuilder.getmIMFieldOnChangeHandler().setHasAutoSaved(true);
				} else {

					// auto saved data has expired, remove its queued images
					DBImageQ dbImage = DBImageQ.GetInstance(this);

					for (Entry<String, String> entry : controlBuilder.getmIMFieldOnChangeHandler().saveData.MainFields
							.entrySet()) {

						if (entry.getValue().length() > 0) {

							IMobiCtrl ctrl = fieldMap
									.get(entry.getKey());

							if ((ctrl != null && ctrl.getDatatype().equals(
									"101"))
									||(ctrl != null && ctrl.getDatatype().equals("106"))
									) {

								dbImage.DeleteImageQ(entry
										.getValue());

							}
						
						}

					}
					for (Entry<String, SubAutoSaveDataCollection> entry : controlBuilder
							.getmIMFieldOnChangeHandler().saveData.SubFormData
							.entrySet()) {
						String subFormid = entry.getKey();

						for (Entry<Integer, SubAutoSaveData> entry_sub : entry
								.getValue().SubAutoSaveData.entrySet()) {
							int instance = entry_sub.getKey();

							for (Entry<String, String> autoSaveData : entry_sub
									.getValue().Fields.entrySet()) {
								

								if (autoSaveData.getValue().length() > 0) {
									IMobiCtrl sub_Ctrl = null;
									if (getSubFormHastable() != null) {
										SubFormControlList subCtrlList = getSubFormHastable().get(
												subFormid);
										if (subCtrlList != null) {
											sub_Ctrl = subCtrlList
													.GetSubFormControl(instance)
													.getmFeldMap()
													.get(autoSaveData.getKey());
										}

									}

									if (sub_Ctrl != null) {
										if ((sub_Ctrl != null && sub_Ctrl
												.getDatatype().equals("101"))
												||(sub_Ctrl != null && sub_Ctrl
												.getDatatype().equals("106"))
												) {

											dbImage.DeleteImageQ(autoSaveData.getValue());
										
										}
									}
								}

							}

						}
					}


				}
			}
		}

		if (controlBuilder.getmIMFieldOnChangeHandler() != null && isAutoSave && controlBuilder.getmIMFieldOnChangeHandler().isAutoSaved()) {
			

			IMobiAutoSaveData autodata = controlBuilder.getmIMFieldOnChangeHandler().saveData;

			getWebCommandhandler().SetScreenbase(this);

			IMobiCtrl ictrl;
			// Set Form Fields
			for (Entry<String, String> entry : autodata.MainFields.entrySet()) {
				if (entry.getValue().length() > 0) {
					wv.SetFieldValueInternal(_formid, 0, entry.getKey(),
							entry.getValue());

					ictrl = fieldMap.get(entry.getKey());
					if (ictrl != null && ictrl.getDatatype().equals("4")
							&& ictrl.getrelatedFields().length() > 0) {
						RaiseOnchange(ictrl);
					}

				}
			}

			// Set SubForm Fields

			for (Entry<String, SubAutoSaveDataCollection> entry : autodata.SubFormData
					.entrySet()) {

				_formid = entry.getKey();
				SubAutoSaveDataCollection subData = entry
						.getValue();
				// The subform's count field is set first, before its row values.
				wv.SetFieldValueInternal(_formid, 0, subData.FieldId,
						String.valueOf(subData.subFormCount));

				// set instances

				for (Entry<Integer, SubAutoSaveData> entry_sub : subData.SubAutoSaveData
						.entrySet()) {
					int instance = entry_sub.getKey();

					for (Entry<String, String> autoSaveData : entry_sub
							.getValue().Fields.entrySet()) {

						if (autoSaveData.getValue().length() > 0) {

							// Auto-save row numbers are used as stored; server rows below are
							// shifted by one.
							wv.SetFieldValueInternal(_formid, instance,
									autoSaveData.getKey(),
									autoSaveData.getValue());
							ictrl = wv.GetIMobiCtrl(_formid, instance, autoSaveData.getKey());

							if (ictrl != null
									&& ictrl.getDatatype().equals("4")
									&& ictrl.getrelatedFields().length() > 0) {
								RaiseOnchange(ictrl);
							}

						}
					}

				}

			}

		} else {

			if (mainFieldData != null) {
				getWebCommandhandler().SetScreenbase(this);
				for (int t = 0; t < mainFieldData.fieldvalues.size(); t++) {
					IMobiFieldData cField = mainFieldData.fieldvalues.get(t);
					if (cField.getmFieldValue().length() > 0) {

						wv.SetFieldValueInternal(_formid, 0,
								cField.getmFieldid(),
								cField.getmFieldValue());

						// With auto-save on, server values are passed to HandleOnChange so the
						// handler records them.
						if (isAutoSave) {
							controlBuilder
									.getmIMFieldOnChangeHandler()
									.HandleOnChange(_formid, 0,
											cField.getmFieldid(),
											cField.getmFieldValue());
						} else {
							IMobiCtrl ictrl = fieldMap.get(cField
									.getmFieldid());
							if (ictrl != null
									&& ictrl.getDatatype().equals("4")
									&& ictrl.getrelatedFields().length() > 0) {
								RaiseOnchange(ictrl);
							}

						}
					}

				}

				if (subFormHastable != null) {

					for (Entry<String, SubFormControlList> entry : subFormHastable.entrySet()) {
						int count = entry.getValue().getmList().size();
						for (int r = 0; r < count; r++) {
							_formid = entry.getKey();

							// Server data is indexed from 0 and row instances from 1, so data row
							// r goes to instance r + 1.
							IMobiFieldDataDetails details = GetSubFormData(_formid,	r);
							if (details != null) {

								for (int t = 0; t < details.fieldvalues.size(); t++) {

									IMobiFieldData cField = details.fieldvalues
											.get(t);
									if (cField.getmFieldValue().length() > 0) {
										wv.SetFieldValueInternal(_formid,
												r + 1, cField.getmFieldid(),
												cField.getmFieldValue());
										if (isAutoSave) {
											controlBuilder
													.getmIMFieldOnChangeHandler()
													.HandleOnChange(_formid,
															r + 1,
															cField.getmFieldid(),
															cField.getmFieldValue());
										} else {
											IMobiCtrl ictrl = fieldMap
													.get(cField.getmFieldid());
											if (ictrl != null
													&& ictrl.getDatatype().equals(
															"4")
													&& ictrl.getrelatedFields()
															.length() > 0)
												RaiseOnchange(ictrl);
										}
									}
								}

							}

						}

					}

				}
			}

		}
	}
	/**
	 * Destroys the report WebView; onDestroy and onDetachedFromWindow both call it, and the null
	 * check makes the second call do nothing.
	 */
	private void releaseWebView()
	{
		if (mwebview != null)
		{
			mwebview.destroy();
			mwebview = null;
		}
	}

	/**
	 * Unregisters the screenshot receiver if one is set; any exception is logged.
	 */
	private void removeScreenShotWidget() {
		Log.i("@tag", "removeScreenShotWidget called");
		try{
			if (mCurrentScreenShotBroadcast != null)
				LocalBroadcastManager.getInstance(this).unregisterReceiver(mCurrentScreenShotBroadcast);
		} catch (Exception e) {
			Log.i("@tag", "Exception from removeScreenShotWidget " + e);
		}
	}

	/**
	 * Applies defaults that need more than text: the "125" subform control selects the default
	 * position (default "2" selects spinner position 2 and stores that item's name), "16" and
	 * "126" pass the default to their control, and option groups ("112", "113") use a cached value
	 * first, otherwise a change event and the default. Other datatypes are left to InitControls.
	 */
	private void setDefaultValues(HashMap<String, IMobiCtrl> fieldMap,
			FormData form_FormData) {

		Collection<IMobiCtrl> mCtrls = fieldMap.values();
		for (IMobiCtrl ctrl : mCtrls) {

			if (!ctrl.getDatatype().equals("112")
					&& !ctrl.getDatatype().equals("113")) {

				if (ctrl.getDatatype().equals("125")) {

					if (ctrl.getDefaultValue() != null && ctrl.getDefaultValue().length() > 0) {

						Log.d("TEST_S", "SetDefaultValue : " + ctrl.getFieldId()+ ", " + ctrl.getDefaultValue());
						IMobi_SubFormCtrl subForm = (IMobi_SubFormCtrl) ctrl.getIMobi_control();
						subForm.SetDefaultField(ctrl.getDefaultValue());
						
						Spinner dp = (Spinner) ctrl.getCtrl()[2];
						// The default value is a position in the spinner, not a lookup id, and
						// must be an integer within range.
						Lookup item = (Lookup)dp.getItemAtPosition(Integer.parseInt(ctrl.getDefaultValue())); 
						
						Log.d("TEST_S", "SubForm default value " + item.getName());
						ctrl.setEditValue(item.getName());
						
						dp.setSelection(Integer.parseInt(ctrl.getDefaultValue()));
						ctrl.setSelectedValue(ctrl.getDefaultValue());
						
						// Change rules run only for visible controls.
						if (ctrl.isVisible()) {
							controlBuilder.SetOnSelectChange(ctrl, null, fieldMap);
						}
					}

				} else if (ctrl.getDatatype().equals("16")|| ctrl.getDatatype().equals("126")) {
					if (ctrl.getDefaultValue() != null && ctrl.getDefaultValue().length() > 0) {
						
						ctrl.getIMobi_control().SetField(ctrl.getDefaultValue());
					}

				} 

			} else {

				String defaultValue = form_FormData.GetValue(ctrl.getFieldId());

				if (defaultValue != null && defaultValue.length() > 0) {
					ctrl.SetFieldValue(defaultValue);
				} else if (ctrl.getDefaultValue() != null
						&& ctrl.getDefaultValue().length() > 0) {

					controlBuilder.SetOnSelectChange(ctrl, null, fieldMap);

					IMobi_OptionGroup dp = (IMobi_OptionGroup) ctrl
							.getIMobi_control();

					dp.SetDefaultField(ctrl.getDefaultValue());

				}

			}
		}
	}

	/**
	 * Re-renders the report from new screen XML on the UI thread, so it can be called from any
	 * thread. It reads the screen settings again but keeps the current screen id and reuses the
	 * existing WebView.
	 */
	public void BuildReport(final String ScreenXml) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder dBuilder = null;

					dBuilder = dbFactory.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(ScreenXml));
					Document doc = dBuilder.parse(is);
					ScreenBasehelper screenBasehelper = new ScreenBasehelper(Screenbase.this);
					screenBasehelper.GetScreenSettings(doc);
					ModuleInfoManager.SetTitle(screenTitle, getScreenid());
					BuildReport(screenBasehelper.getmFormNode(), msv);
					SetScreenAccessDate(getScreenid());

				} catch (Exception ex) {
					Logger.error(ex);
				}

			}
		});

	}

	/**
	 * Builds the controls for a list of XML nodes into a container and registers fields in the
	 * given map, which may be the main map, a dialog form's map or a subform row's map. Buttons
	 * get the shared click listener and learn whether they belong to a dialog form. The last
	 * auto-navigate button or image button found is returned, and date defaults are applied to the
	 * map at the end.
	 */
	public IMobiCtrlBase CreateFormControl(NodeList childnodes, ViewGroup uiContainer,
				FormData formData, String formId,
				HashMap<String, IMobiCtrl> fieldMap,
				int instance, boolean isDailogForm, String expire,
				HashMap<String, IMobiCtrl> mainfieldMap) {

		IMobiCtrlBase nCtrl = null;
		
		for (int i = 0; i < childnodes.getLength(); i++) {
			
			Node child = childnodes.item(i);
			
			String nodeName = child.getNodeName().toLowerCase();
			ControlType controlType = GetControlType(nodeName);
			IMobiCtrl ctrlBase;
			
			switch (controlType) {
			
			case Field:
				
          // A later field with the same id replaces the earlier one in the map, while both views
          // stay in the container.
          IMobiCtrl ctrl = controlBuilder.CreateCtrlV2(child, formId, fieldText, formData, attrCollection, getmNavigateFields(), fieldMap, instance, mainfieldMap);
					if(ctrl != null && ctrl.getPCtrl() != null) {
						uiContainer.addView(ctrl.getPCtrl());
						fieldMap.put(ctrl.getFieldId(), ctrl);
						ctrl.setInstance(instance);
					}
				break;

			case Button:
				
				Button btn = controlBuilder.CreateButton(child, formId, getmNavigateFields(), expire);
				btn.setOnClickListener(clickListener);
				IMobiCtrlBase tag = (IMobiCtrlBase) btn.getTag();
				
				if (tag.getCommandType() == CommandType.AutoNavigate) {
					nCtrl = tag;
				}
				uiContainer.addView(btn);
				tag.setDialogForm(isDailogForm);
				break;

			case ImageButton:
				ImageButton imgBtn = controlBuilder.CreateImageButton(child,formId);
				imgBtn.setOnClickListener(clickListener);
				IMobiCtrlBase tag1 = (IMobiCtrlBase) imgBtn.getTag();
				
				if (tag1.getCommandType() == CommandType.AutoNavigate) {
					nCtrl = tag1;
				}
				uiContainer.addView(imgBtn);
				break;

			case DialogForm:
				// Dialog forms get the screen's field id and value, not this method's form id.
				CreateDialogForm(child, fieldId, fieldValue, uiContainer);
				break;

			case SubForm:
				ctrlBase = CreateSubForm(child, uiContainer, fieldMap);
				if (ctrlBase != null)
					fieldMap.put(ctrlBase.getFieldId(), ctrlBase);
				break;
				
			case SubFormV2:
				ctrlBase = CreateSubFormV2(child, uiContainer, fieldMap);
				if (ctrlBase != null)
					fieldMap.put(ctrlBase.getFieldId(), ctrlBase);
				break;				
			}
		}
		// InitControls runs over the whole map, including entries from earlier calls that share
		// it.
		InitControls(fieldMap, formData);
		return nCtrl;
	}

	/**
	 * Row-level cache key: the form key followed by "_" and the instance, e.g. "7-42_A_B_3" for
	 * row 3.
	 */
	public String GetCachedSubmitData(String parentFormid, int instance) {
		CacheManager cache = CacheManager.GetInstance(this);
		String key = parentFormid + "-" + getMfieldvalue();
		String _customKey = parentFormid + "-" + getMfieldvalue();

		if (getmNavigateFields() != null && getmNavigateFields().size() > 0) {

			for (Entry<String, FieldInfo> entry : getmNavigateFields().entrySet()) {

				FieldInfo v = entry.getValue();
				_customKey += "_" + v.getmFieldValue();

			}
		}
		_customKey += "_" + instance;
		return cache.GetSubmitForm(_customKey);
	}

	/**
	 * Uses the client's latitude unless it is exactly 0, then the latitude read from the request;
	 * both 0 give 0.
	 */
	public double GetLatitude() {
		double lat = imobiClient.getLatitude();
		if (lat == 0)
			lat = this.lat;

		return lat;

	}

	/**
	 * Same rule for longitude.
	 */
	public double GetLongitude() {
		double lang = imobiClient.getLongitude();
		if (lang == 0)
			lang = this.lang;

		return lang;
	}

	/**
	 * Position of the first item whose id string equals the number: ids "0", "1", "2" and 2 give
	 * position 2; no match gives -1.
	 */
	public int GetLookupById(List<Lookup> list, int id) {
		int position = -1;
		for (int i = 0; i < list.size(); i++) {
			Lookup item = list.get(i);
			if (item.getId().equals(String.valueOf(id))) {
				position = i;
				break;
			}
		}

		return position;
	}

	/**
	 * Request coordinates as "lat,lang", e.g. "12.5,77.1"; only latitude is tested, so a latitude
	 * of 0 gives "0,0".
	 */
	public String GetLookupLatLong() {
		if (this.lat != 0) {
			return this.lat + "," + this.lang;
		} else {
			return "0,0";
		}

	}

	/**
	 * First field-data entry of the server data, or null when there is no data; an empty list
	 * throws inside and also gives null.
	 */
	public IMobiFieldDataDetails GetMainFieldData() {
		IMobiFieldDataDetails form = null;
		try {
			if (mIMobiData != null)
				form = mIMobiData.fieldvalues.get(0);

		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return form;
	}

	/**
	 * Server data for one subform row, indexed from 0; null when the subform or row is missing.
	 */
	public IMobiFieldDataDetails GetSubFormData(String subformId, int i) {
		IMobiFieldDataDetails form = null;
		try {

			if (mIMobiData != null && mIMobiData.subForm != null	&& mIMobiData.subForm.containsKey(subformId)) {

				IMobiData data = mIMobiData.subForm.get(subformId);
				if (data.fieldvalues.size() > i) {
					form = data.fieldvalues.get(i);
				}
			}
		} catch (Exception ex) {
		}
		return form;

	}

	/**
	 * Applies screen data carried in the navigate arguments on every resume. It expects
	 * {"form":[{"formid","instance","fields":[{"id","value"}]}]}, and each value is set through
	 * the web command handler. A JSON error stops the remaining entries.
	 */
	protected void restoreFormValues() {
		if (getMim_request() != null) {
			if (getMim_request().getNavigateArgs() != null) {
				if (getMim_request().getNavigateArgs().getScreenData() != null) {
					String screendata = getMim_request().getNavigateArgs()
							.getScreenData();
							
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(screendata);
					JSONArray jsonFormArray = jsonObject.getJSONArray("form");
					
					String formid ="";
					JSONObject subform= null;
					int instance = 0;
					
					JSONArray fields =null;
					
					for(int i = 0; i < jsonFormArray.length(); i++) {
						jsonObject  = jsonFormArray.getJSONObject(i);
						if(jsonObject != null) {
							formid = jsonObject.getString("formid");
							instance = jsonObject.getInt("instance");
							fields = jsonObject.getJSONArray("fields");
							
							if(fields.length() > 0) {
								String fieldId = "";
								String fieldValue = "";
								for(int j = 0; j < fields.length(); j++) {
									subform = fields.getJSONObject(j);
									fieldId = subform.getString("id");
									fieldValue = subform.getString("value");
									if(getWebCommandhandler() != null) {
									getWebCommandhandler().SetFieldValueInternal(formid, instance, fieldId, fieldValue);
									}
								}
							}
						}
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					

				}
			}
		}

	}

	/**
	 * Navigate by target string, outside the button path. "back" and "home" are handled locally,
	 * "next" becomes the next screen id, and other targets become a request like the private
	 * Navigate, but with the screen's own field id and value, no screen list and no navigate
	 * fields; this screen is listed for clearing only on the async path.
	 */
	@Override
	public void Navigate(String commandArgs) {
		try {

			if (commandArgs.equals("back")) {
				isMainScreen = false;
				onBackPressed();
			} else if (commandArgs.equals("home")) {

				imobiClient.GetInstance(null, null).NavigateHome(this);
			} else {
				if (commandArgs.equals("next")) {
					commandArgs = getNextScreenId();
				}

				requestKey = commandArgs + utility.GetCurrentTime();
				serverClient.mRequestArrayList.add(requestKey);
				if (getMfieldvalue().length() > 0 && fieldText != null) {
					CacheManager.saveActivities.add(this);
					   NavigateArgs navargs = new NavigateArgs();
					   navargs.setFieldid(fieldId);
					   navargs.setFieldValue(fieldValue);
					   navargs.setFieldText(fieldText);
					   navargs.setScreenid(commandArgs);
					   navargs.setAttrCollection(attrCollection);
					   navargs.setnScreensIds(null);
					   navargs.setRequestkey(requestKey);
					   navargs.setLat(this.lat);
					   navargs.setLang(this.lang);
					   navargs.setHasSearch("");
					   
					   NavigateAsyncParser navasync = new NavigateAsyncParser(	Screenbase.this, serverClient, navargs);
					   navasync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,	new String[] { "" });
				} else {
					serverClient.Navigate(this, commandArgs, requestKey, "");
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	/**
	 * Deletes files listed in a field's saved-state file, then the state file itself. The path
	 * joins the external cache folder with "saveState" + field id without a separator, so field
	 * "12" uses ".../saveState12". A missing or unreadable file is printed and the delete is still
	 * attempted.
	 */
	public void RemoveSacannedFiles(String fieldId) {
		// clean saved images, e.g. save state files
		File f;
		String s = TextUtils.concat(getExternalCacheDir().getPath(),  File.separator, "saveState", fieldId).toString();
		f = new File(s);
		try (ObjectInputStream is = new ObjectInputStream(new FileInputStream(f))) {
			List<String> temp = (List<String>) is.readObject();
			if (temp != null) {
				for (String tmp : temp) {
					FileManager.DeleteFile(tmp);
				}
				temp.clear();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		f.delete();
	}
	
	
	/**
	 * Restores rows of one subform after CreateSubFormV2 rebuilds them: the same auto-save expiry
	 * check and image cleanup as loadAutoSaveData, limited to this subform, then either its
	 * auto-saved values or server data for each of its rows.
	 */
	public void SetSubFormEditData(String subformid, IMobiFieldDataDetails details) {

		Date subformDate = new Date();
		WebCommandHandler wv = getWebCommandhandler();
		String _formid = subformid;

		if(controlBuilder.getmIMFieldOnChangeHandler() != null
				&& controlBuilder.getmIMFieldOnChangeHandler().saveData.lastUpdated != null) {

			Date d1 = controlBuilder.getmIMFieldOnChangeHandler().saveData.lastUpdated;
			long lastUpdated = subformDate.getTime() - d1.getTime();
			int hours = (int) TimeUnit.MILLISECONDS.toHours(lastUpdated);
			if (hours < controlBuilder.getmIMFieldOnChangeHandler()
					.getmAutoSaveDuration()) {
				controlBuilder.getmIMFieldOnChangeHandler().setHasAutoSaved(true);
			} else {

				DBImageQ dbImage = DBImageQ.GetInstance(this);
				for (Entry<String, SubAutoSaveDataCollection> entry : controlBuilder
						.getmIMFieldOnChangeHandler().saveData.SubFormData
						.entrySet()) {
					if (entry.getKey().equals(subformid)) {
						String subFormid = entry.getKey();

						for (Entry<Integer, SubAutoSaveData> entry_sub : entry
								.getValue().SubAutoSaveData.entrySet()) {
							int instance = entry_sub.getKey();

							for (Entry<String, String> autoSaveData : entry_sub
									.getValue().Fields.entrySet()) {
								
								
								if (autoSaveData.getValue().length() > 0) {
									IMobiCtrl sub_Ctrl = null;
									if (getSubFormHastable() != null) {
										SubFormControlList subCtrlList = getSubFormHastable()
												.get(subFormid);
										if (subCtrlList != null) {
											sub_Ctrl = subCtrlList
													.GetSubFormControl(instance)
													.getmFeldMap()
													.get(autoSaveData.getKey());
										}

									}

									if (sub_Ctrl != null) {
										if ((sub_Ctrl != null && sub_Ctrl
												.getDatatype().equals("101")) 
												||(sub_Ctrl != null && sub_Ctrl
														.getDatatype().equals("106")) 
												){
								
											dbImage.DeleteImageQ(autoSaveData.getValue());
										}
										
									}
								}

							}

						}
					}

				}
			}

		}

		
		if (controlBuilder.getmIMFieldOnChangeHandler() != null
				&& isAutoSave && controlBuilder.getmIMFieldOnChangeHandler().isAutoSaved()) {

			IMobiAutoSaveData autodata = controlBuilder
					.getmIMFieldOnChangeHandler().saveData;

			getWebCommandhandler().SetScreenbase(this);
			IMobiCtrl ictrl;
			// Set SubForm Fields

			for (Entry<String, SubAutoSaveDataCollection> entry : autodata.SubFormData
					.entrySet()) {

				if (entry.getKey().equals(subformid)) {
					_formid = entry.getKey();
					SubAutoSaveDataCollection subData = entry
							.getValue();
					wv.SetFieldValueInternal(_formid, 0, subData.FieldId,
							String.valueOf(subData.subFormCount));

					// set instances

					for (Entry<Integer, SubAutoSaveData> entry_sub : subData.SubAutoSaveData
							.entrySet()) {
						int instance = entry_sub.getKey();

						for (Entry<String, String> autoSaveData : entry_sub
								.getValue().Fields.entrySet()) {
							
							if (autoSaveData.getValue().length() > 0) {

								wv.SetFieldValueInternal(_formid, instance,
										autoSaveData.getKey(),
										autoSaveData.getValue());
					
								ictrl = wv.GetIMobiCtrl(_formid, instance, autoSaveData.getKey());

								if (ictrl != null
										&& ictrl.getDatatype().equals("4")
										&& ictrl.getrelatedFields().length() > 0) {
									RaiseOnchange(ictrl);
								}

							}
						}

					}
				}

			}

		} else {

			if (details != null) {
				getWebCommandhandler().SetScreenbase(this);
				if (subFormHastable != null) {

					for (Entry<String, SubFormControlList> entry : subFormHastable
							.entrySet()) {
						int count = entry.getValue().getmList().size();
						for (int r = 0; r < count; r++) {

							if (entry.getKey().equals(subformid)) {

								_formid = entry.getKey();

								// The details argument only gates this branch; each row's data is
								// read again from the server data by row index.
								details = GetSubFormData(_formid,
										r);
								if (details != null) {

									for (int t = 0; t < details.fieldvalues
											.size(); t++) {

										IMobiFieldData cField = details.fieldvalues
												.get(t);
										if (cField.getmFieldValue().length() > 0) {
											wv.SetFieldValueInternal(_formid,
													r + 1, cField.getmFieldid(),
													cField.getmFieldValue());
											if (isAutoSave) {
												controlBuilder
														.getmIMFieldOnChangeHandler()
														.HandleOnChange(
																_formid,
																r + 1,
																cField.getmFieldid(),
																cField.getmFieldValue());
											} else {
												IMobiCtrl ictrl = fieldMap
														.get(cField.getmFieldid());
												if (ictrl != null
														&& ictrl.getDatatype()
																.equals("4")
														&& ictrl.getrelatedFields()
																.length() > 0)
													RaiseOnchange(ictrl);
											}
										}
									}

								}
							}
						}

					}

				}
			}

		}
	}

	/**
	 * GPS updates reach the controls only once controlBuilder exists.
	 */
	@Override
	protected void onGpsStatus(GPSStatus status, double lat, double lan,String provider) {
		if (controlBuilder != null)
			controlBuilder.HandleGPSEvent(status, lat, lan);
	}

	/**
	 * Report temp files of this screen are removed on every finish, including those from
	 * AutoNavigate and ClearAllSaveActivities.
	 */
	@Override
	public void finish() {
		FileManager.RemoveAllFile(getApplicationContext(), FileType.ReportTemp, getScreenid());
		super.finish();
	}

	/**
	 * Activity results are forwarded to controlBuilder.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		controlBuilder.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * On the main screen, back press runs the page's HandleBack() while back is blocked, and
	 * otherwise asks "Are you sure?" before clearing state and letting the client handle back.
	 * Other screens skip the prompt.
	 */
	@Override
	public void onBackPressed() {
		if (isMainScreen) {

			if (preventBackStatus) {
				getWebCommandhandler().Execute("HandleBack() ");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder( Screenbase.this);
				builder.setMessage("Are you sure?")
						.setCancelable(false)
						.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								ClearFieldMap();
								imobiClient.GetInstance(getApplicationContext(), null).HandleBack( Screenbase.this, false, isregistration, requestKey);
							}
						})
						.setNegativeButton("No",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {
								dialog.cancel();
							}
						});
				builder.show();
			}



		} else {

			ClearFieldMap();
			imobiClient.GetInstance(getApplicationContext(), null).HandleBack( Screenbase.this, false, isregistration, requestKey);
		}

	}

	/**
	 * Control widths are recomputed for the new configuration, for main fields and subform rows.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		controlBuilder.SetControlWidth(fieldMap,subFormHastable);
	}

	/**
	 * Without the "imobi" extra the activity logs in with the stored number and SIM numbers and
	 * closes, or reports a missing SIM. With it, it registers the base receiver, reads the queued
	 * item or the request, the attribute collection and the screen list, runs GetInitValues after
	 * the request is set, creates controlBuilder and builds the screen from the response data.
	 * super.onCreate runs after all this, on both paths.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		try {
		
			SystemInfo sysinfo = SystemInfo.GetInstance(this);
		
			InitilizeServer();

			Intent intent = getIntent();
			InitilizeListeners();

			// This screen's sequence id starts as the global one at creation.
			mSequenceIdLocal = AppBase.emptyValue;
			Serializable exdata = intent.getSerializableExtra("imobi");

			if (exdata == null) {
				String mobilenumber = imFile.Read(this, "imobidata");
				String simNumber = sysinfo.GetSimNos();
				
				if (simNumber.length() > 0) {
					serverClient.LoginV2(this, mobilenumber, simNumber, false);
					finish();
				} else {
					ShowErrorAndClose(ErrorMessages.SimNotFound, false);
				}

			} else {
				super.registerBaseActivityReceiver();
				ResponseData data = (ResponseData) exdata;

				if (intent.getSerializableExtra("saveitem") != null) {
					mSaveItem = (SaveItem) intent.getSerializableExtra("saveitem");
				} else if (intent.getSerializableExtra("imobireq") != null) {


					IM_Request req = (IM_Request) intent.getSerializableExtra("imobireq");
					request = req.getRequest();
					mIMobiData = req.getmIMobiData();
					if (intent.getSerializableExtra("requestCommand") != null) {
						requestCommand = intent.getSerializableExtra("requestCommand").toString();
					}

					if(intent.getSerializableExtra("imobi")!= null) {
						response = (ResponseData) intent.getSerializableExtra("imobi");
					}
					

					GetInitValues();
					

					if (req.getNavigateArgs() != null) {
						isPopup = req.getNavigateArgs().isPopup();
					}
				}

				if (intent.getSerializableExtra("attrcollection") != null) {
					attrCollection = (HashMap<String, String>) intent.getSerializableExtra("attrcollection");
				}

				if (intent.getSerializableExtra("nscreens") != null) {
					screenIds = (String[]) intent.getSerializableExtra("nscreens");
				}

				controlBuilder = new ControlBuilder(this);

				BuildScreen(data.getData());

			}
			super.onCreate(savedInstanceState);
			
			
		} catch( Exception ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Releases the WebView, drops the shared SMS listener when this was the registration screen,
	 * clears private files and unregisters the screenshot receiver.
	 */
	@Override
	protected void onDestroy() {
		releaseWebView();
		if (isregistration)
			smsListener = null;
		FileManager.ClearPrivateFiles(getApplicationContext());
		removeScreenShotWidget();
		super.onDestroy();
	}

	/**
	 * Detaching also releases the WebView; onDestroy then finds it null.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseWebView();
	}

	/**
	 * Looks up the command of the chosen menu item; a failure is shown as an alert and reported as
	 * not handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);
		try {
			optionMenuBuilder.GetOptionMenu(item).getMcommandType();
		} catch (Exception ex) {
			ShowAlert("Error", ex.getMessage());
			return false;
		}
		return true;

	}

	/**
	 * Permission results are forwarded to controlBuilder.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		controlBuilder.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	/**
	 * Sets Utility.isExternalWindow, restores this screen's sequence id as the global one, points
	 * the web command handler back to this screen, recomputes widths and reapplies screen data
	 * from the request.
	 */
	@Override
	protected void onResume() {

		Utility.isExternalWindow = true;
		AppBase.emptyValue = mSequenceIdLocal;
		super.onResume();

		if (getWebCommandhandler() != null)
			getWebCommandhandler().SetScreenbase(this);

		controlBuilder.SetControlWidth(fieldMap, subFormHastable);
		restoreFormValues();
	}

	/**
	 * Keeps the field map in IMobiApp under the screen id, where the builders fetch it with
	 * getMfieldMap.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		IMobiApp.GetInstance().setMfieldMap(getScreenid(), fieldMap);
		super.onSaveInstanceState(savedInstanceState);

	}

	/**
	 * Yes/No confirmation for a button with a confirm text. Yes on Clear closes all listed screens
	 * and navigates; on a save command it runs the onBefore script if there is one, otherwise
	 * HandleSave. No closes the dialog.
	 */
	public class SaveConfirmDialog extends SaveInstance {

		private SaveConfirmDialog(Activity activity, IMobiCtrlBase ctrlBase,
				CommandType commandType) {
			super();
			this.ctrlBase = ctrlBase;
			this.activity = activity;
			this.commandType = commandType;
		}

		public void Show() {
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(ctrlBase.getConfirm()).setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							try {
								
								if (commandType == CommandType.Clear) {
									ClearAllSaveActivities();
									Navigate(ctrlBase);
								} else if (ctrlBase.getOnBefore().length() > 0) {

									String savingFormId = formId;
									if (ctrlBase.isDialogForm())
										savingFormId = ctrlBase.getFormid();
									new SaveOnBeforeEvent(Screenbase.this, ctrlBase, commandType).ExecuteOnBefore(response.getScript(), ctrlBase.getOnBefore(), savingFormId);

								} else {
									HandleSave(commandType, ctrlBase);
								}
								
							} catch (Exception e) {
								Logger.error(e);
							}
							
						
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		}

	}

	/**
	 * Holds the activity, control and command for the confirm and onBefore helpers.
	 */
	public class SaveInstance {

		protected Activity activity;
		protected IMobiCtrlBase ctrlBase;
		protected CommandType commandType;
	}

	/**
	 * Runs a button's onBefore script and saves only when the handler reports a true return.
	 */
	public class SaveOnBeforeEvent extends SaveInstance {

		private SaveOnBeforeEvent(Activity activity, IMobiCtrlBase ctrlBase, CommandType commandType) {
			super();
			this.ctrlBase = ctrlBase;
			this.activity = activity;
			this.commandType = commandType;
		}

		public void ExecuteOnBefore(String script, String onBefore,	String formId) {

			try {

				// The callback is set on the shared web command handler before the script starts
				// and replaces any earlier one.
				getWebCommandhandler().BeforeExecutehandler = new WebCommandHandler.OnBeforeExecutehandler( ) {

					@Override
					public void OnBeforeReturn(boolean hasReturn, String message) {
						if (hasReturn) {
							HandleSave(commandType, ctrlBase);
						}

					}
				};

				getWebCommandhandler().ExecuteOnBefore(script, onBefore,formId);

			} catch(Exception e) {
				
				Logger.error(e);
			}
			
			
			
		}

	}

}
