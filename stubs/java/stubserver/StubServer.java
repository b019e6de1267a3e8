// Stand-in for the OSS object server and the feedback API server: a small in-memory HTTP/1.1 server that stores uploaded objects and feedback posts.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Routes:
 * PUT /{bucket}/{key} stores an object; HEAD and GET /{bucket}/{key} answer for it (404 when
 * absent); POST /api/feedback stores a form-encoded feedback post. Anything else is 404.
 * Every response carries Connection: close and Content-Length; one request per connection.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 18765;

    private static final int MAX_HEADER_BYTES = 64 * 1024;
    private static final int MAX_BODY_BYTES = 256 * 1024 * 1024;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final ServerSocket serverSocket;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Set<Socket> connections = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    private final AtomicLong nextFeedbackId = new AtomicLong(1);
    private final Thread acceptThread;
    private volatile boolean running = true;

    private StubServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
        this.acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "stub-server-accept");
        acceptThread.setDaemon(true);
    }

    /** Binds 127.0.0.1:port and starts serving on daemon threads. */
    public static StubServer start(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        try {
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        StubServer server = new StubServer(socket);
        server.acceptThread.start();
        return server;
    }

    /** Closes the listening socket and any open connections; the port is free on return. */
    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Socket connection : connections) {
            closeQuietly(connection);
        }
        try {
            acceptThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The stored bytes of bucket/key, or null if absent. */
    public byte[] object(String bucket, String key) {
        byte[] data = objects.get(objectId(bucket, key));
        return data == null ? null : data.clone();
    }

    /** A copy of the stored feedback posts, in arrival order. */
    public List<Map<String, String>> feedback() {
        List<Map<String, String>> copy = new ArrayList<>();
        synchronized (feedback) {
            for (Map<String, String> fields : feedback) {
                copy.add(new LinkedHashMap<>(fields));
            }
        }
        return copy;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = start(port);
        System.out.println("stub server listening on http://127.0.0.1:" + port);
        server.acceptThread.join();
    }

    private void acceptLoop() {
        while (running) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                if (running) {
                    System.out.println("stub server: accept failed: " + e);
                    continue;
                }
                return;
            }
            connections.add(socket);
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handle(socket);
                    } finally {
                        connections.remove(socket);
                        closeQuietly(socket);
                    }
                }
            }, "stub-server-conn");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void handle(Socket socket) {
        Request request = null;
        try {
            socket.setSoTimeout(READ_TIMEOUT_MS);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            request = readHead(in);
            if (request == null) {
                return;
            }
            if ("100-continue".equalsIgnoreCase(request.header("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            request.body = readBody(in, request);
            Response response = route(request);
            response.write(out, "HEAD".equals(request.method));
            System.out.println(request.method + " " + request.target + " -> " + response.status
                    + " (" + request.body.length + " bytes in, " + response.body.length + " bytes out)");
        } catch (BadRequest e) {
            System.out.println((request == null ? "?" : request.method + " " + request.target) + " -> 400 " + e.getMessage());
            try {
                Response.text(400, "Bad Request: " + e.getMessage() + "\n").write(socket.getOutputStream(), false);
            } catch (IOException ignored) {
                // the client is gone
            }
        } catch (IOException e) {
            if (running) {
                System.out.println((request == null ? "?" : request.method + " " + request.target) + " -> connection error: " + e);
            }
        }
    }

    private Response route(Request request) throws BadRequest {
        String path = request.path;
        if ("/api/feedback".equals(path)) {
            if ("POST".equals(request.method)) {
                return postFeedback(request);
            }
            return Response.text(404, "Not Found\n");
        }
        String bucket = null;
        String key = null;
        if (path.startsWith("/")) {
            int slash = path.indexOf('/', 1);
            if (slash > 1 && slash < path.length() - 1) {
                bucket = decodePath(path.substring(1, slash));
                key = decodePath(path.substring(slash + 1));
            }
        }
        if (bucket == null) {
            return Response.text(404, "Not Found\n");
        }
        switch (request.method) {
            case "PUT":
                return putObject(bucket, key, request.body);
            case "HEAD":
                return headObject(bucket, key);
            case "GET":
                return getObject(bucket, key);
            default:
                return Response.text(404, "Not Found\n");
        }
    }

    private Response putObject(String bucket, String key, byte[] body) {
        objects.put(objectId(bucket, key), body);
        Response response = new Response(200);
        response.header("ETag", etag(body));
        response.header("x-oss-request-id", requestId());
        return response;
    }

    private Response headObject(String bucket, String key) {
        byte[] data = objects.get(objectId(bucket, key));
        if (data == null) {
            Response response = new Response(404);
            response.header("x-oss-request-id", requestId());
            return response;
        }
        Response response = new Response(200);
        response.header("Content-Type", "image/jpeg");
        response.header("ETag", etag(data));
        response.header("x-oss-request-id", requestId());
        // HEAD reports the object's length without sending it.
        response.headContentLength = data.length;
        return response;
    }

    private Response getObject(String bucket, String key) {
        byte[] data = objects.get(objectId(bucket, key));
        String id = requestId();
        if (data == null) {
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message>"
                    + "<RequestId>" + id + "</RequestId>"
                    + "<HostId>127.0.0.1</HostId>"
                    + "<Key>" + xmlEscape(key) + "</Key></Error>\n";
            Response response = new Response(404);
            response.header("Content-Type", "application/xml");
            response.header("x-oss-request-id", id);
            response.body = xml.getBytes(StandardCharsets.UTF_8);
            return response;
        }
        Response response = new Response(200);
        response.header("Content-Type", "image/jpeg");
        response.header("ETag", etag(data));
        response.header("x-oss-request-id", id);
        response.body = data;
        return response;
    }

    private Response postFeedback(Request request) throws BadRequest {
        Map<String, String> fields = parseForm(new String(request.body, StandardCharsets.UTF_8));
        String content = fields.get("content");
        String json;
        if (content == null || content.isEmpty()) {
            json = "{\"status\":400,\"message\":\"EMPTY_CONTENT\",\"data\":null}";
        } else {
            String id = String.valueOf(nextFeedbackId.getAndIncrement());
            feedback.add(fields);
            json = "{\"status\":200,\"message\":\"SUCCESS\",\"data\":\"" + id + "\"}";
        }
        Response response = new Response(200);
        response.header("Content-Type", "application/json; charset=UTF-8");
        response.body = json.getBytes(StandardCharsets.UTF_8);
        return response;
    }

    // ---- request reading ----

    private static Request readHead(InputStream in) throws IOException, BadRequest {
        String requestLine = readLine(in);
        if (requestLine == null) {
            return null;
        }
        String[] parts = requestLine.split(" ");
        if (parts.length != 3 || !parts[2].startsWith("HTTP/")) {
            throw new BadRequest("malformed request line");
        }
        Request request = new Request();
        request.method = parts[0];
        request.target = parts[1];
        int query = request.target.indexOf('?');
        request.path = query >= 0 ? request.target.substring(0, query) : request.target;
        int total = requestLine.length();
        while (true) {
            String line = readLine(in);
            if (line == null) {
                throw new EOFException("connection closed inside the headers");
            }
            if (line.isEmpty()) {
                break;
            }
            total += line.length();
            if (total > MAX_HEADER_BYTES) {
                throw new BadRequest("headers too large");
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                throw new BadRequest("malformed header line");
            }
            request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return request;
    }

    private static byte[] readBody(InputStream in, Request request) throws IOException, BadRequest {
        String transferEncoding = request.header("transfer-encoding");
        if (transferEncoding != null && transferEncoding.toLowerCase(Locale.ROOT).contains("chunked")) {
            return readChunked(in);
        }
        String lengthHeader = request.header("content-length");
        if (lengthHeader == null) {
            return new byte[0];
        }
        long length;
        try {
            length = Long.parseLong(lengthHeader);
        } catch (NumberFormatException e) {
            throw new BadRequest("bad Content-Length");
        }
        if (length < 0 || length > MAX_BODY_BYTES) {
            throw new BadRequest("bad Content-Length");
        }
        return readExactly(in, (int) length);
    }

    private static byte[] readChunked(InputStream in) throws IOException, BadRequest {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            String sizeLine = readLine(in);
            if (sizeLine == null) {
                throw new EOFException("connection closed inside a chunked body");
            }
            int semicolon = sizeLine.indexOf(';');
            String hex = (semicolon >= 0 ? sizeLine.substring(0, semicolon) : sizeLine).trim();
            int size;
            try {
                size = Integer.parseInt(hex, 16);
            } catch (NumberFormatException e) {
                throw new BadRequest("bad chunk size");
            }
            if (size < 0 || body.size() + (long) size > MAX_BODY_BYTES) {
                throw new BadRequest("bad chunk size");
            }
            if (size == 0) {
                // Trailers, up to the empty line.
                String trailer;
                do {
                    trailer = readLine(in);
                } while (trailer != null && !trailer.isEmpty());
                return body.toByteArray();
            }
            body.write(readExactly(in, size));
            String end = readLine(in);
            if (end == null || !end.isEmpty()) {
                throw new BadRequest("chunk not followed by CRLF");
            }
        }
    }

    private static byte[] readExactly(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(data, read, length - read);
            if (n < 0) {
                throw new EOFException("body ended after " + read + " of " + length + " bytes");
            }
            read += n;
        }
        return data;
    }

    /** One line without its CRLF (or LF), read as ISO-8859-1; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                int len = line.length();
                if (len > 0 && line.charAt(len - 1) == '\r') {
                    line.setLength(len - 1);
                }
                return line.toString();
            }
            line.append((char) c);
            if (line.length() > MAX_HEADER_BYTES) {
                throw new IOException("line too long");
            }
        }
        return line.length() == 0 ? null : line.toString();
    }

    // ---- helpers ----

    private static String objectId(String bucket, String key) {
        return bucket + "/" + key;
    }

    /** Percent-decodes a path segment as UTF-8; '+' stays '+'. */
    private static String decodePath(String raw) throws BadRequest {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '%') {
                if (i + 2 >= raw.length()) {
                    throw new BadRequest("bad percent escape in path");
                }
                int hi = Character.digit(raw.charAt(i + 1), 16);
                int lo = Character.digit(raw.charAt(i + 2), 16);
                if (hi < 0 || lo < 0) {
                    throw new BadRequest("bad percent escape in path");
                }
                bytes.write(hi * 16 + lo);
                i += 2;
            } else {
                byte[] encoded = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(encoded, 0, encoded.length);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws BadRequest {
        Map<String, String> fields = new LinkedHashMap<>();
        if (body.isEmpty()) {
            return fields;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            try {
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                throw new BadRequest("malformed form body");
            }
        }
        return fields;
    }

    private static String etag(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            return "\"" + hex(digest).toUpperCase(Locale.ROOT) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 unavailable", e);
        }
    }

    private static String requestId() {
        byte[] id = new byte[12];
        RANDOM.nextBytes(id);
        return hex(id).toUpperCase(Locale.ROOT);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static String xmlEscape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static final class Request {
        String method;
        String target;
        String path;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String header(String lowerCaseName) {
            return headers.get(lowerCaseName);
        }
    }

    private static final class Response {
        final int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
        /** For HEAD: the Content-Length to report when there is no body; -1 means body.length. */
        long headContentLength = -1;

        Response(int status) {
            this.status = status;
        }

        static Response text(int status, String text) {
            Response response = new Response(status);
            response.header("Content-Type", "text/plain; charset=UTF-8");
            response.body = text.getBytes(StandardCharsets.UTF_8);
            return response;
        }

        void header(String name, String value) {
            headers.put(name, value);
        }

        void write(OutputStream out, boolean headRequest) throws IOException {
            long contentLength = body.length;
            if (headRequest) {
                contentLength = headContentLength >= 0 ? headContentLength : 0;
            }
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
            head.append("Date: ").append(httpDate()).append("\r\n");
            head.append("Server: StubServer\r\n");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            head.append("Content-Length: ").append(contentLength).append("\r\n");
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (!headRequest) {
                out.write(body);
            }
            out.flush();
        }

        private static String reason(int status) {
            switch (status) {
                case 200:
                    return "OK";
                case 400:
                    return "Bad Request";
                case 404:
                    return "Not Found";
                default:
                    return "Status";
            }
        }

        private static String httpDate() {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.format(new Date());
        }
    }

    private static final class BadRequest extends Exception {
        BadRequest(String message) {
            super(message);
        }
    }
}
