package com.rendatec.imobs.core.ui.ctrl;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.rendatec.imobs.core.Commandhandler;
import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.utility;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
     * The checkbox of an optional field. It starts checked, so the field starts enabled.
     */
    protected CheckBox createCheckBox(RelativeLayout parent) {
        CheckBox cb = new CheckBox(screen);
        cb.setChecked(true);
        cb.setText("");
        cb.setGravity(Gravity.TOP);
        parent.addView(cb);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cb.setLayoutParams(params);
        return cb;
    }

    /**
     * A label sized to the display width, without navigation fields for its tags.
     */
    protected TextView createLabel(IMobiCtrl fieldCtrl, RelativeLayout parent, String label, int leftPadding, String type,
                                   String info, int topspace, boolean hidden, HashMap<String, String> values) {
        return createFieldLabel(fieldCtrl, parent, label, leftPadding, type, info, topspace, hidden, values,
                new HashMap<String, FieldInfo>(), utility.GetDisplayWidth(screen));
    }

    /**
     * The field label, added to parent. Type "4" puts a large red asterisk before the label and
     * type "6" a plain one. The label takes half of displayWidth (dp), or all of it and sits at the
     * top when hidden is true. A non-empty info adds an info icon on the left; tapping the label
     * then shows the info. A long press shows the screen, form and field ids.
     */
    protected TextView createFieldLabel(IMobiCtrl fieldCtrl, RelativeLayout parent, String label, int leftPadding,
                                        String type, String info, int topspace, boolean hidden,
                                        HashMap<String, String> values, HashMap<String, FieldInfo> navFields,
                                        float displayWidth) {
        TextView tv = new TextView(screen);

        label = resolveText(label, values, navFields);

        tv.setText(label);
        tv.setTextSize(15);
        tv.setPadding(leftPadding, 5, 30, 5);

        if (type.equals("4")) {
            SpannableString spannable = new SpannableString("*" + label);
            spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new AbsoluteSizeSpan(22, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannable);
        } else {
            if (type.equals("6"))
                tv.setText("*" + label);
            tv.setTextColor(Color.BLACK);
        }

        RelativeLayout.LayoutParams p;
        if (hidden) {
            p = new RelativeLayout.LayoutParams(utility.dpToPx((int) displayWidth, screen), RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            p = new RelativeLayout.LayoutParams(utility.dpToPx((int) displayWidth / 2, screen), RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        tv.setLayoutParams(p);

        if (info.length() > 0) {
            ImageView infoIcon = new ImageView(screen);
            infoIcon.setImageDrawable(AppCompatResources.getDrawable(screen, R.drawable.ic_info));
            int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, screen.getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            infoIcon.setLayoutParams(iconParams);
            int padding = utility.dpToPx(5, screen);
            infoIcon.setPadding(padding, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, screen.getResources().getDisplayMetrics()), 30, padding);
            // the label text starts right of the icon
            tv.setPadding(utility.dpToPx(30, screen), utility.dpToPx(5, screen), 0, 0);
            parent.addView(infoIcon);

            String prompt = label;
            String infoText = resolveText(info, values, navFields);
            tv.setOnClickListener(view -> screen.ShowAlert("Info: " + prompt, infoText));
        }

        tv.setTag(fieldCtrl);
        tv.setOnLongClickListener(view -> showControlInfo(view));
        parent.addView(tv);
        return tv;
    }

    private boolean showControlInfo(View v) {
        IMobiCtrl tagged = (IMobiCtrl) v.getTag();
        Toast.makeText(screen, "SC(" + screen.getScreenid() + ") - FR(" + tagged.getFormid() + ") - FL("
                + tagged.getFieldId() + ")", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Runs the field's onchange script with {this} as the new value and {fieldid}/{fieldvalue} as
     * the screen's master field. Nothing runs when the field has no script.
     */
    protected void executeOnChange(IMobiCtrl fieldCtrl, String value) {
        if (fieldCtrl.getOnChange().length() > 0) {
            fieldCtrl.setErrorMsg("");
            String script = fieldCtrl.getOnChange()
                    .replaceAll("\\{this\\}", value.replaceAll("\"", "\\\\\""))
                    .replaceAll("\\{fieldid\\}", screen.getMfieldid())
                    .replaceAll("\\{fieldvalue\\}", screen.getMfieldvalue());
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
     * before the command tags run. A "[name]" with no field stays as it is.
     */
    protected String resolveText(String text, HashMap<String, String> values, HashMap<String, FieldInfo> navFields) {
        try {
            Matcher apiTags = Pattern.compile("#\\[[a-zA-Z0-9]*\\]#").matcher(text);
            while (apiTags.find()) {
                String tag = apiTags.group();
                String value = values.get(tag.replaceAll("#\\[", "").replaceAll("\\]#", ""));
                text = text.replaceAll(tag.replaceAll("\\[", "\\\\[").replaceAll("\\]", "\\\\]"), value != null ? value : "");
            }

            Matcher fieldTags = Pattern.compile("\\[[a-zA-Z0-9]*\\]").matcher(text);
            while (fieldTags.find()) {
                String tag = fieldTags.group();
                FieldInfo field = navFields.get(tag.replaceAll("\\[", "").replaceAll("\\]", ""));
                if (field != null)
                    text = text.replaceAll(tag.replaceAll("\\[", "\\\\[").replaceAll("\\]", "\\\\]"), field.getmFieldValue());
            }

            Matcher commandTags = Pattern.compile("\\[([a-z]*(:[0-9]*)*)\\]").matcher(text);
            while (commandTags.find()) {
                String tag = commandTags.group();
                String result = Commandhandler.GetInstance(screen).ExecuteCommands(tag.replaceAll("\\[", "").replaceAll("\\]", ""));
                text = text.replaceAll(tag.replaceAll("\\[", "\\\\[").replaceAll("\\]", "\\\\]"), result);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return text;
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
