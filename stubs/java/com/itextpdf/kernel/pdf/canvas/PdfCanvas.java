/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.kernel.pdf.canvas;

import com.itextpdf.kernel.color.Color;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfPage;
import com.lowagie.text.pdf.PdfContentByte;

public class PdfCanvas {
    private final PdfContentByte cb;

    public PdfCanvas(PdfPage page) {
        cb = page.getContentByte();
    }

    public PdfCanvas setLineWidth(float width) {
        cb.setLineWidth(width);
        return this;
    }

    public PdfCanvas setStrokeColor(Color color) {
        float[] rgb = color.getColorValue();
        cb.setRGBColorStrokeF(rgb[0], rgb[1], rgb[2]);
        return this;
    }

    public PdfCanvas rectangle(Rectangle r) {
        cb.rectangle(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        return this;
    }

    public PdfCanvas stroke() {
        cb.stroke();
        return this;
    }
}
