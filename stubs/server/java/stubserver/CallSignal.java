// Stand-in server (stands in for the call-signalling endpoints whose URLs the app receives in
// video_call_extra_data as submitDataApi and receiveDataApi):
//   POST <base>videocall/submit   {meeting_id, source_id, destination_id, disposition, FCMData, ...}
//   GET  <base>videocall/receive?meeting_id=<room>
//        -> {meeting_id, disposition, is_SourceJoined, is_DestinationJoined, meetingJoinCount}
// Dispositions: 1 calling, 2 busy, 3 ringing, 4 accept, 5 reject, 6 joined. The state answered is
// computed from what was posted for the meeting: the last disposition other than joined, and a
// joined post marks its side (FCMData.data.status_io "status_source_joined" or
// "status_destination_joined") and counts one join.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CallSignal {

    public static final String SUBMIT = StubServer.BASE + "videocall/submit";
    public static final String RECEIVE = StubServer.BASE + "videocall/receive";
    static final int JOINED = 6;

    private final Map<String, JsonObject> meetings = new HashMap<>();
    /** Every posted body, in order. */
    private final List<JsonObject> posts = new ArrayList<>();

    static CallSignal register(HttpServer server) {
        CallSignal signal = new CallSignal();
        server.createContext(SUBMIT, signal::submit);
        server.createContext(RECEIVE, signal::receive);
        return signal;
    }

    public synchronized List<JsonObject> posts() {
        return new ArrayList<>(posts);
    }

    private void submit(HttpExchange exchange) throws IOException {
        try {
            JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            send(exchange, 200, post(body).toString());
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    private void receive(HttpExchange exchange) throws IOException {
        String id = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("meeting_id"))
                id = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        JsonObject state;
        synchronized (this) {
            state = id == null ? null : meetings.get(id);
        }
        if (state == null)
            send(exchange, 404, "{\"error\":\"no such meeting\"}");
        else
            send(exchange, 200, state.toString());
    }

    public synchronized JsonObject post(JsonObject body) {
        String id = body.get("meeting_id").getAsString();
        int disposition = body.get("disposition").getAsInt();
        posts.add(body);
        JsonObject state = meetings.computeIfAbsent(id, k -> {
            JsonObject s = new JsonObject();
            s.addProperty("meeting_id", k);
            s.addProperty("disposition", 0);
            s.addProperty("is_SourceJoined", false);
            s.addProperty("is_DestinationJoined", false);
            s.addProperty("meetingJoinCount", 0);
            return s;
        });
        if (disposition == JOINED) {
            String status = "";
            if (body.has("FCMData") && body.getAsJsonObject("FCMData").has("data")) {
                JsonObject data = body.getAsJsonObject("FCMData").getAsJsonObject("data");
                if (data.has("status_io"))
                    status = data.get("status_io").getAsString();
            }
            state.addProperty(status.equals("status_source_joined") ? "is_SourceJoined" : "is_DestinationJoined", true);
            state.addProperty("meetingJoinCount", state.get("meetingJoinCount").getAsInt() + 1);
        } else {
            state.addProperty("disposition", disposition);
        }
        return state;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
