/*
 * Stand-in for the app's own server, which can't be had: a small working replacement written from the app's
 * callers. It keeps its data in memory (seeded from the files in stubs/server/seed/, merged by their top-level
 * keys), answers each request number that the app sends ("api/<n>", form keys "k0", "k1", ... as the stand-in
 * URL library names them) in the envelope that ResponseParser reads, and serves uploads and downloads from a
 * folder (stubs/server/files/ copied at start).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    /** One request number's work: returns the envelope's data, or throws a Failure. */
    public interface Handler {
        Object handle(Call call) throws IOException;
    }

    /** An answer with a non-zero errorCode. */
    public static class Failure extends RuntimeException {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A successful answer that also carries an errormsg text. */
    public static class Message {
        final String text;
        final Object data;

        public Message(String text, Object data) {
            this.text = text;
            this.data = data;
        }
    }

    /** A received request: its number, form values and uploaded parts. */
    public static class Call {
        public final int request;
        public final String rest;
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, Part> parts = new LinkedHashMap<>();
        public final StubServer server;

        Call(StubServer server, int request, String rest) {
            this.server = server;
            this.request = request;
            this.rest = rest;
        }

        /** The value of key k<i>, or "" when it was not sent. */
        public String get(int i) {
            String value = form.get("k" + i);
            return value == null ? "" : value;
        }

        public int getInt(int i) {
            String value = get(i);
            return value.isEmpty() ? 0 : Integer.parseInt(value);
        }

        /** The user whose token is key k<i>; 880 when the token is unknown or stale. */
        public JSONObject user(int i) {
            JSONObject user = server.tokens.get(get(i));
            if (user == null) throw new Failure(880, "登录已失效");
            return user;
        }
    }

    public static class Part {
        public final String fileName;
        public final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private static StubServer running;

    public JSONObject data;
    public final Map<String, JSONObject> tokens = new HashMap<>();
    public final File files;
    private final File seed;
    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final HttpServer http;
    private int nextId = 1000;

    public StubServer(File seed, File files, int port) throws IOException {
        this.seed = seed;
        this.files = files;
        files.mkdirs();
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Back to the seeded data, with no one logged in and each request number served as written. */
    public synchronized void reset() throws IOException {
        data = new JSONObject(true);
        File[] parts = seed.listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(parts);
        for (File part : parts) {
            data.putAll(JSON.parseObject(new String(Files.readAllBytes(part.toPath()), StandardCharsets.UTF_8)));
        }
        tokens.clear();
        handlers.clear();
        Launch.register(this);
        Account.register(this);
        Passwords.register(this);
        PolicyClaims.register(this);
        Shop.register(this);
        Profile.register(this);
        Home.register(this);
        Hospitals.register(this);
        Inquiry.register(this);
        Chat.register(this);
        Push.register(this);
    }

    /**
     * The server of this JVM, started once on a free loopback port with the URL settings pointed at it,
     * and reset to its seeded data.
     */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            File files = Files.createTempDirectory("stub-files").toFile();
            for (File file : new File("stubs/server/files").listFiles()) {
                Files.copy(file.toPath(), new File(files, file.getName()).toPath());
            }
            running = new StubServer(new File("stubs/server/seed"), files, 0);
            System.setProperty("gardedor.host", running.url());
        } else {
            running.reset();
        }
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void on(int request, Handler handler) {
        handlers.put(request, handler);
    }

    public synchronized int newId() {
        return nextId++;
    }

    /** Keeps an uploaded part as a file that "files/<name>" serves; returns that address. */
    public String keep(Part part) throws IOException {
        String name = newId() + "-" + new File(part.fileName).getName();
        Files.write(new File(files, name).toPath(), part.bytes);
        return url() + "files/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("files/")) {
                File file = new File(files, new File(path).getName());
                if (!file.isFile()) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
                }
                return;
            }
            String[] segments = path.split("/", 3);
            Call call = new Call(this, Integer.parseInt(segments[1]), segments.length > 2 ? segments[2] : "");
            read(exchange, call);
            Handler handler = handlers.get(call.request);
            if (handler == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            Object result;
            synchronized (this) {
                result = handler.handle(call);
            }
            if (result instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) result);
            } else if (result instanceof Message) {
                envelope(exchange, 0, ((Message) result).text, ((Message) result).data);
            } else {
                envelope(exchange, 0, "", result);
            }
        } catch (Failure failure) {
            envelope(exchange, failure.code, failure.getMessage(), null);
        } catch (RuntimeException e) {
            envelope(exchange, 500, String.valueOf(e), null);
        }
    }

    private void envelope(HttpExchange exchange, int code, String message, Object result) throws IOException {
        JSONObject body = new JSONObject(true);
        body.put("errorCode", code);
        body.put("errormsg", message);
        // no "data" at all when there is none: org.json reads a JSON null as the text "null"
        if (result != null) body.put("data", result);
        send(exchange, 200, "application/json; charset=utf-8",
                JSON.toJSONString(body, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                        .getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void read(HttpExchange exchange, Call call) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                if (pair.isEmpty()) continue;
                int at = pair.indexOf('=');
                call.form.put(URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), "UTF-8"),
                        at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        } else if (type.startsWith("multipart/")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), call);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
