/*
 * A CardView that acts as a form control: it stores click, load and resume script strings and a
 * layout descriptor, adds children directly, and hides or shows itself. OnResume runs the resume
 * script through the host's web command handler, which needs the stored context to be an AppBase.
 * Only the one-argument constructor runs Init, making the card clickable but disabled with a
 * selectable foreground.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ui.AttributeBuilder;

public class IMobi_CardView extends CardView implements IMobi_CtrlBase{

    private String mAfterScript;
    private String mBeforeScript;
    private String mOnLoadScript;
    private String monResume;
    AttributeBuilder.ImLayout imLayout;
    private Context context;
    public IMobi_CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    /**
     * Only this constructor runs Init and adds a layout transition.
     */
    public IMobi_CardView(Context context) {
        super(context);
        this.context=context;
        Init(context);
        setLayoutTransition(new LayoutTransition());
    }

    /**
     * Resolves the theme's selectableItemBackground and uses it as the foreground; the SDK check
     * guards Context.getDrawable, which needs API 21.
     */
    private void Init(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setForeground(context.getDrawable(outValue.resourceId));
        }
        this.setClickable(true);
        this.setEnabled(false);
    }

    public IMobi_CardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }

    /**
     * Cards show no text, so the call is ignored.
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
     * A null or empty resume script is skipped; otherwise the context must be an AppBase, or the
     * cast throws ClassCastException.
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
        // GONE, not INVISIBLE, so the card takes no layout space while hidden.
        super.setVisibility(GONE);
    }

    @Override
    public void Show() {
        super.setVisibility(VISIBLE);
    }
}
