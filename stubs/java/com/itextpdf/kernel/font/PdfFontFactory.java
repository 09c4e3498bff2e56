/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.kernel.font;

public final class PdfFontFactory {
    private PdfFontFactory() {
    }

    public static PdfFont createFont(String fontProgram) {
        return new PdfFont(fontProgram);
    }
}
