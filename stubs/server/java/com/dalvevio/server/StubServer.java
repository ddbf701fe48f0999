// The project's stand-in backend: starts the HTTP side (API, avatar upload, OSS PutObject, protocol and message
// pages) and the IM socket on 127.0.0.1, and gives tests a way to act as other users and read the state.
package com.dalvevio.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StubServer {

    /** System property holding the running instance, shared by every class loader of this JVM. */
    private static final String RUNNING = "dalvevio.server.instance";
    private static final Pattern AVATAR = Pattern.compile("/avatar/([\\w-]+)\\.png");
    private static StubServer instance;

    private final Store store;
    private final ImServer im;
    /** Set when another class loader started the server: every call is handed to that instance. */
    private final Object remote;

    private StubServer(Object remote) {
        this.remote = remote;
        this.store = null;
        this.im = null;
    }

    private StubServer(int httpPort, int imPort) throws IOException {
        remote = null;
        String seed = System.getProperty("dalvevio.server.seed", "stubs/server/seed.json");
        store = new Store("http://127.0.0.1:" + httpPort, Paths.get(seed));
        ServerSocket http = new ServerSocket(httpPort, 50, InetAddress.getByName("127.0.0.1"));
        im = new ImServer(store, imPort);
        store.pusher = im;
        daemon("http-accept", () -> acceptHttp(http)).start();
        System.out.println("[server] HTTP http://127.0.0.1:" + httpPort + "/  IM 127.0.0.1:" + imPort);
    }

    /** Starts the server once per JVM (ports from dalvevio.server.port / dalvevio.im.port) and returns it. */
    public static StubServer start() {
        synchronized (System.getProperties()) {
            if (instance != null) {
                return instance;
            }
            Object running = System.getProperties().get(RUNNING);
            if (running != null) {
                instance = new StubServer(running);
                return instance;
            }
            try {
                instance = new StubServer(Integer.getInteger("dalvevio.server.port", 18080), Integer.getInteger("dalvevio.im.port", 18081));
            } catch (IOException e) {
                throw new IllegalStateException("stub server could not start: " + e, e);
            }
            System.getProperties().put(RUNNING, instance);
            return instance;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- test API

    /** The last SMS code sent to that phone (null when none was sent). */
    public String lastSmsCode(String phone) {
        if (remote != null) {
            return (String) forward("lastSmsCode", new Class[]{String.class}, phone);
        }
        synchronized (store) {
            return store.lastCodes.get(phone);
        }
    }

    /** Makes a user (phone may be null; an empty birthday leaves the profile unfilled) and returns its id. */
    public long createUser(String phone, String nickName, int sex, String birthday) {
        if (remote != null) {
            return (Long) forward("createUser", new Class[]{String.class, String.class, int.class, String.class}, phone, nickName, sex, birthday);
        }
        synchronized (store) {
            Store.User u = store.newUser(phone);
            u.nickName = nickName == null ? u.nickName : nickName;
            u.sex = sex;
            u.birthday = birthday == null ? "" : birthday;
            return u.userId;
        }
    }

    /** A new login token for that user. */
    public String login(long userId) {
        if (remote != null) {
            return (String) forward("login", new Class[]{long.class}, userId);
        }
        synchronized (store) {
            String token = "t" + Long.toHexString(store.random.nextLong()) + Long.toHexString(store.random.nextLong());
            store.tokens.put(token, userId);
            return token;
        }
    }

    /** Runs one API call as the token's user (path like "follow/add", JSON body) and returns the answer JSON. */
    public String call(String token, String path, String jsonBody) {
        if (remote != null) {
            return (String) forward("call", new Class[]{String.class, String.class, String.class}, token, path, jsonBody);
        }
        return answer(path, token, jsonBody, null);
    }

    /** The user's UserInfoModel JSON as user/info answers it, or null. */
    public String userInfo(long userId) {
        if (remote != null) {
            return (String) forward("userInfo", new Class[]{long.class}, userId);
        }
        synchronized (store) {
            Store.User u = store.users.get(userId);
            return u == null ? null : store.gson.toJson(store.info(u));
        }
    }

    /** Every push frame sent to that user so far (JSON lines, oldest first), joined or not. */
    @SuppressWarnings("unchecked")
    public List<String> pushes(long userId) {
        if (remote != null) {
            return (List<String>) forward("pushes", new Class[]{long.class}, userId);
        }
        synchronized (store) {
            return new ArrayList<>(store.pushed.getOrDefault(userId, List.of()));
        }
    }

    /** Back to the seeded state: tokens, codes, uploads, queue and calls dropped, IM connections closed. */
    public void reset() {
        if (remote != null) {
            forward("reset", new Class[0]);
            return;
        }
        im.closeAll();
        store.load();
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return remote != null ? (String) forward("baseUrl", new Class[0]) : store.base;
    }

    private Object forward(String name, Class<?>[] types, Object... args) {
        try {
            return remote.getClass().getMethod(name, types).invoke(remote, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** One parsed HTTP request; header names in lower case. */
    private static final class Request {
        String method, path;
        final Map<String, String> headers = new HashMap<>();
        byte[] body;
    }

    /** One answer; header names are written exactly as given (the OSS SDK reads "ETag", "x-oss-request-id"). */
    private static final class Response {
        final int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.body = body;
            headers.put("Content-Type", type);
        }
    }

    private void acceptHttp(ServerSocket server) {
        java.util.concurrent.ExecutorService pool = Executors.newCachedThreadPool(r -> daemon("http", r));
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** HTTP/1.1 on one connection, kept alive until the client closes it or stays idle for 5 minutes. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(300000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                String line = readLine(in);
                if (line == null || line.isEmpty()) {
                    return;
                }
                String[] first = line.split(" ");
                Request rq = new Request();
                rq.method = first[0];
                String target = first.length > 1 ? first[1] : "/";
                try {
                    rq.path = new URI(target.replaceFirst("^https?://[^/]+", "")).getPath();
                } catch (URISyntaxException e) {
                    rq.path = target;
                }
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0) {
                        rq.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                    }
                }
                if ("100-continue".equalsIgnoreCase(rq.headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                rq.body = readBody(in, rq.headers);
                Response rs = handle(rq);
                boolean close = "close".equalsIgnoreCase(rq.headers.get("connection")) || line.endsWith("HTTP/1.0");
                StringBuilder head = new StringBuilder("HTTP/1.1 ").append(rs.status).append(' ').append(reason(rs.status)).append("\r\n");
                rs.headers.put("Content-Length", String.valueOf(rs.body.length));
                rs.headers.put("Connection", close ? "close" : "keep-alive");
                rs.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
                out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                if (!"HEAD".equals(rq.method)) {
                    out.write(rs.body);
                }
                out.flush();
                if (close) {
                    return;
                }
            }
        } catch (IOException ignored) {
            // the client went away or stayed idle
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (String size = readLine(in); size != null; size = readLine(in)) {
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                        // trailers
                    }
                    break;
                }
                body.write(in.readNBytes(n));
                readLine(in);
            }
            return body.toByteArray();
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length.trim()));
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 400:
                return "Bad Request";
            case 404:
                return "Not Found";
            case 405:
                return "Method Not Allowed";
            default:
                return "Internal Server Error";
        }
    }

    private Response handle(Request rq) {
        try {
            String bucket = hostBucket(rq.headers.get("host"));
            String object = bucket != null ? "/" + bucket + rq.path : rq.path;
            if ("PUT".equals(rq.method)) {
                return putObject(object, rq);
            } else if ("POST".equals(rq.method) && rq.path.startsWith("/api/")) {
                return api(rq, rq.path.substring(5));
            } else if ("GET".equals(rq.method) || "HEAD".equals(rq.method)) {
                return get(object);
            }
            return text(405, "text/plain; charset=utf-8", "不支持的请求");
        } catch (Exception e) {
            e.printStackTrace();
            return text(500, "application/json; charset=utf-8", store.gson.toJson(Store.map("code", 500, "msg", "服务器内部错误", "data", null)));
        }
    }

    private Response api(Request rq, String path) {
        String token = rq.headers.get("token");
        String contentType = rq.headers.get("content-type");
        String json;
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            json = upload(path, token, contentType, rq.body);
        } else {
            json = answer(path, token, new String(rq.body, StandardCharsets.UTF_8), rq.headers.get("clientinfo"));
        }
        return text(200, "application/json; charset=utf-8", json);
    }

    private String answer(String path, String token, String body, String clientInfo) {
        Object data;
        try {
            JsonObject params = body == null || body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            data = store.api(path, token == null || token.isEmpty() ? null : token, params, clientInfo(clientInfo));
        } catch (Store.ApiError e) {
            return store.gson.toJson(Store.map("code", e.code, "msg", e.getMessage(), "data", null));
        } catch (RuntimeException e) {
            System.out.println("[server] " + path + ": " + e);
            return store.gson.toJson(Store.map("code", 400, "msg", "请求参数错误", "data", null));
        }
        return store.gson.toJson(Store.map("code", 0, "msg", "ok", "data", data));
    }

    private static JsonObject clientInfo(String header) {
        if (header == null || header.isEmpty()) {
            return new JsonObject();
        }
        try {
            String text = header.trim().startsWith("{") ? header : URLDecoder.decode(header, "UTF-8");
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /** user/uploadIcon: the multipart part "file". */
    private String upload(String path, String token, String contentType, byte[] body) {
        Object data;
        try {
            if (!"user/uploadIcon".equals(path)) {
                throw new Store.ApiError(404, "接口不存在");
            }
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            byte[] file = null;
            String fileName = null;
            if (m.find()) {
                byte[] boundary = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
                int at = indexOf(body, boundary, 0);
                while (at >= 0 && file == null) {
                    int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
                    int next = headEnd < 0 ? -1 : indexOf(body, boundary, headEnd);
                    if (next < 0) {
                        break;
                    }
                    String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
                    if (head.contains("name=\"file\"")) {
                        file = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                        Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                        fileName = fn.find() ? fn.group(1) : null;
                    }
                    at = next;
                }
            }
            data = store.uploadIcon(token == null || token.isEmpty() ? null : token, file, fileName);
        } catch (Store.ApiError e) {
            return store.gson.toJson(Store.map("code", e.code, "msg", e.getMessage(), "data", null));
        }
        return store.gson.toJson(Store.map("code", 0, "msg", "ok", "data", data));
    }

    /** OSS PutObject: stores the bytes under the object's path and answers as OSS does. */
    private Response putObject(String path, Request rq) throws Exception {
        if (path.length() < 2 || path.indexOf('/', 1) < 0) {
            return text(400, "text/plain; charset=utf-8", "缺少对象名");
        }
        // Any body is stored under any bucket and object path without reading the Authorization or
        // Content-MD5 request headers, unlike OSS, which checks the request signature unless the
        // bucket allows public writes and rejects a body whose MD5 does not match a Content-MD5
        // header that was sent.
        store.putFile(path, rq.body, rq.headers.get("content-type"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(rq.body);
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02X", b));
        }
        Response rs = new Response(200, "application/xml", new byte[0]);
        rs.headers.put("ETag", "\"" + hex + "\"");
        rs.headers.put("Content-MD5", Base64.getEncoder().encodeToString(md5));
        rs.headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(rq.body)));
        rs.headers.put("x-oss-request-id", Long.toHexString(System.nanoTime()).toUpperCase(Locale.ROOT));
        System.out.println("[server] OSS PUT " + path + " (" + rq.body.length + " bytes)");
        return rs;
    }

    private Response get(String path) throws IOException {
        byte[] file = store.file(path);
        if (file != null) {
            String type = store.fileType(path);
            return new Response(200, type != null ? type : guessType(path), file);
        }
        String html = store.page(path);
        if (html != null) {
            return text(200, "text/html; charset=utf-8", html);
        }
        Matcher m = AVATAR.matcher(path);
        if (m.matches()) {
            return new Response(200, "image/png", avatar(m.group(1)));
        }
        return text(404, "text/html; charset=utf-8", "<html><body>页面不存在</body></html>");
    }

    private static Response text(int status, String type, String body) {
        return new Response(status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain placeholder avatar: one solid colour picked from the name. */
    private static byte[] avatar(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int i = 0; i < 96 * 96; i++) {
            image.setRGB(i % 96, i / 96, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Virtual-host OSS style: "<bucket>.<host>" where the host is an address or localhost. */
    private static String hostBucket(String host) {
        if (host == null) {
            return null;
        }
        String name = host.replaceFirst(":\\d+$", "");
        int dot = name.indexOf('.');
        if (dot <= 0 || name.matches("[\\d.]+")) {
            return null;
        }
        String rest = name.substring(dot + 1);
        return rest.matches("[\\d.]+") || rest.equals("localhost") ? name.substring(0, dot) : null;
    }

    private static String guessType(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null ? type : "application/octet-stream";
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** CRC-64/ECMA-182 as OSS reports it (x-oss-hash-crc64ecma). */
    private static long crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
        }
        return ~crc;
    }

    static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, "stub-server-" + name);
        t.setDaemon(true);
        return t;
    }
}
