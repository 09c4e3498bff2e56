/*
 * Acts as a LinearLayout container control that other controls are added to through AddChild.
 * Every constructor installs a LayoutTransition and stores the context. OnResume runs the stored
 * resume script through the AppBase web command handler, so the context must be an AppBase.
 * setLayout stores the layout object that getIMLayout hands back. Show and Hide switch between
 * VISIBLE and GONE.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ui.AttributeBuilder;

public class IMobi_LinearLayout extends LinearLayout
        implements IMobi_CtrlBase {

    private String mBeforeScript;
    private String mAfterScript;
    private String mOnLoadScript;
    private String monResume;
    /**
     * Kept for the AppBase cast in OnResume.
     */
    private Context context;

    /**
     * Stays null until setLayout is called, and getIMLayout returns it as stored.
     */
    AttributeBuilder.ImLayout layout;


    public IMobi_LinearLayout(Context context) {
        super(context);
        // The transition animates children being added, removed or shown and hidden, for example
        // when a child control's Hide sets it to GONE.
        this.setLayoutTransition(new LayoutTransition());
        this.context=context;
    }

    public IMobi_LinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setLayoutTransition(new LayoutTransition());
        this.context=context;
    }

    public IMobi_LinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setLayoutTransition(new LayoutTransition());
        this.context=context;
    }

    public IMobi_LinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setLayoutTransition(new LayoutTransition());
        this.context=context;
    }



    @Override
    public void AddChild(View v) {
        // addView appends at the end, so children appear in the order AddChild is called.
        this.addView(v);
    }

    @Override
    public void Hide() {
       super.setVisibility(GONE);
    }

    @Override
    public void OnResume() {
        // A null or empty resume script is skipped; otherwise it goes to the web command handler
        // as it is.
        if (monResume != null && monResume.length() > 0) {
            ((AppBase) context).getWebCommandhandler().Execute(monResume);
        }
    }

    @Override
    public void SetOnAfterClick(String _onAfterClick) {
        mAfterScript=_onAfterClick;
    }

    @Override
    public void SetOnBeforeClick(String _onBeforeClick) {
        mBeforeScript=_onBeforeClick;
    }

    @Override
    public void SetOnLoad(String _onloadscript) {
        mOnLoadScript=_onloadscript;
    }

    @Override
    public void SetText(String text) {

    }

    @Override
    public void SetonResume(String Scrpt) {
        monResume=Scrpt;
    }

    @Override
    public void Show() {
        super.setVisibility(VISIBLE);
    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        return layout;
    }

    @Override
    public String getOnLoad() {
        return mOnLoadScript;
    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout imLayout) {
        layout=imLayout;
    }

}
