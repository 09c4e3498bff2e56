// Stand-in server (stands in for the app's server, which is not part of this project): the JSON
// calls of the app's JSONParser, POST <base>/<call>. Each request object carries "domain",
// "userkey" (device id) and "uid" (user id); a ready-made payload of the app comes in "data".
// Answers are built from the app definition (AppData) and from what the app sent before (Store).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class JsonCalls {

    /** The call or the thing it names does not exist: answered with HTTP 404. */
    static final class NotFound extends Exception {
        NotFound(String what) {
            super(what);
        }
    }

    private static final int PAGE = 10;
    private static final int LIST_PAGE = 20;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final AppData app;
    private final Store store;
    /** This server's URL up to and including BASE, set once it listens. */
    String base = "";
    /** Seconds the app is told to wait before its next save (the server is busy); 0 = no wait. */
    volatile int saveDelay;

    JsonCalls(AppData app, Store store) {
        this.app = app;
        this.store = store;
    }

    JsonElement handle(String call, JsonObject req) throws Exception {
        switch (call) {
            case "register": return register(req);
            case "registerkey": return registerKey(req);
            case "registerlongcode": return registerLongCode(req);
            case "registerfcm": case "gcmkey": case "gcmupdate": return keep("device", call, req);
            case "login": return simLogin(req);
            case "loginuser": return userLogin(req);
            case "auth": return auth(req);
            case "resetpassword": return resetPassword(req);
            case "settings": return settings();
            case "navigate": return navigate(str(req, "screen"));
            case "itemdata": return itemData(req);
            case "version": return version(req);
            case "search": return search(req);
            case "locationsearch": return locationSearch(req);
            case "datalookup": return dataLookup(req);
            case "datalookupref": return dataLookupRef();
            case "save": return save(req);
            case "saveimage": return saveImage(req);
            case "log": case "usagelog": case "gps": case "status": return keep(call, call, req);
            case "timespent": case "trackinfo": return ack(keep(call, call, req));
            case "gmap": return gmap(req);
            case "report": {
                JsonObject reply = new JsonObject();
                reply.addProperty("result", Reports.html(app, store, str(req, "reportid")));
                return reply;
            }
            case "chart": return Reports.chart(store, str(req, "chartid"));
            default: throw new NotFound(call);
        }
    }

    //region users and registration

    /** The users of users.json with the changes the app made since (registrations, new passwords). */
    List<JsonObject> users() throws IOException {
        Map<Integer, JsonObject> users = new TreeMap<>();
        for (JsonElement user : app.users())
            users.put(user.getAsJsonObject().get("userid").getAsInt(), user.getAsJsonObject());
        for (JsonObject user : store.all("users"))
            users.put(user.get("userid").getAsInt(), user);
        return new ArrayList<>(users.values());
    }

    private JsonObject user(String key, String value) throws IOException {
        if (value == null || value.isEmpty())
            return null;
        for (JsonObject user : users())
            if (value.equals(str(user, key)))
                return user;
        return null;
    }

    /** The user of a mobile number, made on first registration. */
    private JsonObject registeredUser(String mobile, String sims) throws IOException {
        JsonObject user = user("mobile", mobile);
        if (user == null) {
            user = new JsonObject();
            int userid = 1;
            for (JsonObject known : users())
                userid = Math.max(userid, known.get("userid").getAsInt() + 1);
            user.addProperty("userid", userid);
            user.addProperty("login", mobile);
            user.addProperty("password", "");
            user.addProperty("username", "User " + mobile);
            user.addProperty("mobile", mobile);
            user.addProperty("sims", sims);
            store.add("users", user);
        }
        return user;
    }

    static String tag(String text, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(text == null ? "" : text);
        return m.find() ? m.group(1).trim() : "";
    }

    /** A value of the app's payload, which is JSON or the SystemInfo XML. */
    private static String payload(JsonObject req, String key) {
        JsonElement data = req.get("data");
        if (data != null && data.isJsonObject())
            return str(data.getAsJsonObject(), key);
        return tag(data == null || data.isJsonNull() ? "" : data.getAsString(), key);
    }

    /** SOAP register: a key for the mobile number, sent by SMS in real life and logged here. */
    String registrationKey(String systemInfo, String domain) throws IOException {
        String mobile = tag(systemInfo, "mobile");
        if (!mobile.matches("\\+?\\d{6,15}"))
            return "<Error>Please enter a valid mobile number</Error>";
        JsonObject registration = new JsonObject();
        registration.addProperty("mobile", mobile);
        registration.addProperty("imei", tag(systemInfo, "imei"));
        registration.addProperty("sims", tag(systemInfo, "simid"));
        registration.addProperty("domain", domain);
        registration.addProperty("key", String.format("%06d", RANDOM.nextInt(1000000)));
        store.add("registrations", registration);
        System.out.println("registration key for " + mobile + ": " + registration.get("key").getAsString());
        return "<Success>A registration key was sent to " + mobile + "</Success>";
    }

    /** JSON register (mobile login type): the number is registered and logged in at once. */
    private JsonObject register(JsonObject req) throws IOException {
        JsonObject reply = new JsonObject();
        String mobile = payload(req, "mobile");
        if (!mobile.matches("\\+?\\d{6,15}")) {
            reply.addProperty("result", 1);
            reply.addProperty("Message", "Please enter a valid mobile number");
            return reply;
        }
        JsonObject user = registeredUser(mobile, payload(req, "simid"));
        // the key for the register-key step, as the SOAP register sends it
        registrationKey("<mobile>" + mobile + "</mobile><imei>" + payload(req, "imei") + "</imei><simid>" + payload(req, "simid") + "</simid>", str(req, "domain"));
        reply.addProperty("result", 0);
        reply.addProperty("Message", "Registered");
        reply.addProperty("SmsSenderIds", app.string("smsSenderIds"));
        reply.add("LoginResponse", loginResponse(user));
        return reply;
    }

    private JsonObject registerKey(JsonObject req) throws IOException {
        String mobile = payload(req, "mobile");
        String key = payload(req, "rkey");
        JsonObject registration = null;
        for (JsonObject r : store.all("registrations"))
            if (str(r, "mobile").equals(mobile))
                registration = r;
        JsonObject reply = new JsonObject();
        if (registration == null || key.isEmpty() || !str(registration, "key").equals(key)) {
            reply.addProperty("settings", "<Error>Invalid registration key</Error>");
            reply.addProperty("script", "");
            reply.addProperty("userid", "0");
            return reply;
        }
        JsonObject user = registeredUser(mobile, str(registration, "sims"));
        JsonObject home = homeScreen(user);
        reply.addProperty("settings", str(home, "settings"));
        reply.addProperty("script", str(home, "script"));
        reply.addProperty("userid", str(user, "userid"));
        reply.addProperty("Screenid", str(home, "id"));
        reply.addProperty("UserName", str(user, "username"));
        return reply;
    }

    private JsonObject registerLongCode(JsonObject req) throws IOException {
        JsonObject user = user("mobile", payload(req, "mobile"));
        JsonObject reply = new JsonObject();
        reply.addProperty("UserName", user == null ? "" : str(user, "username"));
        return reply;
    }

    //endregion

    //region login

    private JsonObject simLogin(JsonObject req) throws IOException {
        JsonObject user = user("mobile", str(req, "mobile"));
        if (user == null) {
            for (String sim : str(req, "sims").split(","))
                if (!sim.isEmpty() && !sim.equals("~"))
                    for (JsonObject known : users())
                        if (("," + str(known, "sims") + ",").contains("," + sim + ","))
                            user = known;
        }
        if (user != null)
            return loginResponse(user);
        // an unknown device gets the register screen
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("message", "Please register this device");
        reply.addProperty("userid", 0);
        reply.addProperty("domain", app.string("domain"));
        reply.add("defaultscreen", wsObject(app.string("registerScreen"), "default", app.screen(app.string("registerScreen")), ""));
        reply.add("settings", settings());
        return reply;
    }

    private JsonObject userLogin(JsonObject req) throws IOException {
        JsonObject user = user("login", str(req, "username"));
        if (user == null || str(user, "password").isEmpty() || !str(user, "password").equals(str(req, "password"))) {
            JsonObject reply = new JsonObject();
            reply.addProperty("success", false);
            reply.addProperty("message", "Invalid user name or password");
            return reply;
        }
        return loginResponse(user);
    }

    private JsonObject loginResponse(JsonObject user) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("message", "");
        reply.addProperty("userid", user.get("userid").getAsInt());
        reply.addProperty("username", str(user, "username"));
        reply.addProperty("mobile", str(user, "mobile"));
        reply.addProperty("domain", app.string("domain"));
        reply.add("defaultscreen", homeScreen(user));
        reply.add("settings", settings());
        return reply;
    }

    /** The home screen with the user's id, mobile number and domain on its Screen element. */
    private JsonObject homeScreen(JsonObject user) throws IOException {
        String id = app.string("homeScreen");
        Document doc = AppData.parse(app.screen(id));
        Element screen = (Element) doc.getElementsByTagName("Screen").item(0);
        screen.setAttribute("userid", str(user, "userid"));
        screen.setAttribute("mob", str(user, "mobile"));
        screen.setAttribute("domain", app.string("domain"));
        return wsObject(id, "default", AppData.write(doc.getDocumentElement()), app.screenScript(id));
    }

    private JsonObject auth(JsonObject req) throws IOException {
        JsonObject data = req.getAsJsonObject("data");
        JsonObject reply = new JsonObject();
        if (data.get("RequestType").getAsInt() == 1) {
            JsonObject otp = new JsonObject();
            otp.addProperty("uid", str(req, "uid"));
            otp.addProperty("otp", String.format("%06d", RANDOM.nextInt(1000000)));
            store.add("otps", otp);
            System.out.println("two-factor code for user " + str(req, "uid") + ": " + str(otp, "otp"));
            reply.addProperty("Success", 1);
            reply.addProperty("Message", "A code was sent to you");
        } else {
            String sent = "";
            for (JsonObject otp : store.all("otps"))
                if (str(otp, "uid").equals(str(req, "uid")))
                    sent = str(otp, "otp");
            boolean ok = !sent.isEmpty() && String.format("%06d", data.get("Data").getAsInt()).equals(sent);
            reply.addProperty("Success", ok ? 1 : 0);
            reply.addProperty("Message", ok ? "Verified" : "Invalid code");
        }
        return reply;
    }

    private JsonObject resetPassword(JsonObject req) throws IOException {
        JsonObject data = req.getAsJsonObject("data");
        JsonObject user = user("login", str(data, "loginName"));
        JsonObject reply = new JsonObject();
        String option = str(data, "option").equals("Email") ? "email" : "mobile";
        if (user == null || !str(user, option).equals(str(data, "optionValue"))) {
            reply.addProperty("success", 0);
            reply.addProperty("message", "The login name and " + option + " do not match");
        } else if (str(data, "command").equals("OTP")) {
            JsonObject otp = new JsonObject();
            otp.addProperty("login", str(user, "login"));
            otp.addProperty("otp", String.format("%06d", RANDOM.nextInt(1000000)));
            store.add("resetotps", otp);
            System.out.println("password reset code for " + str(user, "login") + ": " + str(otp, "otp"));
            reply.addProperty("success", 1);
            reply.addProperty("message", "A code was sent to your " + option);
        } else {
            String sent = "";
            for (JsonObject otp : store.all("resetotps"))
                if (str(otp, "login").equals(str(user, "login")))
                    sent = str(otp, "otp");
            if (sent.isEmpty() || !sent.equals(str(data, "otp")) || str(data, "password").isEmpty()) {
                reply.addProperty("success", 0);
                reply.addProperty("message", "Invalid code");
            } else {
                JsonObject changed = user.deepCopy();
                changed.remove("time");
                changed.addProperty("password", str(data, "password"));
                store.add("users", changed);
                reply.addProperty("success", 1);
                reply.addProperty("message", "Your password was changed");
            }
        }
        return reply;
    }

    //endregion

    //region settings and screens

    JsonArray settings() throws IOException {
        JsonArray items = new JsonArray();
        for (JsonObject item : app.settingsItems())
            items.add(item);
        return items;
    }

    private JsonObject wsObject(String id, String type, String settings, String script) {
        JsonObject wsObject = new JsonObject();
        wsObject.addProperty("id", id);
        wsObject.addProperty("type", type);
        wsObject.addProperty("settings", settings);
        wsObject.addProperty("script", script);
        wsObject.addProperty("version", app.screenVersion(id));
        return wsObject;
    }

    /** The screen's XML, or NotFound when the data has no such screen. */
    private String screen(String screenId) throws IOException, NotFound {
        String xml = app.screen(screenId);
        if (xml == null)
            throw new NotFound("screen " + screenId);
        return xml;
    }

    /** The field's lookup, or NotFound when the data has none. */
    private Document lookup(String fieldId) throws IOException, NotFound {
        Document lookup = app.lookup(fieldId);
        if (lookup == null)
            throw new NotFound("lookup " + fieldId);
        return lookup;
    }

    /** A screen with the items of its dropdowns; a report screen carries its computed table. */
    JsonObject navigate(String screenId) throws Exception {
        String xml = screen(screenId);
        // the report table is XHTML with escaped values, so the screen stays well-formed
        xml = xml.replace("[report]", Reports.html(app, store, screenId));
        // a page names this server's own endpoints (such as the call signalling) as [server]
        xml = xml.replace("[server]", base);
        JsonObject screen = wsObject(screenId, "screen", xml, app.screenScript(screenId));
        JsonArray dropDowns = new JsonArray();
        NodeList fields = AppData.parse(xml).getElementsByTagName("field");
        for (int i = 0; i < fields.getLength(); i++) {
            Element field = (Element) fields.item(i);
            if (!field.getAttribute("dt").matches("14|16|111|112|113|126|125"))
                continue;
            Document lookup = app.lookup(field.getAttribute("fld"));
            if (lookup == null)
                continue;
            JsonObject dropDown = new JsonObject();
            dropDown.addProperty("id", field.getAttribute("fld"));
            dropDown.addProperty("type", "dropdown");
            dropDown.addProperty("settings", AppData.write(lookup.getDocumentElement()));
            dropDown.addProperty("relatedColumns", lookup.getDocumentElement().getAttribute("relcols"));
            dropDowns.add(dropDown);
        }
        screen.add("dropDowns", dropDowns);
        return screen;
    }

    /** The latest submitted values of a screen's form for one item. */
    private JsonObject itemData(JsonObject req) throws Exception {
        String xml = screen(str(req, "screen"));
        String formId = ((Element) AppData.parse(xml).getElementsByTagName("Form").item(0)).getAttribute("id");
        JsonObject found = null;
        for (JsonObject submission : store.all("submissions")) {
            JsonObject main = submission.getAsJsonObject("data").getAsJsonObject("mainform");
            if (str(main, "formid").equals(formId) && (str(main, "item").equals(str(req, "item")) || str(main, "inst").equals(str(req, "item"))))
                found = main;
        }
        if (found == null)
            throw new NotFound("item " + str(req, "item"));
        JsonArray values = new JsonArray();
        for (JsonElement field : found.getAsJsonArray("fields")) {
            JsonObject value = new JsonObject();
            value.addProperty("Fieldid", str(field.getAsJsonObject(), "fieldid"));
            value.addProperty("FieldValue", str(field.getAsJsonObject(), "value"));
            values.add(value);
        }
        JsonObject details = new JsonObject();
        String digits = str(req, "item").replaceAll("\\D", "");
        details.addProperty("itemid", digits.isEmpty() ? 0 : Long.parseLong(digits));
        details.add("fieldvalues", values);
        JsonObject reply = new JsonObject();
        reply.addProperty("formid", Integer.parseInt(formId));
        JsonArray list = new JsonArray();
        list.add(details);
        reply.add("fieldvalues", list);
        return reply;
    }

    private JsonObject version(JsonObject req) throws IOException {
        JsonObject user = user("userid", str(req, "uid"));
        JsonObject reply = new JsonObject();
        reply.addProperty("Success", true);
        reply.addProperty("Enabled", str(req, "uid").isEmpty() || user != null);
        reply.addProperty("Userid", user == null ? 0 : user.get("userid").getAsInt());
        reply.addProperty("Usermobile", user == null ? "" : str(user, "mobile"));
        reply.addProperty("Username", user == null ? "" : str(user, "username"));
        reply.addProperty("Date", Store.now());
        // read afresh, as gensettings.json is: a new build is offered while the server runs
        JsonObject version = JsonParser.parseString(app.text("app.json")).getAsJsonObject().getAsJsonObject("version");
        String path = str(version, "path");
        reply.addProperty("Version", str(version, "version"));
        // a path inside the data folder's files/ is served by this server (StubServer)
        reply.addProperty("Path", path.startsWith("files/") ? base + path : path);
        reply.addProperty("mbuild", version.get("build").getAsInt());
        // the push commands pending for this device, '#'-joined, sent once
        StringBuilder commands = new StringBuilder();
        for (JsonObject pending : store.take("commands", c -> str(c, "userkey").equals(str(req, "userkey"))))
            commands.append(commands.length() == 0 ? "" : "#").append(str(pending, "command"));
        reply.addProperty("GCMCommands", commands.toString());
        reply.add("GenSetting", JsonParser.parseString(app.text("gensettings.json")));
        JsonArray screens = new JsonArray();
        for (String id : app.screenIds())
            screens.add(id + ":" + app.screenVersion(id));
        reply.add("screenversions", screens);
        return reply;
    }

    //endregion

    //region lookups

    /** The items of a field's lookup that match the parent filter and the keyword. */
    static List<Element> items(Document lookup, String key, String value, String keyword) {
        List<Element> items = new ArrayList<>();
        NodeList children = lookup.getDocumentElement().getChildNodes();
        String word = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        for (int i = 0; i < children.getLength(); i++) {
            if (!(children.item(i) instanceof Element))
                continue;
            Element item = (Element) children.item(i);
            boolean empty = item.getAttribute("id").equals("0");
            if (!empty && key != null && !key.isEmpty() && value != null && !value.isEmpty() && !value.equals(item.getAttribute(key)))
                continue;
            if (!empty && !word.isEmpty() && !item.getAttribute("name").toLowerCase(Locale.ROOT).contains(word))
                continue;
            items.add(item);
        }
        return items;
    }

    static String lookupXml(Document lookup, List<Element> items) {
        Element root = (Element) lookup.getDocumentElement().cloneNode(false);
        for (Element item : items)
            root.appendChild(item.cloneNode(true));
        return AppData.write(root);
    }

    private JsonObject search(JsonObject req) throws Exception {
        Document lookup = lookup(str(req, "fieldid"));
        String type = str(req, "searchtype");
        List<Element> items = items(lookup, str(req, "searchkey"), str(req, "searchvalue"), str(req, "keyword"));
        JsonObject reply = new JsonObject();
        reply.addProperty("Settings", "");
        reply.addProperty("Script", "");
        reply.add("deletedList", new JsonArray());
        reply.addProperty("LastSyncDate", Store.now());
        if (type.equals("dblookup")) {
            reply.addProperty("Result", dbLookup(lookup, items, req.get("lastid").getAsInt()).toString());
        } else if (req.has("pageindex") && req.get("pageindex").getAsInt() >= 0) {
            // one page of LIST_PAGE items (the app asks for the next page after a full one), with the id-0 item
            int page = req.get("pageindex").getAsInt();
            List<Element> real = new ArrayList<>(), shown = new ArrayList<>();
            for (Element item : items)
                (item.getAttribute("id").equals("0") ? shown : real).add(item);
            int from = Math.min(real.size(), page * LIST_PAGE);
            shown.addAll(real.subList(from, Math.min(real.size(), from + LIST_PAGE)));
            reply.addProperty("Result", lookupXml(lookup, shown));
        } else {
            reply.addProperty("Result", lookupXml(lookup, items));
        }
        return reply;
    }

    private JsonObject dbLookup(Document lookup, List<Element> items, int lastId) {
        Element root = lookup.getDocumentElement();
        JsonObject result = new JsonObject();
        result.addProperty("fieldid", root.getAttribute("id"));
        result.addProperty("headers", root.getAttribute("headers"));
        result.addProperty("nscreen", root.getAttribute("nscreen"));
        result.addProperty("title", root.getAttribute("title"));
        result.addProperty("distance", root.getAttribute("distance"));
        result.addProperty("relatedFields", root.getAttribute("relcols"));
        result.addProperty("notsetid", "0");
        String notSet = "";
        List<Element> rows = new ArrayList<>();
        for (Element item : items) {
            if (item.getAttribute("id").equals("0"))
                notSet = item.getAttribute("name");
            else
                rows.add(item);
        }
        result.addProperty("notsetText", notSet);
        result.addProperty("count", rows.size());
        JsonArray data = new JsonArray();
        for (Element item : rows.subList(Math.min(lastId, rows.size()), Math.min(rows.size(), lastId + PAGE))) {
            JsonObject row = new JsonObject();
            row.addProperty("id", item.getAttribute("id"));
            row.addProperty("name", item.getAttribute("name"));
            row.addProperty("lat", item.getAttribute("lat"));
            row.addProperty("lng", item.getAttribute("long"));
            row.addProperty("rid", item.getAttribute("PARENTID"));
            row.addProperty("uid", item.getAttribute("uid"));
            row.addProperty("screenIds", item.getAttribute("nscreen"));
            row.addProperty("visiblefields", item.getAttribute("vf"));
            row.addProperty("data", AppData.write(item));
            data.add(row);
        }
        result.add("data", data);
        return result;
    }

    /** A location lookup with its child list: the lookup named by the root's "child" attribute. */
    private JsonObject locationSearch(JsonObject req) throws Exception {
        Document lookup = lookup(str(req, "fieldid"));
        JsonObject reply = new JsonObject();
        reply.addProperty("Result", lookupXml(lookup, items(lookup, "", "", str(req, "keyword"))));
        Document child = app.lookup(lookup.getDocumentElement().getAttribute("child"));
        reply.addProperty("ChildResult", child == null ? "" : lookupXml(child, items(child, "", "", "")));
        reply.addProperty("Settings", "");
        reply.addProperty("ChildSettings", "");
        reply.addProperty("Script", "");
        return reply;
    }

    /** One page of a data lookup: each item is a wsObject holding the item's XML. */
    private JsonObject dataLookup(JsonObject req) throws Exception {
        String fieldId = str(req, "fieldid");
        Document lookup = lookup(fieldId);
        List<Element> items = new ArrayList<>();
        for (Element item : items(lookup, "", "", ""))
            if (!item.getAttribute("id").equals("0"))
                items.add(item);
        int index = req.get("index").getAsInt();
        JsonArray page = new JsonArray();
        for (Element item : items.subList(Math.min(index, items.size()), Math.min(items.size(), index + PAGE)))
            page.add(wsObject(item.getAttribute("id"), "datalookup",
                    "<list id=\"" + item.getAttribute("id") + "\">" + AppData.write(item) + "</list>", ""));
        JsonObject reply = new JsonObject();
        reply.addProperty("Itemid", fieldId);
        reply.addProperty("Index", index);
        reply.addProperty("ItemCount", items.size());
        reply.add("WsObjects", page);
        return reply;
    }

    private JsonObject dataLookupRef() {
        JsonArray fields = new JsonArray();
        for (JsonElement id : app.app.getAsJsonArray("dataLookups"))
            fields.add(wsObject(id.getAsString(), "datalookup", "", ""));
        JsonObject reply = new JsonObject();
        reply.addProperty("Itemid", "");
        reply.addProperty("Index", 0);
        reply.addProperty("ItemCount", fields.size());
        reply.add("WsObjects", fields);
        return reply;
    }

    /** The items of a lookup that carry a position, with their distance from the device. */
    private JsonObject gmap(JsonObject req) throws Exception {
        JsonObject map = req.getAsJsonObject("data");
        Document lookup = lookup(str(map, "fieldid"));
        double lat = map.get("lat").getAsDouble(), lng = map.get("lng").getAsDouble();
        JsonArray markers = new JsonArray();
        for (Element item : items(lookup, "", "", "")) {
            if (item.getAttribute("lat").isEmpty())
                continue;
            JsonObject marker = new JsonObject();
            double ilat = Double.parseDouble(item.getAttribute("lat")), ilng = Double.parseDouble(item.getAttribute("long"));
            marker.addProperty("id", item.getAttribute("id"));
            marker.addProperty("name", item.getAttribute("name"));
            marker.addProperty("lat", ilat);
            marker.addProperty("lng", ilng);
            marker.addProperty("distance", Math.round(distance(lat, lng, ilat, ilng)));
            markers.add(marker);
        }
        JsonObject reply = new JsonObject();
        reply.add("mapid", map.get("mapid"));
        reply.add("markers", markers);
        return reply;
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    //endregion

    //region saves

    /** Known forms are the Form ids of the screens and the ids of their dialog forms (Formdialog). */
    boolean formExists(String formId) throws IOException {
        for (String id : app.screenIds()) {
            Document screen = AppData.parse(app.screen(id));
            NodeList forms = screen.getElementsByTagName("Form");
            if (forms.getLength() > 0 && ((Element) forms.item(0)).getAttribute("id").equals(formId))
                return true;
            NodeList dialogs = screen.getElementsByTagName("Formdialog");
            for (int i = 0; i < dialogs.getLength(); i++)
                if (((Element) dialogs.item(i)).getAttribute("id").equals(formId))
                    return true;
        }
        return false;
    }

    private JsonObject save(JsonObject req) throws IOException {
        JsonElement data = req.get("data");
        JsonObject main = data != null && data.isJsonObject() ? data.getAsJsonObject().getAsJsonObject("mainform") : null;
        if (main == null || !formExists(str(main, "formid")))
            return result(false, "Unknown form");
        store.add("submissions", record(req));
        JsonObject reply = result(true, "Saved");
        reply.addProperty("Delay", saveDelay);
        return reply;
    }

    private JsonObject saveImage(JsonObject req) throws IOException {
        JsonObject data = req.getAsJsonObject("data");
        byte[] image = Base64.getMimeDecoder().decode(str(data, "image"));
        if (image.length == 0)
            return result(false, "No image");
        String name = (str(data, "formid") + "_" + str(data, "instanceid") + "_" + str(data, "fieldid") + "_" + System.nanoTime())
                .replaceAll("[^\\w.-]", "_") + (str(data, "ext").equals("j") ? ".jpg" : ".png");
        Files.write(store.files().resolve(name), image);
        JsonObject record = record(req);
        record.getAsJsonObject("data").remove("image");
        record.addProperty("file", name);
        record.addProperty("size", image.length);
        store.add("images", record);
        return result(true, "Saved");
    }

    /** A multipart upload: the file goes to the files folder, its description to "files". */
    JsonObject upload(Map<String, byte[]> parts, String fileName) throws IOException {
        byte[] file = parts.get("file");
        if (file == null || file.length == 0)
            return result(false, "No file");
        String name = System.nanoTime() + "_" + fileName.replaceAll("[^\\w.-]", "_");
        Files.write(store.files().resolve(name), file);
        JsonObject record = new JsonObject();
        record.addProperty("domain", new String(parts.getOrDefault("domain", new byte[0]), "UTF-8"));
        record.addProperty("uid", new String(parts.getOrDefault("uid", new byte[0]), "UTF-8"));
        String meta = new String(parts.getOrDefault("data", new byte[0]), "UTF-8");
        record.add("data", meta.trim().startsWith("{") ? JsonParser.parseString(meta) : new JsonPrimitive(meta));
        record.addProperty("file", name);
        record.addProperty("size", file.length);
        store.add("files", record);
        return result(true, "Saved");
    }

    private JsonObject keep(String kind, String call, JsonObject req) throws IOException {
        JsonObject record = record(req);
        record.addProperty("call", call);
        store.add(kind, record);
        return result(true, "Saved");
    }

    private static JsonObject ack(JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.add("Success", result.get("Success"));
        return reply;
    }

    private static JsonObject record(JsonObject req) {
        JsonObject record = req.deepCopy();
        if (!record.has("data"))
            record.add("data", JsonNull.INSTANCE);
        return record;
    }

    static JsonObject result(boolean success, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Success", success);
        reply.addProperty("Delay", 0);
        reply.addProperty("Date", Store.now());
        reply.addProperty("Message", message);
        return reply;
    }

    //endregion

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Map<String, String> lookupNames(Document lookup) {
        Map<String, String> names = new LinkedHashMap<>();
        if (lookup != null)
            for (Element item : items(lookup, "", "", ""))
                names.put(item.getAttribute("id"), item.getAttribute("name"));
        return names;
    }
}
