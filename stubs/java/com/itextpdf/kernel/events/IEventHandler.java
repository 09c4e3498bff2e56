/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.kernel.events;

public interface IEventHandler {
    void handleEvent(Event event);
}
