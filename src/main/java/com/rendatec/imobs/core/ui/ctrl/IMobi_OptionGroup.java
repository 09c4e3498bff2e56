/*
 * Shows a list of lookup items as radio buttons under a caption label, with an optional check box
 * for type "5". createView() makes one RadioButton per Lookup, tagged with its item, and each
 * button's listener sends a newly checked button to OnSelectChanged. OnSelectChanged records the
 * selected id on the control, notifies OnOptionGroupChange, runs executeOnChange, and then calls
 * the field handler unless isDefaultValue is set. SetValue checks the button whose item id matches
 * and unchecks the rest, and SetDefaultField sets the flag first so that the selection this causes
 * skips the handler once. radioGroup exists only after createView(), so the setters need build()
 * to have run.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class IMobi_OptionGroup extends IMobi_control {

    /**
     * Created in createView(); the setters and SetEnabled read it and fail while it is still null.
     */
    RadioGroup radioGroup;
    /**
     * One-shot flag: when set, the next OnSelectChanged skips the field handler and clears it.
     */
    public boolean isDefaultValue = false;
    private ArrayList<Lookup> mItems;
    /**
     * Optional external listener, called with the control and the chosen Lookup on every
     * selection.
     */
    public ImobioptionGroupChange OnOptionGroupChange;

    public interface ImobioptionGroupChange {
        void Onchange(IMobiCtrl ctrl, Lookup lookup);
    }

    private IMFieldOnChangeHandler mimFieldOnChangeHandler;

    public IMobi_OptionGroup(Screenbase screen, String type, NamedNodeMap attributes, String info, String caption,
                             String fieldName, String fieldValue, IMobiCtrl ctrl, FormData formData,
                             HashMap<String, String> values, HashMap<String, IMobiCtrl> controls, ArrayList<Lookup> mItems,
                             IMFieldOnChangeHandler mimFieldOnChangeHandler) {
        super(screen, type, attributes, info, caption, fieldName, fieldValue, ctrl, formData, values, controls);
        this.mItems = mItems;
        this.mimFieldOnChangeHandler = mimFieldOnChangeHandler;
    }

    /**
     * The parameter named ctrl is the chosen Lookup, while this.ctrl is the form control; the
     * selected value is stored first so that listeners called afterwards read the new value.
     */
    private void OnSelectChanged(Lookup ctrl, String selValue) {

        this.ctrl.setSelectedValue(selValue);
        if (OnOptionGroupChange != null)
            OnOptionGroupChange.Onchange(this.ctrl, ctrl);

        executeOnChange(getmIMobiCtrl(), selValue);


        // The handler is skipped exactly once per set flag, and the flag is cleared in that same
        // call.
        if (!isDefaultValue) {
            if (mimFieldOnChangeHandler != null)
                mimFieldOnChangeHandler.HandleOnChange(this.ctrl.getFormid(), this.ctrl.getInstance(),
                        this.ctrl.getFieldId(), selValue);
        } else {
            isDefaultValue = false;
        }


    }

    private void onRadioChecked(RadioButton onView, CompoundButton buttonView, boolean isChecked) {
        // Uncheck events are ignored, so moving the selection from A to B runs OnSelectChanged
        // only for B.
        if (isChecked) {
            Lookup ctrl = (Lookup) onView.getTag();
            OnSelectChanged(ctrl, ctrl.getId());
        }
    }

    private void SetValue(String value) {

        try {

            // Any exception during the loop is printed and stops it, leaving the remaining buttons
            // as they were.
            for (int i = 0; i < radioGroup.getChildCount(); i++)

            {
                RadioButton childButton = (RadioButton) radioGroup.findViewById(radioGroup.getChildAt(i).getId());
                Lookup ctrl = (Lookup) childButton.getTag();
                // With items A, B, C and value "B", B is checked and A and C unchecked; a value
                // matching no item unchecks every button.
                if (ctrl.getId().equals(value)) {
                    // If the matching button is already checked, neither call changes its state,
                    // so no listener runs and OnSelectChanged is not called.
                    radioGroup.check(childButton.getId());
                    childButton.setChecked(true);
                } else {
                    childButton.setChecked(false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Like SetValue, but calls OnSelectChanged directly for the match when that button was already
     * checked, so listeners run once either way.
     */
    public void SetValueV2(String value) {

        try {

            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                RadioButton childButton = (RadioButton) radioGroup.findViewById(radioGroup.getChildAt(i).getId());
                Lookup ctrl = (Lookup) childButton.getTag();
                if (ctrl.getId().equals(value)) {
                    boolean wasChecked = childButton.isChecked();
                    radioGroup.check(childButton.getId());
                    childButton.setChecked(true);
                    if (wasChecked)
                        OnSelectChanged(ctrl, value);
                } else {
                    childButton.setChecked(false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The flag is set before SetValue, unless the value is already checked, so the selection it
     * triggers skips the field handler.
     */
    public void SetDefaultField(String value) {
        View checked = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        // Example: "A" checked and value "B" sets the flag, and checking B then clears it inside
        // OnSelectChanged without calling the handler; with "A" already checked and value "A", no
        // event fires, so the flag stays false instead of silencing the next real change. With
        // nothing checked the lookup finds no view and the flag is set.
        isDefaultValue = checked == null || !((Lookup) checked.getTag()).getId().equals(value);
        SetValue(value);
    }

    @Override
    public void SetEnabled(boolean val) {
        radioGroup.setEnabled(val);
        // Each button is enabled or disabled as well, because changing the group's enabled state
        // does not reach its children.
        for (int i = 0; i < radioGroup.getChildCount(); i++)
            radioGroup.getChildAt(i).setEnabled(val);
    }

    @Override
    public void SetField(String value) {
        // SetField leaves the flag untouched, so a selection it causes reaches the field handler.
        SetValue(value);
    }

    @Override
    protected void build() {

        final RelativeLayout relativeframe = new RelativeLayout(screen);

        // Despite its name this is a vertical LinearLayout with the radiogroup background, placed
        // with 5 dp margins inside the outer frame.
        final LinearLayout mRelative = new LinearLayout(screen);
        mRelative.setBackgroundResource(R.drawable.radiogroup);
        int p = utility.dpToPx(5, screen);

        RelativeLayout.LayoutParams groupParas = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        groupParas.setMargins(p, p, p, p);
        mRelative.setLayoutParams(groupParas);
        mRelative.setOrientation(LinearLayout.VERTICAL);

        relativeframe.addView(mRelative);

        final RelativeLayout mpayloadFrame = new RelativeLayout(screen);
        mpayloadFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRelative.addView(mpayloadFrame);

        // The check box and label go into the payload frame at the top; the radio group is added
        // below them in a separate layout.
        final CheckBox cb = (type.equals("5")) ? createCheckBox(mpayloadFrame) : null;
        int lboffset = (type.equals("5")) ? 30 : 5;

        p = utility.dpToPx(5, screen);

        TextView label = createLabel(getmIMobiCtrl(), mpayloadFrame, caption, lboffset, type, info,
                LayoutParams.WRAP_CONTENT, true, values);

        if (cb != null) {
            cb.bringToFront();
        }

        final View input = createView();
        final View[] list = {cb, label, input};

        LinearLayout pale = new LinearLayout(screen);
        pale.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A negative 2 dp top padding pulls the buttons slightly up toward the label.
        pale.setPadding(0, utility.dpToPx(2, screen) * -1, 0, 0);
        pale.addView(input);

        mRelative.addView(pale);

        getmIMobiCtrl().setCtrl(list);
        // The outer relativeframe, not the inner layout, is registered as the parent view.
        getmIMobiCtrl().setPCtrl(relativeframe);

    }

    @Override
    protected View createView() {

        radioGroup = new RadioGroup(screen);
        LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        int rw = utility.dpToPx(20, screen);
        int rh = utility.dpToPx(10, screen);

        radioGroup.setLayoutParams(mparams);

        // Datatype "112" stacks the buttons vertically; any other datatype lays them out in a row.
        if (ctrl.getDatatype().equals("112")) {
            radioGroup.setOrientation(LinearLayout.VERTICAL);
        } else {
            radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        }

        // The margins are set on the params object already attached to the group, so they take
        // effect at its next layout.
        mparams.setMargins(0, utility.dpToPx(5, screen), 0, utility.dpToPx(5, screen));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < mItems.size(); i++) {
            RadioButton childButton = new RadioButton(screen);
            childButton.setLayoutParams(params);
            childButton.setTextColor(Color.BLACK);

            childButton.setButtonDrawable(R.drawable.apptheme_btn_radio_holo_light);

            Lookup item = mItems.get(i);
            childButton.setText(item.getName());
            childButton.setTag(item);
            // The lambda captures this button, so the handler reads the Lookup from the button
            // that changed.
            childButton.setOnCheckedChangeListener((buttonView, isChecked) -> onRadioChecked(childButton, buttonView, isChecked));

            radioGroup.addView(childButton);
        }

        return radioGroup;
    }

}
