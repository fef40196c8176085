// Stand-in for the SDK's server (the sign-in and payment service the SDK talks to), which can't be
// had here: an in-memory HTTP server on the host:port of configure.json's server_url, started by
// the tests and the example. Every answer is {"code":0,"msg":[...],"body":...}; nothing is canned.
package com.sdk.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Map<String, Double> PRICES = Map.of("gem_60", 0.99, "gem_300", 4.99, "gem_980", 14.99);
    private static final List<String> PAGES = Arrays.asList("customer", "rec", "protocol", "term", "account_removal", "pay");
    /** The index of a provider is its history account_type. */
    private static final List<String> PROVIDERS = Arrays.asList("", "", "facebook", "apple", "google", "naver");

    private static class User {
        final String token = UUID.randomUUID().toString().replace("-", "");
        final long created = System.currentTimeMillis() / 1000;
        final Map<String, Map<String, Object>> roles = new LinkedHashMap<>(); // by server_id/role_id
        String account;
        String password;
        String provider; // null for guests and password accounts
        boolean guest;
        boolean deleted;
    }

    private static class Order {
        User user;
        String productId;
        boolean paid;
    }

    @SuppressWarnings("serial")
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final boolean webPayment;
    private final String basePath;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, User> byAccount = new HashMap<>();  // password accounts
    private final Map<String, User> byProvider = new HashMap<>(); // "<provider>:<account>"
    private final Map<String, User> guestByDevice = new HashMap<>();
    private final Map<String, Set<User>> history = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private int sequence;

    private StubServer(boolean webPayment) throws IOException {
        this.webPayment = webPayment;
        String json = new String(Files.readAllBytes(Paths.get("src/main/assets/configure.json")), StandardCharsets.UTF_8);
        URI url = URI.create(JsonParser.parseString(json).getAsJsonObject().get("server_url").getAsString());
        String path = url.getPath() == null ? "" : url.getPath();
        basePath = path.endsWith("/") ? path : path + "/";
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(basePath, this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server with a fresh state on configure.json's server_url. */
    public static StubServer start(boolean webPayment) {
        try {
            StubServer stub = new StubServer(webPayment);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("stub server can't start: " + e, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The params of each REPORT request received, in order. */
    public synchronized List<Map<String, String>> getReports() {
        return new ArrayList<>(reports);
    }

    public static void main(String[] args) throws InterruptedException {
        boolean web = Arrays.asList(args).contains("--web-pay");
        start(web);
        System.out.println("Stub server running" + (web ? " with web payment" : ""));
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(basePath.length()).replaceAll("/+$", "");
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + basePath;
        String type = "application/json; charset=utf-8";
        String text;
        int status = 200;
        try {
            if (path.startsWith("page/") && PAGES.contains(path.substring(5))) {
                type = "text/html; charset=utf-8";
                text = page(path.substring(5), params);
            } else {
                Object body;
                synchronized (this) {
                    body = answer(path, params, exchange, base);
                }
                text = GSON.toJson(map("code", 0, "msg", List.of("ok"), "body", body));
            }
        } catch (Fail e) {
            status = e.code == 404 ? 404 : 200;
            text = GSON.toJson(map("code", e.code, "msg", List.of(e.getMessage()), "body", null));
        } catch (RuntimeException e) {
            status = 500;
            text = GSON.toJson(map("code", 500, "msg", List.of("server error: " + e), "body", null));
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String encoded, Map<String, String> params) {
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
    }

    /** An ordered JSON object from key, value pairs. */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** A small HTML page listing the query it was opened with (the web payment's product and role). */
    private static String page(String name, Map<String, String> params) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(name).append("</title></head><body><h1>").append(name).append("</h1><ul>");
        params.forEach((key, value) -> html.append("<li>").append(escape(key)).append(": ").append(escape(value)).append("</li>"));
        return html.append("</ul></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Object answer(String path, Map<String, String> p, HttpExchange exchange, String base) {
        switch (path) {
            case "sdk/init":
                try {
                    Integer.parseInt(required(p, "app_id"));
                } catch (NumberFormatException e) {
                    throw new Fail(1002, "app_id must be an integer");
                }
                return map("apple_client_id", "", "apple_redirect_uri", "", "m_url", webPayment ? base + "page/pay" : "",
                        "float", 1, "login_facebook", 1, "customer_url", base + "page/customer", "rec_url", base + "page/rec",
                        "protocol_url", base + "page/protocol", "term_url", base + "page/term",
                        "account_removal_url", base + "page/account_removal");
            case "sdk/location": {
                // The region of the first language tag, e.g. "zh-TW,zh;q=0.9" -> TW.
                String language = exchange.getRequestHeaders().getFirst("Accept-Language");
                String[] tag = (language == null ? "" : language.split("[,;]")[0].trim()).split("[-_]");
                String country = tag.length > 1 && tag[tag.length - 1].length() == 2 ? tag[tag.length - 1].toUpperCase() : "";
                return map("ip", exchange.getRemoteAddress().getAddress().getHostAddress(), "country", country);
            }
            case "sdk/is_active":
                return userOf(p).deleted ? 0 : 1;
            case "user/register": {
                User user = new User();
                setAccount(user, p);
                return userAnswer(user, p, true);
            }
            case "user/login": {
                User user = byAccount.get(required(p, "account"));
                check(user != null, 1004, "unknown account");
                check(user.password.equals(p.get("password")), 1005, "wrong password");
                return userAnswer(user, p, false);
            }
            case "user/verify":
                return userAnswer(userOf(p), p, false);
            case "user/guest": {
                String device = required(p, "device_id");
                User user = guestByDevice.get(device);
                boolean made = user == null || !user.guest; // the device's guest was bound: a new one
                if (made) {
                    user = new User();
                    user.guest = true;
                    user.account = "guest_" + (100000 + ++sequence);
                    guestByDevice.put(device, user);
                }
                return userAnswer(user, p, made);
            }
            case "user/history": {
                List<Object> list = new ArrayList<>();
                for (User user : history.getOrDefault(required(p, "device_id"), Set.of())) {
                    int type = user.guest ? 9 : user.provider == null ? 1 : PROVIDERS.indexOf(user.provider);
                    list.add(map("account_type", type, "account", user.account, "roles", user.roles.values()));
                }
                return list;
            }
            case "user/delete":
            case "user/undelete":
                userOf(p).deleted = path.equals("user/delete");
                return null;
            case "auth/google":
            case "auth/facebook":
            case "auth/apple":
            case "auth/naver": {
                String provider = path.substring(5);
                String identity = identity(provider, p.get(provider.equals("naver") ? "accessToken" : "id_token"));
                User user = byProvider.get(identity);
                boolean made = user == null;
                if (made) {
                    user = new User();
                    setProvider(user, identity);
                }
                return userAnswer(user, p, made);
            }
            case "binding/common": {
                User user = guestOf(p);
                setAccount(user, p);
                return userAnswer(user, p, false);
            }
            case "binding/google":
            case "binding/facebook":
            case "binding/apple": {
                User user = guestOf(p);
                String identity = identity(path.substring(8), p.get("id_token"));
                check(!byProvider.containsKey(identity), 1009, "this " + path.substring(8) + " account is already in use");
                setProvider(user, identity);
                return userAnswer(user, p, false);
            }
            case "pay/order": {
                Order order = new Order();
                order.user = userOf(p);
                order.productId = required(p, "product_id");
                check(PRICES.containsKey(order.productId), 1010, "unknown product: " + order.productId);
                String sn = "SN" + System.currentTimeMillis() + (1000 + ++sequence);
                orders.put(sn, order);
                return map("order_sn", sn);
            }
            case "pay/verify/google":
                return verify(p, p.get("receipt"));
            case "pay/verify/samsung":
                return verify(p, p.get("purchaseId"));
            case "pay/verify/onestore":
                return verify(p, isEmpty(p.get("paymentSN")) ? "" : p.get("purchaseToken"));
            case "report": {
                String event = required(p, "event");
                reports.add(new LinkedHashMap<>(p));
                User user = byToken.get(p.get("token"));
                if (user != null && (event.equals("create_role") || event.equals("login_role"))) {
                    user.roles.put(p.get("server_id") + "/" + p.get("role_id"), map("server_name", p.getOrDefault("server_name", ""),
                            "role_name", p.getOrDefault("role_name", ""), "level", p.getOrDefault("level", "")));
                }
                return null;
            }
            default:
                throw new Fail(404, "unknown path: " + path);
        }
    }

    private static void check(boolean ok, int code, String msg) {
        if (!ok) {
            throw new Fail(code, msg);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String required(Map<String, String> p, String name) {
        check(!isEmpty(p.get(name)), 1001, "missing " + name);
        return p.get(name);
    }

    private User userOf(Map<String, String> p) {
        User user = byToken.get(required(p, "token"));
        check(user != null, 1006, "unknown token");
        return user;
    }

    private User guestOf(Map<String, String> p) {
        User user = userOf(p);
        check(user.guest, 1007, "only a guest can be bound");
        return user;
    }

    /** Makes user the password account of the request's account and password, when free. */
    private void setAccount(User user, Map<String, String> p) {
        String account = required(p, "account");
        required(p, "password");
        check(!byAccount.containsKey(account), 1003, "account already taken");
        user.guest = false;
        user.account = account;
        user.password = p.get("password");
        byAccount.put(account, user);
    }

    /** "<provider>:<account>" of a sign-in token, which must be of that provider. */
    private static String identity(String provider, String idToken) {
        check(idToken != null && idToken.startsWith(provider + ":") && idToken.length() > provider.length() + 1, 1008,
                "invalid " + provider + " token");
        return idToken;
    }

    private void setProvider(User user, String identity) {
        user.guest = false;
        user.provider = identity.substring(0, identity.indexOf(':'));
        user.account = identity.substring(identity.indexOf(':') + 1);
        byProvider.put(identity, user);
    }

    /** The UserModel JSON of user, who is added to the history of the request's device. */
    private Object userAnswer(User user, Map<String, String> p, boolean register) {
        byToken.put(user.token, user);
        if (!isEmpty(p.get("device_id"))) {
            history.computeIfAbsent(p.get("device_id"), k -> new LinkedHashSet<>()).add(user);
        }
        long now = System.currentTimeMillis() / 1000;
        return map("account", user.account, "token", user.token, "guest", user.guest ? 1 : 0, "created", user.created,
                "deleted", user.deleted, "register", register, "retain_day", (now - user.created) / 86400);
    }

    private Object verify(Map<String, String> p, String proof) {
        User user = userOf(p);
        Order order = orders.get(p.get("order_sn"));
        check(order != null, 1011, "unknown order");
        check(order.user == user, 1012, "the order belongs to another user");
        check(order.productId.equals(p.get("product_id")), 1013, "the order is for another product");
        check(!order.paid, 1014, "the order is already paid");
        check(!isEmpty(proof), 1015, "missing purchase proof");
        order.paid = true;
        return map("currency", "USD", "amount", PRICES.get(order.productId));
    }
}
