/*
 * Builds a decimal number input for one form field, with a caption label and an optional check box
 * for type "5", all in one RelativeLayout. build() creates the layout and the label, then calls
 * createView(), which sizes the EditText to half the given width, aligns it right and fills it
 * from stored form data or the "dft" attribute. The "rangestart" and "rangeend" attributes install
 * an ImobiNumFilter, and a validator is attached when an on-change script or field handler exists.
 * Focus changes store the text in the screen's instance state under the field id and hide the
 * keyboard when focus leaves.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.Context;
import android.os.IBinder;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.data.ImobiNumFilter;
import com.rendatec.imobs.core.utility;
import com.rendatec.imobs.core.validator.ImobiTextValidator;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;

public class IMobi_NumberFieldCtrl extends IMobi_control {
    /**
     * Field width used both for the label and to size the input at half of it.
     */
    float width;
    NamedNodeMap nodeAttributes;
    private IMFieldOnChangeHandler mIMFieldOnChangeHandler;
    private HashMap<String, FieldInfo> navFields;

    public IMobi_NumberFieldCtrl(Screenbase screen, String type, NamedNodeMap attributes, String info, String caption,
                                 String fieldName, String fieldValue, IMobiCtrl ctrl, FormData formData,
                                 HashMap<String, String> values, HashMap<String, IMobiCtrl> controls,
                                 IMFieldOnChangeHandler mIMFieldOnChangeHandler, HashMap<String, FieldInfo> navFields,
                                 float width) {

        super(screen, type, attributes, info, caption, fieldName, fieldValue, ctrl, formData, values, controls);
        this.nodeAttributes = attributes;
        this.mIMFieldOnChangeHandler = mIMFieldOnChangeHandler;
        this.navFields = navFields;
        this.width = width;
    }

    @Override
    protected View createView() {

        String defValue = "";

        final EditText editText = new EditText(screen);
        // The cast applies before the division, so a width of 301.7 becomes 301 and then 150,
        // which is converted from dp to pixels.
        RelativeLayout.LayoutParams ltparams = new RelativeLayout.LayoutParams(utility.dpToPx((int) width / 2, screen),
                LayoutParams.WRAP_CONTENT);
        ltparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        editText.setLayoutParams(ltparams);

        // Without the signed flag the number input accepts digits and a decimal point but no minus
        // sign.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The "width" attribute is a raw pixel minimum parsed as an integer, 80 when absent; a
        // non-numeric value throws NumberFormatException.
        editText.setMinimumWidth((nodeAttributes.getNamedItem("width") != null) ? Integer.parseInt(nodeAttributes
                .getNamedItem("width").getNodeValue()) : 80);

        editText.setTag(getmIMobiCtrl());
        editText.setHint(getmIMobiCtrl().getHint());
        editText.setTextSize(15);

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                IMobiCtrl ctrl = (IMobiCtrl) editText.getTag();

                String state = screen.GetInstanceState(ctrl.getFieldId());
                String value = ((EditText) v).getText().toString();

                // Whatever the comparison gives, the value is written again on the next line, so
                // every focus change saves the current text.
                if (state != value) {
                    screen.SetInstanceState(ctrl.getFieldId(), value);
                }

                screen.SetInstanceState(ctrl.getFieldId(), value);
                if (!hasFocus) {

                    IBinder wtoken = v.getWindowToken();
                    InputMethodManager inputManager = (InputMethodManager) screen
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(wtoken, 0);
                }

            }
        });
        // The range filter is set only when both bounds are present; with just one, no filter is
        // installed. setFilters replaces any filters already on the view.
        if (nodeAttributes.getNamedItem("rangestart") != null && nodeAttributes.getNamedItem("rangeend") != null)
            editText.setFilters(new InputFilter[]{new ImobiNumFilter(nodeAttributes.getNamedItem("rangestart")
                    .getNodeValue(), nodeAttributes.getNamedItem("rangeend").getNodeValue())});

        if (nodeAttributes.getNamedItem("hint") != null) {
            editText.setHint(resolveText(nodeAttributes.getNamedItem("hint").getNodeValue(), values, navFields));
        }

        String val = "";
        // A stored form value takes precedence over "dft"; only the "dft" path sets defValue for
        // the validator.
        if (formData.GetValue(fieldName) != null) {
            val = formData.GetValue(fieldName);
            editText.setText(val);
        } else if (nodeAttributes.getNamedItem("dft") != null) {
            defValue = nodeAttributes.getNamedItem("dft").getNodeValue();
            editText.setText(defValue);
        }

        // Unlike the multi-line field, a filter alone does not attach a validator here.
        if (getmIMobiCtrl().getOnChange().length() > 0 || mIMFieldOnChangeHandler != null) {
            editText.addTextChangedListener(new ImobiTextValidator(screen, getmIMobiCtrl(), mIMFieldOnChangeHandler,
                    defValue));
        }
        return editText;
    }

    @Override
    protected void build() {

        final RelativeLayout mRelative = new RelativeLayout(screen);

        final CheckBox cb = (type.equals("5")) ? createCheckBox(mRelative) : null;
        // The label is offset 30 px to leave room for the check box, 5 px otherwise.
        int lboffset = (type.equals("5")) ? 30 : 5;

        TextView label = createFieldLabel(getmIMobiCtrl(), mRelative, caption, lboffset, type, info,
                LayoutParams.WRAP_CONTENT, false, values, navFields, width);

        if (cb != null) {
            cb.bringToFront();
        }

        final View input = createView();
        final CheckBox checkBox = cb;
        final View[] list = {checkBox, label, input};

        // The input goes straight into the outer layout with no padded frame; the right alignment
        // from createView puts it beside the label.
        mRelative.addView(input);

        getmIMobiCtrl().setCtrl(list);
        getmIMobiCtrl().setPCtrl(mRelative);

        // The listener only reacts to later changes of the box; the input's initial enabled state
        // is whatever it was created with.
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    input.setFocusable(isChecked ? true : false);
                    input.setEnabled(isChecked ? true : false);
                }
            });
        }

        // Only the exact value "false" hides the whole field with GONE.
        if (nodeAttributes.getNamedItem("visible") != null
                && nodeAttributes.getNamedItem("visible").getNodeValue().equals("false")) {
            mRelative.setVisibility(View.GONE);
        }

    }

}
