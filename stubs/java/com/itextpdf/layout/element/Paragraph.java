/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.layout.element;

import com.itextpdf.io.font.FontConstants;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;

/** One line of text with its font, size, colour and slant; iText's defaults are Helvetica 12 black. */
public class Paragraph {
    private final String text;
    private PdfFont font = PdfFontFactory.createFont(FontConstants.HELVETICA);
    private boolean italic;
    private float fontSize = 12;
    private Color fontColor = Color.BLACK;

    public Paragraph(String text) {
        this.text = text;
    }

    public Paragraph setFont(PdfFont font) {
        this.font = font;
        return this;
    }

    public Paragraph setItalic() {
        italic = true;
        return this;
    }

    public Paragraph setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public Paragraph setFontColor(Color fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    /** Stand-in only, for the layout Document. */
    public String getText() {
        return text;
    }

    /** Stand-in only, for the layout Document. */
    public com.lowagie.text.pdf.BaseFont getBaseFont() {
        return font.getBaseFont(italic);
    }

    /** Stand-in only, for the layout Document. */
    public float getFontSize() {
        return fontSize;
    }

    /** Stand-in only, for the layout Document. */
    public Color getFontColor() {
        return fontColor;
    }
}
