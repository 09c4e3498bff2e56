/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.layout.element;

import com.itextpdf.io.IOException;
import com.itextpdf.io.image.ImageData;

public class Image {
    private final com.lowagie.text.Image image;
    private boolean fixedPosition;
    private boolean autoScale;

    public Image(ImageData data) {
        try {
            image = com.lowagie.text.Image.getInstance(data.getData());
        } catch (Exception e) {
            throw new IOException("image", e);
        }
    }

    public Image setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
        return this;
    }

    /** Scales keeping the aspect ratio so the image fits the box. */
    public Image scaleToFit(float width, float height) {
        image.scaleToFit(width, height);
        return this;
    }

    /** Lower left corner of the image on the page, in points. */
    public Image setFixedPosition(float left, float bottom) {
        image.setAbsolutePosition(left, bottom);
        fixedPosition = true;
        return this;
    }

    public Image setMargins(float top, float right, float bottom, float left) {
        image.setSpacingBefore(top);
        image.setSpacingAfter(bottom);
        return this;
    }

    public float getImageScaledWidth() {
        return image.getScaledWidth();
    }

    public float getImageScaledHeight() {
        return image.getScaledHeight();
    }

    /** Stand-in only, for the layout Document. */
    public com.lowagie.text.Image getImage() {
        return image;
    }

    /** Stand-in only, for the layout Document. */
    public boolean hasFixedPosition() {
        return fixedPosition;
    }

    /** Stand-in only, for the layout Document. */
    public boolean isAutoScale() {
        return autoScale;
    }
}
