/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.kernel.events;

import com.itextpdf.kernel.pdf.PdfPage;

public class PdfDocumentEvent extends Event {
    /** Sent when a page is finished, before the next one starts. */
    public static final String END_PAGE = "EndPdfPage";

    private final PdfPage page;

    public PdfDocumentEvent(String type, PdfPage page) {
        super(type);
        this.page = page;
    }

    public PdfPage getPage() {
        return page;
    }
}
