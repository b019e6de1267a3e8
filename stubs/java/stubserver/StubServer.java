// Stand-in for the OSS object server and the feedback API server: a small in-memory HTTP/1.1 server on 127.0.0.1 that stores uploaded objects and feedback posts.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes: PUT /{bucket}/{key} stores an object; HEAD and GET /{bucket}/{key} answer for it (404
 * when absent); POST /api/feedback takes a form-encoded feedback post and answers the JSON
 * envelope. Anything else is 404. One request per connection. Header names are written exactly
 * as given, since the OSS SDK reads ETag and x-oss-request-id case-sensitively.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 18765;

    private final ServerSocket socket;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();

    private StubServer(ServerSocket socket) {
        this.socket = socket;
    }

    /** Binds 127.0.0.1:port and serves on daemon threads. */
    public static StubServer start(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        final StubServer server = new StubServer(socket);
        daemon(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        });
        return server;
    }

    /** Closes the listening socket, so the port is free on return. */
    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** The stored bytes of bucket/key, or null when absent. */
    public byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** The feedback posts taken, in arrival order. */
    public List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("stub server listening on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "stub-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket connection = socket.accept();
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        serve(connection);
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket connection) {
        try (Socket c = connection) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            String length = headers.get("content-length");
            byte[] body = readBytes(in, length == null ? 0 : Integer.parseInt(length));
            String method = requestLine[0];
            String path = new URI(requestLine[1]).getPath();
            int status = route(method, path, body, c.getOutputStream());
            System.out.println(method + " " + requestLine[1] + " -> " + status);
        } catch (Exception e) {
            System.out.println("stub server: " + e);
        }
    }

    private int route(String method, String path, byte[] body, OutputStream out) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        if (path.equals("/api/feedback") && method.equals("POST")) {
            Map<String, String> fields = parseForm(new String(body, StandardCharsets.UTF_8));
            headers.put("Content-Type", "application/json; charset=UTF-8");
            String content = fields.get("content");
            if (content == null || content.isEmpty()) {
                return respond(out, 200, headers, "{\"status\":400,\"message\":\"EMPTY_CONTENT\",\"data\":null}", false);
            }
            feedback.add(fields);
            return respond(out, 200, headers, "{\"status\":200,\"message\":\"SUCCESS\",\"data\":\"" + feedback.size() + "\"}", false);
        }
        int slash = path.indexOf('/', 1);
        if (slash < 0 || path.startsWith("/api/")) {
            return respond(out, 404, headers, "Not Found", false);
        }
        String id = path.substring(1, slash) + "/" + path.substring(slash + 1);
        headers.put("x-oss-request-id", Long.toHexString(System.nanoTime()));
        // PUT stores the body under any bucket without checking the Authorization header, unlike
        // OSS, which answers 403 when the request signature does not match and 404 NoSuchBucket
        // for a bucket that does not exist.
        if (method.equals("PUT")) {
            objects.put(id, body);
            headers.put("ETag", etag(body));
            return respond(out, 200, headers, new byte[0], false);
        }
        // This stub ignores any Range header and always sends the whole object, while OSS answers
        // a valid Range request with 206 and only the asked bytes.
        byte[] data = objects.get(id);
        // DELETE, like any method other than PUT, GET and HEAD, gets 404 NoSuchKey in this stub,
        // while OSS deletes the object on DELETE and answers 204.
        if (data == null || !(method.equals("GET") || method.equals("HEAD"))) {
            headers.put("Content-Type", "application/xml");
            return respond(out, 404, headers, "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>",
                    method.equals("HEAD"));
        }
        // Every object is served as image/jpeg here, whatever it was uploaded as, whereas OSS
        // returns the Content-Type stored with the object at upload.
        headers.put("Content-Type", "image/jpeg");
        headers.put("ETag", etag(data));
        return respond(out, 200, headers, data, method.equals("HEAD"));
    }

    private static int respond(OutputStream out, int status, Map<String, String> headers, String body, boolean head)
            throws IOException {
        return respond(out, status, headers, body.getBytes(StandardCharsets.UTF_8), head);
    }

    /** Writes the response; a HEAD answer carries the Content-Length of the body but not the body. */
    private static int respond(OutputStream out, int status, Map<String, String> headers, byte[] body, boolean head)
            throws IOException {
        StringBuilder response = new StringBuilder("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Not Found")
                .append("\r\nContent-Length: ").append(body.length)
                .append("\r\nConnection: close\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            response.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        out.write(response.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!head) {
            out.write(body);
        }
        out.flush();
        return status;
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] body = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                throw new IOException("body cut short");
            }
            read += n;
        }
        return body;
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
