/*
 * Turns an XML DOM node into a clickable image control that runs script strings through the host
 * screen's web command handler. Only the node constructor reads the node: it takes the "onclick"
 * attribute and attaches a click listener when that script is non-empty. A resume script stored by
 * SetonResume runs in OnResume through the same handler. Both paths cast the stored context to
 * AppBase, so the view must be created with an AppBase context or the cast throws
 * ClassCastException. Show and Hide switch the view between VISIBLE and GONE.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ui.AttributeBuilder;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IMobi_ImageView  extends ImageView implements IMobi_CtrlBase {
    private String mBeforeScript;
    private String mAfterScript;
    private String mOnLoadScript;
    private String monclick;
    private String monResume;
    /**
     * Set by every constructor and kept so the click and resume handlers can reach AppBase when
     * they run.
     */
    private Context mContext;

    public IMobi_ImageView(Context context) {
        super(context);
        mContext = context;
    }

    public IMobi_ImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public IMobi_ImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public IMobi_ImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * SetAttributes must run before SetClickListerners, because the listener is attached only if
     * monclick was filled from the node.
     */
    public IMobi_ImageView(Context context, Node Node)
    {
        super(context);
        mContext = context;
        SetAttributes(Node);
        SetClickListerners();
    }

    private void SetAttributes(Node Node)
    {
        // A node that is not an element has no attribute map (the DOM returns null), so this
        // throws. The exception is printed and monclick stays null, which means no click listener
        // is attached.
        try {
            NamedNodeMap attributes = Node.getAttributes();
            //Properties
            if (attributes.getNamedItem("onclick") != null) {
                monclick = attributes.getNamedItem("onclick").getNodeValue();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void SetClickListerners()
    {
        try {
            // An absent or empty onclick attribute leaves the view with no click listener.
            if (monclick != null && monclick.length() > 0) {
                // The listener reads monclick when the click happens and passes that script
                // unchanged to the web command handler.
                this.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AppBase) mContext).getWebCommandhandler().Execute(monclick);
                    }
                });
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void AddChild(View v) {

    }

    @Override
    public void Hide() {
        // GONE also removes the image's space from the layout, unlike INVISIBLE.
        super.setVisibility(GONE);
    }

    @Override
    public void OnResume() {
        // The resume script runs only if SetonResume gave it a non-empty value; a null or empty
        // script does nothing.
        if (monResume != null && monResume.length() > 0) {
            ((AppBase) mContext).getWebCommandhandler().Execute(monResume);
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
        return null;
    }

    @Override
    public String getOnLoad() {
        return mOnLoadScript;
    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout imLayout) { }
}
