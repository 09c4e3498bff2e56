/*
 * Shows the selected lookup item's name on a button; tapping the button opens a dialog with a
 * searchable list of the items. A selection made by tapping a row, by SetField (id) or by
 * SetFieldText (name) writes the id and name into the IMobiCtrl, sets the button text, updates
 * related fields through ControlBuilder when the control has any, and calls executeOnChange. A tap
 * also saves the id in the screen's instance state, notifies the registered listeners and calls
 * the optional IMFieldOnChangeHandler. Selecting writes to mbutton, which build() creates, so
 * build() must run before data is supplied through SetDataSource. Every item id must parse as an
 * integer.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rendatec.imobs.core.ControlBuilder;
import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;

public class IMobi_DropDown extends IMobi_control
{
    float scale;
    /**
     * position is the row index in the dialog's list as it was shown, so after search filtering it
     * can differ from the item's index in mItems.
     */
    public interface OnPopupItemSelectedListener {
        public void onItemSelected(IMobi_DropDown popup, int position);
    }

    /**
     * The full list of choices; it is null until SetDataSource or setmItems supplies one.
     */
    private ArrayList<Lookup> mItems;
    private Button mbutton;
    private DropDownAdapter mDropDownAdapter;
    /**
     * Created on the first registration, so it stays null when no listener has been added.
     */
    private ArrayList<OnPopupItemSelectedListener> mItemSelectedListeners;
    /**
     * A new Dialog is assigned here on every button tap.
     */
    private Dialog dialog;
    private IMFieldOnChangeHandler mimFieldOnChangeHandler;
    private HashMap<String,FieldInfo> navFields;

    public IMobi_DropDown(Screenbase screen, String fieldId,
            NamedNodeMap attributes, String text, String caption,
            String modeResPath, String dbFieldName, IMobiCtrl ctrl, FormData formData, HashMap<String, String> values, HashMap<String, IMobiCtrl> ctrlMap,IMFieldOnChangeHandler mimFieldOnChangeHandler, HashMap<String,FieldInfo> navFields, float scale)
    {
        super(screen, fieldId, attributes, text, caption, modeResPath,
                dbFieldName, ctrl, formData,values, ctrlMap);
        this.mimFieldOnChangeHandler =mimFieldOnChangeHandler;
        this.navFields = navFields;
        this.scale = scale;
    }

    /**
     * Listeners are called in the order they were registered; with none registered this does
     * nothing.
     */
    private void RaiseONChange(int position)
    {
        if (mItemSelectedListeners != null)
        {
            for (int i = 0; i < mItemSelectedListeners.size(); i++)
            {
                mItemSelectedListeners.get(i).onItemSelected(this, position);
            }
        }
    }

    /**
     * Picks the first item when there is no saved value and no "dft" default; with a null or empty
     * list the control is left with nothing selected and no onChange runs.
     */
    private void SetInitialValue()
    {
        if (mItems != null && mItems.size() > 0)
        {
            Lookup obj = mItems.get(0);
            getmIMobiCtrl().setSelectedItem(Integer.parseInt(obj.getId()));
            getmIMobiCtrl().setSelectedValue(obj.getName());
            mbutton.setText(obj.getName());
            executeOnChange(getmIMobiCtrl(), obj.getId());
        }
    }

    /**
     * Does a linear search on item id and returns the index of the first match, or -1. When no
     * item matches, nothing is selected and no onChange runs. Related fields are updated before
     * executeOnChange.
     */
    private int SetLookupData(String text)
    {
        for (int i = 0; i < mItems.size(); i++)
        {
            Lookup mlookup = mItems.get(i);
            if (mlookup.getId().equals(text))
            {
                getmIMobiCtrl().setSelectedValue(mlookup.getName());
                getmIMobiCtrl().setSelectedItem(Integer.parseInt(mlookup.getId()));
                mbutton.setText(mlookup.getName());
                if(getmIMobiCtrl().getrelatedFields().length() > 0){
                    SetOnDropDownSelect(mlookup);
                }
                executeOnChange(getmIMobiCtrl(), mlookup.getId());
                return i;
            }
        }
        return -1;
    }

    /**
     * Works like SetLookupData but matches on the display name, so when two items share a name the
     * earlier one wins.
     */
    private int SetLookupText(String text)
    {
        for (int i = 0; i < mItems.size(); i++)
        {
            Lookup mlookup = mItems.get(i);
            if (mlookup.getName().equals(text))
            {
                getmIMobiCtrl().setSelectedValue(mlookup.getName());
                getmIMobiCtrl().setSelectedItem(Integer.parseInt(mlookup.getId()));
                mbutton.setText(mlookup.getName());
                if(getmIMobiCtrl().getrelatedFields().length() > 0){
                    SetOnDropDownSelect(mlookup);
                }
                executeOnChange(getmIMobiCtrl(), mlookup.getId());
                return i;
            }
        }
        return -1;
    }

    /**
     * A new ControlBuilder is made on each call. The related-fields check is repeated here so that
     * a direct call with no related fields does nothing.
     */
    private void SetOnDropDownSelect(Lookup mlookup){
        ControlBuilder controlBuilder=new ControlBuilder(screen);
        if(getmIMobiCtrl().getrelatedFields().length() > 0) {
            controlBuilder.SetOnSelectChange(getmIMobiCtrl(),mlookup,ctrlMap);
        }
    }

    /**
     * Replacing the list immediately applies the saved value, the default or the first item, so
     * this call can fire executeOnChange and update related fields.
     */
    public void SetDataSource(ArrayList<Lookup> mItems)
    {
        this.mItems=mItems;
        restoreSelection();
    }

    /**
     * The value is an item id; an id not in the list is ignored.
     */
    @Override
    public void SetField(String value)
    {
        SetLookupData(value);
    }

    public void SetFieldText(String value)
    {
        SetLookupText(value);
    }

    @Override
    protected void build()
    {
        RelativeLayout flChildLayout = new RelativeLayout(screen);
        CheckBox cbFieldSelect = null;
        int leftmargin = 5;
        if (type.equals("5")) {
            cbFieldSelect = createCheckBox(flChildLayout);
            leftmargin = 30;
        }
        TextView tv = createFieldLabel(getmIMobiCtrl(), flChildLayout,
                caption, leftmargin, type, info, ViewGroup.LayoutParams.WRAP_CONTENT, false, values,navFields,scale);
        if (cbFieldSelect != null) {
            cbFieldSelect.bringToFront();
        }

        // The button width is half of what GetDisplayWidth returns, converted by dpToPx.
        float dWidth = utility.GetDisplayWidth(screen);

        mbutton = new Button(screen);
        mbutton.setBackground(ContextCompat.getDrawable(screen,R.drawable.border_bg));
        mbutton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mbutton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(screen,R.drawable.spinner), null);
        mbutton.setPaddingRelative(0,0,2,0);
        mbutton.setAllCaps(false);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(utility.dpToPx((int) dWidth / 2,screen),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = utility.dpToPx(5,screen);
        p.setMargins(0,margin,0,margin);
        mbutton.setLayoutParams(p);
        mbutton.setOnClickListener (new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Each tap builds a fresh dialog and a fresh adapter over the current mItems, so a
                // filter typed on an earlier opening does not carry over.
                dialog = new Dialog(screen);
                LayoutInflater inflater = (LayoutInflater) screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popupView = inflater.inflate(R.layout.searchctrl, null, false);
                popupView.setBackgroundColor(Color.WHITE);
                dialog.setTitle(caption);
                dialog.setContentView(popupView);
                dialog.show();
                Button btnOk = (Button) popupView.findViewById(R.id.okButton);
                // The OK button is hidden, so tapping a row is the only way to choose.
                btnOk.setVisibility(View.GONE);
                EditText search =(EditText) popupView.findViewById(R.id.editsrch);
                final ListView srhResultlist =(ListView) popupView.findViewById(R.id.srhresultList);
                mDropDownAdapter=new DropDownAdapter(screen,
                        R.layout.lookup, mItems,false);
                srhResultlist.setAdapter(mDropDownAdapter);
                srhResultlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                            View mView, int position, long arg3)
                    {
                        // The Lookup comes from the row's tag, not from position; position is only
                        // passed on to listeners.
                        Lookup mlookup = (Lookup) mView.getTag();
                        mbutton.setText(mlookup.getName());
                        getmIMobiCtrl().setSelectedItem(Integer.parseInt(mlookup.getId()));
                        getmIMobiCtrl().setSelectedValue(mlookup.getName());
                        // The chosen id is saved under this control's field id in the screen's
                        // instance state.
                        screen.SetInstanceState(getmIMobiCtrl().getFieldId(), mlookup.getId());
                        if(getmIMobiCtrl().getrelatedFields().length() > 0)
                        {
                           SetOnDropDownSelect(mlookup);
                        }
                        executeOnChange(getmIMobiCtrl(), mlookup.getId());
                        // The dialog is closed before the listeners and the change handler run.
                        dialog.dismiss();
                        RaiseONChange(position);
                        if(mimFieldOnChangeHandler != null){
                            // The handler gets the form id, instance and field id from ctrl
                            // together with the chosen item id.
                            mimFieldOnChangeHandler.HandleOnChange(ctrl.getFormid(), ctrl.getInstance(), ctrl.getFieldId(), mlookup.getId());
                        }
                    }
                });
                search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                    {
                        // Text got shorter: filter again from the full list
                        if(i2 < i1){
                            mDropDownAdapter.resetData();
                        }
                        // Filtering runs on every change and always matches against the full list;
                        // the reset above only puts the full list back in place first.
                        mDropDownAdapter.getFilter().filter(charSequence.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable editable)
                    {

                    }
                });
                // Hides the soft keyboard for the dialog's window right after the dialog is shown.
                InputMethodManager imm =
                        (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(popupView.getWindowToken(), 0);

            }
        });

        // The first slot holds null unless type is "5".
        getmIMobiCtrl().setCtrl(new View[] { cbFieldSelect, tv, mbutton });
        mbutton.setTag(getmIMobiCtrl());
        flChildLayout.addView(mbutton);
        getmIMobiCtrl().setPCtrl(flChildLayout);
    }

    public ArrayList<Lookup> getmItems() {
        return mItems;
    }

    /**
     * A saved form value takes priority. For example, a saved "3" calls SetLookupData("3").
     * Because pos is set to 1 whenever a saved value exists, a saved id that matches no item
     * leaves the control blank instead of falling back to "dft" or the first item. Only when
     * nothing is saved does it use the "dft" attribute as an id, or else the first item.
     */
    protected void restoreSelection()
    {
        int pos=-1;
        String lookvalue = formData.GetValue(fieldName);
        if( lookvalue != null){
            pos =1;
            SetLookupData(formData.GetValue(fieldName));
        }
        if(pos <= 0) {
            if (attributes.getNamedItem("dft") != null ) {
                SetLookupData(attributes.getNamedItem("dft").getNodeValue());
            }
            else {
                SetInitialValue();
            }
        }
    }

    /**
     * A listener added twice is stored twice and is called twice on each selection.
     */
    public void setOnItemSelectedListener(OnPopupItemSelectedListener listener) {
        if (mItemSelectedListeners == null) {
            mItemSelectedListeners = new ArrayList<>();
        }
        mItemSelectedListeners.add(listener);
    }

    /**
     * Unlike SetDataSource, this replaces the list without selecting anything. The next tap on the
     * button builds its dialog from the new list.
     */
    public void setmItems(ArrayList<Lookup> mItems) {
        this.mItems = mItems;
    }
}
