/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;

/** The page being finished: its size and the OpenPDF canvas drawn over it. */
public class PdfPage {
    private final PdfContentByte canvas;
    private final com.lowagie.text.Rectangle size;

    public PdfPage(PdfContentByte canvas, com.lowagie.text.Rectangle size) {
        this.canvas = canvas;
        this.size = size;
    }

    /** A new rectangle on each call, so a caller may change it. */
    public Rectangle getPageSize() {
        return new Rectangle(size.getLeft(), size.getBottom(), size.getWidth(), size.getHeight());
    }

    /** Stand-in only: the OpenPDF content of this page. */
    public PdfContentByte getContentByte() {
        return canvas;
    }
}
