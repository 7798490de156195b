/*
 * Stand-in for the tracker's own server, the host whose calls live under {host}/pettrackerserver/
 * (accounts, tracker devices, statistics, safe areas, Wi-Fi, messages, orders, upgrades). That
 * server commands real tracker devices and can't be had here; this plain HTTP server on 127.0.0.1
 * answers every call the app makes from what it was sent and what it holds in memory (State, with
 * the devices of stubs/server/seed.json). It is no rebuilt product: it takes no payment, knows only
 * the WeChat codes it was told of (wechatUser), and the devices "reply" to commands at once.
 *
 * Run:   mvn -B -q compile exec:java -Dexec.mainClass=stub.server.TrackerServerStub -Dexec.args="--port 8080"
 * In a test JVM: TrackerServerStub s = TrackerServerStub.start(0); s.baseUrl() is the host to give
 *        the app ("http://127.0.0.1:<port>"); s.stop() ends it.
 * Options: --port N (default 0 = a free port; printed at start), --seed FILE (default
 *        stubs/server/seed.json), --latest-app-version CODE[:NAME] (upgrade/app offers that version to
 *        an older app; without it, never an update), --min-app-version CODE (an app older than it must
 *        take that update: a forced one), --app-patch-base FILE (the installed app package, read at each
 *        upgrade/app: the update is offered as a bsdiff patch from it, fileType 2), --token-ttl SECONDS
 *        (access-token life, 7200).
 *
 * Calls: POST/GET {host}/pettrackerserver/<path> with JSON bodies; every answer is HTTP 200 with
 * {"code": 0 | error code, "msg": text, "data": ...}. Calls marked with Need-Authorization in the
 * app need "Authorization: <accessToken>" (raw token): no header 10015, unknown or logged-out token
 * 20019, expired token 10012 (refresh with token/refreshToken), token replaced by a login from
 * another appDeviceNo 10020. Passwords arrive in the app's CryptoHelper form
 * (base64(10 letters + base64(utf-8) + 10 letters)) and are decoded here.
 * Verification codes are printed to this server's log, as an SMS would carry them
 * ("[tracker-server] SMS to <account> (type T): code NNNNNN"); smsCode(account) gives the last one.
 *
 * Push fetch (for the Ali push stand-in): GET {host}/stub/push?deviceId=<alipushDeviceId> (the id the
 * app sent with account/push/appinfo) or GET {host}/stub/push?accountId=<id> returns and empties that
 * account's queue: {"code":0,"msg":"ok","data":[{"messageId","title","content"}]}, where content is
 * the JSON of one push message as the app's message classes read it: type 0 notice (userId,
 * noticeType, msgId, title, content, deviceId, deviceNo, createTime, readState) or type 6 command
 * feedback (cmdType 2 Wi-Fi connect / 4 firmware upgrade, cmdState 0 done / 1 failed, errorCode
 * 2001 = Wi-Fi password refused, deviceId, deviceNo). Notice types: 1 bind request, 3 bind agreed,
 * 4 bind refused, 5 unbound by the owner, 6 device transferred to you, 7 service about to expire,
 * 8 service expired.
 * Other stand-in pages: GET {host}/stub/policy/{privacy|service|both}?lang=zh|en (the policy texts
 * policy/app points at), GET {host}/stub/file/<name> (uploaded icons, app package, firmware files),
 * GET {host}/stub/stats (counts of the stat items uploaded to buringPoint/*).
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TrackerServerStub {
    static final String PREFIX = "/pettrackerserver/";

    /** An error answer: the envelope gets this code and message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One call: its body, headers, the path's number and, for authorized calls, the account. */
    static final class Req {
        String method;
        String path;
        Map<String, String> headers = new HashMap<>();
        JsonObject body = new JsonObject();
        JsonArray array;
        Map<String, String> parts = new HashMap<>();
        byte[] file;
        String fileName;
        long pathId;
        State.Account account;
        State.Session session;

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        long lng(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? 0L : e.getAsLong();
        }

        int integer(String key) {
            return (int) lng(key);
        }

        double dbl(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? 0.0 : e.getAsDouble();
        }

        List<Long> longs(String key) {
            List<Long> out = new ArrayList<>();
            JsonElement e = body.get(key);
            if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsLong());
            return out;
        }

        String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final State state;
    final long tokenTtl;
    final int latestAppCode;
    final String latestAppName;
    final int minAppCode;
    /** The installed app package (--app-patch-base) that upgrade/app patches from, or null. */
    final Path appPatchBase;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Route> routes = new HashMap<>();

    private TrackerServerStub(State state, int port, long tokenTtl, int latestAppCode, String latestAppName,
                              int minAppCode, Path appPatchBase) throws IOException {
        this.state = state;
        this.tokenTtl = tokenTtl;
        this.latestAppCode = latestAppCode;
        this.latestAppName = latestAppName;
        this.minAppCode = minAppCode;
        this.appPatchBase = appPatchBase;
        new AccountCalls(this).register();
        new DeviceCalls(this).register();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        TrackerServerStub s = start(args);
        System.out.println("[tracker-server] stand-in listening on " + s.baseUrl() + PREFIX);
    }

    /** Starts a stand-in on the given port (0 = a free one) with the default seed. */
    public static TrackerServerStub start(int port) throws IOException {
        return start("--port", String.valueOf(port));
    }

    /** Starts a stand-in with the command-line options listed at the top of this file. */
    public static TrackerServerStub start(String... args) throws IOException {
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (!args[i].startsWith("--")) throw new IllegalArgumentException("unknown argument " + args[i]);
            opts.put(args[i].substring(2), args[i + 1]);
        }
        if (args.length % 2 != 0) throw new IllegalArgumentException("option without value: " + args[args.length - 1]);
        String latest = opts.getOrDefault("latest-app-version", "0");
        String[] code = latest.split(":", 2);
        return new TrackerServerStub(State.load(opts.get("seed")),
                Integer.parseInt(opts.getOrDefault("port", "0")),
                Long.parseLong(opts.getOrDefault("token-ttl", "7200")) * 1000L,
                Integer.parseInt(code[0]), code.length > 1 ? code[1] : code[0],
                Integer.parseInt(opts.getOrDefault("min-app-version", "0")),
                opts.containsKey("app-patch-base") ? Path.of(opts.get("app-patch-base")) : null);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The host to give the app; its calls go to baseUrl() + "/pettrackerserver/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last verification code sent to this phone number or e-mail (what its SMS said), or null. */
    public synchronized String smsCode(String account) {
        String found = null;
        long time = -1;
        for (Map.Entry<String, State.Code> e : state.codes.entrySet()) {
            if (e.getKey().startsWith(account + "|") && e.getValue().issued > time) {
                found = e.getValue().code;
                time = e.getValue().issued;
            }
        }
        return found;
    }

    /**
     * A WeChat user authorized the app: {@code code} (what WeChat hands the app in its auth response) now
     * stands for that WeChat identity, as WeChat's server would tell this one, for one wx/login.
     */
    public synchronized void wechatUser(String code, String unionId, String nickName) {
        State.WxUser u = new State.WxUser();
        u.unionId = unionId;
        u.nickName = nickName;
        state.wxCodes.put(code, u);
    }

    /**
     * As {@link #wechatUser(String, String, String)}, for a WeChat user whose phone account this server
     * holds without a profile (no name, no password yet): its wx/login answers with that phone, a token
     * and completed = false, for the app to complete the profile (wx/userinfo2).
     */
    public synchronized void wechatUser(String code, String unionId, String nickName, String phone) {
        wechatUser(code, unionId, nickName);
        State.Account a = state.accountByLogin(phone);
        if (a == null) {
            a = new State.Account();
            a.id = state.nextAccountId++;
            a.phone = phone;
            a.createTime = System.currentTimeMillis();
            state.accounts.put(a.id, a);
        }
        a.unionId = unionId;
    }

    void route(String key, boolean auth, Handler handler) {
        routes.put(key, new Route(auth, handler));
    }

    static void log(String text) {
        System.out.println("[tracker-server] " + text);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.startsWith(PREFIX)) {
                Map<String, Object> out = call(ex, path.substring(PREFIX.length()), in);
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/stub/")) {
                stubPage(ex, path.substring(6), query(ex.getRequestURI().getRawQuery()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized Map<String, Object> call(HttpExchange ex, String path, byte[] in) {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = path;
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
        String key = r.method + " " + path;
        if (path.matches("account/\\d+")) {
            r.pathId = Long.parseLong(path.substring(8));
            key = r.method + " account/{accountId}";
        }
        Route route = routes.get(key);
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            if (route == null) throw new Fail(404, "no such call: " + key);
            parseBody(r, in);
            if (route.auth) authorize(r);
            Object data = route.handler.handle(r);
            out.put("code", 0);
            out.put("msg", "ok");
            out.put("data", data);
        } catch (Fail f) {
            out.put("code", f.code);
            out.put("msg", f.getMessage());
        } catch (RuntimeException e) {
            // a field of the wrong JSON type or a malformed number
            out.put("code", 400);
            out.put("msg", "bad request: " + e);
        }
        log(key + " -> " + out.get("code") + (route != null && !"ok".equals(out.get("msg")) ? " " + out.get("msg") : ""));
        return out;
    }

    private void parseBody(Req r, byte[] in) {
        String type = r.header("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(r, in, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            return;
        }
        if (in.length == 0) return;
        try {
            JsonElement e = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
            if (e.isJsonObject()) r.body = e.getAsJsonObject();
            else if (e.isJsonArray()) r.array = e.getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(400, "body is not JSON");
        }
    }

    /** Splits a multipart/form-data body into its text parts and its one file part. */
    private static void multipart(Req r, byte[] in, String boundary) {
        String text = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                r.fileName = file.group(1);
                r.file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                r.parts.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Finds the account of the Authorization token, or fails with the code the app expects. */
    private void authorize(Req r) {
        String token = r.header("Authorization");
        if (token == null || token.isEmpty()) throw new Fail(10015, "未登录");
        State.Session s = state.sessions.get(token);
        if (s == null) {
            Integer code = state.endedTokens.get(token);
            if (code != null && code == 10020) throw new Fail(10020, "账号已在其他设备登录");
            throw new Fail(20019, "登录已失效");
        }
        if (s.expires < System.currentTimeMillis()) throw new Fail(10012, "access token 已过期");
        State.Account a = state.accounts.get(s.accountId);
        if (a == null || a.deleted) throw new Fail(20019, "登录已失效");
        r.session = s;
        r.account = a;
    }

    /** Decodes a password in CryptoHelper form; "" for an empty one. */
    static String decodePassword(String text) {
        if (text == null || text.isEmpty()) return "";
        try {
            String outer = new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
            if (outer.length() < 20) throw new Fail(20021, "密码格式错误");
            return new String(Base64.getDecoder().decode(outer.substring(10, outer.length() - 10)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fail(20021, "密码格式错误");
        }
    }

    /** The reverse, for the Wi-Fi passwords the app decodes. */
    static String encodePassword(String plain) {
        if (plain == null || plain.isEmpty()) return "";
        StringBuilder pad = new StringBuilder();
        java.util.Random random = new java.util.Random();
        for (int i = 0; i < 20; i++) pad.append((char) ((random.nextBoolean() ? 'a' : 'A') + random.nextInt(26)));
        String inner = Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
        String outer = pad.substring(0, 10) + inner + pad.substring(10);
        return Base64.getEncoder().encodeToString(outer.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private void stubPage(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if (path.equals("push")) {
                Long accountId = null;
                if (q.containsKey("accountId")) accountId = Long.parseLong(q.get("accountId"));
                else if (q.containsKey("deviceId")) {
                    for (State.Account a : state.accounts.values()) {
                        if (!a.deleted && a.pushDeviceId.equals(q.get("deviceId"))) accountId = a.id;
                    }
                }
                List<Object> items = new ArrayList<>();
                Deque<Map<String, Object>> queue = accountId == null ? null : state.pushQueues.remove(accountId);
                if (queue != null) items.addAll(queue);
                body = gson.toJson(obj("code", 0, "msg", "ok", "data", items)).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("stats")) {
                body = gson.toJson(state.statCounts).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("policy/")) {
                type = "text/html; charset=utf-8";
                body = AccountCalls.policyPage(path.substring(7), q.getOrDefault("lang", "zh")).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("file/") && state.files.containsKey(path.substring(5))) {
                type = path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
                body = state.files.get(path.substring(5));
            } else {
                body = null;
            }
        }
        if (body == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A JSON object for an answer, from key/value pairs (null values are left out). */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Stores a file served under {host}/stub/file/<name> and gives its URL. */
    String putFile(String name, byte[] bytes) {
        state.files.put(name, bytes);
        return baseUrl() + "/stub/file/" + name;
    }
}
