package com.rendatec.imobs.core.ui.ctrl;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.rendatec.imobs.core.databinding.BadgeLayoutBinding;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Badge from an "imbadge" element: a label in the badge_layout bubble. Scripts change its text
 * through SetBadge; the badge is hidden while its text is empty.
 */
public class ImBadge extends IMobi_RelativeLayout implements IMobi_CtrlBase {
    private final BadgeLayoutBinding binding;

    public ImBadge(Activity activity, NamedNodeMap attributes, IMobi_CtrlBase parent) {
        super(activity);
        binding = BadgeLayoutBinding.inflate(LayoutInflater.from(activity), this, true);
        String text = "";
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attr = attributes.item(i);
            if (attr.getNodeName().equals("label")) {
                text = attr.getNodeValue();
            } else if (attr.getNodeName().equals("label_color")) {
                binding.badgeLabel.setTextColor(Color.parseColor(attr.getNodeValue()));
            } else if (attr.getNodeName().equals("bgColor")) {
                binding.badgeContainer.setBackgroundColor(Color.parseColor(attr.getNodeValue()));
            }
        }
        SetBadgeText(text);
    }

    public void SetBadgeText(String text) {
        binding.badgeLabel.setText(text);
        setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void SetText(String text) {
        SetBadgeText(text);
    }
}
