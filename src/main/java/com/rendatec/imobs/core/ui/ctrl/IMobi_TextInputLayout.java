/*
 * A Material TextInputLayout that also fulfils the IMobi_CtrlBase control contract, so it can be
 * managed like the other controls. Its setters keep script strings and a layout descriptor, and
 * Show and Hide change its visibility. Of the stored scripts, only the onResume one is ever run:
 * OnResume passes it to the command handler of the context, so that context must be an AppBase.
 * The load script can be read back through getOnLoad, and SetText does nothing.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ui.AttributeBuilder;

public class IMobi_TextInputLayout extends TextInputLayout implements IMobi_CtrlBase {


    private String mAfterScript;
    private String mBeforeScript;
    AttributeBuilder.ImLayout imLayout;
    private String mOnLoadScript;
    private String monResume;
    /**
     * This is kept from whichever constructor ran, and OnResume casts it to AppBase, so a control
     * created with any other Context type throws ClassCastException once an onResume script is
     * set.
     */
    private Context context;


    public IMobi_TextInputLayout(Context context) {
        super(context);
        this.context = context;
    }


    public IMobi_TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public IMobi_TextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    public void AddChild(View v) {
        addView(v);
    }

    @Override
    public void Hide() {
        // GONE also frees the layout space, unlike INVISIBLE.
        super.setVisibility(View.GONE);
    }


    @Override
    public void OnResume() {
        // A null or empty script is skipped, so OnResume does nothing until SetonResume has been
        // given text.
        if (monResume != null && monResume.length() > 0) {
            ((AppBase) context).getWebCommandhandler().Execute(monResume);
        }
    }

    @Override
    public void SetOnAfterClick(String oncAfter) {
        mAfterScript = oncAfter;
    }

    @Override
    public void SetOnBeforeClick(String oncBefore) {
        mBeforeScript = oncBefore;
    }

    @Override
    public void SetOnLoad(String onLoad) {
        mOnLoadScript = onLoad;
    }


    @Override
    public void SetonResume(String onresume) {
        monResume = onresume;
    }

    @Override
    public void Show() {
        super.setVisibility(View.VISIBLE);
    }

    @Override
    public void SetText(String value) {

    }

    @Override
    public String getOnLoad() {
        return mOnLoadScript;
    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout imLayout) {
        this.imLayout = imLayout;
    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        return imLayout;
    }
}
