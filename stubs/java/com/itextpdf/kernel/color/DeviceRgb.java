/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.kernel.color;

public class DeviceRgb extends Color {
    /** Components 0..255. */
    public DeviceRgb(int r, int g, int b) {
        super(new float[]{r / 255f, g / 255f, b / 255f});
    }
}
