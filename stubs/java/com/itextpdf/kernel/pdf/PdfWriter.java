/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.kernel.pdf;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Opens the output file at once, as iText does. */
public class PdfWriter {
    private final OutputStream out;

    public PdfWriter(String filename) throws FileNotFoundException {
        out = new FileOutputStream(filename);
    }

    /** Stand-in only: where the layout Document writes. */
    public OutputStream getOutputStream() {
        return out;
    }
}
