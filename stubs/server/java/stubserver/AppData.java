// Stand-in server (stands in for the app's server, which is not part of this project): the app
// definition it serves, read from the data folder. app.json names the settings items (startup
// screen, module info, login screen, system settings, script, messages, ...), the home and register
// screens, the reports, the data lookups and the version data; screens/<id>.xml are the screens and
// lookups/<fieldid>.xml the dropdown and lookup items. XML is served without the whitespace between
// elements or comments, because the app's lookup and menu readers take every child node for an element.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

final class AppData {

    final Path dir;
    final JsonObject app;

    AppData(Path dir) throws IOException {
        this.dir = dir;
        this.app = JsonParser.parseString(text("app.json")).getAsJsonObject();
    }

    String text(String file) throws IOException {
        return Files.readString(dir.resolve(file), StandardCharsets.UTF_8);
    }

    String string(String key) {
        return app.has(key) ? app.get(key).getAsString() : "";
    }

    /** The settings items of app.json as the app's IMobiWsObject JSON. */
    List<JsonObject> settingsItems() throws IOException {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement entry : app.getAsJsonArray("settings")) {
            JsonObject item = entry.getAsJsonObject();
            String file = item.get("file").getAsString();
            JsonObject wsObject = new JsonObject();
            wsObject.addProperty("id", item.get("id").getAsString());
            wsObject.addProperty("type", item.get("type").getAsString());
            wsObject.addProperty("itemType", item.has("itemType") ? item.get("itemType").getAsInt() : 0);
            wsObject.addProperty("settings", file.endsWith(".xml") ? compact(text(file)) : text(file));
            wsObject.addProperty("updateddate", Files.getLastModifiedTime(dir.resolve(file)).toMillis() + "");
            items.add(wsObject);
        }
        return items;
    }

    int loginType() {
        for (JsonElement entry : app.getAsJsonArray("settings"))
            if (entry.getAsJsonObject().get("type").getAsString().equals("login"))
                return entry.getAsJsonObject().get("itemType").getAsInt();
        return 0;
    }

    /** The screen XML, or null when there is no such screen. */
    String screen(String id) throws IOException {
        Path file = dir.resolve("screens/" + id + ".xml");
        return id.matches("-?\\d+") && Files.exists(file) ? compact(Files.readString(file, StandardCharsets.UTF_8)) : null;
    }

    String screenScript(String id) throws IOException {
        Path file = dir.resolve("screens/" + id + ".js");
        return id.matches("-?\\d+") && Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : "";
    }

    int screenVersion(String id) {
        JsonObject versions = app.getAsJsonObject("screenVersions");
        return versions != null && versions.has(id) ? versions.get(id).getAsInt() : 1;
    }

    List<String> screenIds() throws IOException {
        List<String> ids = new ArrayList<>();
        try (var files = Files.list(dir.resolve("screens"))) {
            files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".xml"))
                    .forEach(n -> ids.add(n.substring(0, n.length() - 4)));
        }
        return ids;
    }

    /** The lookup document of a field, or null when the field has no items. */
    Document lookup(String fieldId) throws IOException {
        Path file = dir.resolve("lookups/" + fieldId + ".xml");
        return fieldId != null && fieldId.matches("-?\\d+") && Files.exists(file)
                ? parse(compact(Files.readString(file, StandardCharsets.UTF_8))) : null;
    }

    JsonArray users() throws IOException {
        return JsonParser.parseString(text("users.json")).getAsJsonArray();
    }

    static Document parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException("bad XML: " + e.getMessage(), e);
        }
    }

    static String compact(String xml) {
        Document doc = parse(xml);
        strip(doc.getDocumentElement());
        return write(doc.getDocumentElement());
    }

    static String write(Node node) {
        try {
            StringWriter out = new StringWriter();
            var transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void strip(Node node) {
        NodeList children = node.getChildNodes();
        for (int i = children.getLength() - 1; i >= 0; i--) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.COMMENT_NODE
                    || child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().isBlank() && hasElementSibling(node))
                node.removeChild(child);
            else if (child.getNodeType() == Node.ELEMENT_NODE)
                strip(child);
        }
    }

    private static boolean hasElementSibling(Node parent) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
            if (children.item(i) instanceof Element)
                return true;
        return false;
    }
}
