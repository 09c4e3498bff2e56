/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.io;

/** Unchecked, as in iText 7. */
public class IOException extends RuntimeException {
    public IOException(String message, Throwable cause) {
        super(message, cause);
    }
}
