/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.layout;

import com.itextpdf.io.IOException;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.layout.element.AreaBreak;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.VerticalAlignment;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Pages of one size written through OpenPDF. The first page opens at once; each finished page is
 * sent to the PdfDocument's handlers as a PdfDocumentEvent.END_PAGE event.
 */
public class Document {
    private final com.lowagie.text.Document doc;
    private final PdfWriter writer;

    public Document(PdfDocument pdfDocument, PageSize pageSize) {
        doc = new com.lowagie.text.Document(new Rectangle(pageSize.getWidth(), pageSize.getHeight()));
        try {
            writer = PdfWriter.getInstance(doc, pdfDocument.getWriter().getOutputStream());
        } catch (Exception e) {
            throw new IOException("pdf writer", e);
        }
        writer.setPageEvent(new PdfPageEventHelper() {
            @Override
            public void onEndPage(PdfWriter w, com.lowagie.text.Document d) {
                pdfDocument.dispatchEvent(new PdfDocumentEvent(PdfDocumentEvent.END_PAGE,
                        new PdfPage(w.getDirectContent(), d.getPageSize())));
            }
        });
        doc.open();
    }

    /** Margins of the pages that follow. */
    public void setMargins(float top, float right, float bottom, float left) {
        doc.setMargins(left, right, top, bottom);
    }

    public Document add(AreaBreak areaBreak) {
        doc.newPage();
        return this;
    }

    /** A fixed-position image goes where it was put; any other follows the flow of the page. */
    public Document add(Image image) {
        com.lowagie.text.Image img = image.getImage();
        try {
            if (image.hasFixedPosition()) {
                writer.getDirectContent().addImage(img);
            } else {
                if (image.isAutoScale()) {
                    img.scaleToFit(doc.getPageSize().getWidth() - doc.leftMargin() - doc.rightMargin(),
                            doc.getPageSize().getHeight() - doc.topMargin() - doc.bottomMargin());
                }
                doc.add(img);
            }
        } catch (Exception e) {
            throw new IOException("add image", e);
        }
        return this;
    }

    /** One line centred on x, its bottom edge (descenders included) on y. */
    public Document showTextAligned(Paragraph p, float x, float y, TextAlignment textAlign,
                                    VerticalAlignment vertAlign) {
        BaseFont font = p.getBaseFont();
        float[] rgb = p.getFontColor().getColorValue();
        PdfContentByte cb = writer.getDirectContent();
        cb.beginText();
        cb.setFontAndSize(font, p.getFontSize());
        cb.setRGBColorFillF(rgb[0], rgb[1], rgb[2]);
        cb.showTextAligned(PdfContentByte.ALIGN_CENTER, p.getText(), x,
                y - font.getFontDescriptor(BaseFont.DESCENT, p.getFontSize()), 0);
        cb.endText();
        return this;
    }

    public void close() {
        doc.close();
    }
}
