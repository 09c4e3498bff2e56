package com.rendatec.imobs.core.ui.ctrl;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendatec.imobs.core.ControlBuilder;
import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.data.FormData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

import org.w3c.dom.NamedNodeMap;

/**
 * Base of the form field controls that ControlBuilder.CreateCtrlV2 creates. Create() builds the
 * control; the helpers here make the pieces every field shares: the optional checkbox, the label
 * with its mandatory mark and info icon, tag replacement and the field's onchange script.
 * The type slot carries the field permission ("p"): "4" and "6" are mandatory, "5" is optional
 * with a checkbox.
 */
public abstract class IMobi_control {

    protected Screenbase screen;
    protected String type;
    protected NamedNodeMap attributes;
    protected String info;
    protected String caption;
    protected String fieldName;
    protected String fieldValue;
    protected IMobiCtrl ctrl;
    protected FormData formData;
    protected HashMap<String, String> values;
    protected HashMap<String, IMobiCtrl> ctrlMap;

    public IMobi_control(Screenbase screen, String type, NamedNodeMap attributes, String info, String caption,
                         String fieldName, String fieldValue, IMobiCtrl ctrl, FormData formData,
                         HashMap<String, String> values, HashMap<String, IMobiCtrl> ctrlMap) {
        this.screen = screen;
        this.type = type;
        this.attributes = attributes;
        this.info = info;
        this.caption = caption;
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
        this.ctrl = ctrl;
        this.formData = formData;
        this.values = values;
        this.ctrlMap = ctrlMap;
    }

    /**
     * Builds the control's views and registers them on its IMobiCtrl.
     */
    public void Create() {
        build();
    }

    protected abstract void build();

    /**
     * The input view of the control. Controls that build their input inside build() keep this
     * default, which has no view.
     */
    protected View createView() {
        return null;
    }

    public IMobiCtrl getmIMobiCtrl() {
        return ctrl;
    }

    /**
     * Enables or disables every view of the control.
     */
    public void SetEnabled(boolean enabled) {
        if (ctrl.getCtrl() == null)
            return;
        for (View view : ctrl.getCtrl()) {
            if (view != null)
                view.setEnabled(enabled);
        }
    }

    /**
     * Sets the field's value from a script or a default. Only the controls that hold a value
     * outside their text views take it this way, and they override this.
     */
    public void SetField(String value) {
    }

    /**
     * Gives a lookup-backed control (dropdown, image lookup) new items, as a field relation does
     * when its parent changes; those controls override this.
     */
    public void SetDataSource(ArrayList<Lookup> items) {
    }

    /**
     * The checkbox of an optional field (ControlBuilder's). It starts checked, so the field starts
     * enabled.
     */
    protected CheckBox createCheckBox(RelativeLayout parent) {
        return new ControlBuilder(screen).CreateOptional(parent);
    }

    /**
     * The field label (ControlBuilder's), without navigation fields for its tags.
     */
    protected TextView createLabel(IMobiCtrl fieldCtrl, RelativeLayout parent, String label, int leftPadding, String type,
                                   String info, int topspace, boolean hidden, HashMap<String, String> values) {
        return new ControlBuilder(screen).CreateLabel(fieldCtrl, parent, label, leftPadding, type, info, topspace, hidden,
                values, new HashMap<String, FieldInfo>());
    }

    /**
     * The field label (ControlBuilder's), added to parent: a mandatory mark for type "4"/"6", an
     * info icon that shows the info on tap, the ids on a long press. ControlBuilder sizes it to the
     * display width of the screen, which is the width every control is given, so displayWidth is
     * not read.
     */
    protected TextView createFieldLabel(IMobiCtrl fieldCtrl, RelativeLayout parent, String label, int leftPadding,
                                        String type, String info, int topspace, boolean hidden,
                                        HashMap<String, String> values, HashMap<String, FieldInfo> navFields,
                                        float displayWidth) {
        return new ControlBuilder(screen).CreateLabel(fieldCtrl, parent, label, leftPadding, type, info, topspace, hidden,
                values, navFields);
    }

    /**
     * Runs the field's onchange script with {this} as the new value and {fieldid}/{fieldvalue} as
     * the screen's master field. Nothing runs when the field has no script.
     */
    protected void executeOnChange(IMobiCtrl fieldCtrl, String value) {
        if (fieldCtrl.getOnChange().length() > 0) {
            fieldCtrl.setErrorMsg("");
            String script = fieldCtrl.getOnChange()
                    .replaceAll("\\{this\\}", Matcher.quoteReplacement(value.replaceAll("\"", "\\\\\"")))
                    .replaceAll("\\{fieldid\\}", Matcher.quoteReplacement(screen.getMfieldid()))
                    .replaceAll("\\{fieldvalue\\}", Matcher.quoteReplacement(screen.getMfieldvalue()));
            screen.getWebCommandhandler().Execute(script, fieldCtrl);
        }
    }

    /**
     * Replaces "#[name]#" with the value under name in values (removed when it has none), then
     * runs the remaining lowercase "[command]" tags.
     */
    protected String replaceTags(String text, HashMap<String, String> values) {
        return resolveText(text, values, new HashMap<String, FieldInfo>());
    }

    /**
     * Like replaceTags, but "[name]" tags of navigation fields are replaced by the field's value
     * before the command tags run (ControlBuilder.ReplaceTags). A "[name]" with no field stays as it is.
     */
    protected String resolveText(String text, HashMap<String, String> values, HashMap<String, FieldInfo> navFields) {
        return new ControlBuilder(screen).ReplaceTags(text, values, navFields);
    }

    /**
     * Each child fades in over 250 ms while sliding down from one height above over 150 ms.
     */
    protected LayoutAnimationController createLayoutAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation an = new AlphaAnimation(0, 1);
        an.setDuration(250);
        set.addAnimation(an);

        an = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        an.setDuration(150);
        an.setFillAfter(true);
        set.addAnimation(an);

        return new LayoutAnimationController(set, 0.25f);
    }
}
