/*
 * Stand-in for the app's backend server, which can't be had: plain Java on the JDK's HTTP
 * server, its state in memory from the seed data in seed/. Every answer is one JSON object:
 * "status" (200 success, 401 token expired, 400 any other error), "msg", the page's own fields
 * and the rows under "list". Requests are form posts to /<path>; files are fetched from
 * /files/<name>. Each group of endpoints lives in its own class and registers itself here.
 */
package backend;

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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final int OK = 200;
    public static final int TOKEN_EXPIRED = 401;
    public static final int ERROR = 400;

    /** One endpoint: the answer to a request. */
    public interface Endpoint {
        Map<String, Object> handle(Request request);
    }

    /** A request's parameters and the signed-in user, if its token is known. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final String userId;

        Request(String path, Map<String, String> params, String userId) {
            this.path = path;
            this.params = params;
            this.userId = userId;
        }

        /** The parameter, "" when absent. */
        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        public int intParam(String key, int defaultValue) {
            try {
                return Integer.parseInt(param(key).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private HttpServer server;

    public BackendServer() {
        for (Object user : (List<?>) Json.resource("users.json")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) user;
            users.put(String.valueOf(map.get("user_id")), map);
        }
        on("user/login", new Endpoint() {
            @Override
            public Map<String, Object> handle(Request request) {
                return login(request);
            }
        });
        HomeEndpoints.register(this);
        TopicEndpoints.register(this);
        PayEndpoints.register(this);
        QuestionEndpoints.register(this);
        CouponEndpoints.register(this);
        WordEndpoints.register(this);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** A file served at /files/name. */
    public void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    /** The address of a file served here. */
    public String fileUrl(String name) {
        return getUrl() + "files/" + name;
    }

    /** The seed user of an id, or null. */
    public Map<String, Object> user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    public static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> answer = Json.obj("status", OK, "msg", "");
        answer.putAll(Json.obj(keysAndValues));
        return answer;
    }

    public static Map<String, Object> error(String msg) {
        return Json.obj("status", ERROR, "msg", msg);
    }

    /**
     * One page of rows under "list": page counts from 1, size rows a page.
     */
    public static Map<String, Object> page(List<?> rows, Request request, int size) {
        int page = Math.max(1, request.intParam("page", 1));
        int from = Math.min(rows.size(), (page - 1) * size);
        int to = Math.min(rows.size(), from + size);
        return ok("page", page, "list", new ArrayList<>(rows.subList(from, to)));
    }

    private Map<String, Object> login(Request request) {
        for (Map<String, Object> user : users.values()) {
            if (request.param("username").equals(user.get("username"))
                    && request.param("password").equals(user.get("password"))) {
                String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + user.get("user_id");
                tokens.put(token, String.valueOf(user.get("user_id")));
                return ok("msg", "登录成功", "user_id", String.valueOf(user.get("user_id")), "token", token,
                        "nick_name", user.get("nick_name"));
            }
        }
        return error("用户名或密码错误");
    }

    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        if (path.startsWith("files/")) {
            body = files.get(path.substring("files/".length()));
            type = "application/octet-stream";
            if (body == null) {
                body = new byte[0];
                code = 404;
            }
        } else {
            Map<String, String> params = new HashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            parseQuery(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            Map<String, Object> answer;
            String token = params.get("token");
            String userId = token == null ? null : tokens.get(token);
            Endpoint endpoint = endpoints.get(path);
            if (token != null && userId == null) {
                answer = Json.obj("status", TOKEN_EXPIRED, "msg", "登录已过期");
            } else if (endpoint == null) {
                answer = error("no such endpoint: " + path);
                code = 404;
            } else {
                synchronized (this) {
                    answer = endpoint.handle(new Request(path, params, userId));
                }
            }
            body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Starts the server on the port given (8080 when none) until the process ends. */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend at " + server.getUrl());
    }
}
