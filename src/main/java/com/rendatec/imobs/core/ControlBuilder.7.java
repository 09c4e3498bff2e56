package com.rendatec.imobs.core;
import android.content.ContentValues;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.Enums.GPSStatus;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.LookupAdapter;
import com.rendatec.imobs.core.data.lookup.IMobi_lookup;
import com.rendatec.imobs.core.data.ws.imobiClient;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ControlBuilder {
  private Screenbase m_screenbase;
  private static float mDisplayWidth;
  private TextView mLatTextView;
  private TextView mLongTextView;
  private ArrayList<String> lookupIdList = new ArrayList<String>();
  private com.rendatec.imobs.core.data.IMFieldOnChangeHandler mIMFieldOnChangeHandler;
  
  public ImageButton CreateImageButton(Node n, String formid)
  {
    ImageButton ib = new ImageButton(m_screenbase);
    IMobiCtrlBase ctrl = new IMobiCtrlBase();
    ctrl.setFormid(formid);
    NamedNodeMap attList = n.getAttributes();
    for (int i = 0; i < attList.getLength(); i++) {
      Node att = attList.item(i);
      String attName = att.getNodeName().toLowerCase();
      // Attribute names are compared in lower case. "frm" overrides the formid argument, and
      // unknown attributes are ignored.
      if (attName.equals("command")) {
        ctrl.setCommandType(this.GetCommandType(att.getNodeValue()));
      }
      else if (attName.equals("nscreen")) {
        ctrl.setnScreen(att.getNodeValue());
      }
      else if (attName.equals("frm")) {
        ctrl.setFormid(att.getNodeValue());
      }
      else if (attName.equals("extracmd")) {
        ctrl.setExtraCommand(att.getNodeValue());
      }
      else if (attName.equals("childforms")) {
        ctrl.setChildForms(att.getNodeValue());
      }
      else if (attName.equals("confirm")) {
        ctrl.setConfirm(att.getNodeValue());
      }
      else if (attName.equals("src")) {
        SetImageSrc(ib, att.getNodeValue());
      }
      else if (attName.equals("id")) {
        SetId(ib, att.getNodeValue());
      }
    }
    ib.setTag(ctrl);
    return ib;
  }
  
  public IMobiCtrl CreateSubFormInstanceSpinner(Node n, String formid, int instanceno, HashMap<String, String> formMandatoryFields, HashMap<String, FieldInfo> vInfo) {
    NamedNodeMap attList = n.getAttributes();
    // The "lbl" attribute is required, or this throws NullPointerException.
    String mFieldName = attList.getNamedItem("lbl").getNodeValue();
 
    IMobiCtrl ctrl = new IMobiCtrl();
    ctrl.setFormid(formid);
    ctrl.setModeMap(attList);
    final String strOnChange;
    if (attList.getNamedItem("onchange") != null) {
      strOnChange = attList.getNamedItem("onchange").getNodeValue();
      ctrl.setOnChange(strOnChange);
    }
 
    RelativeLayout mpControl = new RelativeLayout(m_screenbase);
    TextView textViewControl = CreateLabel(ctrl, mpControl, mFieldName, 5, "", "", ViewGroup.LayoutParams.WRAP_CONTENT, false, formMandatoryFields, vInfo);
  
    Spinner cb = new Spinner(m_screenbase);
    cb.setPrompt(mFieldName);
    // The cast binds before the division, so the width is whole dp: a display width of 361.5 gives
    // 361 / 2 = 180 dp. It is 0 until SetControlWidth has run once.
    RelativeLayout.LayoutParams cblayout = new RelativeLayout.LayoutParams(utility.dpToPx((int) mDisplayWidth / 2, m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT);
    cblayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    cb.setLayoutParams(cblayout);
    // Slot 1 must hold the label TextView, because SetControlHideMandatory casts getCtrl()[1] to
    // TextView.
    ctrl.setCtrl(new View[]{ null, textViewControl, cb });
    ArrayList<Lookup> fr = ControlBuilderHelper.GetInstanceList(instanceno);
    ListView listView1 = new ListView(m_screenbase);
    EditText headerEditText = new EditText(m_screenbase);
    listView1.addHeaderView(headerEditText);
    cb.setAdapter(new LookupAdapter(m_screenbase, fr, R.layout.lookup));
    mpControl.addView(cb);
    ctrl.setPCtrl(mpControl);
    cb.setTag(ctrl);
    
    return ctrl;
  }
  
  public IMobiCtrl CreateSubFormInstanceSpinner(Node n, String formid, String innerFieldId, HashMap<String, String> formMandatoryFields, ArrayList<Lookup> fr, HashMap<String, FieldInfo> vInfo) {
    NamedNodeMap attList = n.getAttributes();
    String mFieldName = attList.getNamedItem("lbl").getNodeValue();
    // Both "lbl" and "p" are required, or this throws NullPointerException.
    String mpermission = attList.getNamedItem("p").getNodeValue();
    
    IMobiCtrl ctrl = new IMobiCtrl();
    ctrl.setFormid(formid);
    ctrl.setFieldId(innerFieldId);
    ctrl.setModeMap(attList);
    ctrl.setMpermission(mpermission);
    ctrl.setDatatype("109");
    final String strOnChange;
    if (attList.getNamedItem("onchange") != null) {
      strOnChange = attList.getNamedItem("onchange").getNodeValue();
      ctrl.setOnChange(strOnChange);
    }
 
    RelativeLayout mpControl = new RelativeLayout(m_screenbase);
    TextView textViewControl = CreateLabel(ctrl, mpControl, mFieldName, 5, mpermission, "", ViewGroup.LayoutParams.WRAP_CONTENT, false, formMandatoryFields, vInfo);
  
    Spinner cb = new Spinner(m_screenbase);
    cb.setPrompt(mFieldName);
    RelativeLayout.LayoutParams cblayout = new RelativeLayout.LayoutParams(utility.dpToPx((int) mDisplayWidth / 2, m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT);
    cblayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    cb.setLayoutParams(cblayout);
    ctrl.setCtrl(new View[]{ null, textViewControl, cb });
    ListView listView1 = new ListView(m_screenbase);
    EditText headerEditText = new EditText(m_screenbase);
    listView1.addHeaderView(headerEditText);
    cb.setAdapter(new LookupAdapter(m_screenbase, fr, R.layout.lookup));
    mpControl.addView(cb);
    ctrl.setPCtrl(mpControl);
    cb.setTag(ctrl);
    
    return ctrl;
  }
  
  public void ExecuteWebValidation(final IMobiCtrl ctrl, final String fieldValue)
  {
    if (ctrl.getOnChange().length() > 0) {
      ctrl.setErrorMsg("");
      // Placeholders are replaced in order {this}, {fieldid}, {fieldvalue}, so a field value that
      // itself contains "{fieldid}" or "{fieldvalue}" is substituted by the later passes. The
      // error message is cleared before the command runs, and getOnChange() must not be null.
      String strOnChange = ctrl.getOnChange().replaceAll("\\{this\\}", fieldValue.toString().replaceAll("\"", "\\\\\"")).replaceAll("\\{fieldid\\}", m_screenbase.getMfieldid()).replaceAll("\\{fieldvalue\\}", m_screenbase.getMfieldvalue());
      m_screenbase.getWebCommandhandler().Execute(strOnChange, ctrl);
    }
  }
  
  public ArrayList<Lookup> GetDropdown(String lookupId, String dataReference, String visibleField, String outputField, boolean forceRefresh)
  {
    ArrayList<Lookup> fr = new ArrayList<Lookup>();
    // The id is recorded before the search and even if it fails, so repeated calls add duplicates
    // and Refreshlookups refreshes each copy.
    lookupIdList.add(lookupId);
    try {
      IMobi_lookup ml = imobiClient.GetInstance(m_screenbase, null).Search(m_screenbase, lookupId, "dropdown", "", forceRefresh, dataReference, visibleField, outputField);
      // A null or empty result yields an empty list. Search failures are only logged, so callers
      // always get a list and never null.
      if (ml != null && ml.getContentValuesList() != null && !ml.getContentValuesList().isEmpty()) {
        for (ContentValues _contentValue : ml.getContentValuesList()) {
          Lookup l1 = new Lookup(_contentValue.getAsString("VALUE"), _contentValue.getAsString("ID"));
          if (_contentValue.get("VF") != null)
            l1.setVisibleFields(_contentValue.getAsString("VF"));
          fr.add(l1);
        }
      }
    } catch (Exception e) {
      Logger.error(e);
    }
    return fr;
  }
  
  public ArrayList<Lookup> GetDropdownV2(String lookupId, String dataReference, String visibleField, String outputField, boolean forceRefresh)
  {
    ArrayList<Lookup> fr = new ArrayList<Lookup>();
    lookupIdList.add(lookupId);
    try {
      IMobi_lookup ml = imobiClient.GetInstance(m_screenbase,null).Search(m_screenbase, lookupId, "dropdown", "", forceRefresh, dataReference, visibleField, outputField);
      if (ml != null && ml.getContentValuesList() != null && !ml.getContentValuesList().isEmpty()) {
        for (ContentValues _contentValue : ml.getContentValuesList()) {
          // Same as GetDropdown, but each item also carries EXTRA_ATTRIBUTE.
          Lookup l1 = new Lookup(_contentValue.getAsString("VALUE"), _contentValue.getAsString("ID"), _contentValue.getAsString("EXTRA_ATTRIBUTE"));
          if (_contentValue.get("VF") != null)
            l1.setVisibleFields(_contentValue.getAsString("VF"));
          fr.add(l1);
        }
      }
    } catch (Exception e) {
      Logger.error(e);
    }
    return fr;
  }
  
  /**
   * Finds the control of a field, looking first in the sub form instance or the
   * open dialog form, then in the screen's field map.
   * 
   * @param formId
   *          the form id
   * @param instanceId
   *          the instance id
   * @param mfieldid
   *          the mfieldid
   * @return the control, or null if none is found
   */
  public IMobiCtrl GetIMobiCtrl(String formId, int instanceId, String mfieldid) {
    IMobiCtrl ctrl = null;
    try {
      // A sub form is used only with a non-empty form id and a positive instance. Otherwise the
      // open dialog form, if any, is searched. A null formId throws inside the try, is logged, and
      // the method returns null.
      if (formId.length() > 0 && instanceId > 0) {
        if (m_screenbase.getSubFormHastable() != null) {
          SubFormControlList subFormControlList = m_screenbase.getSubFormHastable().get(formId);
          if (subFormControlList != null) {
            SubFormControl subFormControl = subFormControlList.GetSubFormControl(instanceId);
            if (subFormControl != null) {
              ctrl = subFormControl.getmFeldMap().get(mfieldid);
            }

          }
        }
      } else {
        if (m_screenbase.mDialogFormid.length() > 0) {
          if (m_screenbase.dialogFormControls != null) {
            DialogFormControl dialogFormControl = m_screenbase.dialogFormControls.get(m_screenbase.mDialogFormid);
            if (dialogFormControl != null) {
              ctrl = dialogFormControl.getmFeldMap().get(mfieldid);
            }
          }
        }
      }
      // if control is null then look for control in the screen's field map
      if ((ctrl == null) && (m_screenbase.getFieldMap() != null)) {
        ctrl = m_screenbase.getFieldMap().get(mfieldid);
      }
    } catch (Exception ex) {
      Logger.Log(ex);
    }
    return ctrl;
  }
  
  public ArrayList<Lookup> GetLookup(String lookupId, String dataReference, String visibleField)
  {
    ArrayList<Lookup> fr = new ArrayList<Lookup>();
    lookupIdList.add(lookupId);
    try {
      IMobi_lookup ml = imobiClient.GetInstance(m_screenbase, null).Search(m_screenbase, lookupId, "lookup", "", false, dataReference, visibleField);
      if(ml == null)
        return fr;
      DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = null;

      docBuilder = docBuilderFactory.newDocumentBuilder();
      InputSource is = new InputSource();
      is.setCharacterStream(new StringReader(ml.getmSettings()));
      Document doc = docBuilder.parse(is);
      // Each child of the first node must have "name" and "id" attributes. A child without
      // attributes, such as a whitespace text node, throws; the exception is caught below and the
      // entries read so far are returned.
      NodeList nodeList = doc.getFirstChild().getChildNodes();
      NamedNodeMap attList;
      for (int frI = 0; frI < nodeList.getLength(); frI++) {
        attList = nodeList.item(frI).getAttributes();
        String lname = attList.getNamedItem("name").getNodeValue();
        String lval = attList.getNamedItem("id").getNodeValue();
        Lookup l1 = new Lookup(lname, lval);
        if (attList.getNamedItem("vf") != null) {
          l1.setVisibleFields(attList.getNamedItem("vf").getNodeValue());
        }
        fr.add(l1);
      }
    } catch (Exception e) {
      Logger.Log(e);
    }
    return fr;
  }
  
  public int GetMaxIdFromLookup(ArrayList<Lookup> lpr, String fname)
  {
    int _max = 0;
    if (lpr.size() > 0) {
      for (int j = 0; j < lpr.size(); j++) {
        Lookup lookup = lpr.get(j);
        // Each id must parse as an int, or NumberFormatException reaches the caller. For ids "3",
        // "12" and "7" the result is 12; an empty list or only negative ids give 0.
        int gval = Integer.parseInt(lookup.getId());
        if (gval > _max) {
          _max = gval;
        }
      }
    }
    return _max;
  }
  
  public void HandleGPSEvent(GPSStatus gpsStatus, final double latitude, final double longitude)
  {
    // Text views may only be changed on the UI thread. Each view is skipped while it is null.
    m_screenbase.runOnUiThread( new Runnable() {
      public void run()
      {
        if (mLatTextView != null)
          mLatTextView.setText(Double.toString(latitude));
        if (mLongTextView != null) {
          mLongTextView.setText(Double.toString(longitude));
        }
      }
    });
  }
  
  public void HideKeyboard(View ctrl) {
    // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
    InputMethodManager imm = (InputMethodManager) m_screenbase.getSystemService("input_method");
    imm.hideSoftInputFromWindow(ctrl.getWindowToken(), 0);
  }
  
  /**
   * Removes the cached files of every lookup used so far and searches each lookup again.
   */
  public void Refreshlookups() {
    imobiClient mCI = imobiClient.GetInstance(m_screenbase,null);
    for (String lId : lookupIdList) {
      FileManager.RemoveAllFile(m_screenbase, FileType.DataLookUp, "fl_" + lId);
      // Every recorded id, including those from GetDropdown, is searched again as type "lookup"
      // with forced refresh and empty data reference and visible field.
      mCI.Search(m_screenbase, lId, "lookup", "", true, "", "");
    }
  }
  
  public void SetControlHideMandatory(IMobiCtrl ctrl, boolean bChecked, HashMap<String, IMobiCtrl> fieldMap)
  {
    LayoutAnimationController anim = GetShowAnimation();
    Collection<IMobiCtrl> fv = fieldMap.values();
    if (ctrl.getonHideFields() != null) {
      for (IMobiCtrl lValue : fv) {
        if (ctrl.getonHideFields().contains(lValue.getFieldId())) {
          // The container stored by setPCtrl must be a ViewGroup, or this cast throws.
          ViewGroup vg = (ViewGroup) lValue.getPCtrl();
          // A checked control hides its onHide fields and shows them again when unchecked. The
          // onVisible fields below follow the opposite rule.
          if (bChecked) {
            vg.startAnimation(GetHideAnimation(vg));
            lValue.setVisible(false);
          } else {
            vg.setLayoutAnimation(anim);
            lValue.getPCtrl().setVisibility(View.VISIBLE);
            lValue.setVisible(true); // set this ctrl visible
          }
        }
      }
    }
    if (ctrl.getOnVisibleFields() != null) {
      for (IMobiCtrl lValue : fv) {
        if (ctrl.getOnVisibleFields().contains(lValue.getFieldId())) {
          ViewGroup vg = (ViewGroup) lValue.getPCtrl();
          if (bChecked) {
            vg.setLayoutAnimation(anim);
            lValue.getPCtrl().setVisibility(View.VISIBLE);
            lValue.setVisible(true); // set this ctrl visible
          } else {
            vg.startAnimation(GetHideAnimation(vg));
            lValue.setVisible(false);
          }
        }
      }
    }
    
    if (ctrl.getOnMandatoryFields() != null) {
      for (IMobiCtrl lValue : fv)
        if (!lValue.getDatatype().equals("103")) {
          if (ctrl.getOnMandatoryFields().contains(lValue.getFieldId())) {
            TextView tv = (TextView) lValue.getCtrl()[1];
            if (bChecked) {
              // Only permission "4" turns red on check, and unchecking resets to black only for
              // other permissions.
              if (lValue.getMpermission().equals("4"))
                tv.setTextColor(Color.RED);
              lValue.setManadatory(true);
            } else {
              lValue.setManadatory(false);
              if (!lValue.getMpermission().equals("4"))
                tv.setTextColor(Color.BLACK);
            }
          } 
        }
    } 
  }
  
  public void SetControlHideMandatory(HashMap<String, IMobiCtrl> fieldMap)
  {
    if (fieldMap != null) {
      for (IMobiCtrl i : fieldMap.values()) {
        if (i.getDatatype().equals("103")) {
          // Each controlling field is reapplied with its current checked state. HashMap order is
          // unspecified, so when two of them target the same field, the last one visited wins.
          SetControlHideMandatory(i, i.isIschecked(), fieldMap);
        }
      }
    }
  }
  
  public void SetControlWidth(HashMap<String, IMobiCtrl> fieldMap, Hashtable<String, SubFormControlList> source) {
    float displayWidth = utility.GetDisplayWidth(m_screenbase);
    // Widths are recalculated only when the display width changes, for example on rotation.
    // mDisplayWidth is static, so one recalculation covers every builder.
    if (displayWidth != mDisplayWidth) {
      mDisplayWidth = displayWidth;
      SetControlWidth(fieldMap);
      if (source != null) {
        for (SubFormControlList subFormControlList : source.values()) {
          List<SubFormControl> subFormControls = subFormControlList.getmList();
          for (int i = 0; i < subFormControls.size(); i++) {
            SubFormControl subFormControl = subFormControls.get(i);
            // Stops at the first sub form instance that is not visible, so visible instances are
            // expected to come before hidden ones in the list.
            if (subFormControl.isMisVisible()) {
              SetControlWidth(subFormControl.getmFeldMap());
            } else
              break;
            
          }
        } 
      }
    } 
  }
  
  public void SetOnSelectChange(IMobiCtrl ctrl, Lookup lst, HashMap<String, IMobiCtrl> inner_ListHashMap)
  {
    // getrelatedFields() must not be null. Ids are split on commas without trimming, so "a, b"
    // does not match "b".
    String[] strArr = ctrl.getrelatedFields().split(",");
    final ArrayList<String> relatedFieldList = new ArrayList<String>(Arrays.asList(strArr));
    final LayoutAnimationController anim = GetShowAnimation();
    Collection<IMobiCtrl> fv = inner_ListHashMap.values();
    String strText = (lst != null) ? lst.getVisibleFields() : "";
    final ArrayList<String> visibleFieldList;
    // visibleFieldList stays null when no item is selected or the item has no visible fields.
    if (strText != null && strText.length() > 0) {
      String[] strLst = strText.split(",");
      visibleFieldList = new ArrayList<String>(Arrays.asList(strLst));
    } else {
      visibleFieldList = null;
    }
    for (final IMobiCtrl lValue : fv) {
      if (relatedFieldList.contains(lValue.getFieldId())) {
        // Each update is posted to the UI thread, so the loop may finish before any visibility
        // changes.
        m_screenbase.runOnUiThread(new Runnable() {
          public void run()
          {
            applyControlVisibility(visibleFieldList, lValue, anim, ctrl);
          }
        });
      }
    }
  }
  
  public com.rendatec.imobs.core.data.IMFieldOnChangeHandler getmIMFieldOnChangeHandler() {
    return mIMFieldOnChangeHandler;
  }
}
