/*
 * Builds a repeating sub-form: a count spinner whose selected lookup id decides how many copies of
 * the node's child controls appear in a vertical container below it. createView reads the node
 * attributes and loads the count lookups. build must call it before creating the spinner, because
 * the spinner's adapter is fed from those lookups. Selecting an item adds or removes copies so the
 * container ends with that many children, and it keeps screen.subFormHastable, keyed by form id,
 * in step with the containers shown. Restored screen data can preselect the count, which runs the
 * same selection path.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiApp;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.IMobiCtrlBase;
import com.rendatec.imobs.core.IMobiFieldDataDetails;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.SubFormControl;
import com.rendatec.imobs.core.SubFormControlList;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.LookupAdapter;
import com.rendatec.imobs.core.data.lookup.IMobi_lookup;
import com.rendatec.imobs.core.data.ws.IMobiData;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IMobi_SubFormCtrl extends IMobi_control {

    /**
     * Every field name passed to GetDropdown is appended here, once per call, so repeats are kept.
     */
    private final ArrayList<String> lookupIdList = new ArrayList<>();
    ArrayList<Lookup> lookups;
    NamedNodeMap attributes12;
    String fieldName2;
    String visibility;
    LinearLayout container;
    IMobiApp app;
    String formId;
    String instance;
    String backColor, backAltColor;
    /**
     * Highest instance count. It is set from a bracketed "instance" attribute and then, when "fld"
     * is set, replaced by the largest lookup id; build reads it only to decide whether the "hide"
     * mode applies.
     */
    int maxInstance = 0;
    /**
     * Set by SetDefaultField to keep the next selection from reaching the change handler; the
     * selection listener clears it after one use.
     */
    public boolean isDefaultValue = false;


    private final IMFieldOnChangeHandler mIMFieldOnChangeHandler;
    private final HashMap<String, FieldInfo> navFields;
    private Node node;


    public IMobi_SubFormCtrl(Screenbase screen, String type, NamedNodeMap attributes, String info, String caption, String fieldName, String fieldValue, IMobiCtrl ctrl, FormData formData, HashMap<String, String> values, HashMap<String, IMobiCtrl> fieldMap, IMFieldOnChangeHandler mIMFieldOnChangeHandler,
                             HashMap<String, FieldInfo> navFields, float displayWidth, HashMap<String, IMobiCtrl> parentFieldMap, Node node) {
        super(screen, type, attributes, info, caption, fieldName, fieldValue, ctrl, formData, values, fieldMap);
        attributes12 = attributes;
        this.mIMFieldOnChangeHandler = mIMFieldOnChangeHandler;
        this.navFields = navFields;
        this.displayWidth = displayWidth;
        this.parentFieldMap = parentFieldMap;
        this.node = node;
    }

    private final float displayWidth;

    private final HashMap<String, IMobiCtrl> parentFieldMap;


    /**
     * Always returns false, so the touch listener lets the spinner go on handling the touch and
     * open its list; the event argument is not read.
     */
    private boolean hideKeyboard(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        return false;
    }

    /**
     * Queries the client's dropdown search for fieldName and turns each returned row into a Lookup
     * built from its VALUE and ID columns, adding the VF column as visible fields when present.
     * Any exception is logged and the lookups gathered so far are returned, so callers get a
     * possibly empty list rather than null when the search fails or finds nothing.
     */
    public ArrayList<Lookup> GetDropdown(String fieldName, String operandValue, String Op, String initialText,
                                         boolean isWithoutBlankValue) {
        ArrayList<Lookup> lookups = new ArrayList<Lookup>();
        lookupIdList.add(fieldName);

        Lookup lookup;
        try {
            IMobi_lookup imobilookups = imobiClient.GetInstance(screen, null).Search(screen,
                    fieldName, "dropdown", "", isWithoutBlankValue, operandValue, Op, initialText);
            if (imobilookups != null && imobilookups.getContentValuesList() != null) {
                if (!imobilookups.getContentValuesList().isEmpty()) {
                    for (ContentValues c : imobilookups.getContentValuesList()) {
                        lookup = new Lookup(c.getAsString("VALUE"), c.getAsString("ID"));
                        if (c.get("VF") != null)
                            lookup.setVisibleFields(c.getAsString("VF"));
                        lookups.add(lookup);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return lookups;
    }



    /**
     * Returns the largest id in the list parsed as an int, starting from 0. For example, ids 2, 5
     * and 3 give 5; an empty list gives 0, and a list of only negative ids also gives 0. A
     * non-numeric id throws NumberFormatException to the caller.
     */
    public int GetMaxIdFromLookup(ArrayList<Lookup> lookups, String fieldName) {
        int val = 0;
        int nextval = 0;
        if (lookups.size() > 0) {
            for (int i = 0; i < lookups.size(); i++) {
                nextval = Integer.parseInt(lookups.get(i).getId());
                if (nextval > val) {
                    val = nextval;
                }
            }
        }
        return val;
    }

    /**
     * The argument is ignored; only the flag is set.
     */
    public void SetDefaultField(String fieldvalue) {
        isDefaultValue = true;
    }

    @Override
    protected View createView() {
        container = new LinearLayout(screen);
        container.setOrientation(LinearLayout.VERTICAL);
        formId = utility.GetAttribute(node, "id");
        // The "id" attribute is both the view id and the key into screen.subFormHastable, so it
        // must parse as an int.
        container.setId(Integer.parseInt(formId));
        instance =utility.GetAttribute(node, "instance");
        fieldName2 =utility.GetAttribute(node, "fld");
        visibility = utility.GetAttribute(node, "visible");
        backColor = utility.GetAttribute(node, "backcolor");
        backAltColor = utility.GetAttribute(node, "backaltcolor");
        // Only the exact value "false" hides the container here; the value "hide" is handled at
        // the end of build.
        if (visibility.equals("false")) {
            container.setVisibility(View.GONE);
        }
        app = IMobiApp.GetInstance();
        // The table is shared by all sub-forms on the screen, so it is created only on first use.
        if (screen.subFormHastable == null) {
            screen.subFormHastable = new Hashtable<String, SubFormControlList>();
        }

        // "[name]" instances are resolved from the screen's attribute collection
        if (instance.length() > 0 && instance.indexOf("[") > -1) {
            instance = instance.replace("[", "");
            instance = instance.replace("]", "");
            if (screen.attrCollection.containsKey(instance)) {
                instance = screen.attrCollection.get(instance);
            }
            else {
                // An unknown name leaves the instance empty, so no count is parsed from it.
                instance = "";
            }
            if(instance.length()>0)
            {
                maxInstance = Integer.parseInt(instance);
            }

        }

        // When a count field is set, its lookups both fill the spinner and override maxInstance;
        // for example, lookup ids 1 to 4 give 4.
        if (fieldName2.length() > 0) {
            lookups = GetDropdown(fieldName2, "", "", "", false);
            maxInstance = GetMaxIdFromLookup(lookups, fieldName2);
        }



        return container;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void build() {
        RelativeLayout pctrl = new RelativeLayout(screen);
        // createView runs first because it loads the lookups and sets formId and visibility, which
        // the rest of build reads.
        View ctrl = createView();
        CheckBox chk = null;
        int padding = 5;
        boolean online = false;

        // Type "5" adds a checkbox and widens the label padding from 5 to 30 to make room for it.
        if (type.equals("5")) {
            chk = createCheckBox(pctrl);
            padding = 30;
        }

        if (attributes12.getNamedItem("online") != null) {
            online = Boolean.parseBoolean(attributes12.getNamedItem("online").getNodeValue());
        }

        getmIMobiCtrl().setOnline(online);
        TextView lbl = createFieldLabel(getmIMobiCtrl(), pctrl, caption, padding, type, info, LayoutParams.WRAP_CONTENT, false, values, navFields, displayWidth);
        if (chk != null)
            chk.bringToFront();
        lbl.measure(0, 0);
        Spinner spinner = new Spinner(screen);
        spinner.setPrompt(lbl.getText());

        // The spinner's view id is the field id, and the sub-form container is placed below the
        // spinner by this id, so the field id must be numeric.
        spinner.setId(Integer.parseInt(getmIMobiCtrl().getFieldId()));

        // Label and spinner each take half of displayWidth, converted from dp to pixels.
        LayoutParams labelrlp = new LayoutParams(utility.dpToPx((int) displayWidth / 2, screen),
                LayoutParams.WRAP_CONTENT);
        labelrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        labelrlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);


        lbl.setLayoutParams(labelrlp);
        LayoutParams rlp = new LayoutParams(utility.dpToPx((int) displayWidth / 2, screen),
                LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        int p = utility.dpToPx(5,screen);
        rlp.setMargins(0, p, 0, p);

        spinner.setLayoutParams(rlp);

        View[] ctrls = new View[] {chk, lbl, spinner};
        getmIMobiCtrl().setCtrl(ctrls);
        ListView lv = new ListView(screen);
        EditText filterText = new EditText(screen);
        lv.addHeaderView(filterText);

        spinner.setAdapter(new LookupAdapter(screen, lookups, R.layout.lookup));
        pctrl.addView(spinner);
        RelativeLayout.LayoutParams ctrlpars = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        ctrlpars.addRule(RelativeLayout.BELOW, spinner.getId());
        ctrl.setLayoutParams(ctrlpars);
        pctrl.addView(ctrl);
        getmIMobiCtrl().setPCtrl(pctrl);
        getmIMobiCtrl().setmFieldMap(ctrlMap);
        getmIMobiCtrl().setmParentFieldMap(parentFieldMap);
        spinner.setTag(getmIMobiCtrl());
        spinner.setBackgroundResource(R.drawable.spinner);
        if (attributes12.getNamedItem("visible") != null) {
            if (attributes12.getNamedItem("visible").getNodeValue().equals("false")) {
                pctrl.setVisibility(View.GONE);
            }
        }
        // Hides the soft keyboard when the spinner is touched; returning false keeps the spinner's
        // normal touch handling.
        spinner.setOnTouchListener((v, event) -> {
            hideKeyboard(v, event);
            return false;
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    Lookup value = (Lookup) arg0.getItemAtPosition(arg2);
                    IMobiCtrl fld = (IMobiCtrl) arg0.getTag();
                    // The selected lookup's id is the number of sub-form instances wanted.
                    int currentSubFormInstance = Integer.parseInt(value.getId());

                    Log.d("TEST_S", "SubFromInstance : " + getmIMobiCtrl().getFieldId() + ", " + currentSubFormInstance);

                    SubFormControlList subFormClct = screen.subFormHastable.get(formId);


                    if (subFormClct == null) {
                        subFormClct = new SubFormControlList();
                        screen.subFormHastable.put(formId, subFormClct);

                    }

                    // Each child of container is one instance, so the child count is how many
                    // instances exist now.
                    int oldSubFormInstanceCount = container.getChildCount();

                    Log.d("TEST_S", "SubForm Layout child : " + getmIMobiCtrl().getFieldId() + ", " + oldSubFormInstanceCount);


                    // Shrinking removes children from the last one down to index
                    // currentSubFormInstance, first dropping any registered SubFormControl whose
                    // container is that view. For example, 4 children and a selection of 2 remove
                    // indexes 3 and 2.
                    if (oldSubFormInstanceCount > currentSubFormInstance) {
                        for (int minstance = oldSubFormInstanceCount - 1; minstance >= currentSubFormInstance; minstance--) {
                            View removedView = container.getChildAt(minstance);
                            for (int k = subFormClct.getmList().size() - 1; k >= 0; k--) {
                                if (subFormClct.getmList().get(k).getSubFormContainer() == removedView) {
                                    subFormClct.getmList().remove(k);
                                }
                            }
                            container.removeViewAt(minstance);
                        }


                    }

                    // Growing builds instances numbered oldCount + 1 through the selection; for
                    // example, 1 child and a selection of 3 build instances 2 and 3. When the
                    // selection is not larger than the current count, the loop does not run.
                    for (int minstance = oldSubFormInstanceCount + 1; minstance <= currentSubFormInstance; minstance++) {
                        // Even-numbered instances use backcolor or white, and odd-numbered ones
                        // use backaltcolor or #eeeeee. So instance 2 gets backcolor and instance 3
                        // gets the alternate color.
                        boolean isAlt = ((minstance % 2) == 0) ? true : false;
                        HashMap<String, IMobiCtrl> subformfieldMap = new HashMap<String, IMobiCtrl>();
                        LinearLayout subformContainer = new LinearLayout(screen);
                        subformContainer.setOrientation(LinearLayout.VERTICAL);
                        if (!isAlt) {

                            int altcolor = backAltColor.length() > 0 ? Color.parseColor(backAltColor) : Color.parseColor("#eeeeee");
                            subformContainer.setBackgroundColor(altcolor);
                        } else {
                            if (backColor.length() > 0) {
                                int mbackcolor = Color.parseColor(backColor);

                                subformContainer.setBackgroundColor(mbackcolor);
                            } else {
                                subformContainer.setBackgroundColor(Color.WHITE);
                            }

                        }
                        container.addView(subformContainer);
                        // Cached submit data is looked up by the one-based instance number, while
                        // GetSubFormData takes a zero-based index, hence minstance - 1.
                        String subformsubmitdata = screen.GetCachedSubmitData(formId, minstance);
                        FormData subformFormData = new FormData(subformsubmitdata, app.getSaveInstanceState());
                        IMobiFieldDataDetails subformfielddatadetails = screen.GetSubFormData(formId, minstance - 1);
                        // Builds this copy's controls from the node's children into its own new
                        // field map, so fields in different instances do not share map entries.
                        screen.CreateFormControl(node.getChildNodes(), subformContainer, subformFormData, formId
                                , subformfieldMap, minstance, false, "", parentFieldMap);
                        // When saved data exists for this instance, its item id is carried in a
                        // synthetic control stored under key "-107" in the instance's field map.
                        if (subformfielddatadetails != null) {
                            IMobiCtrl itemidCtrl = new IMobiCtrl();
                            itemidCtrl.setFieldId("-107");
                            itemidCtrl.setDatatype("-107");
                            itemidCtrl.setSelectedValue(Long.toString(subformfielddatadetails.itemid));
                            subformfieldMap.put("-107", itemidCtrl);
                        }
                        SubFormControl subFormControl = new SubFormControl();
                        subFormControl.setMinstance(minstance);
                        subFormControl.setFormId(formId);
                        subFormControl.setSubFormContainer(subformContainer);
                        subFormControl.setmFeldMap(subformfieldMap);
                        subFormControl.getSubFormContainer().setVisibility(View.VISIBLE);
                        subFormControl.setMisVisible(true);
                        subFormClct.Add(subFormControl);


                    }

                    // The change handler is skipped only for the selection right after
                    // SetDefaultField; clearing the flag afterwards lets later selections reach
                    // it.
                    if (mIMFieldOnChangeHandler != null && !isDefaultValue) {
                        mIMFieldOnChangeHandler.HandleSubFormInstanceOnChange(formId, fld.getFieldId(), currentSubFormInstance);
                    }
                    isDefaultValue = false;

                    executeOnChange(fld, value.getId());
                    // The stored selected value is the spinner position, while executeOnChange
                    // receives the lookup id.
                    fld.setSelectedValue(String.valueOf(arg2));

                    screen.SetSubFormEditData(formId, screen.GetMainFieldData());

                } catch (Exception e) {
                    // Any failure, such as a non-numeric lookup id, is logged here; steps already
                    // done, such as instances already added or removed, stay in place.
                    e.printStackTrace();
                    Logger.error(e);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
        // In "hide" mode with a positive count, the spinner row is hidden while every registered
        // instance container for the control's form is kept visible.
        if (visibility.equals("hide")) {
            if (maxInstance > 0) {
                getmIMobiCtrl().getPCtrl().setVisibility(View.GONE);
                IMobiCtrlBase timFmCntrl = (IMobiCtrl) spinner.getTag();
                SubFormControlList subFormCtrlList = screen.subFormHastable
                        .get(timFmCntrl.getFormid());
                for (int count = 0; count < subFormCtrlList.getmList().size(); count++) {
                    SubFormControl subFormCntrl = subFormCtrlList.getmList().get(count);
                    subFormCntrl.getSubFormContainer().setVisibility(View.VISIBLE);
                    subFormCntrl.setMisVisible(true);
                }
            }
        }
        // Restored sub-form data preselects the count. GetLookupById finds the position matching
        // the number of restored field values, and setSelection then fires onItemSelected to build
        // that many instances.
        if(screen.mIMobiData!=null&&screen.mIMobiData.subForm!=null&&screen.mIMobiData.subForm.containsKey(formId)){
            IMobiData data=screen.mIMobiData.subForm.get(formId);
            if(data.fieldvalues!=null&&spinner.getAdapter() instanceof LookupAdapter){
                int i =screen.GetLookupById(((LookupAdapter)spinner.getAdapter()).getmItems(),data.fieldvalues.size());

                // A negative position means no lookup matches the restored count, so build stops
                // with an IllegalArgumentException naming the spinner prompt and the source count.
                if(i<0) {
                    String msg=  "System cannot populate data due to\""+spinner.getPrompt()+"\" count mismatch.\nSource data count: "+data.fieldvalues.size()+"\n\nEither you have to correct the source data or configure necessary matching count for field \""+spinner.getPrompt()+"\"";
                         throw  new IllegalArgumentException(msg);
                }else{
                    spinner.setSelection(i);
                }

            }

        }

    }


}
