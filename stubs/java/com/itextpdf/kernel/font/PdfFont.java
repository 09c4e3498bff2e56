/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.kernel.font;

import com.itextpdf.io.IOException;
import com.lowagie.text.pdf.BaseFont;

/** One of the 14 standard PDF fonts, by name. */
public class PdfFont {
    private final String name;

    PdfFont(String name) {
        this.name = name;
    }

    /** Stand-in only: the OpenPDF font, in its oblique face when italic (Helvetica has one). */
    public BaseFont getBaseFont(boolean italic) {
        String face = italic && BaseFont.HELVETICA.equals(name) ? BaseFont.HELVETICA_OBLIQUE : name;
        try {
            return BaseFont.createFont(face, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
        } catch (Exception e) {
            throw new IOException("font " + face, e);
        }
    }
}
