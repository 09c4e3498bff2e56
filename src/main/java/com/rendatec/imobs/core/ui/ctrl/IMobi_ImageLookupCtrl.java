/*
 * Lookup field that shows the chosen item as an image, its name and a drop-down arrow in one
 * bordered row, filled from a list of Lookup items. Tapping the row opens a full-screen dialog
 * with a search box over an ImageDropDownAdapter, and that adapter reports a pick back through
 * onItemClick. A pick updates the shared IMobiCtrl selection, the screen's instance state, any
 * related fields, the onchange script, registered listeners and the optional form-level handler,
 * in that order. build() creates textView, which the selection methods write to, so build() must
 * run before SetDataSource, SetField or SetFieldText. SetDataSource stores the items and restores
 * the value from form data, the "dft" attribute or the first item.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;

public class IMobi_ImageLookupCtrl extends IMobi_control implements ItemClickListner
{
    /**
     * Holds the search dialog while it is open; onItemClick dismisses it and sets it back to null.
     */
    private Dialog dialog;
    /**
     * All selection methods search this list, and SetLookupData, SetLookupText and onItemClick
     * read its size without a null check, so it must be set first.
     */
    private ArrayList<Lookup> mItems;
    private IMFieldOnChangeHandler mimFieldOnChangeHandler;
    private HashMap<String, FieldInfo> navFields;
    float scale;

    /**
     * Created on the first registration; until then RaiseONChange does nothing.
     */
    private ArrayList<OnPopupItemSelectedListener> mItemSelectedListeners;
    private LinearLayout parentLayout;
    /**
     * Created in build(); the selection methods write the chosen name here.
     */
    private TextView textView;
    private ImageView imageView;
    private ImageView dropDownAnchor;
    /**
     * Kept between dialog openings, so a dialog opened without a usable template reuses the last
     * adapter, or null on the first opening.
     */
    private ImageDropDownAdapter mDropDownAdapter;

    public IMobi_ImageLookupCtrl(Screenbase screen, String fieldId, NamedNodeMap attr, String type, String caption, String drsrc, String dbsrc, IMobiCtrl ctrl, FormData formData,
                                 HashMap<String, String> dft, HashMap<String, IMobiCtrl> cmap, IMFieldOnChangeHandler fonchange, HashMap<String, FieldInfo> navFields, float scale)
    {
        super(screen, fieldId, attr, type, caption, drsrc, dbsrc, ctrl, formData, dft, cmap);
        mimFieldOnChangeHandler = fonchange;
        this.navFields = navFields;
        this.scale = scale;
    }

    ///Raise when item is selected on Lookup dropdown
    private void RaiseONChange(int position)
    {
        // Listeners are notified in the order they were registered, each with the same list
        // position.
        if (mItemSelectedListeners != null)
        {
            for (int i = 0; i < mItemSelectedListeners.size(); i++)
            {
                mItemSelectedListeners.get(i).onItemSelected(this, position);
            }
        }
    }

    /**
     * Picks index 0 and runs onchange, but leaves related fields and the image untouched. Ids must
     * be numeric strings, because parseInt throws on anything else.
     */
    private void SetInitialValue() {
        if (mItems != null && mItems.size() > 0) {
            Lookup item = mItems.get(0);
            getmIMobiCtrl().setSelectedItem(Integer.parseInt(item.getId()));
            getmIMobiCtrl().setSelectedValue(item.getName());
            textView.setText(item.getName());
            executeOnChange(getmIMobiCtrl(), item.getId());
        }
    }

    /**
     * Matches on item id and returns the first matching index, or -1 when nothing matches. With no
     * match, nothing in the selection changes. Example: ids "4","7" and value "7" select the
     * second item and return 1.
     */
    private int SetLookupData(String fieldvalue)
    {
        int i = 0;
        int position  =-1;
        Lookup item ;
        while (i < mItems.size())
        {
            item = mItems.get(i);
            if (item.getId().equals(fieldvalue)) {
                getmIMobiCtrl().setSelectedValue(item.getName());
                getmIMobiCtrl().setSelectedItem(Integer.parseInt(item.getId()));
                textView.setText(item.getName());
                // Related fields are refreshed only when the control lists some.
                if (getmIMobiCtrl().getrelatedFields().length() > 0) {
                    SetOnDropDownSelect(item);
                }

                executeOnChange(getmIMobiCtrl(), item.getId());
                position = i;
                break;
            }
            i++;
        }

        return position;
    }

    //Update the related fields for the selected item
    private void SetOnDropDownSelect(Lookup item)
    {
        // Builds a fresh ControlBuilder for each call; the inner check repeats the caller's test,
        // so calling this directly with no related fields does nothing.
        ControlBuilder ctBuilder = new ControlBuilder(screen);
        if (getmIMobiCtrl().getrelatedFields().length() > 0)
        {
            ctBuilder.SetOnSelectChange(getmIMobiCtrl(), item, ctrlMap);
        }
    }

    /**
     * Same flow as SetLookupData but matches the displayed name exactly, case included; returns
     * the index or -1.
     */
    private int SetLookupText(String lookuptext)
    {
        int i = 0;
        int position = -1;
        Lookup item ;
        while (i < mItems.size()) {
            item = mItems.get(i);
            if (item.getName().equals(lookuptext)) {
                getmIMobiCtrl().setSelectedValue(item.getName());
                getmIMobiCtrl().setSelectedItem(Integer.parseInt(item.getId()));
                textView.setText(item.getName());
                if (getmIMobiCtrl().getrelatedFields().length() > 0)
                {
                    SetOnDropDownSelect(item);
                }
                executeOnChange(getmIMobiCtrl(), item.getId());
                position = i;
                break;
            }
            i++;
        }
        return position;
    }

    /**
     * The search dialog is shown first, and its views are looked up afterwards from the inflated
     * content.
     */
    private void showSearchDialog(View anchorView)
    {
        dialog = new Dialog(screen, android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) screen.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        View popContent = inflater.inflate(R.layout.image_lookup_searchctrl, null, false);
        popContent.setBackgroundColor(Color.WHITE);

        dialog.setTitle(caption);
        dialog.setContentView(popContent);

        dialog.show();

        EditText searchTextView = (EditText) popContent.findViewById(R.id.editsrch);

        ListView listView = popContent.findViewById(R.id.srhresultList);

        // The "template" attribute must hold a JSON object; when it is missing or fails to parse,
        // no new adapter is made and the previous one, or null, is used.
        if (attributes.getNamedItem("template") != null) {
            String DBSrc = attributes.getNamedItem("template").getNodeValue();

            try {
                JSONObject DBSrcJsonobj = new JSONObject(DBSrc);
                mDropDownAdapter = new ImageDropDownAdapter(screen, R.layout.image_lookup, mItems, false, this, DBSrcJsonobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // A null adapter leaves the list empty, and the text watcher below then returns early.
        listView.setAdapter(mDropDownAdapter);

        searchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mDropDownAdapter == null) {
                    return;
                }
                // When characters are deleted (count < before), resetData puts the full list back
                // before the new filter, which always matches against the full list.
                if (count < before) {
                    mDropDownAdapter.resetData();
                }
                mDropDownAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Closes the keyboard so the list is visible before the user types.
        InputMethodManager inputMethodManager= (InputMethodManager) screen.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(popContent.getWindowToken(), 0);
    }

    /**
     * Replaces the items and then restores the selection, unlike setmItems, which does not restore
     * anything.
     */
    public void SetDataSource(ArrayList<Lookup> items)
    {
        mItems = items;
        //
        // get value and set value
        //
        restoreValue();

    }

    @Override
    public void SetField(String fieldvalue)
    {
        // The return value is ignored, so an unknown id leaves the current selection as it is.
        SetLookupData(fieldvalue);
    }

    public void SetFieldText(String lookupvalue)
    {
        SetLookupText(lookupvalue);
    }

    @Override
    protected void build() {
        CheckBox m_checkBox = null;
        int span = 5;
        RelativeLayout rl = new RelativeLayout(screen);
        // Type "5" adds a checkbox and widens the label span from 5 to 30.
        if (type.equals("5")) {
            span = 30;
            m_checkBox = createCheckBox(rl);
        }

        TextView ti = createFieldLabel(getmIMobiCtrl(), rl, caption, span, type, info, RelativeLayout.LayoutParams.WRAP_CONTENT, false, values, navFields, scale);

        if (m_checkBox != null) {
            m_checkBox.bringToFront();
        }

        // The text box takes a quarter and the row half of this width before dpToPx; for example,
        // 1080 gives dpToPx(270) and dpToPx(540).
        float width = utility.GetDisplayWidth(screen);

        textView = new TextView(screen);

        parentLayout = new LinearLayout(screen);
        imageView = new ImageView(screen);
        dropDownAnchor = new ImageView(screen);

        // A fixed 60dp image slot, then the text, then a 20dp arrow, laid out left to right in the
        // row.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(utility.dpToPx(60, screen), LinearLayout.LayoutParams.MATCH_PARENT));
        dropDownAnchor.setLayoutParams(new LinearLayout.LayoutParams(utility.dpToPx(20, screen), utility.dpToPx(20, screen)));
        dropDownAnchor.setImageDrawable(ContextCompat.getDrawable(screen, R.drawable.ic_down_arrow));
        dropDownAnchor.setForegroundGravity(Gravity.CENTER);

        int padding = utility.dpToPx(1, screen);
        parentLayout.setPaddingRelative(padding, padding, padding, padding);
        parentLayout.setBackground(ContextCompat.getDrawable(screen, R.drawable.border_bg));

        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setAllCaps(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLines(3);
        textView.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(utility.dpToPx((int)width/4, screen), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(utility.dpToPx((int)width/2, screen), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin5 = utility.dpToPx(5, screen);
        layoutParams.setMargins(0, margin5, 0, margin5);
        int imagePadding = utility.dpToPx(2, screen);
        imageView.setPadding(imagePadding,imagePadding,imagePadding,imagePadding);

        textView.setLayoutParams(params);
        parentLayout.setLayoutParams(layoutParams);
        parentLayout.setGravity(Gravity.CENTER_VERTICAL);


        parentLayout.addView(imageView);
        parentLayout.addView(textView);
        parentLayout.addView(dropDownAnchor);

        // Any tap on the row opens a new search dialog, whichever child was tapped.
        parentLayout.setOnClickListener(view -> {
            showSearchDialog(view);
        });

        // The checkbox slot is null unless the type is "5".
        View[] myviews = new View[]{m_checkBox, ti, parentLayout };
        parentLayout.setTag(getmIMobiCtrl());
        rl.addView(parentLayout);

        getmIMobiCtrl().setCtrl(myviews);
        getmIMobiCtrl().setPCtrl(rl);
    }
    public ArrayList<Lookup> getmItems()
    {
        return mItems;
    }
    //restore value of the lookup
    protected void restoreValue()
    {
        String value;
        //
        // from instance state
        //
        int position = -1;
        // A stored form value always wins: position is forced to 1, so the default and first-item
        // fallbacks are skipped even when the stored id matches no item.
        if (formData.GetValue(fieldName) != null)
        {
            value = formData.GetValue(fieldName);
            position = 1;
            SetLookupData(value);
        }

        // Reached only when there is no stored value. A "dft" id that matches nothing leaves the
        // control unselected rather than falling back to the first item.
        if (position <= 0)
        {
            if (attributes.getNamedItem("dft") != null)
            {
                //
                // from default on definition
                //
                value = attributes.getNamedItem("dft").getNodeValue();
                position = SetLookupData(value);
            }
            else
            {
                //
                // pick first item in lookup
                //
                SetInitialValue();
            }
        }
    }

    //On popup Lookup Item Click
    @Override
    public void onItemClick(String itemValue, String imagePathUrl) {
        // The loop does not stop at a match, so if ids repeat, the last matching item is chosen.
        // An id that is not in the list does nothing.
        Lookup selected = null;
        int position = -1;

        int i = 0;
        for(; i<mItems.size(); i++) {
            if (mItems.get(i).getId().equals(itemValue)) {
                selected = mItems.get(i);
                position = i;
            }
        }
        if (selected == null) return;

        textView.setText(selected.getName());
        // Id "0" hides the image but keeps its space; any other id loads imagePathUrl through
        // Glide, center-cropped into the image slot.
        if (selected.getId().equals("0")) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(screen).load(imagePathUrl).centerCrop().into(imageView);
        }
        getmIMobiCtrl().setSelectedItem(Integer.parseInt(selected.getId()));
        getmIMobiCtrl().setSelectedValue(selected.getName());
        // Stores the id in the screen's instance state so the choice can be found again later.
        screen.SetInstanceState(getmIMobiCtrl().getFieldId(), selected.getId());
        if (getmIMobiCtrl().getrelatedFields().length() > 0) {
            SetOnDropDownSelect(selected);
        }
        //
        // raise onchange event
        //
        executeOnChange(getmIMobiCtrl(), selected.getId());
        // The dialog closes after the onchange script has run and before listeners are told.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        RaiseONChange(position);

        if (mimFieldOnChangeHandler != null) {
            // The form-level handler receives the form id, instance and field id taken from ctrl,
            // plus the selected id.
            mimFieldOnChangeHandler.HandleOnChange(ctrl.getFormid(), ctrl.getInstance(), ctrl.getFieldId(), selected.getId());
        }
    }

    /**
     * Callback for code that needs the list index of the picked item.
     */
    public interface OnPopupItemSelectedListener {
        void onItemSelected(IMobi_ImageLookupCtrl view, int position);
    }

    /**
     * Swaps the list without restoring or changing the current selection.
     */
    public void setmItems(ArrayList<Lookup> mItems) {
        this.mItems = mItems;
    }

    /**
     * Listeners accumulate; adding the same one twice makes it fire twice.
     */
    public void setOnItemSelectedListener(OnPopupItemSelectedListener listener)
    {
        if (mItemSelectedListeners == null)
        {
            mItemSelectedListeners = new ArrayList<>();
        }
        mItemSelectedListeners.add(listener);
    }
}
