// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: posts the envelope as SOAP 1.1
// (text/xml, SOAPAction header) over HttpURLConnection and parses the reply into the envelope. A
// gzip-encoded reply is unpacked. With debug set, the request and reply texts are kept.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

    protected String url;
    protected int timeout = 20000;
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        call(soapAction, envelope, null);
    }

    /** Sends the envelope with the extra headers given and returns the reply headers. */
    public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
        byte[] request = createRequestData(envelope);
        if (debug)
            requestDump = new String(request, "UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("Connection", "close");
        if (headers != null) {
            for (Object header : headers) {
                HeaderProperty property = (HeaderProperty) header;
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
        }
        connection.setFixedLengthStreamingMode(request.length);
        try (OutputStream os = connection.getOutputStream()) {
            os.write(request);
        }

        int status = connection.getResponseCode();
        InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (is == null)
            throw new IOException("HTTP request failed, HTTP status: " + status);
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding()))
            is = new GZIPInputStream(is);
        byte[] response = readAll(is);
        List<HeaderProperty> replyHeaders = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() != null)
                replyHeaders.add(new HeaderProperty(field.getKey(), String.join(",", field.getValue())));
        }
        connection.disconnect();
        if (debug)
            responseDump = new String(response, "UTF-8");

        try {
            parseResponse(envelope, response);
        } catch (XmlPullParserException e) {
            if (status >= 400)
                throw new IOException("HTTP request failed, HTTP status: " + status);
            throw e;
        }
        return replyHeaders;
    }

    protected byte[] createRequestData(SoapEnvelope envelope) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(bos, "UTF-8");
        writer.startDocument("UTF-8", null);
        envelope.write(writer);
        writer.endDocument();
        writer.flush();
        return bos.toByteArray();
    }

    protected void parseResponse(SoapEnvelope envelope, byte[] response) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new ByteArrayInputStream(response), null);
        envelope.parse(parser);
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = is.read(buffer)) != -1)
            bos.write(buffer, 0, read);
        is.close();
        return bos.toByteArray();
    }
}
