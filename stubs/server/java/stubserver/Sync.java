// Stand-in server (stands in for the app's server, which is not part of this project): the table
// sync of the app's imSyncClientManager, POST <base>/sync. The tables are in sync.json of the data
// folder. A request may acknowledge the rows of the last answer ({"masterid", "data":[[id, status]]});
// the answer is the next table with rows this user has not acknowledged, whatever the status the app
// gave them (4 synched, 5 error), sent as added (status 1), or {} when there is nothing left.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

final class Sync {

    private static final int ADDED = 1;

    private final AppData app;
    private final Store store;

    Sync(AppData app, Store store) {
        this.app = app;
        this.store = store;
    }

    JsonObject handle(JsonObject req) throws IOException {
        String user = JsonCalls.str(req, "userid");
        if (req.has("masterid") && req.has("data")) {
            for (JsonElement row : req.getAsJsonArray("data")) {
                JsonObject ack = new JsonObject();
                ack.addProperty("userid", user);
                ack.addProperty("masterid", req.get("masterid").getAsInt());
                ack.addProperty("id", row.getAsJsonArray().get(0).getAsInt());
                ack.addProperty("status", row.getAsJsonArray().get(1).getAsInt());
                store.add("syncacks", ack);
            }
        }
        for (JsonElement t : JsonParser.parseString(app.text("sync.json")).getAsJsonArray()) {
            JsonObject table = t.getAsJsonObject();
            int masterid = table.get("masterid").getAsInt();
            Set<Integer> acknowledged = new HashSet<>();
            for (JsonObject ack : store.all("syncacks"))
                if (JsonCalls.str(ack, "userid").equals(user) && ack.get("masterid").getAsInt() == masterid)
                    acknowledged.add(ack.get("id").getAsInt());
            JsonArray data = new JsonArray();
            for (JsonElement r : table.getAsJsonArray("rows")) {
                JsonArray row = r.getAsJsonArray();
                if (acknowledged.contains(row.get(0).getAsInt()))
                    continue;
                JsonArray out = new JsonArray();
                out.add(row.get(0));
                out.add(ADDED);
                for (int i = 1; i < row.size(); i++)
                    out.add(row.get(i));
                data.add(out);
            }
            if (data.size() == 0)
                continue;
            JsonObject reply = new JsonObject();
            reply.addProperty("masterid", masterid);
            reply.add("tableName", table.get("tableName"));
            reply.add("version", table.get("version"));
            reply.add("columns", table.get("columns"));
            reply.add("datatypes", table.get("datatypes"));
            reply.add("data", data);
            return reply;
        }
        return new JsonObject();
    }
}
