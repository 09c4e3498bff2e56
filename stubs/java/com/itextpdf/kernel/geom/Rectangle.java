/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.kernel.geom;

/** x, y is the lower left corner, in points. */
public class Rectangle {
    protected float x;
    protected float y;
    protected float width;
    protected float height;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getTop() {
        return y + height;
    }

    public float getBottom() {
        return y;
    }

    /** Moves the sides inwards by the margins (outwards when reverse) and returns this. */
    public Rectangle applyMargins(float top, float right, float bottom, float left, boolean reverse) {
        float sign = reverse ? -1 : 1;
        x += left * sign;
        y += bottom * sign;
        width -= (left + right) * sign;
        height -= (top + bottom) * sign;
        return this;
    }
}
