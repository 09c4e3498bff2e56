package com.rendatec.imobs.core.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.ui.ctrl.IMobi_CtrlBase;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a view tree from a JSON template, the JSON counterpart of UIBuilder. Each element is an
 * object with "type" ("view", "card", "text" or "image"), an optional "children" array and the
 * "value", "source" and "style" keys that AttributeBuilder.CreateAttributesV2 applies.
 */
public class UIBuilderV2 {
    private Activity mActivity;

    /**
     * Template views are not registered for scripts, so the control map is not kept.
     */
    public UIBuilderV2(Activity activity, HashMap<String, IMobi_CtrlBase> ctrlBaseList) {
        mActivity = activity;
    }

    /**
     * Returns the template's root view, added to parentCtrlBase when one is given. iMLayout is the
     * layout the root is placed in. A template that does not parse gives null.
     */
    public View Build(String template, IMobi_CtrlBase parentCtrlBase, AttributeBuilder.ImLayout iMLayout) {
        View root = null;
        try {
            root = BuildElement(new JSONObject(template), iMLayout);
            if (parentCtrlBase != null)
                parentCtrlBase.AddChild(root);
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return root;
    }

    private View BuildElement(JSONObject element, AttributeBuilder.ImLayout iMLayout) throws Exception {
        String type = element.optString("type", "view").toLowerCase();
        View view;
        AttributeBuilder.ImLayout childLayout = null;
        switch (type) {
            case "card":
                view = new CardView(mActivity);
                childLayout = AttributeBuilder.ImLayout.FrameLayout;
                break;
            case "text":
                view = new TextView(mActivity);
                break;
            case "image":
                view = new RoundedImageView(mActivity);
                break;
            default:
                LinearLayout layout = new LinearLayout(mActivity);
                layout.setOrientation(LinearLayout.VERTICAL);
                view = layout;
                childLayout = AttributeBuilder.ImLayout.LinearLayout;
                break;
        }
        new AttributeBuilder(mActivity, view, element, iMLayout).CreateAttributesV2();

        JSONArray children = element.optJSONArray("children");
        if (children != null && childLayout != null) {
            for (int i = 0; i < children.length(); i++) {
                ((ViewGroup) view).addView(BuildElement(children.getJSONObject(i), childLayout));
            }
        }
        return view;
    }
}
