/*
 * Builds a single-line text field row: a label, and an EditText half the display width aligned to
 * the right, inside a RelativeLayout registered with the control. createView first sets the text
 * from the "val" template, then overrides it with saved form data or "dft". It also applies an
 * optional input filter and attaches a validator for change handling. Focus changes save the
 * current text into the screen's instance state. build creates the label before the editor and,
 * for type "5", adds a checkbox that enables or disables the editor.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.rendatec.imobs.core.Commandhandler;
import com.rendatec.imobs.core.ControlBuilder;
import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.IMobiCtrlBase;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.utility;
import com.rendatec.imobs.core.validator.ImobiTextValidator;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;

public class IMobi_TextBoxCtrl extends IMobi_control {
    NamedNodeMap attributes13;
    private IMFieldOnChangeHandler mIMFieldOnChangeHandler;
    private HashMap<String, FieldInfo> navFields;
    float displayWidth;
    public IMobi_TextBoxCtrl(Screenbase screen, String type, NamedNodeMap attributes, String info, String caption,
                             String fieldName, String fieldValue, IMobiCtrl ctrl, FormData formData, HashMap<String, String> values, HashMap<String, IMobiCtrl> fieldMap, IMFieldOnChangeHandler mIMFieldOnChangeHandler, HashMap<String, FieldInfo> navFields, float displayWidth) {
        super(screen, type, attributes, info, caption, fieldName, fieldValue, ctrl, formData, values, fieldMap);
        attributes13 = attributes;
        this.mIMFieldOnChangeHandler = mIMFieldOnChangeHandler;
        this.navFields = navFields;
        this.displayWidth = displayWidth;
    }

    @Override
    protected View createView() {
        EditText editGrab = new EditText(screen);

        String value = "";
        // In the "val" template, [FIELDVALUE], [FIELDVALUEID] and [FIELDID] are replaced with this
        // field's value and the screen's current field value and field id. The result then goes
        // through the command handler's replacement before becoming the initial text.
        if (attributes13.getNamedItem("val") != null) {
            value = attributes13.getNamedItem("val").getNodeValue();
            value = value.replace("[FIELDVALUE]", fieldValue)
                    .replace("[FIELDVALUEID]", screen.getMfieldvalue())
                    .replace("[FIELDID]", screen.getMfieldid());

            editGrab.setText(Commandhandler.GetInstance(screen).ExecuteCommandsAndReplace(value));
        }
        // The hint from this attribute is replaced by the control's own hint at the later setHint
        // call.
        if (attributes13.getNamedItem("hint") != null) {
            String hint = attributes13.getNamedItem("hint").getNodeValue();
            hint = replaceTags(hint, values);
            editGrab.setHint(hint);
        }

        editGrab.setTag(getmIMobiCtrl());
        editGrab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // On both gaining and losing focus, the current text is written to the screen
                // instance state under the field id; only losing focus also hides the keyboard.
                IMobiCtrlBase fld = (IMobiCtrl) editGrab.getTag();
                String value = screen.GetInstanceState(fld.getFieldId());
                String newvalue = ((EditText) v).getText().toString();
                if (value != newvalue) {
                    screen.SetInstanceState(fld.getFieldId(), newvalue);
                }

                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        editGrab.setHint(getmIMobiCtrl().getHint());
        editGrab.setTextSize(15);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(utility.dpToPx((int) displayWidth / 2, screen), LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        editGrab.setLayoutParams(params);

        editGrab.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editGrab.setMinimumWidth(120);

        // A non-empty filter limits typed characters through ImobiInputFilter and switches the
        // input type to the visible-password text variation, replacing the type set just above.
        if(getmIMobiCtrl().getFilter() != null && getmIMobiCtrl().getFilter().length() > 0) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new ControlBuilder.ImobiInputFilter(getmIMobiCtrl().getFilter());
            editGrab.setFilters(filters);
            editGrab.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        }


        // A saved form value wins over "dft", and either one replaces the text from "val". defaultValue
        // holds only the "dft" value and is passed to the validator.
        String defaultValue = "";
        if (formData.GetValue(fieldName) != null) {
            editGrab.setText(formData.GetValue(fieldName));
        } else if (attributes13.getNamedItem("dft") != null) {
            defaultValue = attributes13.getNamedItem("dft").getNodeValue();
            editGrab.setText(attributes13.getNamedItem("dft").getNodeValue());
        }
        // The validator is added after the initial text is set, so setting that text does not
        // trigger it. It is attached only when there is an onChange command or a change handler.
        if (getmIMobiCtrl().getOnChange().length() > 0 || mIMFieldOnChangeHandler != null)
            editGrab.addTextChangedListener(new ImobiTextValidator(screen, getmIMobiCtrl(), mIMFieldOnChangeHandler,defaultValue));
        return editGrab;
    }

    @Override
    protected void build() {

        RelativeLayout pctrl = new RelativeLayout(screen);
        CheckBox chk = null;
        int padding = 5;
        if (type.equals("5")) {
            chk = createCheckBox(pctrl);
            padding = 30;
        }
        TextView lbl = createFieldLabel(getmIMobiCtrl(), pctrl, caption, padding, type, info, LayoutParams.WRAP_CONTENT, false, values, navFields, displayWidth);
        if (chk != null)
            chk.bringToFront();
        // The editor is created after the label and checkbox. All three go into the control's view
        // array, with chk left null when there is no checkbox.
        View ctrl = createView();
        View[] ctrls = new View[]{chk, lbl, ctrl};
        // Unchecking the box makes the editor unfocusable and disabled, and checking it restores
        // both.
        if (chk != null)
            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    ctrl.setFocusable(isChecked);
                    ctrl.setEnabled(isChecked);
                }
            });

        pctrl.addView(ctrl);
        getmIMobiCtrl().setCtrl(ctrls);
        getmIMobiCtrl().setPCtrl(pctrl);
        // Only the exact value "false" hides the whole row.
        if (attributes13.getNamedItem("visible") != null) {
            if (attributes13.getNamedItem("visible").getNodeValue().equals("false")) {
                pctrl.setVisibility(View.GONE);
            }
        }

    }
}
