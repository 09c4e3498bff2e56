/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.events.Event;
import com.itextpdf.kernel.events.IEventHandler;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    private final PdfWriter writer;
    private final List<String> eventTypes = new ArrayList<>();
    private final List<IEventHandler> handlers = new ArrayList<>();

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
    }

    public PdfWriter getWriter() {
        return writer;
    }

    public void addEventHandler(String type, IEventHandler handler) {
        eventTypes.add(type);
        handlers.add(handler);
    }

    /** Hands the event to every handler added for its type. */
    public void dispatchEvent(Event event) {
        for (int i = 0; i < handlers.size(); i++) {
            if (eventTypes.get(i).equals(event.getType())) {
                handlers.get(i).handleEvent(event);
            }
        }
    }
}
