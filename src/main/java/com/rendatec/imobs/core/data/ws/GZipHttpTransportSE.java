package com.rendatec.imobs.core.data.ws;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP transport that asks for a gzip-compressed reply when gzip is set (the base transport
 * unpacks a gzip reply).
 */
public class GZipHttpTransportSE extends HttpTransportSE {

	public boolean gzip = true;

	public GZipHttpTransportSE(String url, int timeout) {
		super(url, timeout);
	}

	@Override
	public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
		List<Object> requestHeaders = new ArrayList<>();
		if (headers != null)
			requestHeaders.addAll(headers);
		if (gzip)
			requestHeaders.add(new HeaderProperty("Accept-Encoding", "gzip"));
		return super.call(soapAction, envelope, requestHeaders);
	}
}
