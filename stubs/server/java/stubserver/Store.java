// Stand-in server (stands in for the app's server, which is not part of this project): the store
// of what the app sends. Each kind of record (registrations, users, submissions, images, files,
// logs, gps, status, ...) is a list kept in memory and appended as one JSON line to <kind>.jsonl
// in the store folder, which is read back on start. Uploaded files go to the "files" subfolder.
// "commands" are kept for the app rather than from it: the push commands pending for a device
// ({"userkey", "command"}), put there by a test or a commands.jsonl, taken out when the version reply sends them.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Store {

    private final Path dir;
    private final Map<String, List<JsonObject>> records = new HashMap<>();

    Store(Path dir) throws IOException {
        this.dir = dir;
        Files.createDirectories(dir.resolve("files"));
        try (var listing = Files.list(dir)) {
            for (Path file : (Iterable<Path>) listing::iterator) {
                String name = file.getFileName().toString();
                if (!name.endsWith(".jsonl"))
                    continue;
                List<JsonObject> list = list(name.substring(0, name.length() - 6));
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
                    if (!line.isBlank())
                        list.add(JsonParser.parseString(line).getAsJsonObject());
            }
        }
    }

    /** Stamps the record with the server time and keeps it. */
    public synchronized JsonObject add(String kind, JsonObject record) throws IOException {
        record.addProperty("time", now());
        list(kind).add(record);
        Files.writeString(dir.resolve(kind + ".jsonl"), record + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return record;
    }

    /** The records of a kind in the order they came. */
    public synchronized List<JsonObject> all(String kind) {
        return new ArrayList<>(list(kind));
    }

    /** Takes the records of a kind that match out of the store (and its file), in the order they came. */
    public synchronized List<JsonObject> take(String kind, Predicate<JsonObject> match) throws IOException {
        List<JsonObject> taken = new ArrayList<>();
        StringBuilder kept = new StringBuilder();
        for (Iterator<JsonObject> records = list(kind).iterator(); records.hasNext(); ) {
            JsonObject record = records.next();
            if (match.test(record)) {
                taken.add(record);
                records.remove();
            } else {
                kept.append(record).append("\n");
            }
        }
        if (!taken.isEmpty())
            Files.writeString(dir.resolve(kind + ".jsonl"), kept, StandardCharsets.UTF_8);
        return taken;
    }

    public Path files() {
        return dir.resolve("files");
    }

    private List<JsonObject> list(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
