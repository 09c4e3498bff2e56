/*
 * Builds a dropdown form field: a RelativeLayout row holding an optional checkbox (type "5"), a
 * caption label and a Spinner. The Spinner's items come from an imobiClient "dropdown" search for
 * the field id. build reads the node's attributes in order: "online" and "syncinterval" are saved
 * to DBLookup, "pf"/"cc" link the field to parent controls through the FieldRelationHandler and
 * filter the list, "dft" or the saved form value picks the initial item, and "rf" gives the
 * related fields. A selection writes the chosen id to screen state, updates related fields, runs
 * the onChange script and calls the autosave handler.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.ContentValues;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rendatec.imobs.core.ControlBuilder;
import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.LookupAdapter;
import com.rendatec.imobs.core.data.lookup.IMobi_lookup;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBLookup;
import com.rendatec.imobs.core.fieldrelation.FieldRelationHandler;
import com.rendatec.imobs.core.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;

public class IMobi_LookupCtrl extends IMobi_control {

    /**
     * Treated as dp: half of it becomes the spinner width before conversion to pixels.
     */
    private final float displayWidth;
    private final HashMap<String, IMobiCtrl> parentFieldMap;
    /**
     * Records every field id passed to GetDropdown, repeats included.
     */
    private final ArrayList<String> lookupIdList = new ArrayList<>();
    /**
     * The same attribute map passed to the superclass, which build reads for this control's own
     * attributes.
     */
    NamedNodeMap attributes7;
    private final HashMap<String, FieldInfo> navFields;
    private final IMFieldOnChangeHandler mIMFieldOnChangeHandler;
    private final FieldRelationHandler mFieldRelationHandler;
    /**
     * Appended to the parent field id when the relation is registered through
     * FieldRelationHandler.Add.
     */
    private final int instance;

    public IMobi_LookupCtrl(Screenbase screen, String type, NamedNodeMap attributes,
                            String info, String fieldName, String caption, String buttonWeb,
                            IMobiCtrl mIMobiCtrl, FormData formData, HashMap<String, String> values,
                            HashMap<String, IMobiCtrl> mFilterMap,
                            IMFieldOnChangeHandler fieldOnChangeHandler,
                            HashMap<String, FieldInfo> navFields, final float displayWidth,
                            HashMap<String, IMobiCtrl> parentFieldMap,
                            FieldRelationHandler fieldrFieldRelationHandler, int instance) {
        super(screen, type, attributes, info, fieldName, caption, buttonWeb, mIMobiCtrl,
                formData, values, mFilterMap);
        attributes7 = attributes;
        this.mIMFieldOnChangeHandler = fieldOnChangeHandler;
        this.navFields = navFields;
        this.displayWidth = displayWidth;
        this.parentFieldMap = parentFieldMap;
        this.mFieldRelationHandler = fieldrFieldRelationHandler;
        this.instance = instance;
    }

    /**
     * Scans the list in order and returns the index of the first item with the given id. If
     * nothing matches it returns 0. For example, with ids "0","12","15", the id "15" gives 2 and
     * the id "99" gives 0, so an unknown id selects the first item.
     */
    private int GetLookupindex(ArrayList<Lookup> list, String id) {

        int indx = 0;
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).getId().equals(id)) {
                indx = i;
                break;
            }
        return indx;
    }

    /**
     * Exceptions from the handler are printed, not thrown, so a failed save does not stop the
     * selection listener.
     */
    private void SetAutoSave(String formId, int instance, String fieldid, String value) {
        try {
            if (mIMFieldOnChangeHandler != null)
                mIMFieldOnChangeHandler.HandleOnChange(formId, instance, fieldid, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works as an insert-or-update on the row keyed by FIELDID. intervalCode is null when the
     * field is online without a syncinterval. onlineCode is "true" or "false".
     */
    private void updateDropDownProps(final String intervalCode, final String onlineCode) {
        final DBLookup dbLookup = DBLookup.GetInstance(screen);
        final ContentValues cValues = new ContentValues();
        cValues.put("SYNCINTERVAL", intervalCode);
        cValues.put("FIELDID", fieldName);
        cValues.put("ISONLINE", onlineCode);
        if (dbLookup.GetDropDownProps(fieldName).isEmpty())
            dbLookup.InsertDropDownProps(cValues);
        else
            dbLookup.UpdateDropDownProps(fieldName, cValues);
    }

    /**
     * Each returned row becomes a Lookup built from its VALUE and ID columns, with VF attached
     * when present. A null or empty search result, or any exception (which is logged), gives an
     * empty list, never null.
     */
    public ArrayList<Lookup> GetDropdown(String fieldId, String vf, String field,
                                             String designFilter, boolean isOnline){
            ArrayList<Lookup> list = new ArrayList<>();
            lookupIdList.add(fieldId);
            try {
                IMobi_lookup lu = imobiClient.GetInstance(screen, null)
                        .Search(screen, fieldId, "dropdown", "", isOnline, vf, field, designFilter);
                if (lu != null && lu.getContentValuesList() != null && !lu.getContentValuesList().isEmpty()) {
                    for (ContentValues cv : lu.getContentValuesList()) {
                        Lookup lookup=new Lookup(cv.getAsString("VALUE"), cv.getAsString("ID"));
                        if (cv.get("VF") != null) {
                            lookup.setVisibleFields(cv.getAsString("VF"));
                        }
                        list.add(lookup);
                    }
                }
            }catch (Exception e) {
                Logger.error(e);
            }
            return list;
    }

    @Override
    protected View createView() {
        // Only a placeholder view; build creates the Spinner row that the control actually shows.
        EditText test = new EditText(screen);
        return test;
    }

    @Override
    protected void build() {

        RelativeLayout relParent = new RelativeLayout(screen);

        RelativeLayout.LayoutParams l = null;

        // The label spacing grows from 5 to 30 when a checkbox comes first, to leave room for it.
        int lblSpace = 5;
        CheckBox chk = null;
        if (type.equals("5")) {
            chk = createCheckBox(relParent);
            lblSpace = 30;
        }

        boolean isOnline = false;

        if (attributes7.getNamedItem("online") != null) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other value
            // means offline.
            isOnline = Boolean.parseBoolean(attributes7.getNamedItem("online").getNodeValue());
        }

        // DBLookup is written when syncinterval is present, or when the field is online without
        // one; if neither holds, nothing is stored.
        if (attributes7.getNamedItem("syncinterval") != null) {
            updateDropDownProps(attributes7.getNamedItem("syncinterval").getNodeValue(), String.valueOf(isOnline));
        } else if (isOnline) {
            updateDropDownProps(null, String.valueOf(isOnline));
        }

        getmIMobiCtrl().setOnline(isOnline);
        TextView lbl = createFieldLabel(getmIMobiCtrl(),relParent, caption, lblSpace, type,
                info, LinearLayout.LayoutParams.WRAP_CONTENT, false, values, navFields,
                displayWidth);


        // The label is added after the checkbox, so the checkbox is brought to the front to stay
        // on top.
        if (chk != null)
            chk.bringToFront();

        lbl.measure(0,0);

        Spinner lookup = new Spinner(screen);

        lookup.setPrompt(lbl.getText());

        // The cast applies before the division, so a width of 361.7 gives 361 / 2 = 180 dp, which
        // dpToPx then turns into pixels.
        int width = (int) displayWidth / 2;


        l = new RelativeLayout.LayoutParams(utility.dpToPx(width, screen), LinearLayout.LayoutParams.WRAP_CONTENT);

        l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        int m = utility.dpToPx(5, screen);
        l.setMargins(0,m,0,m);

        lookup.setLayoutParams(l);

        // Slot 0 holds the checkbox, or null when there is none; slot 1 the label; slot 2 the
        // spinner.
        View[] ctrlForm = new View[3];

        ctrlForm[0] = chk;
        ctrlForm[1] = lbl;
        ctrlForm[2] = lookup;
        getmIMobiCtrl().setCtrl(ctrlForm);

        ListView listView = new ListView(screen);

        listView.addHeaderView(new EditText(screen));

        relParent.addView(lookup);

        getmIMobiCtrl().setPCtrl(relParent);


        getmIMobiCtrl().setmFieldMap(ctrlMap);
        getmIMobiCtrl().setmParentFieldMap(parentFieldMap);

        // The selection listener gets the control back through parent.getTag(), so the tag must be
        // set before any selection happens.
        lookup.setTag(getmIMobiCtrl());

        lookup.setBackgroundResource(R.drawable.spinner);

        ArrayList<Lookup> list;

        // "pf" is a comma-separated list of field names. Each name is looked up first among this
        // form's controls (marked false) and then among the parent form's controls (marked true).
        // Names found in neither are dropped.
        if (attributes7.getNamedItem("pf") != null) {

            String parentFields = attributes7.getNamedItem("pf").getNodeValue();
            String[] rCtrlAry = parentFields.split(",");
            // value is true when the parent control comes from the parent form
            HashMap<IMobiCtrl,Boolean> subRelCtrlList = new HashMap<>();
            for (String s : rCtrlAry) {
                if (ctrlMap.containsKey(s)) {
                    subRelCtrlList.put(ctrlMap.get(s), false);
                } else {
                    if (parentFieldMap != null
                            && parentFieldMap.containsKey(s))
                        subRelCtrlList.put(parentFieldMap.get(s), true);
                }
            }

            // A field with "pf" must also have "cc"; otherwise getNamedItem returns null and this
            // line throws.
            getmIMobiCtrl().setFieldRelChildColumn(attributes7.getNamedItem("cc").getNodeValue());
            getmIMobiCtrl().setmRelatedParentFields(parentFields);

            String relDspName;
            // A pf of "0" is a special case: the list is filtered by the screen id rather than by
            // parent controls.
            if (!parentFields.equals("0")) {
                if (!subRelCtrlList.isEmpty()) {
                    for (Map.Entry<IMobiCtrl, Boolean> ctrlEntry : subRelCtrlList.entrySet()) {
                        // Parent-form controls are registered under their plain field id.
                        // Same-form controls use fieldId_instance, so field "CITY" in instance 2
                        // becomes "CITY_2".
                        if (ctrlEntry.getValue()) {
                            mFieldRelationHandler.AddSubfield(ctrlEntry.getKey().getFieldId(),
                                    ctrlEntry.getKey(), getmIMobiCtrl());
                        } else {
                            mFieldRelationHandler.Add(ctrlEntry.getKey().getFieldId() + "_" + instance, ctrlEntry.getKey(), getmIMobiCtrl());
                        }
                    }
                    // With resolved parent controls, the first list is unfiltered and has no
                    // "--Not set--" item.
                    list = GetDropdown(fieldName, "", "", "", isOnline);

                    lookup.setAdapter(new LookupAdapter(screen, list,
                            R.layout.lookup));

                    // A saved form value takes priority over "dft". If neither exists, the spinner
                    // stays on position 0.
                    if (formData.GetValue(fieldName) == null) {
                        if (attributes7.getNamedItem("dft") != null) {
                            relDspName = attributes7.getNamedItem("dft").getNodeValue();
                            lookup.setSelection(GetLookupindex(list, relDspName));
                        }
                    } else {
                        relDspName = formData.GetValue(fieldName);
                        lookup.setSelection(GetLookupindex(list, relDspName));
                    }
                } else {
                    // When no parent control resolves, the list is filled only if the screen has a
                    // master field id. The child column is then matched against that field's
                    // value; otherwise the spinner gets no adapter.
                    if (screen.getMfieldid() != null && screen.getMfieldid().length() > 0) {
                        list = GetDropdown(fieldName, getmIMobiCtrl().getFieldRelChildColumn(),
                                screen.getMfieldvalue(),
                                getmIMobiCtrl().getFieldRelChildColumn(), isOnline);

                        // This placeholder at index 0 with id "0" is also what GetLookupindex
                        // falls back to for ids that are not found.
                        list.add(0, new Lookup("--Not set--", "0"));

                        lookup.setAdapter(new LookupAdapter(screen, list,
                                R.layout.lookup));

                        if (formData.GetValue(fieldName) == null) {
                            if (attributes7.getNamedItem("dft") != null) {
                                relDspName = attributes7.getNamedItem("dft").getNodeValue();
                                lookup.setSelection(GetLookupindex(list, relDspName));
                            }
                        } else {
                            relDspName = formData.GetValue(fieldName);
                            lookup.setSelection(GetLookupindex(list, relDspName));
                        }
                    }
                }
            } else {
                // The child column "cc" is matched against the screen id.
                list = GetDropdown(fieldName, getmIMobiCtrl().getFieldRelChildColumn(), screen.getScreenid(),
                        getmIMobiCtrl().getFieldRelChildColumn(), isOnline);
                list.add(0, new Lookup("--Not set--", "0"));

                lookup.setAdapter(new LookupAdapter(screen, list,
                        R.layout.lookup));

                if (formData.GetValue(fieldName) == null) {
                    if (attributes7.getNamedItem("dft") != null) {
                        relDspName = attributes7.getNamedItem("dft").getNodeValue();
                        lookup.setSelection(GetLookupindex(list, relDspName));
                    }
                } else {
                    relDspName = formData.GetValue(fieldName);
                    lookup.setSelection(GetLookupindex(list, relDspName));
                }
            }
        } else {
            list = GetDropdown(fieldName, "", "",
                    getmIMobiCtrl().getFieldRelChildColumn(), isOnline);

            lookup.setAdapter(new LookupAdapter(screen, list,
                    R.layout.lookup));

            if (formData.GetValue(fieldName) == null) {
                if (attributes7.getNamedItem("dft") != null) {
                    String relDspName = attributes7.getNamedItem("dft").getNodeValue();
                    lookup.setSelection(GetLookupindex(list, relDspName));
                }
            } else {
                String relDspName = formData.GetValue(fieldName);
                lookup.setSelection(GetLookupindex(list, relDspName));
            }
        }

        // The listener is attached only if there are related fields, an onChange script or an
        // autosave handler.
        if (attributes7.getNamedItem("rf") != null
                || getmIMobiCtrl().getOnChange().length() > 0
                || mIMFieldOnChangeHandler != null) {

            if (attributes7.getNamedItem("rf") != null) {
                getmIMobiCtrl().setrelatedFields(attributes7.getNamedItem("rf").getNodeValue());
            }

            lookup.setOnItemSelectedListener(
                    new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(
                                AdapterView<?> parent, View view, int pos, long id) {

                            Lookup selectedlookup;
                            IMobiCtrl ctrl;

                            // Android also reports the initial selection made above once the
                            // spinner is laid out, so this code can run without any user action.
                            selectedlookup = (Lookup) parent.getItemAtPosition(pos);

                            ctrl = (IMobiCtrl) parent.getTag();

                            // The steps run in this order: save the selected id to screen state,
                            // record the position, update related fields, run onChange, then
                            // autosave.
                            screen.SetInstanceState(ctrl.getFieldId(), selectedlookup.getId());

                            ControlBuilder ctrlB = new ControlBuilder(screen);
                            // The position is stored, not the id; for example, choosing the third
                            // item stores "2".
                            ctrl.setSelectedValue(String.valueOf(pos));
                            if (ctrl.getrelatedFields().length() > 0)
                                ctrlB.SetOnSelectChange(ctrl, selectedlookup, ctrl.getmFieldMap());

                            executeOnChange(ctrl, selectedlookup.getId());

                            SetAutoSave(ctrl.getFormid(), ctrl.getInstance(), ctrl.getFieldId(),
                                    selectedlookup.getId());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            //do nothing
                        }
                    });

        }
        if (attributes7.getNamedItem("visible") != null) {
            String value = attributes7.getNamedItem("visible").getNodeValue();
            // Only the exact value "false" hides the whole row, label and checkbox included.
            if (value.equals("false")) {
                relParent.setVisibility(View.GONE);
            }
        }
        lookup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Hides the soft keyboard left open by a text field when the spinner is touched.
                InputMethodManager imm = (InputMethodManager) screen
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Returning false lets the spinner handle the touch itself, so it still opens.
                return false;
            }
        });
    }
}
