/*
 * Builds a form row for an on/off field: a RelativeLayout with an optional checkbox, a label and a
 * right-aligned ToggleButton. The on and off texts, the confirm message, the default and the
 * visibility are read from the field's XML attributes. A single change listener first hides the
 * keyboard, then may ask for confirmation. After that it stores the checked state on the
 * IMobiCtrl, applies ControlBuilder's hide and mandatory rules, and saves "1" or "0" as instance
 * state. Finally it runs the onChange script and calls the change handler. The skipConfirm and
 * ignoreChange flags are shared by the listener, the dialog buttons and the initial-value code,
 * and each is raised only around one setChecked or re-entrant call.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rendatec.imobs.core.ControlBuilder;
import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;

public class IMobi_ToggleButtonCtrl extends IMobi_control {
    /**
     * The attribute map of the field element; build reads "off", "on", "confirm", "dft" and
     * "visible" from it.
     */
    NamedNodeMap attributes14;
    float textScale;
    private HashMap<String, FieldInfo> navFields;
    private IMFieldOnChangeHandler mIMFieldOnChangeHandler;
    /**
     * True only while the listener is re-entered from the Yes button, or while the initial value
     * is applied, so that the dialog is bypassed.
     */
    private boolean skipConfirm;
    /**
     * True only while the No button unchecks the toggle, so the listener returns before storing
     * anything.
     */
    private boolean ignoreChange;


    public IMobi_ToggleButtonCtrl(Screenbase screen, final String type,
                                  final NamedNodeMap attributes, final String info, final String caption,
                                  final String fieldName, final String lblval, final IMobiCtrl ctrlControl,
                                  final FormData formData, HashMap<String, String> labelValues,
                                  HashMap<String, IMobiCtrl> ctrlMap,
                                  IMFieldOnChangeHandler imFieldOnChangeHandler
            , HashMap<String, FieldInfo> navFields, float textScale) {

        super(screen, type, attributes, info, caption, fieldName, lblval, ctrlControl, formData, labelValues, ctrlMap);
        this.attributes14 = attributes;
        mIMFieldOnChangeHandler = imFieldOnChangeHandler;
        this.navFields = navFields;
        this.textScale = textScale;
    }

    @Override
    protected void build() {
        // The label starts 5 from the left, or 30 when a checkbox takes the left edge.
        int leftMargin = 5;
        RelativeLayout p = new RelativeLayout(screen);

        CheckBox cBox = null;
        ControlBuilder controlBuilder = new ControlBuilder(screen);

        if (type.equals("5")) {
            cBox = createCheckBox(p);
            leftMargin = 30;
        }
        TextView textViewLabel = createFieldLabel(getmIMobiCtrl(),p, caption, leftMargin, type, info, ViewGroup.LayoutParams.WRAP_CONTENT, false, values, navFields, textScale);

        // Keep the checkbox above the other children of the layout.
        if (cBox != null) {
            cBox.bringToFront();
        }

        final ToggleButton toggleButton = new ToggleButton(screen);

        // Show the "off" text right away as well as setting it.
        if (attributes14.getNamedItem("off") != null) {
            String offText = attributes14.getNamedItem("off").getNodeValue();
            toggleButton.setTextOff(offText);
            toggleButton.setText(offText);
        }
        if (attributes14.getNamedItem("on") != null) {
            String onText = attributes14.getNamedItem("on").getNodeValue();
            toggleButton.setTextOn(onText);
        }

        p.addView(toggleButton);
        RelativeLayout.LayoutParams params_tgl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_tgl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        toggleButton.setLayoutParams(params_tgl);

        // The index order matters: 0 is the checkbox (null unless type is "5"), 1 is the label and
        // 2 is the toggle, whose window token the listener uses.
        final View views[] = new View[]{cBox, textViewLabel, toggleButton};
        getmIMobiCtrl().setCtrl(views);
        getmIMobiCtrl().setPCtrl(p);

        if (cBox != null) {
            // The checkbox gates the toggle: unchecking it disables the button and makes it
            // unclickable, and checking it enables both again.
            cBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    toggleButton.setEnabled(isChecked ? true : false);
                    toggleButton.setClickable(isChecked ? true : false);
                }
            });
        }
        // The IMobiCtrl travels on the tag, so the listener reads it back from buttonView instead
        // of capturing it.
        toggleButton.setTag(getmIMobiCtrl());

        // An empty string here means no dialog is ever shown, because the listener requires a
        // non-empty message.
        String confirmMessage = attributes14.getNamedItem("confirm") != null ? attributes14.getNamedItem("confirm")
                .getNodeValue() : "";
        toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ignoreChange) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) screen
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(views[2].getWindowToken(), 0);

                // Confirmation is asked only when switching on. The change is stored and onChange
                // fired only after the user answers Yes.
                if (isChecked && confirmMessage.length()>0 && !skipConfirm) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(screen);
                    builder.setMessage(confirmMessage)
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            skipConfirm = true;
                                            // Re-enters this same listener with skipConfirm
                                            // raised, so it falls through to the storing path; the
                                            // toggle already shows as checked. The flag is lowered
                                            // again straight after.
                                            onCheckedChanged(buttonView, true);
                                            skipConfirm = false;
                                            dialog.cancel();
                                        }
                                    }).setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The change was never applied, so unchecking is not
                                    // passed through this listener.
                                    ignoreChange = true;
                                    toggleButton.setChecked(false);
                                    ignoreChange = false;
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                    return;
                }

                // Records the new state on the control, then lets ControlBuilder apply the hide or
                // mandatory rules to the other controls in ctrlMap.
                IMobiCtrl ctrl = (IMobiCtrl) buttonView.getTag();
                ctrl.setIschecked(isChecked);
                controlBuilder.SetControlHideMandatory(ctrl, isChecked, ctrlMap);


                screen.GetInstanceState(ctrl.getFieldId());

                // The same "1"/"0" encoding is saved as instance state and passed to the handler
                // below.
                String val;
                if (isChecked) {
                    val = "1";
                } else {
                    val = "0";
                }
                if (isChecked) {
                    screen.SetInstanceState(ctrl.getFieldId(),
                            "1");
                } else {
                    screen.SetInstanceState(ctrl.getFieldId(),
                            "0");
                }

                // The onChange script runs only when it is non-empty, and it gets "1" or "0" as
                // its argument.
                if (ctrl.getOnChange().length() > 0) {
                    String args = isChecked ? "1" : "0";

                    executeOnChange(ctrl, args);
                }
                // The handler is optional; it gets the form id, instance, field id and value.
                if (mIMFieldOnChangeHandler != null) {
                    mIMFieldOnChangeHandler.HandleOnChange(ctrl.getFormid(), ctrl.getInstance(), ctrl.getFieldId(), val);
                }

            }
        });
        // A stored form value wins, but only an exact "1" counts as on. For example, a stored
        // "true" stays off. With no stored value the "dft" attribute is used, and "0" otherwise,
        // so dft="1" starts the toggle on.
        String value = "0";
        if (formData.GetValue(fieldName) != null) {
            if (formData.GetValue(fieldName).equals("1")) {
                value = "1";
            }
        } else {
            value = attributes14.getNamedItem("dft") != null ? (attributes14.getNamedItem("dft").getNodeValue()) : "0";
        }
        if (value.equals("1")) {
            // The change listener is already attached, so this initial check runs it too; the
            // confirm dialog is skipped for it while the screen is being built.
            skipConfirm = true;
            toggleButton.setChecked(true);
            skipConfirm = false;
        }
        // Only the literal "false" hides the row, and it hides the whole layout, label included.
        if (attributes14.getNamedItem("visible") != null) {
            String visible = attributes14.getNamedItem("visible").getNodeValue();
            if (visible.equals("false")) {
                p.setVisibility(View.GONE);
            }
        }

    }

}
