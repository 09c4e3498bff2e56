/*
 * Builds a form row for a combined date and time value: an optional checkbox, a label and a button
 * whose text is the value. Clicking the button opens IMobi_DateTimePicker in its date-and-time
 * mode, seeded from the button text. When the user sets or clears the value, the callback writes
 * the button text, runs the control's onChange script when one is defined, saves the new value in
 * the screen's instance state if it changed, and then notifies the optional field change handler.
 * build must call InitilizeListeners before createView so that the button receives the listener.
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

public class IMobi_DateTimeCtrl extends IMobi_control {
    NamedNodeMap attributes4;

    private View.OnClickListener clickListener;
    private IMFieldOnChangeHandler mIMFieldOnChangeHandler;
    private HashMap<String, FieldInfo> navFields;
    float ctrlWidth;

    public IMobi_DateTimeCtrl(Screenbase sb, String type, NamedNodeMap attributes, String popid,
                              String instanceid, String xmlDirPath, String currentInstanceId, IMobiCtrl mobiCtrl,
                              FormData formData, HashMap<String, String> values, HashMap<String, IMobiCtrl> mIMobiCtrls,
                              IMFieldOnChangeHandler aIMFieldOnChangeHandler,
                              HashMap<String, FieldInfo> navFieldMap,
                              float ctrlWidth) {
        super(sb, type, attributes, popid, instanceid, xmlDirPath, currentInstanceId, mobiCtrl, formData, values, mIMobiCtrls);
        this.attributes4 = attributes;
        this.mIMFieldOnChangeHandler = aIMFieldOnChangeHandler;
        this.navFields = navFieldMap;
        this.ctrlWidth = ctrlWidth;
    }

    /**
     * Builds the listener that createView attaches. build calls this first, since a listener
     * created later would never reach the button.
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
        // Only datatype "6" opens the picker; a button whose control has any other datatype
        // ignores clicks.
        IMobiCtrl mobiCtrl =  (IMobiCtrl)v.getTag();
        // "6" = date and time
        if(mobiCtrl.getDatatype().equals("6")) {
            Button ctrl = (Button) v;
            IMobi_DateTimePicker dateDialog = new IMobi_DateTimePicker(screen,
                    ctrl.getText().toString(), ctrl, 6);
            dateDialog.show();
            dateDialog.setDateChangeClickHandler(new IMobi_DateTimePicker.OnDateChangeClickHandler() {
                @Override
                public void onChange(View v, String dateString) {
                    Button ctrl = (Button) v;
                    ctrl.setText(dateString);
                    IMobiCtrl mobiCtrl = (IMobiCtrl) v.getTag();
                    // Read before saving so the comparison below sees the previous value. A
                    // cleared picker sends an empty string, which differs from a null or non-empty
                    // old value and is therefore stored.
                    String oldval = screen.GetInstanceState(mobiCtrl.getFieldId());
                    String newval = ctrl.getText().toString();
                    // The onChange script runs before the new value is saved, so state read during
                    // it still returns the old value.
                    if (mobiCtrl.getOnChange().length() > 0)
                        executeOnChange(mobiCtrl, dateString);
                    if (!newval.equals(oldval))
                        screen.SetInstanceState(mobiCtrl.getFieldId(), newval);
                    // Called on every set or clear, whether or not the value changed.
                    if (mIMFieldOnChangeHandler != null)
                        mIMFieldOnChangeHandler.HandleOnChange(mobiCtrl.getFormid(),
                                mobiCtrl.getInstance(), mobiCtrl.getFieldId(), dateString);
                }
            });
        }
    }

    @Override
    protected View createView() {
        Button mbutton = new Button(screen);
        mbutton.setOnClickListener(clickListener);
        // Unlike the date-only control, this minimum width is converted from 80 dp to pixels.
        mbutton.setMinimumWidth(utility.dpToPx(80, screen));
        // The cast binds before the division: a ctrlWidth of 301.7 gives 301, then 150 dp.
        RelativeLayout.LayoutParams alparam = new RelativeLayout.LayoutParams(utility.dpToPx((int)ctrlWidth/2, screen),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        alparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mbutton.setLayoutParams(alparam);
        // Tagged here, so the click handler can recover the control as soon as the button exists.
        mbutton.setTag(getmIMobiCtrl());
        mbutton.setTextSize(18);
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
        // A checkbox is added only for control type "5", and with it the label padding grows from
        // 5 to 30.
        if (type.equals("5")) {
            mcheckbox = createCheckBox(mrelative);
            labelpadding = 30;
        }
        TextView mlabel = createFieldLabel(getmIMobiCtrl(), mrelative,
                caption, labelpadding, type, info, -2, false, values, navFields, ctrlWidth);

        if(mcheckbox != null)
            mcheckbox.bringToFront();

        RelativeLayout.LayoutParams alparam = new RelativeLayout.LayoutParams(utility.dpToPx((int)ctrlWidth/2, screen),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        alparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        View mbutton = createView();
        mrelative.addView(mbutton);
        // Four slots: checkbox (null unless type "5"), label, button, and an empty fourth slot.
        getmIMobiCtrl().setCtrl(new View[]{mcheckbox, mlabel, mbutton, null});
        getmIMobiCtrl().setPCtrl(mrelative);
        // Only an explicit visible="false" hides the row.
        if(attributes4.getNamedItem("visible") != null && attributes4.getNamedItem("visible").getNodeValue().equals("false"))
            mrelative.setVisibility(View.GONE);
    }
}
