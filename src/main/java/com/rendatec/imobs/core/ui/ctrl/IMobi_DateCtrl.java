/*
 * Builds a form row that holds a date or month/year value as a button's text and lets the user
 * pick that value in a dialog. build places an optional checkbox, a label and the button in a
 * RelativeLayout, then records them on the shared control object, which is also set as the
 * button's tag. A click opens IMobi_DateTimePicker, seeded from the button text. When the user
 * sets or clears a value, the callback rewrites the button, runs the control's onChange script,
 * updates the screen's stored field state and notifies the optional field change handler.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.utility;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;

public class IMobi_DateCtrl extends IMobi_control {
    /**
     * Kept from the constructor so build can read the control's visible attribute.
     */
    NamedNodeMap attributes3;

    private View.OnClickListener clickListener;
    private IMFieldOnChangeHandler mIMFieldOnChangeHandler;
    private HashMap<String, FieldInfo> navFields;
    /**
     * Total row width in dp; the button takes half of it.
     */
    float ctrlWidth;

    public IMobi_DateCtrl(Screenbase sb, String type, NamedNodeMap attributes, String popid,
                          String instanceid, String xmlDirPath, String currentInstanceId, IMobiCtrl mobiCtrl,
                          FormData formData, HashMap<String, String> values,
                          HashMap<String, IMobiCtrl> mIMobiCtrls, IMFieldOnChangeHandler aIMFieldOnChangeHandler,
                          HashMap<String, FieldInfo> navFieldMap, float ctrlWidth) {
        super(sb, type, attributes, popid, instanceid, xmlDirPath, currentInstanceId, mobiCtrl, formData,
                values, mIMobiCtrls);
        this.attributes3 = attributes;
        this.mIMFieldOnChangeHandler = aIMFieldOnChangeHandler;
        this.navFields = navFieldMap;
        this.ctrlWidth = ctrlWidth;
    }

    /**
     * Must run before createView, which hands clickListener to the button; if the order were
     * swapped, the button would get a null listener and clicks would do nothing.
     */
    private void InitilizeListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                SetDialog(view);
            }
        };
    }
    private void SetDialog(View v)
    {
        // The tag is the control object set in build, so it carries the datatype, field id and
        // onChange script. A control with any other datatype ignores the click.
        IMobiCtrl mobiCtrl =  (IMobiCtrl)v.getTag();
        // "5" = date, "8" = month/year
        if(mobiCtrl.getDatatype().equals("5")
                || mobiCtrl.getDatatype().equals("8")) {
            Button ctrl = (Button) v;
            // Any datatype that reaches here and is not "8" is passed on as 5.
            int dataType = (mobiCtrl.getDatatype().equals("8"))
                    ? 8 : 5;
            // The button text seeds the picker. Text in dd/MM/yyyy HH:mm:ss or the type's own form
            // is parsed; anything else, including an empty button, opens at the current time.
            IMobi_DateTimePicker dateDialog = new IMobi_DateTimePicker(screen,
                    ctrl.getText().toString(), ctrl, dataType);
            dateDialog.show();
            // The handler is attached after show(), which returns at once, so it is in place
            // before the dialog's buttons can be pressed.
            dateDialog.setDateChangeClickHandler(new IMobi_DateTimePicker.OnDateChangeClickHandler() {
                @Override
                public void onChange(View v, String dateString) {
                    Button ctrl = (Button) v;
                    ctrl.setText(dateString);
                    IMobiCtrl mobiCtrl = (IMobiCtrl) v.getTag();
                    // Read before saving so the comparison below sees the previous value. newval
                    // is read back from the text just set, so it matches dateString. A cleared
                    // picker gives an empty string, which is stored whenever the old value is null
                    // or non-empty.
                    String oldval = screen.GetInstanceState(mobiCtrl.getFieldId());
                    String newval = ctrl.getText().toString();
                    // The onChange script runs before the new value is saved, so the screen's
                    // stored state still holds the old value while it runs.
                    if (mobiCtrl.getOnChange().length() > 0)
                        executeOnChange(mobiCtrl, dateString);
                    if (!newval.equals(oldval))
                        screen.SetInstanceState(mobiCtrl.getFieldId(), newval);
                    // The external handler is told on every set or clear, even when the value did
                    // not change.
                    if (mIMFieldOnChangeHandler != null)
                        mIMFieldOnChangeHandler.HandleOnChange(mobiCtrl.getFormid(),mobiCtrl.getInstance(), mobiCtrl.getFieldId(), dateString);
                }
            });
        }
    }

    @Override
    protected View createView() {
        Button mbutton = new Button(screen);
        mbutton.setOnClickListener(clickListener);
        // This minimum width is in pixels, not dp.
        mbutton.setMinimumWidth(100);
        mbutton.setTextSize(18);
        // The cast binds before the division, so the width is the integer half of ctrlWidth in dp:
        // 301.7 becomes 301, then 150 dp.
        RelativeLayout.LayoutParams alparam = new RelativeLayout.LayoutParams(utility.dpToPx((int)ctrlWidth/2, screen),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        alparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mbutton.setLayoutParams(alparam);
        // The saved form value, if any, becomes the initial text, which later seeds the picker.
        if (formData.GetValue(fieldName) != null)
            mbutton.setText(formData.GetValue(fieldName));
        return mbutton;
    }

    @Override
    protected void build() {
        RelativeLayout mrelative = new RelativeLayout(screen);
        CheckBox mcheckbox = null;
        int labelpadding = 5;
        InitilizeListeners();
        // Only control type "5" gets a checkbox, and with it the label padding grows from 5 to 30.
        if (type.equals("5")) {
            mcheckbox = createCheckBox(mrelative);
            labelpadding = 30;
        }
        TextView mlabel = createFieldLabel(getmIMobiCtrl(), mrelative,
                caption, labelpadding, type, info, -2, false, values, navFields, ctrlWidth);

        // bringToFront puts the checkbox at the top of its parent's drawing order, above views
        // added after it.
        if(mcheckbox != null)
            mcheckbox.bringToFront();
        View mbutton = createView();
        // Slots are checkbox (null when absent), label and button, in that order.
        getmIMobiCtrl().setCtrl(new View[]{mcheckbox, mlabel, mbutton});
        // Set after createView but before any click can happen, so SetDialog and the picker
        // callback can recover the control from the button.
        mbutton.setTag(getmIMobiCtrl());
        mrelative.addView(mbutton);
        getmIMobiCtrl().setPCtrl(mrelative);
        // Only an explicit visible="false" hides the row; a missing attribute or any other value
        // leaves it shown.
        if(attributes3.getNamedItem("visible") != null && attributes3.getNamedItem("visible").getNodeValue().equals("false"))
            mrelative.setVisibility(View.GONE);
    }
}
