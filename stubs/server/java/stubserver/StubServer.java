// Stand-in server (stands in for the app's server, which is not part of this project): a small HTTP
// server that speaks the app's protocol under /imobiwsv2, the path the app uses when
// files/settings/hst.im names a host:
//   /imobiwsv2/imobiservice.asmx   SOAP 1.1 (SoapService)
//   /imobiwsv2/imobiUpload.aspx    multipart file upload (parts domain, uid, data, file)
//   /imobiwsv2/sync                table sync (Sync)
//   /imobiwsv2/videocall/*         call signalling (CallSignal)
//   /imobiwsv2/files/*             files of the data folder's files/ (a new build's APK)
//   /imobiwsv2/imobi/images/*      images the app loads by name, from the data folder's images/
//   /imobiwsv2/<call>              JSON calls (JsonCalls)
// With the app's encryption on, a JSON body is {"val":"<Base64 of AES(json)>"} and so is the reply.
// Usage: java stubserver.StubServer <port> [dataDir] [storeDir]   (port 0 = any free port)
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {

    public static final String BASE = "/imobiwsv2/";
    // placeholder key, the same as the app's JSONParser
    private static final byte[] KEY = new byte[16];

    private final HttpServer server;
    private final Store store;
    private CallSignal callSignal;
    private JsonCalls calls;

    private StubServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        Path store = args.length > 2 ? Paths.get(args[2]) : Files.createTempDirectory("imobi-store");
        StubServer server = start(port, data, store);
        System.out.println("Stand-in server listening on port " + server.getPort() + " (store: " + store + ")");
    }

    public static StubServer start(int port, Path dataDir, Path storeDir) throws IOException {
        AppData app = new AppData(dataDir);
        Store store = new Store(storeDir);
        JsonCalls calls = new JsonCalls(app, store);
        SoapService soap = new SoapService(app, store, calls);
        Sync sync = new Sync(app, store);
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(BASE + "imobiservice.asmx", exchange -> {
            String reply = soap.handle(exchange.getRequestBody().readAllBytes());
            String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            send(exchange, SoapService.isFault(reply) ? 500 : 200, "text/xml; charset=utf-8", reply,
                    encoding != null && encoding.contains("gzip"));
        });
        server.createContext(BASE + "imobiUpload.aspx", exchange -> {
            try {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> fileNames = new HashMap<>();
                Map<String, byte[]> parts = multipart(exchange.getRequestBody().readAllBytes(), type, fileNames);
                send(exchange, 200, "application/json", calls.upload(parts, fileNames.getOrDefault("file", "upload")).toString(), false);
            } catch (Exception e) {
                send(exchange, 400, "text/plain", e.toString(), false);
            }
        });
        server.createContext(BASE, exchange -> {
            String call = exchange.getRequestURI().getPath().substring(BASE.length());
            try {
                JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                boolean encrypted = request.size() == 1 && request.has("val");
                if (encrypted)
                    request = JsonParser.parseString(crypt(Cipher.DECRYPT_MODE, request.get("val").getAsString())).getAsJsonObject();
                JsonElement reply = call.equals("sync") ? sync.handle(request) : calls.handle(call, request);
                String text = reply.toString();
                if (encrypted) {
                    JsonObject wrapped = new JsonObject();
                    wrapped.addProperty("val", crypt(Cipher.ENCRYPT_MODE, text));
                    text = wrapped.toString();
                }
                send(exchange, 200, "application/json; charset=utf-8", text, false);
            } catch (JsonCalls.NotFound e) {
                send(exchange, 404, "text/plain", "not found: " + e.getMessage(), false);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 400, "text/plain", e.toString(), false);
            }
        });
        calls.base = "http://localhost:" + server.getAddress().getPort() + BASE;
        // files the app downloads, such as a new build's APK, from the data folder's files/
        server.createContext(BASE + "files/", exchange -> sendFile(exchange, dataDir.resolve("files"),
                dataDir.resolve(exchange.getRequestURI().getPath().substring(BASE.length())), "application/vnd.android.package-archive"));
        // images named in screens and lookups, which the app asks for as imobi/images/<domain>/<density folder>/<name>
        // (ImageManager): the data folder's images/<name> for every density, or 404
        server.createContext(BASE + "imobi/images/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            sendFile(exchange, dataDir.resolve("images"), dataDir.resolve("images").resolve(path.substring(path.lastIndexOf('/') + 1)), "image/png");
        });
        CallSignal signal = CallSignal.register(server);
        server.start();
        StubServer stub = new StubServer(server, store);
        stub.callSignal = signal;
        stub.calls = calls;
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public Store getStore() {
        return store;
    }

    /** Tells the app in each save reply to wait this many seconds before its next save. */
    public void setSaveDelay(int seconds) {
        calls.saveDelay = seconds;
    }

    public CallSignal getCallSignal() {
        return callSignal;
    }

    public void stop() {
        server.stop(0);
    }

    /** AES of the text to Base64 without padding, or back. */
    public static String crypt(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        if (mode == Cipher.ENCRYPT_MODE)
            return Base64.getEncoder().withoutPadding().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** Sends a file that lies in the folder, or 404 for one that is missing or outside it. */
    private static void sendFile(HttpExchange exchange, Path folder, Path file, String type) throws IOException {
        file = file.normalize();
        boolean found = file.startsWith(folder.normalize()) && Files.isRegularFile(file);
        byte[] bytes = found ? Files.readAllBytes(file) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, String type, String body, boolean gzip) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The parts of a multipart/form-data body by name; file names of file parts go to fileNames. */
    static Map<String, byte[]> multipart(byte[] body, String contentType, Map<String, String> fileNames) {
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length;
            if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-')
                break;
            headerStart += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerEnd);
            if (headerEnd < 0 || next < 0)
                break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            if (headers.contains("filename=\""))
                fileNames.put(name, attribute(headers, "filename"));
            int contentEnd = next - 2;
            byte[] content = new byte[Math.max(0, contentEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            parts.put(name, content);
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : "";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
