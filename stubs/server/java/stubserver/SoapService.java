// Stand-in server (stands in for the app's server, which is not part of this project): the SOAP 1.1
// methods the app's IMobiClientWS calls. Namespaces are not checked; the reply uses the request's
// method namespace. "data" is Base64 of an XML text, or the XML text itself where the app sends it
// plain (GetimobiSettings, and GetApplicationSettingsV2 of imobiClient); every "settings" value of a
// reply is Base64, as the app decodes it.
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class SoapService {

    private final AppData app;
    private final Store store;
    private final JsonCalls calls;

    SoapService(AppData app, Store store, JsonCalls calls) {
        this.app = app;
        this.store = store;
        this.calls = calls;
    }

    /** Answers one SOAP request; an unknown method or a broken request is a SOAP fault. */
    String handle(byte[] request) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
            Element body = (Element) doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
            Element method = firstElement(body);
            String name = method.getLocalName();
            String ns = method.getNamespaceURI() == null ? "" : method.getNamespaceURI();
            String domain = param(method, "domain");
            String content;
            switch (name) {
                case "RequestV3":
                    content = requestV3(domain, param(method, "command"), decode(param(method, "data")));
                    break;
                case "GetApplicationSettingsV2":
                    content = items(settingsSince(JsonCalls.tag(decode(param(method, "data")), "lastupdate")));
                    break;
                case "RequestSettings":
                    content = items(requestedSettings(decode(param(method, "data"))));
                    break;
                case "GetimobiSettings":
                    content = items(calls.settings().asList().stream().map(e -> e.getAsJsonObject()).toList());
                    break;
                default:
                    return fault("Unknown method " + name);
            }
            return envelope("<" + name + "Response xmlns=\"" + escape(ns) + "\"><" + name + "Result>" + content + "</" + name + "Result></" + name + "Response>");
        } catch (Exception e) {
            return fault(e.toString());
        }
    }

    private String requestV3(String domain, String command, String data) throws Exception {
        String id = "0", type = "", settings, script = "";
        JsonObject record = new JsonObject();
        record.addProperty("domain", domain);
        record.addProperty("command", command);
        record.addProperty("data", data);
        switch (command) {
            case "register":
                settings = calls.registrationKey(data, domain);
                break;
            case "saveex":
                if (data.matches("(?s).*<save\\s[^>]*formid=\"[^\"]+\".*")) {
                    store.add("saveex", record);
                    settings = "<Result><Success>1</Success></Result>";
                } else {
                    settings = "<Result><message>Nothing to save</message></Result>";
                }
                break;
            case "save":
                store.add("systeminfo", record);
                settings = "<Success>1</Success>";
                break;
            case "log":
            case "usage":
                store.add(command, record);
                settings = "<Success>1</Success>";
                break;
            case "REPORT":
                settings = Reports.html(app, store, JsonCalls.tag(data, "formid"));
                break;
            case "navigate":
                JsonObject screen = calls.navigate(JsonCalls.tag(data, "screen"));
                id = JsonCalls.str(screen, "id");
                type = "screen";
                settings = JsonCalls.str(screen, "settings");
                script = JsonCalls.str(screen, "script");
                break;
            default:
                settings = "<Error>Unknown command " + command + "</Error>";
        }
        return item("", id, type, settings, script);
    }

    /** Settings items changed after the app's last update (dd/MM/yyyy HH:mm:ss); all without one. */
    private List<JsonObject> settingsSince(String lastUpdate) throws Exception {
        long since = 0;
        try {
            since = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(lastUpdate).getTime();
        } catch (Exception e) {
            // no or unreadable date: everything
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : app.settingsItems())
            if (Long.parseLong(JsonCalls.str(item, "updateddate")) > since)
                items.add(item);
        return items;
    }

    /** One screen, or the settings items of one type and id. */
    private List<JsonObject> requestedSettings(String data) throws Exception {
        String type = JsonCalls.tag(data, "type"), id = JsonCalls.tag(data, "id");
        List<JsonObject> items = new ArrayList<>();
        if (type.equals("screen")) {
            items.add(calls.navigate(id));
        } else {
            for (JsonObject item : app.settingsItems())
                if (JsonCalls.str(item, "type").equals(type) && JsonCalls.str(item, "id").equals(id))
                    items.add(item);
        }
        return items;
    }

    private String items(List<JsonObject> items) {
        StringBuilder xml = new StringBuilder();
        for (JsonObject item : items)
            xml.append(item("IMobiWsObject", JsonCalls.str(item, "id"), JsonCalls.str(item, "type"), JsonCalls.str(item, "settings"), JsonCalls.str(item, "script")));
        return xml.toString();
    }

    /**
     * The elements of one item, wrapped in an element of the given name (none for RequestV3, whose
     * result is the item); empty ones are left out, as the app would read them as "anyType{}".
     */
    private static String item(String wrapper, String id, String type, String settings, String script) {
        StringBuilder xml = new StringBuilder(wrapper.isEmpty() ? "" : "<" + wrapper + ">").append("<id>").append(escape(id)).append("</id>");
        if (!settings.isEmpty())
            xml.append("<settings>").append(Base64.getEncoder().encodeToString(settings.getBytes(StandardCharsets.UTF_8))).append("</settings>");
        if (!type.isEmpty())
            xml.append("<type>").append(escape(type)).append("</type>");
        xml.append("<updateddate>").append(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())).append("</updateddate>");
        if (!script.isEmpty())
            xml.append("<script>").append(escape(script)).append("</script>");
        return xml.append(wrapper.isEmpty() ? "" : "</" + wrapper + ">").toString();
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        throw new IllegalArgumentException("empty SOAP body");
    }

    private static String param(Element method, String name) {
        for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getLocalName()))
                return n.getTextContent();
        return "";
    }

    private static String decode(String data) {
        if (data.startsWith("<"))
            return data;
        return new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    static String fault(String message) {
        return envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(message) + "</faultstring></soap:Fault>");
    }

    static boolean isFault(String reply) {
        return reply.contains("<soap:Fault>");
    }

    private static String escape(String text) {
        return Reports.escape(text);
    }
}
