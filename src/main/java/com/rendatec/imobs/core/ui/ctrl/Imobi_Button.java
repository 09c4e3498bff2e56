/*
 * Button control built from an XML node whose onclick attribute names a script; a click hands that
 * script to the AppBase's web command handler. The node constructor parses attributes and then
 * installs the click listener; the three standard constructors do neither, so those buttons run no
 * script on click. A resume script stored through SetonResume runs in OnResume, and Show and Hide
 * toggle visibility.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ui.AttributeBuilder;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Imobi_Button extends Button implements IMobi_CtrlBase {

    private String onClickScript;
    private String mBeforeScript;
    private String mAfterScript;
    private View.OnClickListener clickListener;
    private String mOnLoadScript;
    private String monResume;
    private Context context;

    public Imobi_Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public Imobi_Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public Imobi_Button(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public Imobi_Button(Context context, Node node)
    {
        super(context);
        SetAttributes(node);
        SetClickListener();
        // Assigned after SetClickListener, which works because the listener reads context only
        // when clicked.
        this.context = context;
    }

    private void SetAttributes(Node node)
    {
        NamedNodeMap attrs = node.getAttributes();
        for(int index = 0; index< attrs.getLength(); index++)
        {
            Node attrNode = attrs.item(index);
            // Names are lowercased, so onClick, ONCLICK and onclick all match.
            String strNodeName = attrNode.getNodeName().toLowerCase();
            String strNodeValue = attrNode.getNodeValue();
            switch (strNodeName)
            {
                case "onclick":
                {
                    onClickScript = strNodeValue;
                }
                break;
            }
        }
    }

    /**
     * A click with no onclick attribute does nothing; otherwise the context must be an AppBase for
     * the cast to succeed.
     */
    private void SetClickListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onClickScript != null)
                {
                    ((AppBase)context).getWebCommandhandler().Execute(onClickScript);
                }
            }
        };

        this.setOnClickListener(clickListener);
    }


    @Override
    public void SetText(String value) {
        super.setText(value);
    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        // Reports no layout kind for this control.
        return null;
    }

    @Override
    public void AddChild(View view) {

    }

    @Override
    public void Hide() {
        // GONE also frees the button's space in the layout, unlike INVISIBLE.
        super.setVisibility(View.GONE);
    }

    @Override
    public void OnResume() {
        // Runs only when a non-empty resume script was set.
        if(monResume != null && monResume.length() > 0)
        {
            ((AppBase)context).getWebCommandhandler().Execute(monResume);
        }
    }

    @Override
    public void Show() {
        super.setVisibility(View.VISIBLE);
    }

    @Override
    public void SetOnAfterClick(String attrValue) {
        mAfterScript = attrValue;
    }

    @Override
    public void SetOnBeforeClick(String attrValue) {
        mBeforeScript = attrValue;
    }

    @Override
    public void SetOnLoad(String attrValue) {
        mOnLoadScript = attrValue;
    }

    @Override
    public void SetonResume(String attrValue) {
        monResume = attrValue;
    }

    @Override
    public String getOnLoad() {
        return mOnLoadScript;
    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout imLayout) {

    }
}
