/*
 * Stand-in for iText 7 (com.itextpdf, AGPL, not used here): only the members FileUtil.kt and
 * TextFooterEventHandler call. The PDF itself is written by OpenPDF (com.lowagie.text).
 */
package com.itextpdf.io.image;

/** Encoded image bytes (JPEG, PNG, ...) as handed to ImageDataFactory. */
public class ImageData {
    private final byte[] bytes;

    ImageData(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Stand-in only: the encoded bytes, for the layout Image. */
    public byte[] getData() {
        return bytes;
    }
}
