package com.rendatec.imobs.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Base64Test {

	@Test
	public void encodesWithPaddingAndDecodesAcrossLineBreaks() throws IOException {
		assertEquals("TWFu", Base64.encodeBytes("Man".getBytes(StandardCharsets.US_ASCII)));
		assertEquals("TWE=", Base64.encodeBytes("Ma".getBytes(StandardCharsets.US_ASCII)));
		assertEquals("TQ==", Base64.encodeBytes("M".getBytes(StandardCharsets.US_ASCII)));

		byte[] all = new byte[256];
		for (int i = 0; i < all.length; i++)
			all[i] = (byte) i;
		String text = Base64.encodeBytes(all);
		assertArrayEquals(all, Base64.decode(text.substring(0, 76) + "\r\n" + text.substring(76)));
	}

	@Test
	public void gzipOptionIsUndoneByDecode() throws IOException {
		byte[] xml = "<navigate><imei>123</imei><uid>7</uid></navigate>".getBytes(StandardCharsets.UTF_8);
		String zipped = Base64.encodeBytes(xml, 2);

		assertNotEquals(Base64.encodeBytes(xml), zipped);
		assertEquals(Base64.encodeBytes(xml), Base64.encodeBytes(xml, 0));
		assertArrayEquals(xml, Base64.decode(zipped));
	}

	@Test(expected = IOException.class)
	public void plainXmlIsNotTakenForBase64() throws IOException {
		// imobiClient.DecodeSettings keeps settings as they are when decode throws
		Base64.decode("<Screen id=\"1\"/>");
	}
}
