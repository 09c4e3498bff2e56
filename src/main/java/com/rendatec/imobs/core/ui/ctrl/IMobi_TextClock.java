/*
 * Wraps Android's TextClock as an IMobi_CtrlBase so script-driven screens can show it, hide it and
 * set its text. The load, before-click, after-click and resume scripts are only stored. OnResume
 * is the only method here that runs one, passing it to the web command handler of the context,
 * which must then be an AppBase. Child views and layouts are not supported: AddChild and setLayout
 * do nothing and getIMLayout returns null.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextClock;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ui.AttributeBuilder;

public class IMobi_TextClock extends TextClock implements IMobi_CtrlBase {
    private String mBeforeScript;
    private String mOnLoadScript;
    private String mAfterScript;
    private String monResume;
    /**
     * Kept from whichever constructor ran, for the AppBase cast in OnResume.
     */
    private Context context ;

    public IMobi_TextClock(Context context) {

        super(context);
        this.context = context;
    }
    public IMobi_TextClock(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;

    }
    public IMobi_TextClock(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        this.context = context;
    }
    public IMobi_TextClock(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context,attrs,defStyleAttr,defStyleRes);
        this.context = context;

    }
    @Override
    public void Show() {
        super.setVisibility(View.VISIBLE);
    }

    @Override
    public void Hide() {
        super.setVisibility(View.GONE);
    }

    @Override
    public void SetOnLoad(String commands) {
        mOnLoadScript = commands;
    }

    @Override
    public String getOnLoad() {
        return mOnLoadScript;
    }

    @Override
    public void SetOnBeforeClick(String commands) {
        mBeforeScript = commands;

    }

    @Override
    public void SetOnAfterClick(String commands) {
        mAfterScript = commands;
    }

    @Override
    public void SetonResume(String commands) {
        monResume = commands;
    }

    @Override
    public void SetText(String commands) {
        super.setText(commands);
    }

    @Override
    public void OnResume() {
        // A null or empty resume script is skipped.
        if(monResume!=null&&monResume.length()>0) {
            ((AppBase)context).getWebCommandhandler().Execute(monResume);
        }
    }

    @Override
    public void AddChild(View ctrl) {
        return;
    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout layout) {

    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        return null;
    }
}
