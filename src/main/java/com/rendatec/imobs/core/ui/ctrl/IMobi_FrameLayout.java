/*
 * A FrameLayout that acts as a container in the framework's control interface: AddChild adds views
 * to the frame, and setLayout stores an AttributeBuilder.ImLayout that getIMLayout returns. It
 * stores load, before-click and after-click scripts, and only the load script can be read back.
 * OnResume runs the resume script through the AppBase web command handler when it is not empty.
 * SetText does nothing.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ui.AttributeBuilder;

public class IMobi_FrameLayout extends FrameLayout implements IMobi_CtrlBase {
    private String mOnLoadScript;
    /**
     * Null until setLayout is called, and getIMLayout returns it as stored.
     */
    AttributeBuilder.ImLayout layout;
    private String mAfterScript;
    private String mBeforeScript;
    private String monResume;
    private Context context;

    public IMobi_FrameLayout(Context context) {
        super(context);
        // Only this constructor turns on LayoutTransition, so children added or removed later
        // animate only in frames built in code with just a Context.
        setLayoutTransition(new LayoutTransition());
        this.context = context;
    }

    public IMobi_FrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IMobi_FrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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

    @Override
    public void SetText(String str) {

    }

    @Override
    public void AddChild(View child) {
        // Children stack in the order they are added, with later ones drawn on top, as in any
        // FrameLayout.
        addView(child);
    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout layout) {
        this.layout = layout;
    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        return layout;
    }

    @Override
    public void Hide() {
        // GONE also frees the frame's space in its parent.
        super.setVisibility(GONE);
    }

    @Override
    public void Show() {
        super.setVisibility(VISIBLE);
    }

    @Override
    public void OnResume() {
        // Runs only for a non-empty script. The context must be an AppBase, or the cast throws.
        if(monResume != null && monResume.length() >0)
            ((AppBase)context).getWebCommandhandler().Execute(monResume);
    }

       @Override
    public void SetonResume(String value) {
       monResume = value;
    }
}
