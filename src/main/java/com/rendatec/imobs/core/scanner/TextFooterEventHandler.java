/*
 * Handles iText PDF document events by stroking a light grey border of line width 2, inset 30
 * units from every page edge. The border is drawn before the try block, so a font-creation failure
 * in the footer code is printed and does not affect it.
 */
package com.rendatec.imobs.core.scanner;

import com.itextpdf.io.IOException;
import com.itextpdf.io.font.FontConstants;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.kernel.color.DeviceRgb;
import com.itextpdf.kernel.events.Event;
import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Paragraph;

public class TextFooterEventHandler implements IEventHandler {


    public TextFooterEventHandler(Document doc) {

    }

    @Override
    public void handleEvent(Event event) {

        // The cast requires the handler to receive only PdfDocumentEvent instances; any other
        // event type throws ClassCastException.
        PdfDocumentEvent docEvent = (PdfDocumentEvent) event;

        Rectangle pageSize = docEvent.getPage().getPageSize();
        Rectangle pageSize1 = docEvent.getPage().getPageSize();
        // With false, applyMargins shrinks the rectangle by 30 on each side, so an A4 page of
        // 595x842 becomes 535x782 starting at (30,30).
        pageSize1.applyMargins(30f,30f,30f,30f,false);
        // A fresh canvas on the page draws the stroked rectangle; RGB 219,218,215 gives the light
        // grey.
        new PdfCanvas(docEvent.getPage())
                .setLineWidth(2)
                .setStrokeColor(new DeviceRgb(219,218,215))
                .rectangle(pageSize1)
                .stroke();
        try {

            // Footer paragraph; it is built but not drawn on the page
            Paragraph footerParagraph = new Paragraph("Acme Reader v1.0 - Built by Example Works")
                            .setFont(PdfFontFactory.createFont(FontConstants.HELVETICA))
                            .setItalic()
                            .setFontSize(8)
                            .setFontColor(Color.BLACK);

            float xPosition = pageSize.getWidth();

            float yPosition = pageSize.getTop();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
