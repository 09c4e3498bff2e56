/*
 * Implements a form drop-down that lets the user tick several lookup rows and then shows or hides
 * related form controls based on what was ticked. SetDataSource stores the rows and picks the
 * initial selection from the form data, a "dft" attribute or row 0. build() creates the label, an
 * optional checkbox and a button; tapping the button opens a dialog that lists mItems with
 * checkboxes. Row taps only toggle flags on the shared Lookup objects. Pressing OK turns the
 * ticked rows into ids, names and a merged visible-field list, writes them to the IMobiCtrl,
 * updates related controls and notifies the change handler.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.NamedNodeMap;

public class IMobi_MultiSelectDropDown extends IMobi_control {
    /**
     * Rows shown in the dialog; row 0 works as a select-all toggle and also as the "Select Item"
     * placeholder. Tick state lives on these objects, so it survives closing and reopening the
     * dialog.
     */
    private ArrayList<Lookup> mItems;
    private ArrayList<OnPopupItemSelectedListener> mItemSelectedListeners;
    private DropDownAdapter mDropDownAdapter;
    private Button mbutton;
    private Dialog dialog;
    ListView listView;
    /**
     * Last row tapped in the dialog; it stays null until the first tap, which is what lets OK
     * close the dialog without doing anything.
     */
    Lookup selectedItem;
    Button okButton;
    String[] selectedIds;
    String selectedVisibleFields = "";
    /**
     * Ids of the rows ticked when OK was last pressed, excluding row 0; cleared and refilled on
     * every OK.
     */
    ArrayList<String> selectedIdList=new ArrayList<>();
    String selectedNames = "";
    IMFieldOnChangeHandler changeHandler;
    /**
     * Same attribute map that is passed to the superclass, kept here so the dialog's listeners can
     * read the "rf" attribute.
     */
    NamedNodeMap attributes8;
    private HashMap<String, FieldInfo> navFields;
    float widthRatio;

    public IMobi_MultiSelectDropDown(Screenbase sc, String type, NamedNodeMap attributes, String strValue, String caption, String fieldName, String strNavFields
            , IMobiCtrl imc, FormData formData, HashMap<String,String> values, HashMap<String, IMobiCtrl> ctrlMap, IMFieldOnChangeHandler changeHandler
            , HashMap<String, FieldInfo> navFields, float widthRatio) {
        super(sc, type, attributes, strValue, caption, fieldName, strNavFields, imc,formData,values,ctrlMap);
        this.changeHandler=changeHandler;
        this.attributes8 = attributes;
        this.navFields = navFields;
        this.widthRatio = widthRatio;
    }

    @Override
    protected void build() {

        RelativeLayout ctrlLayout = new RelativeLayout(screen);
        int marginTop = 5;
        CheckBox chk = null;
        // Type "5" adds a checkbox above the label, so the label is pushed down to 30 to make room
        // for it.
        if(type.equals("5"))
        {
            chk = createCheckBox(ctrlLayout);
            marginTop = 30;
        }


        TextView fieldTitle = createFieldLabel(getmIMobiCtrl(),ctrlLayout, caption, marginTop, type, info, ViewGroup.LayoutParams.WRAP_CONTENT, false, values, navFields, widthRatio);
        if(chk!=null) {
            // The label is added after the checkbox, so the checkbox is raised here to keep it
            // drawn above the label.
            chk.bringToFront();
        }

        float dropdownWidth= utility.GetDisplayWidth(screen);

        mbutton = new Button(screen);
        mbutton.setAllCaps(false);
        mbutton.setBackground(ContextCompat.getDrawable(screen,R.drawable.border_bg));
        mbutton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mbutton.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(screen, R.drawable.spinner),null);
        mbutton.setPaddingRelative(0,0,2,0);
        // The button is right-aligned and sized to half the GetDisplayWidth value, run through
        // dpToPx.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                utility.dpToPx(((int) dropdownWidth)/2,screen),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.setMargins(0, utility.dpToPx(5,screen),  0,  utility.dpToPx(5,screen) );
        mbutton.setLayoutParams(relativeParams);
        mbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog and adapter, but the adapter wraps the same mItems
                // list, so earlier ticks are shown again.
                dialog = new Dialog(screen);

                LayoutInflater inflater = (LayoutInflater) screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.searchctrl,null,false);
                dialogView.setBackgroundColor(Color.WHITE);
                dialog.setTitle(caption);
                dialog.setContentView(dialogView);
                // Touches outside the dialog don't close it, so OK is the usual way to apply the
                // ticked rows.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                EditText editText = (EditText) dialogView.findViewById(R.id.editsrch);
                // The search box is hidden, so in this control the list is never filtered by
                // typing.
                editText.setVisibility(View.GONE);

                okButton= (Button)dialogView.findViewById(R.id.okButton);
                okButton.setVisibility(View.VISIBLE);
                listView = (ListView) dialogView.findViewById(R.id.srhresultList);
                mDropDownAdapter = new DropDownAdapter(screen, R.layout.lookup, mItems, true);
                listView.setAdapter(mDropDownAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedItem = (Lookup) parent.getItemAtPosition(position);
                        // Related field ids come from the "rf" attribute and are stored on the
                        // control on the first tap. SetOnDropDownSelect and SetLookupData later
                        // read them back from there.
                        if( attributes8.getNamedItem("rf") != null)
                        {
                            getmIMobiCtrl().setrelatedFields(attributes8.getNamedItem("rf").getNodeValue());
                        }
                        selectedVisibleFields = "";
                        // The first item toggles all items at once.
                        if (position == 0) {
                            // Row 0 set: every row, row 0 included, is unticked. Row 0 clear:
                            // every row is ticked, and for rows after 0 the visible fields are
                            // copied from the adapter's row at the same index.
                            if (mItems.get(position).getCheckBoxState() == true) {
                                for (int i = 0; i < mItems.size(); i++) {
                                    mItems.get(i).setCheckBoxState(false);
                                }

                            } else {
                                for (int i = 0; i < mItems.size(); i++) {
                                    mItems.get(i).setCheckBoxState(true);
                                    Lookup currentItem = (Lookup) parent.getItemAtPosition(i);

                                    if (i != 0 && currentItem.getVisibleFields() != null) {
                                        mItems.get(i).setVisibleFields(currentItem.getVisibleFields());
                                    }
                                }

                            }
                        } else {
                            // Unticking any other row also unticks row 0, because "all" no longer
                            // holds. Ticking the last remaining row does not tick row 0 again.
                            if(mItems.get(position).getCheckBoxState()==true){
                                mItems.get(position).setCheckBoxState(false);
                                mItems.get(0).setCheckBoxState(false);
                            } else {
                                mItems.get(position).setCheckBoxState(true);
                                Lookup currentItem = (Lookup) parent.getItemAtPosition(position);
                                if (currentItem.getVisibleFields() != null && currentItem.getVisibleFields() != null) {
                                    mItems.get(position).setVisibleFields(currentItem.getVisibleFields());
                                }
                            }
                        }

                        mDropDownAdapter.notifyDataSetChanged();

                        // Change logic and listeners run on every tap, with the tapped row's id
                        // and adapter position, before OK is pressed.
                        executeOnChange(getmIMobiCtrl(), selectedItem.getId());
                        RaiseONChange(position);
                    }

                });

                okButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v)
                    {
                        if(selectedItem == null) {
                            dialog.dismiss();
                        } else {
                            // Starting at null separates "nothing ticked" from "ticked rows with
                            // no fields". If row 0 is ticked it resets the value to "" before
                            // later rows append to it. Each other ticked row adds its id, its name
                            // plus a comma, and its visible fields plus a comma.
                            selectedVisibleFields = null;
                            selectedNames = "";
                            selectedIdList.clear();
                            for (int i = 0; i < mItems.size(); i++) {
                                boolean checked = mItems.get(i).getCheckBoxState();
                                if (checked == true) {

                                    if(i!=0) {
                                        selectedIdList.add(mItems.get(i).getId());
                                        selectedNames += mItems.get(i).getName() + ",";
                                        if (selectedVisibleFields == null) {
                                            selectedVisibleFields = "";
                                        }
                                        selectedVisibleFields += mItems.get(i).getVisibleFields() + ",";
                                    } else {
                                        selectedVisibleFields = "";
                                    }


                                }
                            }
                            if(selectedVisibleFields != null) {
                                selectedVisibleFields = removeDuplicate(selectedVisibleFields);
                                // Worked example: rows with fields "a,b" and "b,c" give
                                // "a,b,b,c,", then removeDuplicate gives "a,b,c,", and the last
                                // comma is cut to give "a,b,c". If nothing was ticked the value
                                // stays null, so every related control is hidden.
                                selectedVisibleFields = selectedVisibleFields.isEmpty() ? "" : selectedVisibleFields.substring(0, selectedVisibleFields.length() - 1) + " ";
                                selectedVisibleFields = selectedVisibleFields.trim();
                            }

                            // The merged field list is put on the last tapped item while
                            // SetOnDropDownSelect runs, so it shows the union of the visible
                            // fields of all checked rows.
                            String ownVisibleFields = selectedItem.getVisibleFields();
                            selectedItem.setVisibleFields(selectedVisibleFields);

                            selectedIds = new String[selectedIdList.size()];
                            selectedIds = selectedIdList.toArray(selectedIds);
                            // Names like "A,B," lose their last comma and keep a trailing space,
                            // so "A,B " is both the button text and the control's selected value.
                            if(selectedNames.length() > 0) {
                                mbutton.setText("");
                                selectedNames = selectedNames.substring(0, selectedNames.length() - 1) + " ";
                                mbutton.setText(selectedNames);
                            } else {
                                mbutton.setText("Select Item");
                            }

                            getmIMobiCtrl().setSelectedMultiItem(selectedIds);
                            getmIMobiCtrl().setSelectedValue(selectedNames);
                            // The instance state keeps only the last tapped row's id, not the full
                            // list of ticked ids.
                            screen.SetInstanceState(getmIMobiCtrl().getFieldId(), selectedItem.getId());
                            SetOnDropDownSelect(selectedItem);
                            // The tapped row gets its own visible fields back, so the next merge
                            // in the dialog starts from the row's real list.
                            selectedItem.setVisibleFields(ownVisibleFields);
                            executeOnChange(getmIMobiCtrl(), selectedItem.getId());
                            dialog.dismiss();
                            if(changeHandler!=null) {
                                String hdnValue = "";
                                // The handler receives every ticked id, each followed by a comma;
                                // for example, ids 3 and 7 give "3,7,".
                                for (String current: selectedIdList) {
                                    hdnValue+=current+",";
                                }

                                changeHandler.HandleOnChange(ctrl.getFormid(), ctrl.getInstance(), ctrl.getFieldId(), hdnValue);
                            }
                        }
                    }
                });

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Fewer new characters than replaced ones means text was deleted. The
                        // adapter's list is put back to the full one before refiltering; the filter
                        // itself always matches against the full list.
                        if (count < before)
                        {
                            mDropDownAdapter.resetData();
                        }
                        mDropDownAdapter.getFilter().filter(s.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

               Log.d("TEST_S","Keyboard hide MultiSelectDropDown");
                InputMethodManager imm = (InputMethodManager)screen.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden after the dialog opens, because the search box is unused
                // here.
                imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);

            }

        });



        // chk is null unless type is "5", so this array can hold a null first element.
        View[] views = new View[] { chk, fieldTitle, mbutton };
        mbutton.setTag(getmIMobiCtrl());
        ctrlLayout.addView(mbutton);
        getmIMobiCtrl().setCtrl(views);
        getmIMobiCtrl().setPCtrl(ctrlLayout);

    }

    @Override
    public void SetField(String itemValue) {
        // Only a single id is matched here; a comma-separated list is not split.
        SetLookupData(itemValue);
    }

    public void SetFieldText(String itemName) {
        SetLookupText(itemName);
    }

    /**
     * Finds the first row whose id equals value, ticks it, makes it the selection and shows its
     * name on the button, then returns its index. Returns -1 and changes nothing if no row
     * matches. Row ids must parse as int, because setSelectedItem takes Integer.parseInt of the
     * id.
     */
    private int SetLookupData(String value) {
        int currentSelectedItem = -1;
        for(int i = 0; i < mItems.size(); i++) {
            Lookup item = mItems.get(i);
            if(item.getId().equals(value)) {
                currentSelectedItem = i;
                mItems.get(i).setCheckBoxState(true);

                getmIMobiCtrl().setSelectedValue(item.getName());
                getmIMobiCtrl().setSelectedItem(Integer.parseInt(item.getId()));
                mbutton.setText(item.getName());
                // Related controls are updated only when related fields have already been stored
                // on the control.
                if(getmIMobiCtrl().getrelatedFields().length() > 0) {
                    SetOnDropDownSelect(item);
                }
                executeOnChange(getmIMobiCtrl(), item.getId());
                break;
            }
        }

        return currentSelectedItem;
    }

    /**
     * Does the same as SetLookupData but matches on the row's name, and it does not tick the row's
     * checkbox.
     */
    private int SetLookupText(String value) {
        int currentSelectedItem = -1;
        for(int i = 0; i < mItems.size(); i++) {
            Lookup item = mItems.get(i);
            if(item.getName().equals(value)) {
                currentSelectedItem = i;
                getmIMobiCtrl().setSelectedValue(item.getName());
                getmIMobiCtrl().setSelectedItem(Integer.parseInt(item.getId()));
                mbutton.setText(item.getName());
                if(getmIMobiCtrl().getrelatedFields().length() > 0) {
                    SetOnDropDownSelect(item);
                }
                executeOnChange(getmIMobiCtrl(), item.getId());

                break;
            }
        }
        return currentSelectedItem;
    }

    /**
     * Every control in ctrlMap whose field id is in the comma-separated related-field list is
     * shown if the item's visible fields contain that id, and hidden if not. Example: related
     * "f1,f2,f3" with visible "f2" shows f2, with an animation, and hides f1 and f3. Ids are
     * compared exactly, with no trimming. Controls not in the related list are left alone.
     */
    private void SetOnDropDownSelect(Lookup selectedItem) {
        String[] arr = getmIMobiCtrl().getrelatedFields().split(",");
        ArrayList<String> relatedFields = new ArrayList<String>(Arrays.asList(arr));
        LayoutAnimationController animation = createLayoutAnimation();
        Collection<IMobiCtrl> controls = ctrlMap.values();
        String fieldNames = selectedItem.getVisibleFields();
        // Stays null when the visible fields are null or empty, so every related control is
        // hidden.
        ArrayList<String> selectedFieldsList = null;

        if(fieldNames != null) {
            if(fieldNames.length() > 0) {
                String[]selectedFields = fieldNames.split(",");
                selectedFieldsList = new ArrayList<String>(Arrays.asList(selectedFields));
            }
        }

        for (IMobiCtrl control : controls) {
            if(relatedFields.contains(control.getFieldId())) {
                boolean visible = false;

                if(selectedFieldsList != null && selectedFieldsList.contains(control.getFieldId())) {
                    visible = true;
                    ((ViewGroup) control.getPCtrl()).setLayoutAnimation(animation);
                    control.getPCtrl().setVisibility(View.VISIBLE);
                } else {
                    control.getPCtrl().setVisibility(View.GONE);
                }
                control.setVisible(visible);
            }
        }

    }

    protected void loadInitialValue() {
        int currentSelectedItem = -1;
        if(formData.GetValue(fieldName) != null) {
            // The flag is set whenever formData holds any value, whatever SetLookupData finds. So
            // a stored value that matches no row still skips the default below.
            currentSelectedItem = 1;
            SetLookupData(formData.GetValue(fieldName));
        }

        if(currentSelectedItem <= 0) {
            if (attributes.getNamedItem("dft") != null) {
                SetLookupData(attributes.getNamedItem("dft").getNodeValue());
            } else {
                // With no stored value and no "dft", row 0 is renamed "Select Item", unticked and
                // made the current selection.
                changeList();
                SetInitialValue();
            }
        }
    }

    /**
     * Makes row 0 the selection and runs the change logic with its id; an empty or null list
     * leaves everything unchanged.
     */
    private void SetInitialValue() {
        if(mItems != null && mItems.size() > 0) {
            Lookup item = mItems.get(0);
            getmIMobiCtrl().setSelectedItem(Integer.parseInt(item.getId()));
            getmIMobiCtrl().setSelectedValue(item.getName());
            mbutton.setText(item.getName());
            executeOnChange(getmIMobiCtrl(), item.getId());

        }
    }

    /**
     * Unlike SetDataSource, this only swaps the list and does not reload the initial value.
     */
    public  void setmItems(ArrayList<Lookup> mItems){
        this.mItems =mItems;
    }

    public ArrayList<Lookup> getmItems(){
        return mItems;
    }

    public void SetDataSource(ArrayList<Lookup> sData) {
        this.mItems = sData;
        loadInitialValue();
    }


    /**
     * Only index 0 is changed; the other rows are left as they are.
     */
    private void changeList()
    {
        for(int i = 0; i < mItems.size(); i++) {
            Lookup item = mItems.get(i);
            if(i == 0) {
                item.setName("Select Item");
                item.setCheckBoxState(false);
                mItems.set(i, item);
            }

        }
    }

    /**
     * Splits on commas and keeps the first copy of each part, in order, each followed by a comma.
     * For example, "a,b,a" gives "a,b,". Empty input returns "". Empty parts inside the string
     * survive once, so "a,,b" gives "a,,b,".
     */
    public static String removeDuplicate(String rf) {
        StringBuilder abc = new StringBuilder();

        if(!rf.equals(""))
        {
            List<String> list = new ArrayList<String>();
            String str[] = rf.split(",");

            for (int i = 0; i < str.length; i++) {

                if (!list.contains(str[i])) {
                    list.add(str[i]);
                    abc.append(str[i]).append(',');
                }
            }
        }

        return abc.toString().trim();

    }

    /**
     * Listeners are kept in the order they are added; the list is created on first use, and adding
     * the same listener twice makes it be called twice.
     */
    public void setOnItemSelectedListener(OnPopupItemSelectedListener listener) {
        if(mItemSelectedListeners == null)
            mItemSelectedListeners = new ArrayList<OnPopupItemSelectedListener>();

        mItemSelectedListeners.add(listener);
    }

    public interface OnPopupItemSelectedListener {
        void onItemSelected(IMobi_MultiSelectDropDown parent, int itemIndex);
    }

    /**
     * Called on each row tap with the adapter position of the tapped row; it does nothing if no
     * listener was ever added.
     */
    private void RaiseONChange(int position)
    {
        if(mItemSelectedListeners != null)
        {
            for(int i = 0; i < mItemSelectedListeners.size(); i++)
            {
                mItemSelectedListeners.get(i).onItemSelected(this,position);
            }
        }
    }

}
