// Stand-in for the app's sync server: serves GET /S/GetSLColV1?duid=<id> and POST /S/SendSLColV1 on
// 127.0.0.1, keeping in memory what each device last sent. An upload is the object SyncService
// posts: {"synctime": ms, "myduid": "<id>", "lists": [...], "members": ["<id>", "<member id>", ...]}.
// A device's GET is answered with one JSON array holding the "lists" of every other device that
// names it in its "members", which is the form ResponseCallback reads. JSON is read and written
// with org.json: in the app's build it comes from the Android jar, stand-alone from the org.json:json
// jar (see README.md, "Sync server").
// Run: java -cp <classes>:<org.json jar> syncserver.SyncServer <port>, then set the app's settings "sync_get_url"
// and "sync_send_url" (prefs file "FFShoppingListSettings") to http://127.0.0.1:<port>/S/GetSLColV1
// and http://127.0.0.1:<port>/S/SendSLColV1.
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncServer {

    /** What one device sent last: the ids it shares with and its "lists" array. */
    private static final class Upload {
        final List<String> members;
        final JSONArray lists;

        Upload(List<String> members, JSONArray lists) {
            this.members = members;
            this.lists = lists;
        }
    }

    private static HttpServer server;
    // device id -> its last upload, in the order the devices first sent
    private static final Map<String, Upload> uploads = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java syncserver.SyncServer <port>");
            System.exit(2);
        }
        int port = start(Integer.parseInt(args[0]));
        System.out.println("Sync server on http://127.0.0.1:" + port + "/S/GetSLColV1 and /S/SendSLColV1");
    }

    /** Starts the server on 127.0.0.1 with no stored uploads; port 0 takes a free port. Returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("sync server already running");
        }
        uploads.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/S/GetSLColV1", SyncServer::handleGet);
        server.createContext("/S/SendSLColV1", SyncServer::handleSend);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server and forgets what was sent. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        uploads.clear();
    }

    private static void handleGet(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "[]");
            return;
        }
        String duid = queryParam(exchange.getRequestURI().getRawQuery(), "duid");
        if (duid == null || duid.isEmpty()) {
            reply(exchange, 400, "[]");
            return;
        }
        reply(exchange, 200, listsFor(duid));
    }

    private static void handleSend(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "[]");
            return;
        }
        String body = readBody(exchange.getRequestBody());
        try {
            JSONObject upload = new JSONObject(body);
            // opt, not optString: a number or null is no device id
            Object myduid = upload.opt("myduid");
            Object lists = upload.opt("lists");
            Object members = upload.opt("members");
            if (!(myduid instanceof String) || ((String) myduid).isEmpty() || !(lists instanceof JSONArray)
                    || !(members instanceof JSONArray)) {
                reply(exchange, 400, "[]");
                return;
            }
            store((String) myduid, new Upload(strings((JSONArray) members), (JSONArray) lists));
        } catch (JSONException e) {
            reply(exchange, 400, "[]");
            return;
        }
        // The app parses the answer as a JSON array and does not use it.
        reply(exchange, 200, "[]");
    }

    private static synchronized void store(String duid, Upload upload) {
        uploads.put(duid, upload);
    }

    /** The lists of every other device that names duid as a member, joined into one array. */
    private static synchronized String listsFor(String duid) {
        JSONArray all = new JSONArray();
        for (Map.Entry<String, Upload> e : uploads.entrySet()) {
            if (e.getKey().equals(duid) || !e.getValue().members.contains(duid)) {
                continue;
            }
            JSONArray lists = e.getValue().lists;
            for (int i = 0; i < lists.length(); i++) {
                all.put(lists.opt(i));
            }
        }
        return all.toString();
    }

    /** The strings of an array; other values (such as null) are left out. */
    private static List<String> strings(JSONArray array) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) instanceof String) {
                values.add((String) array.opt(i));
            }
        }
        return values;
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(URLDecoder.decode(key, StandardCharsets.UTF_8))) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
