/*
 * A ConstraintLayout that acts as a form container control: it adds children directly, stores
 * click, load and resume scripts and a layout descriptor, and shows or hides itself. OnResume
 * sends a non-empty resume script to the web command handler of the context, which must be an
 * AppBase.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ui.AttributeBuilder;

public class IMobi_ConstraintLayout extends ConstraintLayout implements IMobi_CtrlBase{

    private String mAfterScript;
    private String mBeforeScript;
    private String monResume;
    private String mOnLoadScript;
    AttributeBuilder.ImLayout imLayout;
    private Context context;
    public IMobi_ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public IMobi_ConstraintLayout(Context context) {
        super(context);
        this.context=context;
    }

    public IMobi_ConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }

    /**
     * A layout has no text of its own, so the call is ignored.
     */
    @Override
    public void SetText(String text) {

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
     * Added with no constraints or layout params, so positioning rests on the params the child
     * already has.
     */
    @Override
    public void AddChild(View view) {
        addView(view);
    }

    @Override
    public void SetOnLoad(String script) {
        mOnLoadScript = script;
    }

    @Override
    public String getOnLoad() {
        return mOnLoadScript;
    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout layout) {
        imLayout = layout;
    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout(){
        return imLayout;
    }

    @Override
    public void SetonResume(String value) {
        monResume = value;
    }

    /**
     * Null and empty scripts are both skipped before the AppBase cast.
     */
    @Override
    public void OnResume() {
        if (monResume != null) {
            if (monResume.length() > 0) {
                ((AppBase)context).getWebCommandhandler().Execute(monResume);
            }
        }
    }
    /**
     * GONE removes the layout and all its children from the screen and from layout space.
     */
    @Override
    public void Hide() {
        super.setVisibility(GONE);
    }

    @Override
    public void Show() {
        super.setVisibility(VISIBLE);
    }
}
