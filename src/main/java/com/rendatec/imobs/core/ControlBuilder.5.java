package com.rendatec.imobs.core;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import com.rendatec.imobs.core.Util.IMBorder;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.data.ImobiNumFilter;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.LookupAdapter;
import com.rendatec.imobs.core.fieldrelation.FieldRelationHandler;
import com.rendatec.imobs.core.ui.PhotoPreviewActivity;
import com.rendatec.imobs.core.ui.ctrl.IMobi_AttachmentBtnCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DropDown;
import com.rendatec.imobs.core.ui.ctrl.IMobi_MultiSelectDropDown;
import com.rendatec.imobs.core.ui.ctrl.IMobi_OptionGroup;
import com.rendatec.imobs.core.ui.ctrl.IMobi_RatingCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_SubFormCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_VideoCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_control;
import com.rendatec.imobs.core.validator.ImobiTextValidator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Builds form controls from field nodes, choosing the widget by the "dt" attribute and wiring
 * lookups, related fields and change handlers.
 */
public class ControlBuilder {
    private static float mDisplayWidth;
    public static View m_viewDialog;
    private View.OnClickListener clickListener;
    private View.OnClickListener drawclickListener;
    private IMFieldOnChangeHandler mIMFieldOnChangeHandler;
    private TextView mLatTextView;
    private TextView mLongTextView;
    View.OnClickListener fileScannerClickListener = view -> launchFileScanner(view);
    private Screenbase m_screenbase;
    private FieldRelationHandler mFieldRelationHandler;

    /**
     * Blocks typed input by pattern: a chunk is dropped when it matches mPattern as a whole
     * (matches(), not find()), and kept otherwise. A pasted chunk is tested as one string, so with
     * pattern "[a-z]" typing "a" is dropped but pasting "a1" is kept.
     */
    public static class ImobiInputFilter implements InputFilter {
        private String mFilter;
        private Pattern mPattern;

        public ImobiInputFilter(String mFilter) {
            this.mFilter = mFilter;
            mPattern = Pattern.compile(mFilter);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // input that does not match the pattern is kept, matching input is dropped
            if (!mPattern.matcher(source).matches()) {
                // Returning null tells the framework to accept the inserted text unchanged.
                return null;
            }
            // Returning an empty string replaces the inserted chunk with nothing, which rejects
            // the keystroke.
            return "";
        }
    }

    /**
     * Creates or updates the control for one field node. Returns null for hidden fields; otherwise
     * returns the control, reused from fieldMap when present.
     */
    public IMobiCtrl CreateCtrl(Node node, String formid, String value, FormData formdata, HashMap<String, String> lb, HashMap<String, FieldInfo> fieldlist, HashMap<String, IMobiCtrl> fieldMap, int fieldIdx, HashMap<String, IMobiCtrl> pfieldMap) {
        String datatype, controlType = "", hint = "";
        IMobiCtrl ctrl = null;
        NamedNodeMap nmap = node.getAttributes();
        // "dt", "lbl", "fld" and "p" are required. getNamedItem returns null for a missing
        // attribute, so any of them missing throws NullPointerException.
        datatype = nmap.getNamedItem("dt").getNodeValue();
        controlType = nmap.getNamedItem("lbl").getNodeValue();
        String fldid = nmap.getNamedItem("fld").getNodeValue();
        String mPermission = nmap.getNamedItem("p").getNodeValue();
        // Hidden fields produce no control, so callers must handle a null return.
        if (IsFieldHidden(fldid, fieldlist)) return null;
        if (nmap.getNamedItem("info") != null) hint = nmap.getNamedItem("info").getNodeValue();
        // An existing control from fieldMap is reused and updated in place. Optional attributes
        // that are absent here leave its earlier values untouched.
        ctrl = fieldMap.get(fldid);
        if (ctrl == null)
            ctrl = new IMobiCtrl();
        ctrl.setDatatype(datatype);
        ctrl.setFieldId(fldid);
        ctrl.setFormid(formid);
        ctrl.setMpermission(mPermission);
        ctrl.setModeMap(nmap);
        ctrl.setLabel(controlType);
        if (nmap.getNamedItem("dft") != null)
            ctrl.setDefaultValue(nmap.getNamedItem("dft").getNodeValue());
        if (nmap.getNamedItem("onchange") != null)
            ctrl.setOnChange(nmap.getNamedItem("onchange").getNodeValue());
        if (nmap.getNamedItem("filter") != null) {
            ctrl.setFilter(nmap.getNamedItem("filter").getNodeValue());
        }
        if (nmap.getNamedItem("oncomplete") != null) {
            ctrl.setOnCompleteScript(nmap.getNamedItem("oncomplete").getNodeValue());
        }
        SetHideMandatoryAttributes(ctrl, node);
        // See if we have an edit box to create
        if (datatype.equals("2")) {
            RelativeLayout relativeLayout = new RelativeLayout(m_screenbase);
            CheckBox cbOptional = null;
            int ctrlWeight = 5;
            // Permission "5" marks an optional field. It gets a checkbox and a wider weight passed
            // to CreateLabel.
            if (mPermission.equals("5")) {  // it is an optional control
                ctrlWeight = 30;
                cbOptional = CreateOptional(relativeLayout);
            }
            TextView labelRef = CreateLabel(ctrl, relativeLayout, controlType, ctrlWeight, mPermission, hint, ViewGroup.LayoutParams.WRAP_CONTENT, false, lb, fieldlist);

            // bringToFront moves the checkbox to the end of the children added so far, so it draws
            // above them. Views added later still draw above it.
            if (cbOptional != null)
                cbOptional.bringToFront();

            // So now add our EditText below
            EditText editText = new EditText(m_screenbase);
            if (nmap.getNamedItem("val") != null) {
                String s = nmap.getNamedItem("val").getNodeValue();
                // Placeholders are substituted before the commands run, so the commands see the
                // real field value, field value id and field id.
                String executeField = s.replace("[FIELDVALUE]", value);
                executeField = executeField.replace("[FIELDVALUEID]", m_screenbase.getMfieldvalue());
                executeField = executeField.replace("[FIELDID]", m_screenbase.getMfieldid());
                Commandhandler chandler = Commandhandler.GetInstance(m_screenbase);
                executeField = chandler.ExecuteCommandsAndReplace(executeField);
                editText.setText(executeField);
            }

            if (nmap.getNamedItem("hint") != null) {
                String validationhint = ReplaceTags(nmap.getNamedItem("hint").getNodeValue(), lb, fieldlist);
                editText.setHint(validationhint);
            }

            editText.setTag(ctrl);  // read back by the focus listener
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    final IMobiCtrlBase ctrl = (IMobiCtrl) editText.getTag();
                    String previousvalue = m_screenbase.GetInstanceState(ctrl.getFieldId());
                    String curValue = ((EditText) v).getText().toString();
                    if (previousvalue != curValue)
                        m_screenbase.SetInstanceState(ctrl.getFieldId(), ((EditText) v).getText().toString());

                    if (!hasFocus) {
                        // The soft keyboard is hidden whenever the field loses focus.
                        InputMethodManager imm = (InputMethodManager) m_screenbase.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });

            editText.setHint(ctrl.getHint());
            editText.setTextSize(15);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            utility.dpToPx(((int) mDisplayWidth / 2), m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            editText.setLayoutParams(layoutParams);
            editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setMinimumWidth(120);  //at least
            // Set views into the Ctrl
            View[] ctlViews = {cbOptional, labelRef, editText};
            if (cbOptional != null) {
                cbOptional.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking the optional box both disables the input and removes its
                        // focusability.
                        editText.setFocusable(isChecked);
                        editText.setEnabled(isChecked);
                    }
                });
            }

            relativeLayout.addView(editText);
            ctrl.setCtrl(ctlViews);
            ctrl.setPCtrl(relativeLayout);
            if (ctrl.getFilter() != null && ctrl.getFilter().length() > 0) {
                ImobiInputFilter filter = new ImobiInputFilter(ctrl.getFilter());
                editText.setFilters(new InputFilter[]{filter});
                // This replaces the no-suggestions input type set earlier whenever a filter is
                // present.
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            String previousValue = "";
            // Stored form data wins over the "dft" default, and either one overwrites any text set
            // from "val" above. The "val" text survives only when both are absent.
            if (formdata.GetValue(fldid) != null) {
                editText.setText(formdata.GetValue(fldid));
            } else {
                if (nmap.getNamedItem("dft") != null) {
                    // previousValue is only non-empty when the default was used. It is the
                    // baseline handed to ImobiTextValidator; with stored data it stays "".
                    previousValue = nmap.getNamedItem("dft").getNodeValue();
                    editText.setText(nmap.getNamedItem("dft").getNodeValue());
                }
            }
            if (nmap.getNamedItem("visible") != null) {
                String btnVisbility = nmap.getNamedItem("visible").getNodeValue();
                // Only the exact, case-sensitive string "false" hides the row; any other value
                // leaves it visible.
                if (btnVisbility.equals("false"))
                    relativeLayout.setVisibility(View.GONE);
            }
            // The watcher is attached after the initial setText calls, so filling in the stored or
            // default value does not fire it.
            if (ctrl.getOnChange().length() > 0 || mIMFieldOnChangeHandler != null)
                editText.addTextChangedListener(new ImobiTextValidator(m_screenbase, ctrl, getmIMFieldOnChangeHandler(), previousValue));

        } else if (datatype.equals("3")) {
            CreateMultiline(mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldlist);
        } else if (datatype.equals("14")) { //multi-select spinner

            IMobi_control dropdownMulti = new IMobi_MultiSelectDropDown(m_screenbase, mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldMap, mIMFieldOnChangeHandler, fieldlist, mDisplayWidth);
            dropdownMulti.Create();
            // The data source is set after Create, so the control exists before its list is
            // loaded.
            ctrl.setIMobi_control(dropdownMulti);

            ArrayList<Lookup> spinnerArray = null;
            if (nmap.getNamedItem("rf") != null) {  //related fields
                ctrl.setrelatedFields(nmap.getNamedItem("rf").getNodeValue());
            }

            if (nmap.getNamedItem("pf") != null) {
                String pfields = nmap.getNamedItem("pf").getNodeValue();
                IMobiCtrl pCtl = fieldMap.get(pfields);

                // "cc" is required whenever "pf" is present; without it this throws
                // NullPointerException.
                ctrl.setFieldRelChildColumn(nmap.getNamedItem("cc").getNodeValue());
                // pf "0" filters by screen id. A parent already built in this form filters by "0"
                // and is registered with the relation handler under "<pf>_<fieldIdx>". Otherwise
                // the screen's field value is used when a field id is set. If none apply, a null
                // list reaches SetDataSource.
                if (pfields.equals("0")) {
                    spinnerArray = GetLookup(fldid, ctrl.getFieldRelChildColumn(), m_screenbase.getScreenid());
                } else if (pCtl != null) {  //the parent control has already been created so we can process here
                    spinnerArray = GetLookup(fldid, ctrl.getFieldRelChildColumn(), "0");
                    mFieldRelationHandler.Add(pfields + "_" + fieldIdx, pCtl, ctrl);
                } else {
                    if (m_screenbase.getMfieldid() != null && m_screenbase.getMfieldid().length() > 0) {
                        spinnerArray = GetLookup(fldid, ctrl.getFieldRelChildColumn(), m_screenbase.getMfieldvalue());
                    }
                }
            } else {
                spinnerArray = GetLookup(fldid, "", "");
            }
            ((IMobi_MultiSelectDropDown) dropdownMulti).SetDataSource(spinnerArray);
        } else if (datatype.equals("104")) {
            RelativeLayout relativeLayout = new RelativeLayout(m_screenbase);
            CheckBox cbOptional = null;
            int ctrlWeight = 5;
            if (mPermission.equals("5")) {  // it is an optional control
                ctrlWeight = 30;
                cbOptional = CreateOptional(relativeLayout);
            }

            TextView labelRef = CreateLabel(ctrl, relativeLayout, controlType, ctrlWeight, mPermission, hint, ViewGroup.LayoutParams.WRAP_CONTENT, false, lb, fieldlist);
            if (cbOptional != null)
                cbOptional.bringToFront();
            EditText editText = new EditText(m_screenbase);

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            utility.dpToPx(((int) mDisplayWidth / 2), m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            editText.setLayoutParams(layoutParams);
            editText.setTag(ctrl);  // read back by the focus listener


            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    final IMobiCtrl ctrl = (IMobiCtrl) editText.getTag();
                    String previousvalue = m_screenbase.GetInstanceState(ctrl.getFieldId());
                    String curValue = ((EditText) v).getText().toString();
                    if (previousvalue != curValue)
                        m_screenbase.SetInstanceState(ctrl.getFieldId(), ((EditText) v).getText().toString());
                    m_screenbase.SetInstanceState(ctrl.getFieldId(), curValue);

                    if (!hasFocus) {
                        InputMethodManager imm = (InputMethodManager) m_screenbase.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });

            // Decimal numbers are allowed; whether a sign is allowed is left to ImobiNumFilter.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); // numeric keyboard
            // Both range bounds must be present; a single bound is ignored.
            if (nmap.getNamedItem("rangestart") != null && nmap.getNamedItem("rangeend") != null) {
                editText.setFilters(new InputFilter[]{new ImobiNumFilter(nmap.getNamedItem("rangestart").getNodeValue(), nmap.getNamedItem("rangeend").getNodeValue())});
            }

            int maxLengthofEditText = 80;
            if (nmap.getNamedItem("width") != null) {
                String maxLength = nmap.getNamedItem("width").getNodeValue();
                // The "width" value is used as the minimum width, defaulting to 80. A non-numeric
                // value throws NumberFormatException.
                maxLengthofEditText = Integer.parseInt(maxLength);
            }
            editText.setMinimumWidth(maxLengthofEditText);
            editText.setHint(ctrl.getHint());
            if (nmap.getNamedItem("hint") != null) {
                String validationhint = ReplaceTags(nmap.getNamedItem("hint").getNodeValue(), lb, fieldlist);
                editText.setHint(validationhint);
            }
            editText.setTextSize(15);
            // Set views into the Ctrl
            View[] ctlViews = {cbOptional, labelRef, editText};
            relativeLayout.addView(editText);
            ctrl.setCtrl(ctlViews);
            ctrl.setPCtrl(relativeLayout);
            if (cbOptional != null) {
                cbOptional.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        editText.setFocusable(isChecked);
                        editText.setEnabled(isChecked);
                    }
                });
            }
            String previousValue = "";
            if (formdata.GetValue(fldid) != null) {
                editText.setText(formdata.GetValue(fldid));
            } else {
                if (nmap.getNamedItem("dft") != null) {
                    previousValue = nmap.getNamedItem("dft").getNodeValue();
                    editText.setText(nmap.getNamedItem("dft").getNodeValue());
                }
            }
            // The watcher is added after the initial text is set, so loading the value does not
            // count as a user change.
            if (ctrl.getOnChange().length() > 0 || mIMFieldOnChangeHandler != null)
                editText.addTextChangedListener(new ImobiTextValidator(m_screenbase, ctrl, getmIMFieldOnChangeHandler(), previousValue));
            if (nmap.getNamedItem("visible") != null) {
                String btnVisbility = nmap.getNamedItem("visible").getNodeValue();
                if (btnVisbility.equals("false"))
                    relativeLayout.setVisibility(View.GONE);
            }
        } else if (datatype.equals("4") || datatype.equals("110")) {
            RelativeLayout relativeLayout = new RelativeLayout(m_screenbase);
            CheckBox cbOptional = null;
            int ctrlWeight = 5;
            if (mPermission.equals("5")) {  // it is an optional control
                ctrlWeight = 30;
                cbOptional = CreateOptional(relativeLayout);
            }
            boolean onlineSetting = false;
            if (nmap.getNamedItem("online") != null) {
                String onlineValue = nmap.getNamedItem("online").getNodeValue();
                // Boolean.parseBoolean yields true only for "true" in any case, and false for
                // anything else.
                onlineSetting = Boolean.parseBoolean(onlineValue);
            }
            ctrl.setOnline(onlineSetting);
            TextView labelRef = CreateLabel(ctrl, relativeLayout, controlType, ctrlWeight, mPermission, hint, ViewGroup.LayoutParams.WRAP_CONTENT, false, lb, fieldlist);

            if (cbOptional != null)
                cbOptional.bringToFront();
            labelRef.measure(0, 0);
            Spinner spinner = new Spinner(m_screenbase);
            spinner.setPrompt(labelRef.getText());
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            utility.dpToPx(((int) mDisplayWidth / 2), m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int margin = utility.dpToPx(5, m_screenbase);
            layoutParams.setMargins(0, margin, 0, margin);
            spinner.setLayoutParams(layoutParams);
            // Set views into the Ctrl
            View[] ctlViews = {cbOptional, labelRef, spinner};
            ctrl.setCtrl(ctlViews);
            new ListView(m_screenbase).addHeaderView(new EditText(m_screenbase));
            relativeLayout.addView(spinner);
            ctrl.setPCtrl(relativeLayout);
            ctrl.setmFieldMap(fieldMap);
            ctrl.setmParentFieldMap(pfieldMap);
            spinner.setTag(ctrl);
            spinner.setBackgroundResource(R.drawable.spinner);

            ArrayList<Lookup> spinnerArray = null;
            boolean hasDataSource = true;
            if (nmap.getNamedItem("pf") != null) {
                String pfields = nmap.getNamedItem("pf").getNodeValue();
                // parent fields are searched in this form first, then in the parent form (flagged true)
                HashMap<IMobiCtrl, Boolean> parentCtrls = new HashMap<>();
                // "pf" may list several comma-separated parents. Names found in neither map are
                // skipped, and a control listed twice is kept once because it is the map key.
                for (String pfield : pfields.split(",")) {
                    if (fieldMap.containsKey(pfield)) {
                        parentCtrls.put(fieldMap.get(pfield), Boolean.FALSE);
                    } else if (pfieldMap != null && pfieldMap.containsKey(pfield)) {
                        parentCtrls.put(pfieldMap.get(pfield), Boolean.TRUE);
                    }
                }
                ctrl.setFieldRelChildColumn(nmap.getNamedItem("cc").getNodeValue());
                ctrl.setmRelatedParentFields(pfields);
                if (pfields.equals("0")) {
                    spinnerArray = GetDropdown(fldid, ctrl.getFieldRelChildColumn(), m_screenbase.getScreenid(), ctrl.getFieldRelChildColumn(), onlineSetting);
                    // Only the screen-id and field-value branches get a leading "--Not set--"
                    // entry with id "0". This shifts every index by one for GetLookupindex.
                    spinnerArray.add(0, new Lookup("--Not set--", "0"));
                } else if (!parentCtrls.isEmpty()) {
                    // HashMap order is unspecified, so parents are registered in no fixed order.
                    for (Map.Entry<IMobiCtrl, Boolean> entry : parentCtrls.entrySet()) {
                        if (entry.getValue()) {
                            mFieldRelationHandler.AddSubfield(entry.getKey().getFieldId(), entry.getKey(), ctrl);
                        } else {
                            mFieldRelationHandler.Add(entry.getKey().getFieldId() + "_" + fieldIdx, entry.getKey(), ctrl);
                        }
                    }
                    // With related parents, the child starts from the unfiltered list.
                    spinnerArray = GetDropdown(fldid, "", "", "", onlineSetting);
                } else if (m_screenbase.getMfieldid() != null && m_screenbase.getMfieldid().length() > 0) {
                    spinnerArray = GetDropdown(fldid, ctrl.getFieldRelChildColumn(), m_screenbase.getMfieldvalue(), ctrl.getFieldRelChildColumn(), onlineSetting);
                    spinnerArray.add(0, new Lookup("--Not set--", "0"));
                } else {
                    // No adapter is set in this case, so the spinner stays empty and no selection
                    // is applied.
                    hasDataSource = false;
                }
            } else {
                spinnerArray = GetDropdown(fldid, "", "", ctrl.getFieldRelChildColumn(), onlineSetting);
            }
            if (hasDataSource) {
                spinner.setAdapter(new LookupAdapter(m_screenbase, spinnerArray, R.layout.lookup));
                // select the stored value, else the default
                String selectedValue = formdata.GetValue(fldid);
                if (selectedValue == null && nmap.getNamedItem("dft") != null)
                    selectedValue = nmap.getNamedItem("dft").getNodeValue();
                if (selectedValue != null)
                    spinner.setSelection(GetLookupindex(spinnerArray, selectedValue));
            }

            // The listener is attached only when "rf", "onchange" or a change handler exists.
            // Otherwise selections are not recorded into instance state here.
            if (nmap.getNamedItem("rf") != null || ctrl.getOnChange().length() > 0 || mIMFieldOnChangeHandler != null) {
                if (nmap.getNamedItem("rf") != null) {  //related fields
                    ctrl.setrelatedFields(nmap.getNamedItem("rf").getNodeValue());
                }
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Lookup lookup = (Lookup) parent.getItemAtPosition(position);
                        IMobiCtrl tagCtrl = (IMobiCtrl) ((Spinner) parent).getTag();
                        // The selected id is stored first, so related-field updates, web
                        // validation and autosave all run after the instance state holds the new
                        // value.
                        m_screenbase.SetInstanceState(tagCtrl.getFieldId(), lookup.getId());
                        if (tagCtrl.getrelatedFields().length() > 0) {
                            SetOnSelectChange(tagCtrl, lookup, tagCtrl.getmFieldMap());
                        }
                        ExecuteWebValidation(tagCtrl, lookup.getId());
                        SetAutoSave(tagCtrl.getFormid(), tagCtrl.getInstance(), tagCtrl.getFieldId(), lookup.getId());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
            if (nmap.getNamedItem("visible") != null) {
                String btnVisbility = nmap.getNamedItem("visible").getNodeValue();
                if (btnVisbility.equals("false"))
                    relativeLayout.setVisibility(View.GONE);
            }
            spinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) m_screenbase.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning false lets the spinner still handle the touch after the keyboard
                    // is hidden.
                    return false;
                }
            });
        } else if (datatype.equals("16") || datatype.equals("111")) {
            IMobi_DropDown dropdownCtrl = new IMobi_DropDown(m_screenbase, mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldMap, mIMFieldOnChangeHandler, fieldlist, mDisplayWidth);
            dropdownCtrl.Create();
            ctrl.setIMobi_control(dropdownCtrl);

            ArrayList<Lookup> spinnerArray = null;
            if (nmap.getNamedItem("rf") != null) {  //related fields
                ctrl.setrelatedFields(nmap.getNamedItem("rf").getNodeValue());
            }
            boolean onlineSetting = false;
            if (nmap.getNamedItem("online") != null) {
                String onlineValue = nmap.getNamedItem("online").getNodeValue();
                onlineSetting = Boolean.parseBoolean(onlineValue);
            }

            if (nmap.getNamedItem("pf") != null) {
                String pfields = nmap.getNamedItem("pf").getNodeValue();
                IMobiCtrl pCtl = fieldMap.get(pfields);

                ctrl.setFieldRelChildColumn(nmap.getNamedItem("cc").getNodeValue());
                if (pfields.equals("0")) {
                    spinnerArray = GetDropdown(fldid, ctrl.getFieldRelChildColumn(), m_screenbase.getScreenid(), ctrl.getFieldRelChildColumn(), onlineSetting);
                } else if (pCtl != null) {  //the parent control has already been created so we can process here
                    spinnerArray = GetDropdown(fldid, ctrl.getFieldRelChildColumn(), "0", ctrl.getFieldRelChildColumn(), onlineSetting);
                    mFieldRelationHandler.Add(pfields + "_" + fieldIdx, pCtl, ctrl);
                } else {
                    if (m_screenbase.getMfieldid() != null && m_screenbase.getMfieldid().length() > 0) {
                        spinnerArray = GetDropdown(fldid, ctrl.getFieldRelChildColumn(), m_screenbase.getMfieldvalue(), ctrl.getFieldRelChildColumn(), onlineSetting);
                    }
                }
            } else {
                spinnerArray = GetDropdown(fldid, "", "", "", onlineSetting);
            }
            ((IMobi_DropDown) dropdownCtrl).SetDataSource(spinnerArray);
        } else if (datatype.equals("5") || datatype.equals("8")) {
            RelativeLayout relativeLayout = new RelativeLayout(m_screenbase);
            CheckBox cbOptional = null;
            int ctrlWeight = 5;
            if (mPermission.equals("5")) {  // it is an optional control
                ctrlWeight = 30;
                cbOptional = CreateOptional(relativeLayout);
            }

            TextView labelRef = CreateLabel(ctrl, relativeLayout, controlType, ctrlWeight, mPermission, hint, ViewGroup.LayoutParams.WRAP_CONTENT, false, lb, fieldlist);

            if (cbOptional != null)
                cbOptional.bringToFront();
            Button btnCtrl = new Button(m_screenbase);

            btnCtrl.setOnClickListener(clickListener);
            btnCtrl.setMinimumWidth(100);  //Make it not too small
            btnCtrl.setTextSize(18);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            utility.dpToPx(((int) mDisplayWidth / 2), m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnCtrl.setLayoutParams(layoutParams);
            // Set views into the Ctrl
            View[] ctlViews = {cbOptional, labelRef, btnCtrl};
            ctrl.setCtrl(ctlViews);
            btnCtrl.setTag(ctrl);
            relativeLayout.addView(btnCtrl);
            ctrl.setPCtrl(relativeLayout);

            // A stored value becomes the button caption; otherwise the caption is left unset.
            if (formdata.GetValue(fldid) != null)
                btnCtrl.setText(formdata.GetValue(fldid));

            if (nmap.getNamedItem("visible") != null) {
                String btnVisbility = nmap.getNamedItem("visible").getNodeValue();
                if (btnVisbility.equals("false"))
                    relativeLayout.setVisibility(View.GONE);
            }
        } else if (datatype.equals("6")) {
            RelativeLayout relativeLayout = new RelativeLayout(m_screenbase);
            CheckBox cbOptional = null;
            int ctrlWeight = 5;
            if (mPermission.equals("5")) {  // it is an optional control
                ctrlWeight = 30;
                cbOptional = CreateOptional(relativeLayout);
            }

            TextView labelRef = CreateLabel(ctrl, relativeLayout, controlType, ctrlWeight, mPermission, hint, ViewGroup.LayoutParams.WRAP_CONTENT, false, lb, fieldlist);

            if (cbOptional != null)
                cbOptional.bringToFront();
            RelativeLayout.LayoutParams layoutParams3 =
                    new RelativeLayout.LayoutParams(
                            utility.dpToPx(((int) mDisplayWidth / 2), m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            Button btnAddFiles = new Button(m_screenbase);
            btnAddFiles.setOnClickListener(clickListener);
            btnAddFiles.setMinimumWidth(utility.dpToPx(80, m_screenbase));  //Make it not too small
            btnAddFiles.setTextSize(18);

            RelativeLayout.LayoutParams layoutParams2 =
                    new RelativeLayout.LayoutParams(
                            utility.dpToPx(((int) mDisplayWidth / 2), m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            btnAddFiles.setLayoutParams(layoutParams2);

            // The fourth slot is left null here.
            View[] ctlViews = {cbOptional, labelRef, btnAddFiles, null};
            // Set views into the Ctrl
            ctrl.setCtrl(ctlViews);
            btnAddFiles.setTag(ctrl);
            relativeLayout.addView(btnAddFiles);
            ctrl.setPCtrl(relativeLayout);
            if (formdata.GetValue(fldid) != null) {
                btnAddFiles.setText(formdata.GetValue(fldid));
            }
            if (nmap.getNamedItem("visible") != null) {
                String btnVisbility = nmap.getNamedItem("visible").getNodeValue();
                if (btnVisbility.equals("false"))
                    relativeLayout.setVisibility(View.GONE);
            }

        } else if (datatype.equals("7")) {
            CreateLabelCtrl(nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldlist);

        } else if (datatype.equals("9")) {
            // Only the last node of this type is kept in mLatTextView; an earlier one is replaced.
            mLatTextView = CreateLabelCtrl(nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldlist);

        } else if (datatype.equals("10")) {
            // Only the last node of this type is kept in mLongTextView.
            mLongTextView = CreateLabelCtrl(nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldlist);
        } else if (datatype.equals("101")) {
            RelativeLayout relativeLayout = new RelativeLayout(m_screenbase);
            CheckBox cbOptional = null;
            int ctrlWeight = 5;
            if (mPermission.equals("5")) {  // it is an optional control
                ctrlWeight = 30;
                cbOptional = CreateOptional(relativeLayout);
            }

            TextView labelRef = CreateLabel(ctrl, relativeLayout, controlType, ctrlWeight, mPermission, hint, ViewGroup.LayoutParams.WRAP_CONTENT, false, lb, fieldlist);

            // Non-numeric width, height, timeout or exposure values throw NumberFormatException.
            if (nmap.getNamedItem("width") != null)
                ctrl.setMimageWidth(Integer.parseInt(nmap.getNamedItem("width").getNodeValue()));
            if (nmap.getNamedItem("height") != null)
                ctrl.setMimageHeight(Integer.parseInt(nmap.getNamedItem("height").getNodeValue()));
            if (nmap.getNamedItem("CaptureTimeout") != null)
                ctrl.setmCaptureTimeOut(Integer.parseInt(nmap.getNamedItem("CaptureTimeout").getNodeValue()));
            if (nmap.getNamedItem("MaxExposure") != null)
                ctrl.setmMaxExposure(Integer.parseInt(nmap.getNamedItem("MaxExposure").getNodeValue()));
            if (nmap.getNamedItem("MinExposure") != null)
                ctrl.setmMinExposure(Integer.parseInt(nmap.getNamedItem("MinExposure").getNodeValue()));
            if (cbOptional != null)
                cbOptional.bringToFront();
            ImageView imageView = new ImageView(m_screenbase);

            relativeLayout.addView(imageView);
            RelativeLayout.LayoutParams layoutParams22 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams22.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageView.setLayoutParams(layoutParams22);
            // The image and the camera button both align to the right edge. The 50dp right padding
            // shifts the image content left, away from the button.
            imageView.setPadding(0, m_screenbase.dpToPx(2), m_screenbase.dpToPx(50), 0);
            ImageButton imageButton = null;
            imageButton = new ImageButton(m_screenbase);
            relativeLayout.addView(imageButton);
            imageButton.setBackgroundColor(Color.TRANSPARENT);
            imageButton.setImageResource(R.drawable.ic_camera);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageButton.setLayoutParams(layoutParams2);
            imageButton.setPadding(5, 0, 5, 0);
            imageButton.setOnClickListener(clickListener);

            // Set views into the Ctrl
            View[] ctlViews = {cbOptional, labelRef, imageButton, imageView};
            imageButton.setTag(ctrl);
            imageView.setTag(ctrl);
            ImageButton finalimageButton = imageButton;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    if (view.getTag() != null) {
                        try {
                            // m_viewDialog is static, so the button stays referenced after this
                            // builder call returns and is shared by all builders.
                            m_viewDialog = finalimageButton;
                            // The tag's string form is passed as the "picture" extra.
                            String s = view.getTag().toString();
                            Intent intent = new Intent();
                            intent.putExtra("picture", s);
                            ActivityOptionsCompat activityOptions = null;
                            // This is a shared-element transition named "profile"; the preview
                            // screen's view must use the same transition name to animate.
                            activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(m_screenbase, view, "profile");
                            intent.setClass(m_screenbase, PhotoPreviewActivity.class);
                            m_screenbase.startActivity(intent, activityOptions.toBundle());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });

            ctrl.setCtrl(ctlViews);
            ctrl.setPCtrl(relativeLayout);
            if (nmap.getNamedItem("visible") != null) {
                String btnVisbility = nmap.getNamedItem("visible").getNodeValue();
                if (btnVisbility.equals("false"))
                    relativeLayout.setVisibility(View.GONE);
            }
        }
        //signature
        else if (datatype.equals("106")) {
            RelativeLayout relativeLayout = new RelativeLayout(m_screenbase);
            CheckBox cbOptional = null;
            int ctrlWeight = 5;
            if (mPermission.equals("5")) {  // it is an optional control
                ctrlWeight = 30;
                cbOptional = CreateOptional(relativeLayout);
            }
            TextView labelRef = CreateLabel(ctrl, relativeLayout, controlType, ctrlWeight, mPermission, hint, ViewGroup.LayoutParams.WRAP_CONTENT, false, lb, fieldlist);
            if (cbOptional != null)
                cbOptional.bringToFront();
            ImageButton imageButton = null;
            imageButton = new ImageButton(m_screenbase);
            relativeLayout.addView(imageButton);
            imageButton.setImageResource(R.drawable.signature);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageButton.setBackgroundColor(Color.TRANSPARENT);
            imageButton.setLayoutParams(layoutParams2);
            imageButton.setPadding(5, 0, 5, 0);
            imageButton.setOnClickListener(drawclickListener);

            // Set views into the Ctrl
            View[] ctlViews = {cbOptional, labelRef, imageButton};
            imageButton.setTag(ctrl);
            ImageView imageView = new ImageView(m_screenbase);
            relativeLayout.addView(imageView);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    m_screenbase.dpToPx(40),
                    m_screenbase.dpToPx(40)
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageView.setLayoutParams(layoutParams);
            // The params object is already attached, so this margin still applies at the next
            // layout. The 40dp right margin equals the thumbnail size and keeps it left of the
            // signature button at the same edge.
            layoutParams.setMargins(0, 0, m_screenbase.dpToPx(40), 0);
            // This replaces the three-slot array built above and adds the thumbnail as the fourth
            // slot.
            ctlViews = new View[]{cbOptional, labelRef, imageButton, imageView};
            imageView.setBackground(new IMBorder(0x10000000, 5));
            // The thumbnail starts hidden. Its tag is not set here, so the click handler below
            // does nothing until a tag is assigned.
            imageView.setVisibility(View.GONE);

            ctrl.setCtrl(ctlViews);
            ctrl.setPCtrl(relativeLayout);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    if (view.getTag() != null) {
                        try {
                            String s = view.getTag().toString();
                            Intent intent = new Intent();
                            intent.putExtra("picture", s);
                            intent.putExtra("signature", true); // open the preview in signature mode
                            ActivityOptionsCompat activityOptions = null;
                            activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(m_screenbase, view, "profile");
                            intent.setClass(m_screenbase, PhotoPreviewActivity.class);
                            m_screenbase.startActivity(intent, activityOptions.toBundle());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            if (nmap.getNamedItem("visible") != null) {
                String btnVisbility = nmap.getNamedItem("visible").getNodeValue();
                if (btnVisbility.equals("false"))
                    relativeLayout.setVisibility(View.GONE);
            }
        } else if (datatype.equals("103")) { //Toggle button
            CreateToggleButton(mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldlist, fieldMap);
        } else if (datatype.equals("107") || datatype.equals("108")) {
            CreateScannerButton(mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldlist);
        } else if (datatype.equals("114")) {  // rating control
            IMobi_RatingCtrl ratingCtrl = new IMobi_RatingCtrl(m_screenbase, mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldMap, null, mIMFieldOnChangeHandler);
            ratingCtrl.Create();
            ctrl.setIMobi_control(ratingCtrl);
        } else if (datatype.equals("120")) {

            if (nmap.getNamedItem("maximagecount") != null) {
                ctrl.setMaxImageCount(Integer.parseInt(nmap.getNamedItem("maximagecount").getNodeValue()));
            } else {
                // With no "maximagecount" the limit defaults to 5 images.
                ctrl.setMaxImageCount(5);
            }
            if (nmap.getNamedItem("width") != null) {
                ctrl.setMimageWidth(Integer.parseInt(nmap.getNamedItem("width").getNodeValue()));
            }
            if (nmap.getNamedItem("height") != null) {
                ctrl.setMimageHeight(Integer.parseInt(nmap.getNamedItem("height").getNodeValue()));
            }
            CreateDocScannerButton(mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldlist);
        } else if (datatype.equals("123")) {
            IMobi_control videoCtrl = new IMobi_VideoCtrl(m_screenbase, mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldMap, fieldlist, mDisplayWidth);
            videoCtrl.Create();
            ctrl.setIMobi_control(videoCtrl);
        } else if (datatype.equals("124")) {
            IMobi_control attachmentButtonCtrl = new IMobi_AttachmentBtnCtrl(m_screenbase, mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldMap, fieldlist, mDisplayWidth);
            attachmentButtonCtrl.Create();
            ctrl.setIMobi_control(attachmentButtonCtrl);
        } else if (datatype.equals("125")) {
            IMobi_SubFormCtrl subFormCtrl = new IMobi_SubFormCtrl(m_screenbase, mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldMap, mIMFieldOnChangeHandler, fieldlist, mDisplayWidth, pfieldMap, node);
            subFormCtrl.Create();
            ctrl.setIMobi_control(subFormCtrl);
        } else if (datatype.equals("121")) { //Face register
            createFaceRegisterButton(mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldlist);
        } else if (datatype.equals("112") || datatype.equals("113")) {
            // The option group is filled from the unfiltered offline dropdown list.
            IMobi_OptionGroup optionGroup = new IMobi_OptionGroup(m_screenbase, mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldMap,
                    GetDropdown(fldid, "", "", "", false), mIMFieldOnChangeHandler);
            // The field map must be set before any selection, since the change handler reads it
            // back from the control.
            ctrl.setmFieldMap(fieldMap);  // used by SetOnSelectChange
            if (nmap.getNamedItem("rf") != null) {   //related fields
                ctrl.setrelatedFields(nmap.getNamedItem("rf").getNodeValue());
                // A change handler is installed only when related fields are declared.
                optionGroup.OnOptionGroupChange = new IMobi_OptionGroup.ImobioptionGroupChange() {
                    @Override
                    public void Onchange(IMobiCtrl ctrl, Lookup lookup) {
                        SetOnSelectChange(ctrl, lookup, ctrl.getmFieldMap());
                    }
                };
            }
            optionGroup.Create();
            ctrl.setIMobi_control(optionGroup);
        }
        // An unrecognised datatype still returns the control with only the common attributes
        // applied and no views.
        return ctrl;
    }
}
