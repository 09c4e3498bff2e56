// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the
// request SoapObject as SOAP 1.1 (literal children in the method namespace when dotNet is set,
// unqualified children typed xsd:string otherwise) and reads the reply body into SoapObject /
// SoapPrimitive trees. A Fault in the body is kept as the reply and getResponse throws it.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first child of the reply element: one value is returned as is, several as a Vector, none
     * as null.
     */
    public Object getResponse() throws IOException {
        if (bodyIn instanceof IOException)
            throw (IOException) bodyIn;
        if (!(bodyIn instanceof SoapObject))
            return null;
        SoapObject reply = (SoapObject) bodyIn;
        int count = reply.getPropertyCount();
        if (count == 0)
            return null;
        if (count == 1)
            return reply.getProperty(0);
        Vector<Object> values = new Vector<>();
        for (int i = 0; i < count; i++)
            values.add(reply.getProperty(i));
        return values;
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        if (!(bodyOut instanceof SoapObject))
            return;
        SoapObject method = (SoapObject) bodyOut;
        if (dotNet) {
            writer.setPrefix("", method.getNamespace());
            writer.startTag(method.getNamespace(), method.getName());
        } else {
            writer.setPrefix("n0", method.getNamespace());
            writer.startTag(method.getNamespace(), method.getName());
            writer.attribute(ENC, "root", "1");
        }
        writeProperties(writer, method);
        writer.endTag(method.getNamespace(), method.getName());
    }

    private void writeProperties(XmlSerializer writer, SoapObject object) throws IOException {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo property = object.getPropertyInfo(i);
            String namespace = property.namespace != null ? property.namespace : (dotNet ? object.getNamespace() : "");
            writer.startTag(namespace, property.getName());
            Object value = property.getValue();
            if (value instanceof SoapObject) {
                writeProperties(writer, (SoapObject) value);
            } else if (value == null) {
                writer.attribute(XSI, "nil", "true");
            } else {
                if (!dotNet)
                    writer.attribute(XSI, "type", "d:string");
                writer.text(value.toString());
            }
            writer.endTag(namespace, property.getName());
        }
    }

    @Override
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        if (parser.getEventType() != XmlPullParser.START_TAG)
            return;
        if ("Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
            SoapObject fault = readElement(parser);
            Object text = fault.hasProperty("faultstring") ? fault.getProperty("faultstring") : fault.toString();
            bodyIn = new IOException("SOAP fault: " + text);
            return;
        }
        bodyIn = readElement(parser);
    }

    /** Reads the element the parser stands on; it must have child elements or none at all. */
    private SoapObject readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            PropertyInfo property = new PropertyInfo();
            property.name = parser.getName();
            property.namespace = parser.getNamespace();
            property.setValue(readValue(parser));
            object.addProperty(property);
        }
        return object;
    }

    private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject children = new SoapObject(namespace, name);
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            int type = parser.getEventType();
            if (type == XmlPullParser.TEXT || type == XmlPullParser.CDSECT || type == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            } else if (type == XmlPullParser.START_TAG) {
                PropertyInfo property = new PropertyInfo();
                property.name = parser.getName();
                property.namespace = parser.getNamespace();
                property.setValue(readValue(parser));
                children.addProperty(property);
            }
        }
        if (children.getPropertyCount() > 0)
            return children;
        if (text.length() > 0)
            return new SoapPrimitive(namespace, name, text.toString());
        return new SoapObject(namespace, "anyType");
    }
}
