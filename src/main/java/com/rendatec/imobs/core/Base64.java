package com.rendatec.imobs.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Base64 text for images, cached screens and request payloads. Option 2 (GZIP) compresses the
 * bytes before encoding; decode skips white space and un-gzips data that starts with the gzip
 * magic bytes, so both forms decode the same way.
 */
public class Base64 {
    private static final int GZIP = 2;
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private static final int[] VALUES = new int[128];

    static {
        Arrays.fill(VALUES, -1);
        for (int i = 0; i < ALPHABET.length; i++)
            VALUES[ALPHABET[i]] = i;
    }

    public static String encodeBytes(byte[] source) {
        StringBuilder sb = new StringBuilder((source.length + 2) / 3 * 4);
        for (int i = 0; i < source.length; i += 3) {
            int b = (source[i] & 0xff) << 16;
            if (i + 1 < source.length) b |= (source[i + 1] & 0xff) << 8;
            if (i + 2 < source.length) b |= source[i + 2] & 0xff;
            sb.append(ALPHABET[b >> 18 & 63]).append(ALPHABET[b >> 12 & 63]);
            sb.append(i + 1 < source.length ? ALPHABET[b >> 6 & 63] : '=');
            sb.append(i + 2 < source.length ? ALPHABET[b & 63] : '=');
        }
        return sb.toString();
    }

    public static String encodeBytes(byte[] source, int options) throws IOException {
        if ((options & GZIP) == 0)
            return encodeBytes(source);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(source);
        gzip.close();
        return encodeBytes(bytes.toByteArray());
    }

    /**
     * Throws IOException on a character outside the alphabet, so plain text is not taken for
     * Base64.
     */
    public static byte[] decode(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
        int bits = 0, count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '=')
                break;
            if (Character.isWhitespace(c))
                continue;
            int value = c < 128 ? VALUES[c] : -1;
            if (value < 0)
                throw new IOException("Bad Base64 input character '" + c + "' at " + i);
            bits = bits << 6 | value;
            count += 6;
            if (count >= 8) {
                count -= 8;
                out.write(bits >> count & 0xff);
            }
        }
        byte[] data = out.toByteArray();
        if (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            try {
                GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
                ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = gzip.read(buffer)) > 0; )
                    unzipped.write(buffer, 0, n);
                return unzipped.toByteArray();
            } catch (IOException notGzip) {
                // bytes that only begin like gzip are returned as decoded
            }
        }
        return data;
    }
}
