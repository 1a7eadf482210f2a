// Stand-in for the app's sync server: serves GET /S/GetSLColV1?duid=<id> and POST /S/SendSLColV1 on
// 127.0.0.1, keeping in memory what each device last sent. An upload is the object SyncService
// posts: {"synctime": ms, "myduid": "<id>", "lists": [...], "members": ["<id>", "<member id>", ...]}.
// A device's GET is answered with one JSON array holding the "lists" of every other device that
// names it in its "members", which is the form ResponseCallback reads. The lists are kept as the
// JSON text the device sent, so no JSON library is needed.
// Run: java -cp <classes> syncserver.SyncServer <port>, then set the app's settings "sync_get_url"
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SyncServer {

    /** What one device sent last: the ids it shares with and its "lists" array as JSON text. */
    private static final class Upload {
        final List<String> members;
        final String lists;

        Upload(List<String> members, String lists) {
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
            Map<String, String> fields = new Json(body).objectFields();
            String myduid = fields.containsKey("myduid") ? new Json(fields.get("myduid")).stringValue() : null;
            String lists = fields.get("lists");
            String members = fields.get("members");
            if (myduid == null || myduid.isEmpty() || lists == null || !lists.startsWith("[")
                    || members == null) {
                reply(exchange, 400, "[]");
                return;
            }
            store(myduid, new Upload(new Json(members).stringArray(), lists));
        } catch (IllegalArgumentException e) {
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
        StringBuilder sb = new StringBuilder("[");
        for (Map.Entry<String, Upload> e : uploads.entrySet()) {
            if (e.getKey().equals(duid) || !e.getValue().members.contains(duid)) {
                continue;
            }
            String lists = e.getValue().lists;
            String inner = lists.substring(1, lists.length() - 1).trim();
            if (inner.isEmpty()) {
                continue;
            }
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(inner);
        }
        return sb.append(']').toString();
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

    /**
     * Just enough JSON reading for an upload: the top-level object's fields as raw text, and
     * string values. Malformed text throws IllegalArgumentException.
     */
    private static final class Json {
        private final String s;
        private int pos;

        Json(String s) {
            this.s = s.trim();
        }

        /** Field name -> the field's value exactly as written. */
        Map<String, String> objectFields() {
            Map<String, String> fields = new HashMap<>();
            expect('{');
            skipWs();
            if (peek() == '}') {
                pos++;
                return fields;
            }
            while (true) {
                skipWs();
                String key = readString();
                skipWs();
                expect(':');
                skipWs();
                int start = pos;
                skipValue();
                fields.put(key, s.substring(start, pos));
                skipWs();
                if (peek() == ',') {
                    pos++;
                } else {
                    expect('}');
                    return fields;
                }
            }
        }

        /** The strings of an array; other values (such as null) are left out. */
        List<String> stringArray() {
            List<String> values = new ArrayList<>();
            expect('[');
            skipWs();
            if (peek() == ']') {
                pos++;
                return values;
            }
            while (true) {
                skipWs();
                if (peek() == '"') {
                    values.add(readString());
                } else {
                    skipValue();
                }
                skipWs();
                if (peek() == ',') {
                    pos++;
                } else {
                    expect(']');
                    return values;
                }
            }
        }

        /** The value as a string, or null when it is not one (e.g. null). */
        String stringValue() {
            return peek() == '"' ? readString() : null;
        }

        private void skipValue() {
            char c = peek();
            if (c == '"') {
                readString();
            } else if (c == '{' || c == '[') {
                char close = c == '{' ? '}' : ']';
                pos++;
                skipWs();
                if (peek() == close) {
                    pos++;
                    return;
                }
                while (true) {
                    skipWs();
                    if (c == '{') {
                        readString();
                        skipWs();
                        expect(':');
                        skipWs();
                    }
                    skipValue();
                    skipWs();
                    if (peek() == ',') {
                        pos++;
                    } else {
                        expect(close);
                        return;
                    }
                }
            } else {
                // number, true, false or null
                int start = pos;
                while (pos < s.length() && ",]} \t\r\n".indexOf(s.charAt(pos)) < 0) {
                    pos++;
                }
                if (pos == start) {
                    throw new IllegalArgumentException("value expected at " + pos);
                }
            }
        }

        private String readString() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = next();
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = next();
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        if (pos + 4 > s.length()) {
                            throw new IllegalArgumentException("bad escape at " + pos);
                        }
                        try {
                            sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw new IllegalArgumentException("bad escape at " + pos);
                        }
                        pos += 4;
                        break;
                    default: sb.append(e); // \" \\ \/
                }
            }
        }

        private void skipWs() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        private char peek() {
            if (pos >= s.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            return s.charAt(pos);
        }

        private char next() {
            char c = peek();
            pos++;
            return c;
        }

        private void expect(char c) {
            if (next() != c) {
                throw new IllegalArgumentException("'" + c + "' expected at " + (pos - 1));
            }
        }
    }
}
