/*
 * Builds one form row for a signature field: an optional selection checkbox (only when type is
 * "5"), a label, a signature button and a small thumbnail that starts hidden. build() creates the
 * click listener first because createView() attaches drawclickListener to the button, and the
 * button would get no listener if the field were still null. Tapping the button puts the tapped
 * view in the shared static ControlBuilder.m_viewDialog and starts Imobi_Draw for a result with
 * request code DRAWPAD. Tapping the thumbnail opens PhotoPreviewActivity on the path held in its
 * tag.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import com.rendatec.imobs.core.ControlBuilder;
import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.Util.IMBorder;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.ui.Imobi_Draw;
import com.rendatec.imobs.core.ui.PhotoPreviewActivity;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;

public class IMobi_DrawCtrl extends IMobi_control
{
    /**
     * Passed on unchanged to createFieldLabel in build().
     */
    float scale;
    /**
     * The same attribute map given to the superclass; build() reads its "visible" entry to decide
     * whether the row starts hidden.
     */
    NamedNodeMap navigationAttributes;
    private HashMap<String,FieldInfo> navFields;
    private View.OnClickListener drawclickListener;
    // Request code for the signature drawing activity
    private static final int DRAWPAD = 106;
    /**
     * Only stores what build() needs later; no views exist until build() runs.
     */
    public IMobi_DrawCtrl(Screenbase screen, String fieldId, NamedNodeMap attributes, String text, String caption, String modeResPath, String dbFieldName, IMobiCtrl ctrl, FormData formData, HashMap<String, String> values, HashMap<String, IMobiCtrl> ctrlMap, HashMap<String, FieldInfo> navFields, float scale)
    {
        super(screen, fieldId, attributes, text, caption, modeResPath, dbFieldName, ctrl, formData,values, ctrlMap);
        this.navigationAttributes =attributes;
        this.navFields = navFields;
        this.scale = scale;
             }

    /**
     * Must run before createView(), which reads drawclickListener when wiring the button; build()
     * keeps that order.
     */
    private void InitilizeListeners(){
        drawclickListener = new View.OnClickListener() {
          @Override
          public void onClick(View view)
          {
              SetDrawViewDialog(view);
              }
            };
          }

    private void SetDrawViewDialog(View viewDialog)
    {
        try
        {
            // This is one static slot shared by every draw control, so a tap on another draw
            // control before the result comes back replaces the stored view.
            ControlBuilder.m_viewDialog = viewDialog;
            Intent intent = new Intent();
            intent.setClass(screen,
                    Imobi_Draw.class);
            // The control's label goes to the drawing screen as the "name" extra.
            intent.putExtra("name", getmIMobiCtrl().getLabel());
            screen.startActivityForResult(
                    intent, DRAWPAD);
        }
        catch (Exception e)
        {
            // A failed launch is only logged, so the tap leaves the form unchanged.
            Logger.error(e);
        }
    }


    @Override
    protected View createView()
    {
        ImageButton btn = new ImageButton(screen);
        btn.setImageResource(R.drawable.signature);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setLayoutParams(p);
        // These values are raw pixels, 5 on the left and right, not dp.
        btn.setPadding(5,0,5,0);
        btn.setOnClickListener(drawclickListener);
        // The tag carries the IMobiCtrl, so code that later holds only this view, such as
        // m_viewDialog, can reach the control.
        btn.setTag(getmIMobiCtrl());
            return btn;
        }

    @Override
    protected void build()
    {
        InitilizeListeners();
        RelativeLayout flChildLayout = new RelativeLayout(screen);
        CheckBox cbFieldSelect = null;
        int leftmargin = 5;
        // Type "5" adds a selection checkbox and moves the label from a left margin of 5 to 30 so
        // the two do not overlap.
        if(type.equals("5")) {
            cbFieldSelect = createCheckBox(flChildLayout);
            leftmargin=30;
        }
        TextView tv = createFieldLabel(getmIMobiCtrl(),
                flChildLayout, caption, leftmargin, type,info,ViewGroup.LayoutParams.WRAP_CONTENT,
                false,values,navFields,scale);
        if (cbFieldSelect != null) {
            // The checkbox was added before the label, so it is raised here to stay drawn above
            // the label.
            cbFieldSelect.bringToFront();
        }

        View editView = createView();
        flChildLayout.addView(editView);

        ImageView drawImage = new ImageView(screen);
        flChildLayout.addView(drawImage);

        // The thumbnail is a 40dp square aligned to the right with a 40dp right margin, so it sits
        // left of the signature button instead of on top of it. The margin is set after
        // setLayoutParams, and this still takes effect because the same params object is changed.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                screen.dpToPx(40), screen.dpToPx(40));
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        drawImage.setLayoutParams(p);
        p.setMargins(0,0, screen.dpToPx(40), 0);

        drawImage.setBackground(new IMBorder(0x10000000, 5));
        // GONE keeps the thumbnail from taking any space until something makes it visible.
        drawImage.setVisibility(View.GONE);


        // The first slot holds null unless type is "5".
        getmIMobiCtrl()
                .setCtrl(
                        new View[] { cbFieldSelect, tv, editView, drawImage });
        getmIMobiCtrl().setPCtrl(flChildLayout);

        drawImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A thumbnail with no tag does nothing on tap; otherwise the tag's text is sent as
                // the "picture" path with "signature" set to true.
                if (view.getTag() != null) {
                    try {
                        String path = view.getTag().toString();
                        Intent intent=new Intent();
                        intent.putExtra("picture", path);
                        intent.putExtra("signature",true);
                        // "profile" is the shared-element transition name that animates the
                        // thumbnail into the preview screen.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                screen, view, "profile");
                        intent.setClass(screen, PhotoPreviewActivity.class);
                        screen.startActivity(intent,options.toBundle());
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The row is visible when the attribute is missing; only the exact value "false" hides it.
        if(navigationAttributes.getNamedItem("visible") != null && navigationAttributes.getNamedItem("visible").getNodeValue().equals("false")) {
            flChildLayout.setVisibility(View.GONE);
        }

    }
}
