/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.kernel.color;

public class Color {
    public static final Color BLACK = new DeviceRgb(0, 0, 0);

    private final float[] colorValue;

    protected Color(float[] colorValue) {
        this.colorValue = colorValue;
    }

    /** Red, green, blue, each 0..1. */
    public float[] getColorValue() {
        return colorValue;
    }
}
