/*
 * A stand-in for the app's backend, for running and testing the app here: the real server cannot be
 * had, so this one answers only the endpoints the app calls, doing their work over its own data
 * (data.json beside it, kept in memory). Replies use the app's envelope (model.AjaxResponse);
 * the SMS gateway is an outbox printed on the console and kept in memory.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInServer {

    public static final int DEFAULT_PORT = 18080;
    static final File HOME = new File(System.getProperty("standin.home", "stubs/server"));

    /** One request: its parameters (query and form), uploaded files, and the caller's session. */
    static class Request {
        String method;
        String path;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        Map<String, Object> session;

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** Thrown by a handler to answer ERROR with a message the screen shows. */
    static class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    /** A reply sent as plain text instead of the envelope. */
    static class Text {
        final String text;

        Text(String text) {
            this.text = text;
        }
    }

    /** Thrown by a handler to answer WARNING, a state some screens read as "undone". */
    static class Warning extends RuntimeException {
        Warning(String message) {
            super(message);
        }
    }

    interface Handler {
        Object handle(Request request) throws Exception;
    }

    static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    final Map<String, Map<String, Object>> sessions = new HashMap<String, Map<String, Object>>();
    /** The SMS outbox: phone to the last code sent to it. */
    final Map<String, String> outbox = new HashMap<String, String>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    final Map<String, Object> data;
    /** This server's own address, which the picture URLs of the data point at. */
    final String base;
    final List<Map<String, Object>> members;
    private final HttpServer http;
    private long nextId = 1000;

    public StandInServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port;
        String json = new String(Files.readAllBytes(new File(HOME, "data.json").toPath()), StandardCharsets.UTF_8);
        data = GSON.fromJson(json.replace("${base}", base), new TypeToken<Map<String, Object>>() {}.getType());
        members = list("members");
        for (Map<String, Object> member : members) {
            member.put("password", md5(String.valueOf(member.get("password"))));
        }
        new Account(this);
        new Home(this);
        new Search(this);
        new Shop(this);
        new Orders(this);
        new Mine(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StandInServer(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port);
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to a phone, as a person reads it from the console. */
    public synchronized String lastCode(String phone) {
        return outbox.get(phone);
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    synchronized String sendCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        outbox.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    Map<String, Object> member(String id) {
        for (Map<String, Object> member : members) {
            if (String.valueOf(member.get("id")).equals(id)) {
                return member;
            }
        }
        throw new Failure("用户不存在");
    }

    Map<String, Object> memberByPhone(String phone) {
        for (Map<String, Object> member : members) {
            if (phone.equals(member.get("phone"))) {
                return member;
            }
        }
        return null;
    }

    /** The record of the list whose "id" is the given one, or a failure with the message. */
    Map<String, Object> find(String list, String id, String message) {
        for (Map<String, Object> item : list(list)) {
            if (String.valueOf(item.get("id")).equals(id)) {
                return item;
            }
        }
        throw new Failure(message);
    }

    /** One page (pageNo from 1) of a list. */
    static <T> List<T> page(List<T> all, Request request, int defaultSize) {
        int pageNo = request.param("pageNo").isEmpty() ? 1 : Integer.parseInt(request.param("pageNo"));
        int pageSize = request.param("pageSize").isEmpty() ? defaultSize : Integer.parseInt(request.param("pageSize"));
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /** The member of a memberId / id / userId parameter. */
    Map<String, Object> paramMember(Request request, String name) {
        if (request.param(name).isEmpty()) {
            throw new Failure("请先登录");
        }
        return member(request.param(name));
    }

    /** A list kept in the member's record, made empty on first use. */
    @SuppressWarnings("unchecked")
    static List<Object> memberList(Map<String, Object> member, String key) {
        if (!member.containsKey(key)) {
            member.put(key, new ArrayList<Object>());
        }
        return (List<Object>) member.get(key);
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** The member of the caller's session, or a failure asking to log in. */
    Map<String, Object> sessionMember(Request request) {
        Object id = request.session.get("memberId");
        if (id == null) {
            throw new Failure("请先登录");
        }
        return member(String.valueOf(id));
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                image(exchange, path.substring("/images/".length()));
                return;
            }
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = path;
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            readBody(exchange, request);
            request.session = session(exchange);
            Handler handler = route(request);
            Object reply;
            if (handler == null) {
                send(exchange, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            try {
                Object returnData;
                synchronized (this) {
                    returnData = handler.handle(request);
                }
                if (returnData instanceof Text) {
                    send(exchange, 200, "text/plain;charset=UTF-8", ((Text) returnData).text.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                reply = map("returnState", "OK", "returnMsg", returnData instanceof String ? returnData : "",
                        "returnData", returnData instanceof Map ? returnData : new HashMap<String, Object>());
            } catch (Failure | Warning failure) {
                reply = map("returnState", failure instanceof Warning ? "WARNING" : "ERROR", "returnMsg", failure.getMessage(),
                        "returnData", new HashMap<String, Object>());
            }
            send(exchange, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The handler of the path, or of the longest "/prefix/*" before it; "*" then holds the rest. */
    private Handler route(Request request) {
        Handler handler = routes.get(request.path);
        if (handler != null) {
            return handler;
        }
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("*") && request.path.startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        if (best == null) {
            return null;
        }
        request.params.put("*", request.path.substring(best.length() - 1));
        return routes.get(best);
    }

    private Map<String, Object> session(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair[0].equals("JSESSIONID") && pair.length == 2 && sessions.containsKey(pair[1])) {
                        return sessions.get(pair[1]);
                    }
                }
            }
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> session = new HashMap<String, Object>();
        synchronized (this) {
            sessions.put(id, session);
        }
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        return session;
    }

    private static void parseQuery(String query, Map<String, String> params) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
    }

    private static void readBody(HttpExchange exchange, Request request) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
        } else if (type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0],
                    request.params, request.files);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Stores an uploaded picture and gives the URL it is served back at. */
    synchronized String storeUpload(byte[] bytes) {
        String name = "upload-" + newId() + ".png";
        uploads.put(name, bytes);
        return base + "/images/" + name;
    }

    private void image(HttpExchange exchange, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = uploads.get(name);
        }
        File file = new File(HOME, "images/" + name);
        if (bytes == null && !name.contains("..") && file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "image/png", bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
