/*
 * Builds a multi-line text input for one form field, with a caption label and, for type "5", a
 * check box that enables or disables the input. build() creates the outer RelativeLayout, the
 * label and a padded frame, then calls createView() for the EditText and registers the check box,
 * label and input as the control's views with the outer layout as their parent. createView() fills
 * the text from the "val" attribute and lets a stored form value or the "dft" attribute override
 * it. On every focus change the current text is written to the screen's instance state under the
 * field id, and losing focus hides the soft keyboard.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.Context;
import android.os.IBinder;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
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
import com.rendatec.imobs.core.validator.ImobiTextValidator;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;

public class IMobi_MultilineCtrl extends IMobi_control {
    /**
     * Layout width handed on to createFieldLabel when the label is built.
     */
    float width;
    /**
     * The same attribute map given to the superclass, read here for "val", "height", "dft" and
     * "visible".
     */
    NamedNodeMap nodeAttributes;
    private IMFieldOnChangeHandler mIMFieldOnChangeHandler;
    private HashMap<String, FieldInfo> navFields;

    public IMobi_MultilineCtrl(Screenbase screen, String type, NamedNodeMap attributes, String info, String caption,
                               String fieldName, String fieldValue, IMobiCtrl ctrl, FormData formData,
                               HashMap<String, String> values, HashMap<String, IMobiCtrl> controls,
                               IMFieldOnChangeHandler mIMFieldOnChangeHandler, HashMap<String, FieldInfo> navFields,
                               float width) {

        super(screen, type, attributes, info, caption, fieldName, fieldValue, ctrl, formData, values, controls);
        nodeAttributes = attributes;
        this.mIMFieldOnChangeHandler = mIMFieldOnChangeHandler;
        this.navFields = navFields;
        this.width = width;

    }

    @Override
    protected View createView() {

        final EditText editText = new EditText(screen);
        String defValue = "";

        if (nodeAttributes.getNamedItem("val") != null) {
            editText.setText(nodeAttributes.getNamedItem("val").getNodeValue().replace("[FIELDVALUE]", fieldValue));
        }

        // The "height" attribute is parsed as a plain integer and used as a pixel height with no
        // dp conversion; a non-numeric value throws NumberFormatException out of createView, and a
        // missing one gives WRAP_CONTENT.
        int height = ((nodeAttributes.getNamedItem("height") != null) ? Integer.parseInt(nodeAttributes
                .getNamedItem("height").getNodeValue()) : LayoutParams.WRAP_CONTENT);

        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setSingleLine(false);
        editText.setHint(getmIMobiCtrl().getHint());
        editText.setTextSize(15);
        // The tag carries the IMobiCtrl so the focus listener can look up the field id for the
        // instance state key.
        editText.setTag(getmIMobiCtrl());
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                IMobiCtrl ctrl = (IMobiCtrl) editText.getTag();

                String state = screen.GetInstanceState(ctrl.getFieldId());
                String value = ((EditText) v).getText().toString();

                if (state != value) {
                    screen.SetInstanceState(ctrl.getFieldId(), value);
                }

                // Runs on both gaining and losing focus, so the saved state holds the text as of
                // the last focus change.
                screen.SetInstanceState(ctrl.getFieldId(), value);
                if (!hasFocus) {

                    Log.d("TEST_S", "Edit keyboard hide" + editText.getId() + " : " + v.getId());

                    IBinder wtoken = v.getWindowToken();
                    InputMethodManager inputManager = (InputMethodManager) screen
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden through the window token of the view that lost focus.
                    inputManager.hideSoftInputFromWindow(wtoken, 0);
                }

            }
        });

        RelativeLayout.LayoutParams ltparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        editText.setLayoutParams(ltparams);
        // Top gravity keeps the text at the top of the box when the "height" attribute makes it
        // taller than the content.
        editText.setGravity(Gravity.TOP);

        String val = "";
        // A stored form value wins over the "dft" attribute; defValue stays "" unless "dft" is
        // used, and that value is what the validator receives.
        if (formData.GetValue(fieldName) != null) {
            val = formData.GetValue(fieldName);
            editText.setText(val);
        } else if (nodeAttributes.getNamedItem("dft") != null) {
            defValue = nodeAttributes.getNamedItem("dft").getNodeValue();
            editText.setText(defValue);
        }

        // The validator is attached only when there is an on-change script, a non-empty filter or
        // a field handler; getOnChange() must not be null, since its length is read without a
        // check.
        if (getmIMobiCtrl().getOnChange().length() > 0 || (getmIMobiCtrl().getFilter() != null && getmIMobiCtrl().getFilter().length() > 0)
                || mIMFieldOnChangeHandler != null) {
            ImobiTextValidator validator = new ImobiTextValidator(screen, getmIMobiCtrl(), mIMFieldOnChangeHandler, defValue);

            editText.addTextChangedListener(validator);
        }


        return editText;

    }

    @Override
    protected void build() {

        final RelativeLayout mRelative = new RelativeLayout(screen);

        CheckBox cb = null;

        // The label starts 5 px in, or 30 px when a check box sits in front of it.
        int lboffset = 5;

        if (type.equals("5")) {
            cb = createCheckBox(mRelative);
            lboffset = 30;
        }

        TextView label = createFieldLabel(getmIMobiCtrl(), mRelative, caption, lboffset, type, info, LayoutParams.WRAP_CONTENT, true, values, navFields, width);

        RelativeLayout.LayoutParams mprams = (RelativeLayout.LayoutParams) label.getLayoutParams();
        mprams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        if (cb != null) {
            cb.bringToFront();
        }

        final RelativeLayout editframe = new RelativeLayout(screen);
        mRelative.addView(editframe);
        editframe.setPadding(screen.dpToPx(5), screen.dpToPx(25), screen.dpToPx(5), screen.dpToPx(25));

        final View input = createView();
        final CheckBox checkBox = cb;
        // Order is check box, label, input; the first entry is null for any type other than "5".
        final View[] list = {checkBox, label, input};

        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking the box makes the input unfocusable and disabled, and checking it
                    // restores both.
                    input.setFocusable(isChecked ? true : false);
                    input.setEnabled(isChecked ? true : false);
                }
            });
        }

        editframe.addView(input);

        getmIMobiCtrl().setCtrl(list);
        getmIMobiCtrl().setPCtrl(mRelative);

        // Only the exact value "false" hides the field, with GONE so it takes no space; any other
        // value leaves it visible.
        if (nodeAttributes.getNamedItem("visible") != null
                && nodeAttributes.getNamedItem("visible").getNodeValue()
                .equals("false"))
            mRelative.setVisibility(View.GONE);

    }


}
