/*
 * A CheckBox that acts as a form control: SetText sets the box label, the script setters store
 * strings, and OnResume runs the resume script through AppBase's web command handler. Hide and
 * Show switch between GONE and VISIBLE.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ui.AttributeBuilder;

public class IMobi_CheckBox extends CheckBox implements IMobi_CtrlBase{
    private String mAfterScript;
    private String mBeforeScript;
    private String mOnLoadScript;
    private Context context;
    private String monResume;

    public IMobi_CheckBox(Context context) {
        super(context);
        this.context=context;
    }

    public IMobi_CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public IMobi_CheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }
    public IMobi_CheckBox(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle,defStyleRes);
        this.context=context;
    }

    @Override
    public void SetText(String text) {
        super.setText(text);
    }

    @Override
    public void SetOnBeforeClick(String script) {
        mBeforeScript = script;
    }

    @Override
    public void SetOnAfterClick(String script) {
        mAfterScript = script;
    }

    /**
     * A checkbox holds no child views, so the view passed in is dropped.
     */
    @Override
    public void AddChild(View view) {

    }

    @Override
    public void SetOnLoad(String script) {
        mOnLoadScript = script;
    }

    @Override
    public String getOnLoad() {
        return mOnLoadScript;
    }

    /**
     * The descriptor is discarded, so getIMLayout returns null.
     */
    @Override
    public void setLayout(AttributeBuilder.ImLayout layout) {

    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        return null;
    }


    @Override
    public void SetonResume(String value) {
        monResume = value;
    }

    /**
     * Runs only a non-empty resume script, and only if the context passed to the constructor is an
     * AppBase; any other context makes the cast throw.
     */
    @Override
    public void OnResume() {
        if (monResume != null) {
            if (monResume.length() > 0) {
                ((AppBase)context).getWebCommandhandler().Execute(monResume);
            }
        }
    }
    @Override
    public void Hide() {
        super.setVisibility(GONE);
    }

    @Override
    public void Show() {
        super.setVisibility(VISIBLE);
    }



}
