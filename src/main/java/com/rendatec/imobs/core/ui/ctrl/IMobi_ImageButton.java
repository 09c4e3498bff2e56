/*
 * An ImageButton that implements the framework's control interface by storing script strings. Only
 * the resume script is acted on: OnResume runs it through the AppBase web command handler when it
 * is not empty. The load, before-click and after-click scripts are stored, and only the load
 * script can be read back. SetText, setLayout and AddChild do nothing, and getIMLayout always
 * returns null.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ui.AttributeBuilder;

@SuppressLint("AppCompatCustomView")
public class IMobi_ImageButton extends ImageButton implements IMobi_CtrlBase{
    private String mOnLoadScript;
    private String mAfterScript;
    private String mBeforeScript;
    private String monResume;
    /**
     * Kept so OnResume can reach the AppBase that runs scripts.
     */
    private Context context;

    public IMobi_ImageButton(Context context) {
        super(context);
        this.context = context;
    }

    public IMobi_ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IMobi_ImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public IMobi_ImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public String getOnLoad() {
        return mOnLoadScript;
    }

    @Override
    public void SetOnLoad(String value) {
        this.mOnLoadScript = value;
    }

    @Override
    public void SetOnAfterClick(String value) {
        this.mAfterScript = value;
    }

    @Override
    public void SetOnBeforeClick(String value) {
        this.mBeforeScript = value;
    }

    /**
     * An image button shows no text, so the string is ignored.
     */
    @Override
    public void SetText(String str) {
    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout layout) {

    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        // No layout is kept, so callers receive null.
        return null;
    }

    @Override
    public void AddChild(View child) {

    }

    @Override
    public void Hide() {
        // GONE removes the button from layout as well as from view.
        super.setVisibility(GONE);
    }

    @Override
    public void Show() {
        super.setVisibility(VISIBLE);
    }

    @Override
    public void OnResume() {
        // Runs only for a non-empty script. The context must be an AppBase, or the cast throws
        // ClassCastException.
        if(monResume != null && monResume.length() >0)
        ((AppBase)context).getWebCommandhandler().Execute(monResume);
    }

    @Override
    public void SetonResume(String value) {
        // An empty or null value disables the resume action, because OnResume checks for both.
        monResume =value;
    }
}
