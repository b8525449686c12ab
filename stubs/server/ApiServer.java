// Stand-in for the app's API servers (gateway, api, notification, payment hosts): one small HTTP server on
// 127.0.0.1 that serves the endpoints in ../shared/notes/api-endpoints.md from stubs/server/data.json. It keeps
// accounts, guest and account tokens (which expire: HTTP 401 {"ec":401}), refresh tokens, OTPs, QR tickets,
// device sessions, activation per MAC, favourites, watch history, reminders and orders (which stay unpaid) in
// memory, and generates the images and the HLS playlists/segments it points to. Push commands go through PushServer
// (socket.io on the same port): a QR ticket's answer carries "x-socket: 1" while its device has no socket, since the
// login arrives by push (cmd 5) once another device accepts the ticket.
// Successful answers carry "status":0 (+ "data"); every failure carries "ec" (the HTTP code, or the status).
// Start: new ApiServer(new File("stubs/server/data.json")).start(0); getPort(); stop(). Test hooks: GET /_stats,
// /_sms?phone= (last OTP "sent" to a phone), /_qr?flId= (the socket push cmd 5 a QR login waits for),
// /_release?versionCode=, /_activation?mac=&status=, /_block?androidId=&message=, /_pushRefresh?userId= (the Java
// hooks releaseVersion, setActivation, blockDevice, pushRefresh).
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Requests are answered under this object's monitor: exchange routes inside synchronized (this),
 * and each hook that reads or changes state is a synchronized method. The maps and counters below
 * are therefore never touched by two threads at once, even though HttpServer runs handlers on a
 * cached pool and PushServer calls back from its own threads. Routing has two stages. Media,
 * pages, test hooks, /user/nt/ and the launcher are answered without a token. Every other path
 * needs a live, unblocked access token and is then dispatched by prefix.
 */
public class ApiServer {
    /**
     * DAY formats a day as yyyyMMdd and HHMM a start time as four digits (20:30 gives "2030").
     * Together they build programme ids "<channel>_<yyyyMMdd>_<HHmm>", which program() parses
     * back.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE, HHMM = DateTimeFormatter.ofPattern("HHmm");
    /**
     * Group 1 is the channel id. Group 2 is either a programme id or a yyyy-MM-dd day, and it is
     * absent for the channel itself. Group 3 is source or state. So ".../v2/channels/c1/source"
     * gives (c1, null, source) and ".../v1/channels/c1/programs/2024-..." gives a day guide. The
     * fixed paths /channels, /byCatalog and /suggest-source are tested in live() before this
     * pattern.
     */
    private static final Pattern CHANNEL_PATH = Pattern.compile("/live-channel/api/v[12]/channels/([^/]+)(?:/programs/([^/]+))?(?:/(source|state))?");
    /**
     * Group 1 is a programme id and group 2 the action. live() tries this before CHANNEL_PATH.
     */
    private static final Pattern EVENT_PATH = Pattern.compile("/live-channel/api/v[12]/on-events/([^/]+)/(source|state)");

    /**
     * data is the whole parsed data file and is read on every request; releaseVersion writes into
     * it. cfg is its "config" object, and every tunable is read from it through n() with a
     * default, so a missing key only falls back.
     */
    private final JsonObject data, cfg;
    private final ZoneId zone = ZoneId.systemDefault();
    private final SecureRandom rnd = new SecureRandom();
    /**
     * Deep copies of the seeded accounts, keyed by id, plus accounts created at run time.
     * Passwords, plans and promoUsed change here and never in data. Insertion order keeps
     * byPhone's scan stable, and newAccount derives the next id from the size.
     */
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    /**
     * Access and refresh tokens are kept in separate maps keyed by the token string, so a refresh
     * token is never accepted as a bearer token and the reverse also holds.
     */
    private final Map<String, Tok> tokens = new HashMap<>(), refreshTokens = new HashMap<>();
    /**
     * Per-user runtime state, keyed by account id or guest id ("g-…"). It is created on first use
     * by userOf.
     */
    private final Map<String, User> users = new HashMap<>();
    /**
     * Pending and verified OTPs keyed by OTP id. An entry is removed only when useOtp or
     * verifyActive consumes it.
     */
    private final Map<String, Otp> otps = new HashMap<>();
    /**
     * QR login tickets keyed by their 6-digit flId. A ticket is removed only when the waiting
     * device logs in with it.
     */
    private final Map<String, Ticket> tickets = new HashMap<>();
    /**
     * Orders keyed by transId. Insertion order is the order used by orders() and the transaction
     * history.
     */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /**
     * Launcher activation state per MAC, seeded from data. Status 3 locks the device, verifyActive
     * sets 2, and a MAC that is not listed takes cfg "activationDefault" (2).
     */
    private final Map<String, Integer> activation = new HashMap<>();
    /**
     * Device id mapped to the message that route() answers with HTTP 403 for every signed-in
     * request from that device.
     */
    private final Map<String, String> blockedDevices = new HashMap<>();
    /** In-app popup ids are issued per server run: a new run's notices are new to every device. */
    private final String campaign = Long.toString(System.nanoTime(), 36);
    /**
     * The last OTP code per phone. Each send overwrites it, but earlier OTP ids of the same phone
     * stay in otps and stay usable.
     */
    private final Map<String, String> sms = new HashMap<>();
    /**
     * Promo and gift codes already redeemed by anyone. A code therefore works once per server run,
     * not once per account.
     */
    private final Set<String> usedCodes = new HashSet<>();
    /**
     * A TreeMap, so /_stats and stats() list keys in sorted order. Keys are request paths plus
     * "event:<name>" and "items:<path>".
     */
    private final Map<String, Integer> stats = new TreeMap<>();
    /**
     * Lifetimes in seconds. issue() reads them when a token is created, so a change only affects
     * tokens issued later.
     */
    private long accessSeconds, guestSeconds, refreshSeconds;
    /**
     * These four are all set by start() and are null before it. stop() checks each one for that
     * reason.
     */
    private HttpServer http;
    private PushServer push;
    private PushServer.Front front;
    private ExecutorService executor;

    /**
     * The expiry is an absolute wall-clock time in ms. A token is live while expires >= ms().
     * deviceId and deviceName are copied from the request that issued the token.
     */
    static class Tok { String token, userId, deviceId, deviceName; boolean guest; long expires; } // expiry times in ms
    /**
     * action is "1" (register), "3" (reset password), "4" (change password), "5" (login) or
     * "activate:<mac>". verified is set by /otp/verify, which useOtp requires.
     */
    static class Otp { String id, phone, action, code; long expires; boolean verified; }
    /**
     * flCode is never in the create answer. It only reaches the waiting device through push cmd 5
     * (or /_qr). acceptedBy is the account id of the device that accepted.
     */
    static class Ticket { String flId, flCode, deviceName, deviceId, acceptedBy; long expires; }
    /**
     * favorites and history hold base VOD ids, read holds notification ids, and sessions maps
     * device id to the session JSON. history is kept in recency order because addRecentVod removes
     * a key before putting it back.
     */
    static class User {
        final Set<String> favorites = new HashSet<>(), read = new HashSet<>();
        final Map<String, JsonObject> history = new LinkedHashMap<>(), sessions = new LinkedHashMap<>();
        final List<String> schedules = new ArrayList<>();
        String lastChannel = "";
    }
    /** One answer: HTTP code, body bytes and content type. */
    static class Res {
        /**
         * body is written as-is. A zero-length body is sent with no response body at all (see
         * exchange).
         */
        final int code; final byte[] body; final String type;
        Res(int code, byte[] body, String type) { this.code = code; this.body = body; this.type = type; }
        Res(int code, JsonElement json) { this(code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8"); }
    }
    /** One request: path, parameters (query string and form body), raw body, token, base URL. */
    class Req {
        String path, body = "", base;
        boolean socket; // answer with "x-socket: 1": the client must connect its socket first
        /**
         * Query parameters are parsed first and form-body parameters second, so a body value
         * replaces a query value with the same key.
         */
        final Map<String, String> p = new HashMap<>();
        Tok tok;
        /**
         * A missing parameter reads as "", so callers compare and test isEmpty() without null
         * checks.
         */
        String p(String key) { String v = p.get(key); return v == null ? "" : v; }
        /**
         * tok must be set. Only handlers reached after route()'s token check call this.
         */
        User user() { return userOf(tok.userId); }
        /**
         * Null for guests and for requests without a token, which is how handlers tell "signed in
         * with an account" apart.
         */
        JsonObject acc() { return tok == null || tok.guest ? null : accounts.get(tok.userId); }
        String img(String name) { return base + "/img/" + name + ".png"; }
        String hls(String name) { return base + "/hls/" + name + "/index.m3u8"; }
    }

    public ApiServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        cfg = data.getAsJsonObject("config");
        // Each account is deep-copied, so run-time changes never write back into data.
        for (JsonObject a : list(data, "accounts")) accounts.put(s(a, "id"), a.deepCopy());
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("activation").entrySet()) activation.put(e.getKey(), e.getValue().getAsInt());
        // Defaults: one hour for access and guest tokens, 2592000 s (30 days) for refresh tokens.
        setTokenSeconds(n(cfg, "accessTokenSeconds", 3600), n(cfg, "guestTokenSeconds", 3600), n(cfg, "refreshTokenSeconds", 2592000));
    }

    public static void main(String[] args) throws IOException {
        // Optional arguments: args[0] is the front port (0 by default) and args[1] is the data
        // file.
        ApiServer server = new ApiServer(new File(args.length > 1 ? args[1] : "stubs/server/data.json"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API stand-in server on http://127.0.0.1:" + server.getPort());
    }

    public synchronized ApiServer start(int port) throws IOException {
        // The HTTP server always takes a free loopback port. The requested port goes to
        // PushServer.Front, which receives both internal ports, and getPort() reports the Front's
        // port.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        // One context for every path. Dispatch happens in route().
        http.createContext("/", this::exchange);
        http.start();
        // PushServer gets deviceOfToken to look up the device of a socket's token.
        push = new PushServer(this::deviceOfToken).start();
        front = new PushServer.Front(port, http.getAddress().getPort(), push.getPort());
        return this;
    }

    /**
     * Valid only after start(); before it, front is null.
     */
    public int getPort() { return front.getPort(); }

    public void stop() {
        // Each part is null-checked, so stop() is harmless before start() or when called twice.
        if (front != null) front.stop();
        if (push != null) push.stop();
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    // ---- hooks for tests and the start command ----
    public synchronized Map<String, Integer> stats() { return new TreeMap<>(stats); }
    /**
     * The code last sent to phone (by login OTP or launcher activation), or null.
     */
    public synchronized String lastOtp(String phone) { return sms.get(phone); }
    public synchronized void setActivation(String mac, int status) { activation.put(mac, status); }
    public synchronized void setTokenSeconds(long access, long guest, long refresh) { accessSeconds = access; guestSeconds = guest; refreshSeconds = refresh; }
    /** Refuses the device's signed-in requests from now on: HTTP 403 with the message. */
    public synchronized void blockDevice(String deviceId, String message) { blockedDevices.put(deviceId, message); }
    /** Publishes an app version: getHome then offers it to apps whose version code is lower. */
    public synchronized void releaseVersion(int versionCode) { data.getAsJsonObject("home").getAsJsonObject("appUpdate").addProperty("versionCode", versionCode); }
    /** Makes every access token (guest and account) expired, as if its lifetime had passed. */
    public synchronized void expireAccessTokens() { for (Tok t : tokens.values()) t.expires = 0; }
    /** Pushes cmd 1 (refresh your token) to every device the account is signed in on; returns how many got it. */
    public synchronized int pushRefresh(String userId) {
        // Only devices that currently have a session count, and only those whose push reports
        // delivery. An unknown userId gets an empty User and 0.
        int n = 0;
        for (String device : userOf(userId).sessions.keySet()) if (push.push(device, 1, new HashMap<>())) n++;
        return n;
    }
    private synchronized String deviceOfToken(String token) {
        // Unknown and expired tokens both give null. Guest tokens resolve like account tokens.
        Tok t = tokens.get(token);
        return t == null || t.expires < ms() ? null : t.deviceId;
    }
    /** The orders so far, each as "transId item amount status". */
    public synchronized List<String> orders() {
        List<String> out = new ArrayList<>();
        // Missing fields print as "", through s().
        for (JsonObject o : orders.values()) out.add(s(o, "transId") + " " + s(o, "item") + " " + s(o, "amount") + " " + s(o, "status"));
        return out;
    }
    /** The push a QR-login device waits for ({flId, flCode}) once another device accepted the ticket, else null. */
    public synchronized String qrPush(String flId) {
        Ticket t = tickets.get(flId);
        // The JSON matches the payload of the cmd 5 push that fast-login/accept sends.
        return t == null || t.acceptedBy == null ? null : o("flId", t.flId, "flCode", t.flCode).toString();
    }

    // ---- HTTP ----
    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        Req r = new Req();
        try {
            // Runs of slashes collapse, so "//user//nt/x" becomes "/user/nt/x".
            r.path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            // A trailing slash is dropped, except for "/" itself, so "/_stats/" matches "/_stats".
            if (r.path.length() > 1 && r.path.endsWith("/")) r.path = r.path.substring(0, r.path.length() - 1);
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
            parseParams(ex.getRequestURI().getRawQuery(), r.p);
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // Any other body, JSON included, is kept raw for reports().
            if (type != null && type.contains("x-www-form-urlencoded")) parseParams(new String(raw, StandardCharsets.UTF_8), r.p);
            else r.body = new String(raw, StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Counting, token lookup and routing all run under the same monitor as the public
            // hooks.
            synchronized (this) {
                count(r.path);
                // The "Bearer " prefix is optional, and a bare token is looked up as-is. An
                // unknown token leaves tok null, and route() then answers 401 on protected paths.
                r.tok = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
                res = route(r);
            }
        } catch (RuntimeException e) {
            res = fail(500, 500, "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        // The header is only sent with a 200, so a failed fast-login/create carries no x-socket.
        if (r.socket && res.code == 200) ex.getResponseHeaders().set("x-socket", "1");
        // For HttpServer, -1 means no response body, which is needed when the body is empty.
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(res.body); }
    }

    /**
     * A pair without '=' becomes key -> "". A repeated key keeps its last value. URLDecoder also
     * turns '+' into a space.
     */
    private static void parseParams(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private Res route(Req r) {
        String path = r.path;
        // "/img/qr-123456.png" renders the image named "qr-123456". Any name works, because the
        // colour comes from its hash.
        if (path.startsWith("/img/")) return new Res(200, png(path.substring(5).replace(".png", "")), "image/png");
        if (path.startsWith("/hls/")) return hls(path.substring(5));
        if (path.startsWith("/ssai/")) return ssai(r, path.substring(6));
        if (path.startsWith("/page/")) return page(r, path.substring(6));
        // The APK is that many zero bytes, with a length of home.appUpdate.size (default 1).
        if (path.startsWith("/apk/")) return new Res(200, new byte[n(data.getAsJsonObject("home").getAsJsonObject("appUpdate"), "size", 1)], "application/vnd.android.package-archive");
        // Test hooks need no token.
        if (path.startsWith("/_")) return testHook(r);
        if (path.startsWith("/user/nt/")) return userPublic(r);
        if (path.startsWith("/app-server/launcher/")) return launcher(r);
        // A missing token and an expired token both answer 401 with ec 401. An expired token is
        // deleted here, so presenting it again finds nothing.
        if (r.tok == null || r.tok.expires < ms()) {
            if (r.tok != null) tokens.remove(r.tok.token);
            return fail(401, 401, "Phiên đăng nhập đã hết hạn");
        }
        if (blockedDevices.containsKey(r.tok.deviceId)) return fail(403, 403, blockedDevices.get(r.tok.deviceId));
        if (path.startsWith("/user/t/")) return userPrivate(r);
        if (path.startsWith("/live-channel/")) return live(r);
        if (path.startsWith("/notification-controller/") || path.startsWith("/app-server/notification/")) return notices(r);
        if (path.startsWith("/payment-") || path.startsWith("/app-server/pay/") || path.startsWith("/app-server/user/")
                || path.startsWith("/app-server/gift-code/")) return payments(r);
        // catalog() returns null for unknown paths, and reports() then answers or gives 404.
        Res res = catalog(r);
        return res != null ? res : reports(r);
    }

    // ---- accounts, tokens, OTP, QR ----
    private Res userPublic(Req r) {
        switch (r.path) {
            case "/user/nt/api/v1/auth/enter-guest": {
                // A guest id comes from androidId, so the same device always gets the same guest
                // id and the same User (history, favourites). Without androidId the id is random
                // for each call.
                String guestId = "g-" + (r.p("androidId").isEmpty() ? random(8) : r.p("androidId"));
                // Guest tokens use guestSeconds and get no refresh token, so an expired guest has
                // to call enter-guest again.
                Tok t = issue(tokens, guestId, r, true, guestSeconds, "at-");
                return ok("data", o("accessToken", t.token, "tokenExpire", guestSeconds, "clientId", clientId(r),
                        "config", o("baseImageUrl", r.base + "/img/"),
                        "userInfo", o("id", guestId, "showName", "Khách", "uid", guestId, "userCollections", new JsonObject())));
            }
            case "/user/nt/api/v1/auth/login": {
                // QR branch: a login that carries flId ignores username and password. It fails
                // with 4004 when the ticket is unknown, expired or has a wrong flCode, and with
                // 4005 while it is not yet accepted. The ticket is removed before sign-in, so each
                // ticket logs in once. otpDone is true, so only the device limit applies.
                if (!r.p("flId").isEmpty()) {
                    Ticket t = tickets.get(r.p("flId"));
                    if (t == null || t.expires < ms() || !t.flCode.equals(r.p("flCode"))) return fail(200, 4004, "Mã QR không hợp lệ hoặc đã hết hạn");
                    if (t.acceptedBy == null) return fail(200, 4005, "Mã QR chưa được xác nhận");
                    tickets.remove(t.flId);
                    return signIn(r, accounts.get(t.acceptedBy), true);
                }
                JsonObject acc = byPhone(r.p("username"));
                if (acc == null) return fail(200, 4004, "Tài khoản không tồn tại");
                if (!s(acc, "password").equals(r.p("input"))) return fail(200, 4010, "Mật khẩu không đúng");
                // otpDone is true only when "token" names a verified action "5" OTP of this phone.
                // Without it, a new device of an account with otpNewDevice gets 4006.
                return signIn(r, acc, useOtp(r.p("token"), s(acc, "phone"), "5"));
            }
            case "/user/nt/api/v1/auth/refresh-token": {
                // The refresh token comes in as "note". It is single-use: it is removed and a new
                // access/refresh pair is issued. The device is taken from the refresh token, not
                // the request. loginAnswer is called directly, so neither the device limit nor the
                // OTP check applies. A deleted account also answers 401.
                Tok rt = refreshTokens.get(r.p("note"));
                if (rt == null || rt.expires < ms() || !accounts.containsKey(rt.userId)) {
                    if (rt != null) refreshTokens.remove(rt.token);
                    return fail(401, 401, "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại");
                }
                refreshTokens.remove(rt.token);
                r.p.put("androidId", rt.deviceId);
                r.p.put("deviceName", rt.deviceName);
                return loginAnswer(r, accounts.get(rt.userId), "");
            }
            case "/user/nt/api/v1/auth/register": {
                String phone = r.p("username");
                // The checks run in this order: phone already registered (4003), password under 6
                // characters (4011), no verified action "1" OTP (4012). Only then is the account
                // created.
                if (byPhone(phone) != null) return fail(200, 4003, "Số điện thoại đã được đăng ký");
                if (r.p("input").length() < 6) return fail(200, 4011, "Mật khẩu cần ít nhất 6 ký tự");
                if (!useOtp(r.p("token"), phone, "1")) return fail(200, 4012, "Mã OTP chưa được xác thực");
                return signIn(r, newAccount(phone, r.p("input")), true);
            }
            case "/user/nt/api/v1/otp/verify": {
                Otp otp = otps.get(r.p("token")); // the app sends the OTP id as "token", the typed code as "requestToken"
                if (otp == null || otp.expires < ms()) return fail(200, 4013, "Mã OTP đã hết hạn");
                if (!otp.code.equals(r.p("requestToken"))) return fail(200, 4014, "Mã OTP không đúng");
                otp.verified = true;
                // Verifying resets the OTP's life to 300 s from now, whatever otpSeconds is, which
                // leaves time for the register, login or reset call that consumes it.
                otp.expires = ms() + 300_000;
                return ok("message", "Xác thực thành công", "data", o("otpId", otp.id, "expireTime", 300));
            }
            case "/user/nt/api/v1/users/reset-password": {
                JsonObject acc = byPhone(r.p("username"));
                if (acc == null) return fail(200, 4004, "Tài khoản không tồn tại");
                // The new password comes in "planCode". The OTP must be a verified action "3" OTP.
                // It is consumed before sign-in, so a sign-in refused by the device limit also
                // uses up the OTP and leaves the password unchanged.
                if (r.p("planCode").length() < 6) return fail(200, 4011, "Mật khẩu cần ít nhất 6 ký tự");
                if (!useOtp(r.p("token"), s(acc, "phone"), "3")) return fail(200, 4012, "Mã OTP chưa được xác thực");
                return setPasswordIfSignedIn(signIn(r, acc, true), acc, r.p("planCode"));
            }
        }
        return notFound();
    }

    private Res userPrivate(Req r) {
        JsonObject acc = r.acc();
        User u = r.user();
        switch (r.path) {
            case "/user/t/api/v2/otp/send": {
                String phone = r.p("username"), action = r.p("action");
                // A phone must be 0 followed by 8 to 10 digits, that is 9 to 11 characters.
                if (!phone.matches("0\\d{8,10}")) return fail(200, 4000, "Số điện thoại không hợp lệ");
                // Action "1" (register) needs an unregistered phone. Every other action needs a
                // registered one.
                if (action.equals("1") && byPhone(phone) != null) return fail(200, 4003, "Số điện thoại đã được đăng ký");
                if (!action.equals("1") && byPhone(phone) == null) return fail(200, 4004, "Tài khoản không tồn tại");
                Otp otp = sendOtp(phone, action);
                String mode = r.p("sendMode").isEmpty() ? "sms" : r.p("sendMode");
                return ok("message", "Mã OTP đã được gửi tới " + phone, "data",
                        o("sendMode", mode, "otpId", otp.id, "expireTime", n(cfg, "otpSeconds", 120), "isDisabled", 0));
            }
            case "/user/t/api/v1/users/check-exist": {
                boolean exists = byPhone(r.p("username")) != null;
                return ok("message", exists ? "Số điện thoại đã có tài khoản" : "Số điện thoại chưa có tài khoản: đăng ký mới",
                        "data", o("isExist", exists ? 1 : 0));
            }
            case "/user/t/api/v1/users/check-password":
                if (acc == null) return needLogin();
                // The password to check comes in "loginToken". The answer is isValid 1 or 0, never
                // an error, for a signed-in account.
                return ok("data", o("isValid", s(acc, "password").equals(r.p("loginToken")) ? 1 : 0));
            case "/user/t/api/v1/users/change-password": {
                // A signed-in account changes its own password. A guest names the account by
                // "username".
                JsonObject target = acc != null ? acc : byPhone(r.p("username"));
                if (target == null) return needLogin();
                // Either a verified action "4" OTP or the current password, sent as "otp",
                // authorises the change. The OTP is tried first and consumed if it matches. The
                // new password comes in "planCode" and is only stored when the following signIn on
                // this device succeeds.
                if (!useOtp(r.p("token"), s(target, "phone"), "4") && !s(target, "password").equals(r.p("otp")))
                    return fail(200, 4010, "Mật khẩu không đúng");
                return setPasswordIfSignedIn(signIn(r, target, true), target, r.p("planCode"));
            }
            case "/user/t/api/v1/auth/logout":
                // For an account this ends the device's session, removing all of its access and
                // refresh tokens. A guest only loses the token used for this call.
                if (acc != null) endSession(s(acc, "id"), r.tok.deviceId);
                tokens.remove(r.tok.token);
                return ok("message", "Đã đăng xuất");
            case "/user/t/api/v1/ping":
                return ok("data", o("intervalSecond", n(cfg, "pingIntervalSecond", 300)));
            case "/user/t/api/v1/fast-login/create": {
                Ticket t = new Ticket();
                // flId is six random digits, redrawn until no stored ticket (expired ones
                // included) has it.
                do { t.flId = digits(6); } while (tickets.containsKey(t.flId));
                t.flCode = random(16); t.deviceName = r.tok.deviceName; t.deviceId = r.tok.deviceId;
                // When the device has no push socket, the answer carries x-socket: 1 (see
                // exchange), because the login only arrives by push.
                r.socket = !push.connected(t.deviceId);
                t.expires = ms() + n(cfg, "qrSeconds", 120) * 1000L;
                tickets.put(t.flId, t);
                // Integer seconds. With qrSeconds 120 this is 120, or 119 if a millisecond passed.
                return ok("data", o("qrImageUrl", r.img("qr-" + t.flId), "flId", t.flId, "remainingSeconds", (t.expires - ms()) / 1000));
            }
            case "/user/t/api/v1/fast-login/info": {
                Ticket t = tickets.get(r.p("id"));
                // This answers HTTP 404 with ec 404, whereas accept reports the same case with
                // HTTP 200 and ec 4004.
                if (t == null || t.expires < ms()) return fail(404, 4004, "Mã đăng nhập không tồn tại hoặc đã hết hạn");
                return ok("data", o("guestInfo", t.deviceName, "remainingSeconds", (t.expires - ms()) / 1000));
            }
            case "/user/t/api/v1/fast-login/accept": {
                // Only a signed-in account can accept. Guests get 1002.
                if (acc == null) return fail(200, 1002, "Vui lòng đăng nhập trên thiết bị này trước");
                Ticket t = tickets.get(r.p("flId"));
                if (t == null || t.expires < ms()) return fail(200, 4004, "Mã đăng nhập không tồn tại hoặc đã hết hạn");
                t.acceptedBy = s(acc, "id");
                // The push result is ignored. A device that missed it can still log in with
                // flId/flCode once it learns them, because the ticket stays until that login.
                push.push(t.deviceId, 5, Map.of("flId", t.flId, "flCode", t.flCode));
                return ok("message", "Đã xác nhận đăng nhập cho " + t.deviceName);
            }
            case "/user/t/api/v1/users/sessions":
                if (acc == null) return needLogin();
                return ok("data", el(u.sessions.values()));
            case "/user/t/api/v1/users/remove-session": {
                if (acc == null) return needLogin();
                // The device id may come as "id", "sessionId" or "androidId"; the first non-empty
                // one is used.
                String device = first(r, "id", "sessionId", "androidId");
                if (u.sessions.get(device) == null) return fail(200, 4004, "Thiết bị không còn đăng nhập");
                endSession(s(acc, "id"), device);
                return ok("message", "Đã đăng xuất thiết bị");
            }
            case "/user/t/api/v1/users/me": {
                // Lists only plans the account holds and that have not expired (map drops the
                // nulls), so a guest's list is empty.
                JsonArray plans = map(list(data, "plans"), p -> !hasPlan(acc, s(p, "id")) ? null : o("id", s(p, "id"), "name", s(p, "name"),
                        "description", s(p, "description"), "maxDeviceStream", n(p, "maxDeviceStream", 1),
                        "expireTimeString", "Hết hạn " + s(acc, "planExpire"), "btnName", "Hủy liên kết", "btnAction", 1, "allowBuy", 1));
                JsonObject info = acc == null ? o("id", r.tok.userId, "displayName", "Khách", "allowActive", 0)
                        : o("id", s(acc, "id"), "displayName", s(acc, "displayName"), "phone", s(acc, "phone"),
                        "allowActive", acc.has("promoUsed") || list(data, "promoCodes").isEmpty() ? 0 : 1);
                return ok("data", o("verifyExit", 0, "userInfo", info, "plans", plans, "devices", el(u.sessions.values()),
                        "maxDeviceLogin", n(cfg, "maxDeviceLogin", 3), "allowActive", 0));
            }
        }
        return notFound();
    }

    /** Signs acc in on the request's device: OTP for a new device when the account asks for it, device limit. */
    private Res signIn(Req r, JsonObject acc, boolean otpDone) {
        // Token-based flows without androidId, such as change-password, sign in on the caller's
        // own device.
        if (r.p("androidId").isEmpty() && r.tok != null) { r.p.put("androidId", r.tok.deviceId); r.p.put("deviceName", r.tok.deviceName); }
        Map<String, JsonObject> sessions = userOf(s(acc, "id")).sessions;
        String device = r.p("androidId");
        // A device that already has a session skips both the OTP demand and the device limit. With
        // maxDeviceLogin 3 and three sessions, a fourth device gets 4007, while any of the three
        // can sign in again.
        if (!sessions.containsKey(device)) {
            if (acc.has("otpNewDevice") && acc.get("otpNewDevice").getAsBoolean() && !otpDone)
                return fail(200, 4006, "Thiết bị mới, vui lòng xác thực bằng mã OTP", "data", o("phone", s(acc, "phone")));
            if (sessions.size() >= n(cfg, "maxDeviceLogin", 3))
                return fail(200, 4007, "Tài khoản đã đăng nhập trên quá nhiều thiết bị");
        }
        return loginAnswer(r, acc, "Đăng nhập thành công");
    }

    private static Res setPasswordIfSignedIn(Res res, JsonObject acc, String password) {
        // The password changes only when signIn answered HTTP 200 with status 0 and a new password
        // was given. An empty one keeps the old.
        if (res.code == 200 && n(json(res), "status", -1) == 0 && !password.isEmpty()) acc.addProperty("password", password);
        return res;
    }

    private Res loginAnswer(Req r, JsonObject acc, String message) {
        String id = s(acc, "id"), device = r.p("androidId");
        // Creates or replaces the device's session. lastLogin is in epoch seconds.
        userOf(id).sessions.put(device, o("deviceId", device, "deviceName", r.p("deviceName"), "lastLogin", now()));
        // A new token pair is issued each time. Older tokens of the same device stay valid until
        // they expire or the session ends.
        Tok at = issue(tokens, id, r, false, accessSeconds, "at-"), rt = issue(refreshTokens, id, r, false, refreshSeconds, "rt-");
        JsonObject info = o("id", id, "phone", s(acc, "phone"), "displayName", s(acc, "displayName"), "userCollections", new JsonObject());
        // Optional profile fields are copied only when the account has them.
        for (String k : new String[] {"gender", "birthday", "city", "planExpire"}) if (acc.has(k)) info.add(k, acc.get(k));
        if (acc.has("zone")) info.add("zone", acc.get("zone"));
        info.add("planExpireKeys", el(List.of("planExpire")));
        return ok("message", message, "data", o("accessToken", at.token, "refreshToken", rt.token, "tokenExpire", accessSeconds,
                "clientId", clientId(r), "userInfo", info));
    }

    private Tok issue(Map<String, Tok> into, String userId, Req r, boolean guest, long seconds, String prefix) {
        Tok t = new Tok();
        // The token is the prefix plus 24 hex characters, for example "at-" or "rt-". expires is
        // in ms, as seconds * 1000 from now.
        t.token = prefix + random(24); t.userId = userId; t.guest = guest; t.expires = ms() + seconds * 1000;
        // The device is read from the request parameters at issue time and may be "" when
        // androidId was not sent.
        t.deviceId = r.p("androidId"); t.deviceName = r.p("deviceName");
        into.put(t.token, t);
        return t;
    }

    private void endSession(String userId, String deviceId) {
        userOf(userId).sessions.remove(deviceId);
        // Removes every access and refresh token of this user on this device, so a removed device
        // has to sign in again.
        for (Map<String, Tok> m : List.of(tokens, refreshTokens))
            m.values().removeIf(t -> t.userId.equals(userId) && t.deviceId.equals(deviceId));
    }

    /** A new 4-digit OTP for phone and action, "sent" by SMS (readable through /_sms). */
    private Otp sendOtp(String phone, String action) {
        Otp otp = new Otp();
        // A 4-digit string, so it may start with 0. The id is 12 hex characters.
        otp.id = random(12); otp.phone = phone; otp.action = action; otp.code = digits(4);
        otp.expires = ms() + n(cfg, "otpSeconds", 120) * 1000L;
        otps.put(otp.id, otp);
        sms.put(phone, otp.code);
        return otp;
    }

    /** True (once) when otpId names a verified, unexpired OTP of phone for action. */
    private boolean useOtp(String otpId, String phone, String action) {
        Otp otp = otps.get(otpId);
        // The action must match exactly, so an OTP verified for registration ("1") can't reset a
        // password ("3").
        if (otp == null || !otp.verified || otp.expires < ms() || !otp.phone.equals(phone) || !otp.action.equals(action)) return false;
        // Removing it makes each OTP usable once.
        otps.remove(otpId);
        return true;
    }

    private JsonObject newAccount(String phone, String password) {
        // The id is "u" + (1001 + number of accounts), so with two seeded accounts the first new
        // one is "u1003". The display name is the phone, and the plans list starts empty.
        JsonObject acc = o("id", "u" + (1001 + accounts.size()), "phone", phone, "password", password, "displayName", phone, "plans", new JsonArray());
        accounts.put(s(acc, "id"), acc);
        return acc;
    }

    private JsonObject byPhone(String phone) {
        // An empty phone never matches, even for an account with an empty phone.
        for (JsonObject a : accounts.values()) if (s(a, "phone").equals(phone) && !phone.isEmpty()) return a;
        return null;
    }

    private boolean hasPlan(JsonObject acc, String plan) {
        if (acc == null || !strings(acc, "plans").contains(plan)) return false;
        String expire = s(acc, "planExpire");
        // planExpire is an ISO date shared by all of the account's plans. A plan stays valid
        // through that whole day in the server's zone, and an empty planExpire never expires.
        return expire.isEmpty() || !LocalDate.now(zone).isAfter(LocalDate.parse(expire));
    }

    /** Null when the user may watch content of plan, else the login (402) or purchase (400) demand. */
    private Res entitle(Req r, String plan, String id, String title) {
        // An empty plan means free content. HTTP 402 (sign in) and 400 (buy) both carry status 1;
        // getRelate tells them apart by the HTTP code.
        if (plan.isEmpty() || hasPlan(r.acc(), plan)) return null;
        if (r.acc() == null) return fail(402, 1, "Vui lòng đăng nhập để xem " + title, "requireLogin", 1, "id", id, "image", r.img(id));
        return fail(400, 1, "Bạn cần mua " + s(find("plans", plan), "name") + " để xem " + title,
                "requireBuyPackage", 1, "package", plan, "id", id, "image", r.img(id));
    }

    // ---- launcher activation (per MAC) ----
    private Res launcher(Req r) {
        String mac = r.p("mac");
        switch (r.path) {
            case "/app-server/launcher/checkActive": {
                // The answer carries the activation state in "status" rather than 0. A locked
                // device (3) also gets "ec": 3, with HTTP 200 in every case.
                int status = activation.getOrDefault(mac, n(cfg, "activationDefault", 2));
                String info = status == 1 ? "Thiết bị chưa kích hoạt. Nhập số điện thoại để kích hoạt."
                        : status == 3 ? "Thiết bị đã bị khóa." : "Thiết bị đã kích hoạt.";
                JsonObject res = o("status", status, "info", info, "banner", r.img("activate"));
                if (status == 3) res.addProperty("ec", 3);
                return new Res(200, res);
            }
            case "/app-server/launcher/active": {
                String phone = r.p("username");
                if (!phone.matches("0\\d{8,10}")) return fail(200, 4000, "Số điện thoại không hợp lệ");
                if (activation.getOrDefault(mac, n(cfg, "activationDefault", 2)) == 3) return fail(200, 4020, "Thiết bị đã bị khóa");
                // The OTP action ties it to this MAC, so verifyActive must send the same mac and
                // phone.
                Otp otp = sendOtp(phone, "activate:" + mac);
                JsonObject d = o("action", 1, "expire", n(cfg, "otpSeconds", 120), "otpSession", otp.id);
                // The same fields appear at the top level and under "data".
                return ok("action", 1, "expire", d.get("expire"), "otpSession", otp.id, "data", d);
            }
            case "/app-server/launcher/verifyActive": {
                // The session id comes in "authToken" and the code in "verifyCode". This checks
                // the code directly, without /otp/verify, and answers with HTTP 400 on failure.
                Otp otp = otps.get(r.p("authToken"));
                if (otp == null || otp.expires < ms() || !otp.action.equals("activate:" + mac) || !otp.phone.equals(r.p("username")))
                    return fail(400, 4013, "Phiên kích hoạt đã hết hạn");
                if (!otp.code.equals(r.p("verifyCode"))) return fail(400, 4014, "Mã OTP không đúng");
                otps.remove(otp.id);
                activation.put(mac, 2);
                JsonObject acc = byPhone(otp.phone);
                // Activation signs in the phone's account, or creates one with an empty password.
                // loginAnswer skips the device limit and the new-device OTP.
                return loginAnswer(r, acc != null ? acc : newAccount(otp.phone, ""), "Kích hoạt thiết bị thành công");
            }
        }
        return notFound();
    }

    // ---- live channels, programme guide, events ----
    private Res live(Req r) {
        if (r.path.equals("/live-channel/api/v2/channels")) {
            // Channel groups come from data. The "favorite" group is added only for an account
            // whose own JSON lists favoriteChannels, which is separate from User.favorites (VODs).
            JsonObject d = o("channels", map(list(data, "channelGroups"), g -> group(r, s(g, "id"), s(g, "name"), strings(g, "channels"))),
                    "favoriteChannels", new JsonArray());
            if (r.acc() != null && !strings(r.acc(), "favoriteChannels").isEmpty())
                d.getAsJsonArray("favoriteChannels").add(group(r, "favorite", "Kênh yêu thích", strings(r.acc(), "favoriteChannels")));
            return ok("data", d);
        }
        if (r.path.matches("/live-channel/api/v[12]/channels/byCatalog"))
            return tabs(page(r, collection(r, r.p("id"))), map(list(data, "channelGroups"), g -> o("id", s(g, "id"), "title", s(g, "name"))));
        if (r.path.equals("/live-channel/api/v2/channels/suggest-source")) {
            JsonObject ch = find("channels", r.user().lastChannel);
            // The last live channel is kept only while the user may still watch it. Otherwise the
            // first channel in pressedIndex order that the user may watch is used, and 404 when
            // there is none. entitle() is only used as a yes/no test here.
            if (ch == null || entitle(r, s(ch, "plan"), "", "") != null) {
                ch = null;
                for (JsonObject c : sortedChannels()) if (ch == null && entitle(r, s(c, "plan"), "", "") == null) ch = c;
            }
            if (ch == null) return fail(404, 404, "Không có kênh");
            JsonObject res = json(channelSource(r, ch, "live-" + s(ch, "id")));
            res.addProperty("type", 1);
            return new Res(200, res);
        }
        if (r.path.equals("/live-channel/api/v1/debug-modes/scenarios")) // every free channel's stream, played for 2 s
            return ok("data", o("scenarios", map(sortedChannels(), c -> !s(c, "plan").isEmpty() ? null : scenario(r, c))));
        // EVENT_PATH is tried first so ".../on-events/<id>/source" is never read as a channel
        // path.
        Matcher m = EVENT_PATH.matcher(r.path);
        if (m.matches()) return programAction(r, m.group(1), m.group(2));
        m = CHANNEL_PATH.matcher(r.path);
        // Other live paths, such as debug-modes/send-result, go to reports().
        if (!m.matches()) return reports(r);
        JsonObject ch = find("channels", m.group(1));
        if (ch == null) return fail(404, 404, "Kênh không tồn tại");
        // Without a programme, only /source answers. A bare channel or /state gives 404.
        if (m.group(2) == null) return "source".equals(m.group(3)) ? channelSource(r, ch, "live-" + s(ch, "id")) : notFound();
        if (m.group(3) != null) return programAction(r, m.group(2), m.group(3));
        // A day in yyyy-MM-dd form returns that day's whole guide. Any other segment is a
        // programme id.
        if (m.group(2).matches("\\d{4}-\\d{2}-\\d{2}")) return ok("data", el(programs(ch, LocalDate.parse(m.group(2)))));
        JsonObject p = program(m.group(2));
        return p == null ? fail(404, 404, "Chương trình không tồn tại") : ok("data", el(List.of(p)));
    }

    private Res programAction(Req r, String programId, String action) {
        // The channel is taken from the programme id, not from the URL, so a programme reached
        // under another channel's path still plays its own channel.
        JsonObject p = program(programId);
        if (p == null) return fail(404, 404, "Chương trình không tồn tại");
        JsonObject ch = find("channels", s(p, "channelId"));
        // The state is 2 for a programme that is live now, 1 for one that has ended (catch-up) and
        // 3 for one still to come.
        int state = n(p, "isLive", 0) == 1 ? 2 : n(p, "isPlayable", 0) == 1 ? 1 : 3;
        if (action.equals("state")) {
            String startTime = java.time.Instant.ofEpochSecond(n(p, "startTime", 0)).atZone(zone).format(DateTimeFormatter.ofPattern("HH:mm - dd/MM/yyyy"));
            return ok("data", o("state", state, "channelId", s(ch, "id"), "programId", programId, "sourceId", s(ch, "id"),
                    "title", s(p, "title"), "startTime", startTime, "startDate", p.get("startTime"),
                    "isSchedule", r.user().schedules.contains(programId) ? 1 : 0, "isPlayChannel", state == 2 ? 1 : 0, "requirePopup", 1));
        }
        // Only /source refuses an upcoming programme. Live plays the channel's live stream and
        // ended plays "catchup-<programme id>".
        if (state == 3) return fail(400, 4001, "Chương trình chưa bắt đầu");
        return channelSource(r, ch, state == 2 ? "live-" + s(ch, "id") : "catchup-" + programId);
    }

    private Res channelSource(Req r, JsonObject ch, String stream) {
        String id = s(ch, "id");
        // Entitlement is checked before anything else, so a refused request does not change
        // lastChannel.
        Res deny = entitle(r, s(ch, "plan"), id, s(ch, "title"));
        if (deny != null) return deny;
        // Only live playback is remembered for suggest-source.
        if (stream.startsWith("live-")) r.user().lastChannel = id;
        JsonObject cur = current(ch);
        JsonObject d = o("channelId", id, "channelName", s(ch, "title"), "thumbnail", r.img(id),
                "sourceModes", n(ch, "ssai", 0) == 1 && stream.startsWith("live-") ? ssaiModes(r, stream) : modes(r, stream),
                "currentProgram", cur == null ? new JsonObject() : o("name", s(cur, "title"), "startTime", s(cur, "livedAt"),
                        "endTime", Instant.ofEpochSecond(n(cur, "endTime", 0)).atZone(zone).toLocalTime().toString(), "progressPercent", cur.get("progressPercent")),
                "assetId", id, "p2p", 0, "isP2P", 0, "jwtToken", "", "requestInterval", 0,
                "showPhoneInterval", 0, "showPhoneTime", 0, "extension", "m3u8", "interactive", 0, "categories", new JsonArray());
        return ok("id", id, "ads", n(ch, "ads", 0), "adType", n(ch, "ads", 0), "requireLogin", 0, "requireBuyPackage", 0, "sourceVersion", "v1",
                "data", d);
    }

    /** A server-side ad inserted stream: its url opens an SSAI session (see ssai()). */
    private JsonElement ssaiModes(Req r, String stream) {
        // The session URL uses the request's base, while the manifest and tracking URLs in the
        // session answer are relative.
        return el(List.of(o("id", "auto", "name", "Tự động", "sources", el(List.of(o("url", r.base + "/ssai/" + stream + "/session"))),
                "ssaiConfig", o("intervalTrackingSeconds", n(cfg, "ssaiTrackingSeconds", 5)))));
    }

    /**
     * SSAI session of a stream (/ssai/<stream>/...): "session" gives the manifest and the tracking url, "tracking"
     * one ad break whose events fire at the given seconds of play (from "adBreakSecond" on), and each beacon url
     * answers {} (they are counted by path like every request).
     */
    private Res ssai(Req r, String rest) {
        // "live-c1/session" splits into stream "live-c1" and what "session". A rest with no slash
        // gives an empty stream and 404.
        String stream = rest.substring(0, Math.max(0, rest.indexOf('/'))), what = rest.substring(rest.indexOf('/') + 1);
        if (stream.isEmpty()) return notFound();
        if (what.equals("session")) return new Res(200, o("manifestUrl", "/hls/" + stream + "/index.m3u8", "trackingUrl", "tracking"));
        if (what.equals("tracking")) {
            // With the default adBreakSecond 2, the six events fire at 2, 3, 4, 5, 6 and 7
            // seconds, one second apart, each with one beacon URL.
            int at = n(cfg, "adBreakSecond", 2);
            JsonArray events = new JsonArray();
            String[] types = {"impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"};
            for (int i = 0; i < types.length; i++)
                events.add(o("eventType", types[i], "startTimeInSeconds", at + i, "beaconUrls", el(List.of(r.base + "/ssai/" + stream + "/beacon/" + types[i]))));
            return new Res(200, o("avails", el(List.of(o("id", 1, "ads", el(List.of(o("id", "ad1", "trackingEvents", events))))))));
        }
        return what.startsWith("beacon/") ? new Res(200, new JsonObject()) : notFound();
    }

    /** A debug scenario; a channel's "debugDrm" gives it DRM info, for which the test player builds its licence callback. */
    private static JsonObject scenario(Req r, JsonObject c) {
        JsonObject sc = o("id", s(c, "id"), "title", s(c, "title"), "playTimeSecond", 2, "sourceModes", modes(r, "live-" + s(c, "id")));
        if (c.has("debugDrm")) {
            sc.add("baseDrmInfo", o("userId", "debug", "appId", "tvapp", "merchantId", "debug", "fingerPrint", "", "checkKick", ""));
            // DRM info is added to the first (and only) source mode built by modes().
            sc.getAsJsonArray("sourceModes").get(0).getAsJsonObject().add("drmInfo", o("drmType", s(c, "debugDrm"), "sessionId", "debug-session"));
        }
        return sc;
    }

    private static JsonElement modes(Req r, String stream) {
        // One "auto" mode with a single HLS URL on the request's host.
        return el(List.of(o("id", "auto", "name", "Tự động", "sources", el(List.of(o("url", r.hls(stream)))))));
    }

    private List<JsonObject> sortedChannels() {
        // list() returns a fresh list, so sorting here never reorders data. The sort is ascending
        // by pressedIndex (missing counts as 0), and List.sort is stable, so ties keep data order.
        List<JsonObject> all = list(data, "channels");
        all.sort((a, b) -> n(a, "pressedIndex", 0) - n(b, "pressedIndex", 0));
        return all;
    }

    private JsonObject group(Req r, String id, String name, List<String> channelIds) {
        return o("id", id, "name", name, "channels", map(channelIds, c -> item(r, "channel:" + c)));
    }

    /** The programme guide of a channel for one day, from its daily schedule. */
    private List<JsonObject> programs(JsonObject ch, LocalDate day) {
        // Each schedule entry is ["HH:mm", title], in start order. A programme ends where the next
        // starts, and the last ends at the next midnight.
        List<JsonObject> out = new ArrayList<>();
        JsonArray sc = ch.getAsJsonArray("schedule");
        long now = now();
        for (int i = 0; i < sc.size(); i++) {
            LocalTime t = LocalTime.parse(sc.get(i).getAsJsonArray().get(0).getAsString());
            // Times are epoch seconds in the server's zone, compared with now() in seconds.
            long start = day.atTime(t).atZone(zone).toEpochSecond();
            long end = i + 1 < sc.size() ? day.atTime(LocalTime.parse(sc.get(i + 1).getAsJsonArray().get(0).getAsString())).atZone(zone).toEpochSecond()
                    : day.plusDays(1).atStartOfDay(zone).toEpochSecond();
            boolean live = start <= now && now < end, past = end <= now;
            out.add(o("id", s(ch, "id") + "_" + day.format(DAY) + "_" + t.format(HHMM), "title", sc.get(i).getAsJsonArray().get(1).getAsString(),
                    "channelId", s(ch, "id"), "startTime", start, "endTime", end, "livedAt", t.toString(), "isLive", live ? 1 : 0,
                    "isPlayable", past ? 1 : 0, "isAllowRemind", !past && !live ? 1 : 0, "ads", 0,
                    "progressPercent", live ? (int) (100 * (now - start) / (end - start)) : past ? 100 : 0));
        }
        return out;
    }

    /** A programme by its id "<channel>_<yyyyMMdd>_<HHmm>", or null. */
    private JsonObject program(String id) {
        // The guide for that day is rebuilt and the id is looked up in it, so only an id matching
        // a schedule entry resolves. A channel id containing "_" never resolves, because the split
        // must give three parts.
        String[] part = id.split("_");
        JsonObject ch = part.length == 3 ? find("channels", part[0]) : null;
        if (ch == null || !part[1].matches("\\d{8}")) return null;
        for (JsonObject p : programs(ch, LocalDate.parse(part[1], DAY))) if (s(p, "id").equals(id)) return p;
        return null;
    }

    private JsonObject current(JsonObject ch) {
        // The programme live now in today's guide, or null between schedule entries.
        for (JsonObject p : programs(ch, LocalDate.now(zone))) if (n(p, "isLive", 0) == 1) return p;
        return null;
    }

    // ---- home, catalog, VOD, clips, search ----
    private Res catalog(Req r) {
        User u = r.user();
        String vodId = r.p("vodId");
        // A VOD id with an episode suffix resolves to its series ("s1-e2" to "s1"). The paths
        // named below need the VOD and answer 404 without it.
        JsonObject v = find("vods", baseVod(vodId));
        if (v == null && r.path.matches("/sdp-vod/api/v\\d/(getDetailVod|source|getRelate)|/personalized/api/v1/(userVodState|addFavoriteVod)"))
            return fail(404, 404, "Nội dung không tồn tại");
        switch (r.path) {
            case "/home/api/v1/getHome": {
                JsonObject home = data.getAsJsonObject("home"), up = home.getAsJsonObject("appUpdate");
                JsonObject d = o("menu", map(list(home, "menu"), m -> with(m, "icon", r.img("menu-" + s(m, "id")), "background", r.img("bg-menu-" + s(m, "id")))),
                        "spotlight", map(strings(home, "spotlight"), ref -> item(r, ref)));
                // The update is offered when its versionCode is greater than the number sent as
                // "deviceId". A missing or non-numeric value counts as 0.
                if (up != null && n(up, "versionCode", 0) > num(r.p("deviceId"), 0))
                    d.add("appUpdate", with(up, "url", r.base + "/apk/app-" + s(up, "versionCode") + ".apk"));
                return ok("data", d);
            }
            case "/home/api/v1/getRecommendedCategory": {
                JsonArray rows = new JsonArray();
                for (JsonObject row : list(data.getAsJsonObject("home"), "rows")) {
                    String ref = s(row, "items");
                    // A row's "items" is "<kind>:<id>", and the part after ':' names a collection.
                    // Rows whose collection is empty are dropped.
                    List<JsonObject> items = collection(r, ref.substring(ref.indexOf(':') + 1));
                    if (!items.isEmpty()) rows.add(with(row, "id", ref, "items", el(items)));
                }
                return ok("data", o("items", rows));
            }
            case "/app-server/home/getMix": {
                List<JsonObject> mixes = list(data.getAsJsonObject("home"), "mixes"), items = new ArrayList<>();
                // Items come from the mix whose id is "id"; references that resolve to nothing are
                // dropped. Every mix is listed as a tab.
                for (JsonObject mix : mixes) if (s(mix, "id").equals(r.p("id"))) for (String ref : strings(mix, "items")) items.add(item(r, ref));
                items.removeIf(x -> x == null);
                return tabs(page(r, items), map(mixes, mix -> o("id", s(mix, "id"), "title", s(mix, "title"))));
            }
            case "/sdp-vod/api/v1/getNodeDetail": {
                // Pages hold 8 items and page numbers start at 1. A missing or bad page reads as
                // 1.
                JsonObject node = node(r, r.p("nodeId"), Math.max(1, num(r.p("page"), 1)));
                return node == null ? fail(404, 404, "Danh mục không tồn tại") : ok("data", node);
            }
            case "/sdp-vod/api/v1/getNodeOverview": {
                // Nodes defined under home.nodes answer as rows (showType 4). Any other node is
                // wrapped as a one-node overview.
                JsonObject def = data.getAsJsonObject("home").getAsJsonObject("nodes").getAsJsonObject(r.p("nodeId"));
                if (def != null) return ok("data", rowsNode(r, r.p("nodeId"), def));
                JsonObject node = node(r, r.p("nodeId"), 1);
                if (node == null) return fail(404, 404, "Danh mục không tồn tại");
                return ok("data", o("id", node.get("id"), "title", node.get("title"), "showType", 6, "recommId", "", "data", el(List.of(node))));
            }
            case "/sdp-vod/api/v1/getNodeItemOverview":
                // nodeIds is comma-separated. Unknown ids give null and are left out.
                return ok("data", map(Arrays.asList(r.p("nodeIds").split(",")), id -> node(r, id.trim(), 1)));
            case "/sdp-vod/api/v1/getExplore": {
                List<JsonObject> all = new ArrayList<>();
                if (find("vods", vodId) != null) all.add(vodDetail(r, find("vods", vodId)));
                for (JsonObject x : list(data, "vods")) if (!s(x, "id").equals(vodId)) all.add(vodDetail(r, x));
                // The requested VOD comes first, then every other VOD, in pages of 5. With 7 VODs,
                // page 2 starts at 5 and holds 2 items, with hasMore 0.
                int page = Math.max(1, num(r.p("page"), 1)), from = Math.min(all.size(), (page - 1) * 5);
                return ok("data", o("data", el(all.subList(from, Math.min(all.size(), from + 5))), "hasMore", from + 5 < all.size() ? 1 : 0, "recommId", "explore"));
            }
            case "/sdp-vod/api/v1/getDetailVod":
                return ok("data", vodDetail(r, v));
            case "/sdp-vod/api/v2/source": {
                Res deny = entitle(r, s(v, "plan"), s(v, "id"), s(v, "title"));
                if (deny != null) return deny;
                // The episode is taken from a "-e<n>" suffix of vodId, and 0 means none given. For
                // a series without one, the user's recentEpisode is resumed, at least 1. "s1-e2"
                // streams "vod-s1-e2", and a film "s1" streams "vod-s1".
                int eps = n(v, "episodes", 0), ep = vodId.contains("-e") ? num(vodId.substring(vodId.lastIndexOf("-e") + 2), 1) : 0;
                if (eps > 0 && ep == 0) ep = Math.max(1, n(u.history.get(s(v, "id")), "recentEpisode", 1));
                String stream = "vod-" + s(v, "id") + (eps > 0 ? "-e" + ep : "");
                return ok("ads", 0, "adType", 0, "sourceVersion", "v1", "assetId", s(v, "id"), "p2p", 0,
                        "data", o("channelId", s(v, "id"), "title", s(v, "title") + (eps > 0 ? " - Tập " + ep : ""), "episodeNumber", ep,
                                "sourceModes", modes(r, stream),
                                "intro", o("from", 0, "to", 0), "outro", 0));
            }
            case "/sdp-vod/api/v1/getRelate": {
                List<JsonObject> rel = new ArrayList<>();
                // Related items are the other VODs of every category that contains this one, so a
                // VOD shared by two categories can appear twice.
                for (JsonObject c : list(data, "categories")) if (strings(c, "vods").contains(s(v, "id")))
                    for (String other : strings(c, "vods")) if (!other.equals(s(v, "id"))) rel.add(item(r, "vod:" + other));
                // Unlike /source, the list is returned even without entitlement. The refusal only
                // shows as requireLogin/requireBuyPackage and its message.
                Res deny = entitle(r, s(v, "plan"), s(v, "id"), s(v, "title"));
                int code = deny == null ? 200 : deny.code;
                return ok("data", el(rel.isEmpty() ? List.of() : List.of(o("title", "Cùng thể loại", "data", el(rel)))), "requireLogin", code == 402 ? 1 : 0, "requireBuyPackage", code == 400 ? 1 : 0, "requireBuyItem", 0,
                        "package", code == 400 ? s(v, "plan") : "", "message", deny != null ? s(json(deny), "message") : "");
            }
            case "/personalized/api/v1/userVodState": {
                JsonObject h = u.history.get(s(v, "id"));
                int eps = n(v, "episodes", 0);
                return ok("data", o("recentDuration", n(h, "recentDuration", 0), "recentEpisode", n(h, "recentEpisode", 0),
                        "episodeNumber", n(h, "recentEpisode", eps > 0 ? 1 : 0), "totalDuration", n(h, "totalDuration", n(v, "minutes", 0) * 60),
                        "favorited", u.favorites.contains(s(v, "id")) ? 1 : 0, "startIndex", 0, "endIndex", Math.max(0, eps - 1)));
            }
            case "/personalized/api/v1/addFavoriteVod": {
                // Favoriting takes "1" or "true" in any case. Any other value removes the
                // favourite.
                boolean fav = r.p("favorited").equals("1") || r.p("favorited").equalsIgnoreCase("true");
                if (fav) u.favorites.add(s(v, "id")); else u.favorites.remove(s(v, "id"));
                return ok("data", o("favorited", fav ? 1 : 0));
            }
            case "/personalized/api/v1/addRecentVod": {
                // The history key is parentId when that is a known VOD, else the series of vodId.
                // The full vodId, episode included, is stored as the value.
                String key = find("vods", r.p("parentId")) != null ? r.p("parentId") : baseVod(vodId);
                if (find("vods", key) == null) return fail(404, 404, "Nội dung không tồn tại");
                // Removing before putting moves the entry to the end of the LinkedHashMap, so
                // history stays ordered oldest to newest.
                u.history.remove(key);
                u.history.put(key, o("vodId", vodId, "recentDuration", num(r.p("recentDuration"), 0), "recentEpisode", num(r.p("recentEpisode"), 0),
                        "totalDuration", num(r.p("totalDuration"), 0), "updatedAt", now()));
                return ok("data", new JsonObject());
            }
            case "/app-server/clip/getSource": {
                JsonObject c = find("clips", r.p("id"));
                if (c == null) return fail(404, 404, "Clip không tồn tại");
                String url = r.hls("clip-" + s(c, "id"));
                return ok("source", url, "youtubeId", "", "ttl", 3600, "extension", "m3u8", "ads", 0, "adType", 0, "adTagUrl", "", "adSkipTime", 0,
                        "sources", el(List.of(o("url", url))), "assetId", s(c, "id"), "p2p", 0, "jwtToken", "");
            }
            case "/app-server/search/suggest":
                return ok("query", r.p("query"), "data", el(search(r, r.p("query"))));
            case "/app-server/search/command":
                return command(r, r.p("session").trim());
            case "/app-config-v2/api/v1/getAboutPrivacy":
                return ok("data", data.getAsJsonObject("pages"));
            case "/livescore-api/livescore/getCompetitions":
                return ok("data", map(list(data, "livescore"), c -> o("id", s(c, "id"), "name", s(c, "name"), "image", r.img("league-" + s(c, "id")),
                        "background", "", "nodeId", s(c, "nodeId"))));
            case "/livescore-api/livescore/getMatches": {
                JsonObject c = find("livescore", r.p("idCompetition"));
                if (c == null) return fail(404, 404, "Giải đấu không tồn tại");
                // t is the current time rounded down to a whole minute. Each match starts
                // startMinutes after it.
                long t = ms() / 60000 * 60000;
                return ok("currentTimeToTimestamp", ms(), "data", map(list(c, "matches"), m -> {
                    long start = t + n(m, "startMinutes", 0) * 60000L;
                    // A match is 1 before its start, 3 for two hours after it and 2 after that. A
                    // match with startMinutes -30 is therefore 3.
                    int status = start > ms() ? 1 : ms() < start + 7_200_000 ? 3 : 2;
                    return o("home", o("name", s(m, "home"), "logo", r.img("team-" + s(m, "home").hashCode())), "away", o("name", s(m, "away"), "logo", r.img("team-" + s(m, "away").hashCode())),
                            "score", s(m, "score"), "statusType", status, "type", status, "dateToTimestamp", start, "playbackData", item(r, "channel:" + s(m, "channel")));
                }));
            }
            case "/livescore-api/livescore/getLeagueStanding": {
                JsonObject c = find("livescore", r.p("idCompetition"));
                if (c == null) return fail(404, 404, "Giải đấu không tồn tại");
                // Competitions with "groups" answer type 2 per group. Otherwise the flat
                // "standings" answer as type 1.
                if (c.has("groups")) return ok("type", 2, "groups", map(list(c, "groups"), g -> o("groupName", s(g, "groupName"), "teams", teams(r, g.getAsJsonArray("teams")))));
                return ok("type", 1, "teams", teams(r, c.getAsJsonArray("standings")));
            }
            case "/app-server/channel/getCDNList":
                return ok("sources", el(List.of(o("url", r.hls("live-cdn"), "name", "Local", "info", o("cdnId", "local")))));
        }
        // Null, not 404, so route() can fall through to reports().
        return null;
    }

    private JsonObject vodDetail(Req r, JsonObject v) {
        String id = s(v, "id");
        int eps = n(v, "episodes", 0);
        JsonArray cats = new JsonArray(), refs = new JsonArray(), episodes = new JsonArray();
        // Every category containing this VOD adds its title to categories and its id to nodeRefs.
        for (JsonObject c : list(data, "categories")) if (strings(c, "vods").contains(id)) { cats.add(s(c, "title")); refs.add(s(c, "id")); }
        // Episodes get ids "<id>-e1" … "<id>-e<n>", which /source and baseVod parse back. Each
        // lasts minutes * 60 s.
        for (int e = 1; e <= eps; e++)
            episodes.add(o("id", id + "-e" + e, "episodeNumber", e, "title", "Tập " + e, "thumbnail", r.img(id + "-e" + e), "duration", n(v, "minutes", 0) * 60));
        JsonObject d = with(item(r, "vod:" + id), "playType", v.has("playType") ? s(v, "playType") : "detail",
                "backgroundImage", r.img("bg-" + id), "isVip", s(v, "plan").isEmpty() ? 0 : 1, "favorited", r.user().favorites.contains(id) ? 1 : 0,
                "categories", cats, "nodeRefs", refs);
        for (String k : new String[] {"description", "actors", "extraInfo", "minAge"}) if (v.has(k)) d.add(k, v.get(k));
        // One page covers all episodes, for example "1-12" with indexes 0..11.
        return eps == 0 ? d : with(d, "episodes", episodes, "pages", el(List.of(o("title", "1-" + eps, "startIndex", 0, "endIndex", eps - 1))));
    }

    /** A node of rows (showType 4), one tab: each row shows rowItems items of a category, hasMore when it has more. */
    private JsonObject rowsNode(Req r, String id, JsonObject def) {
        // With rowItems 8 (the default) and a category of 10 items, a row shows 8 and has hasMore
        // 1.
        int per = n(def, "rowItems", 8);
        JsonArray rows = map(list(def, "rows"), row -> {
            List<JsonObject> all = collection(r, s(row, "category"));
            return o("id", s(row, "category"), "title", s(find("categories", s(row, "category")), "title"), "showType", n(row, "showType", 5),
                    "hasMore", all.size() > per ? 1 : 0, "data", el(all.subList(0, Math.min(per, all.size()))));
        });
        return o("id", id, "title", s(def, "title"), "showType", 4, "recommId", "node-" + id,
                "menu", o("data", el(List.of(o("id", id, "title", s(def, "title"))))), "data", rows);
    }

    /** A list page with the tabs of its screen ("menu"). */
    private static Res tabs(Res page, JsonArray menu) { return new Res(page.code, with(json(page), "menu", menu)); }

    /** Standing rows from [name, matches, goal_diff, points], ranked in the listed order. */
    private JsonArray teams(Req r, JsonArray rows) {
        // The rank is the position in the array, starting at 1. The logo name comes from the team
        // name's hash, so a team gets the same image everywhere.
        JsonArray out = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            JsonArray t = rows.get(i).getAsJsonArray();
            out.add(o("rank", i + 1, "name", t.get(0).getAsString(), "logo", r.img("team-" + t.get(0).getAsString().hashCode()), "matches", t.get(1),
                    "goal_diff", t.get(2), "points", t.get(3)));
        }
        return out;
    }

    /** "s1-e2" -> "s1". */
    private String baseVod(String id) {
        // The suffix is stripped only when the full id is not itself a VOD and ends in "-e" and
        // digits. Any other id is returned unchanged.
        return find("vods", id) == null && id.matches(".+-e\\d+") ? id.substring(0, id.lastIndexOf("-e")) : id;
    }

    /** A node (category) page of 8 items: {id, title, hasMore, recommId, showType, data[items]}. */
    private JsonObject node(Req r, String id, int page) {
        JsonObject c = find("categories", id);
        // Null for an id that is none of a category, a channel group, "history" or "favorites". A
        // node that is not a category uses its id as its title.
        if (c == null && find("channelGroups", id) == null && !id.equals("history") && !id.equals("favorites")) return null;
        List<JsonObject> all = collection(r, id);
        // A page past the end is clamped to the size and gives empty data. With 20 items, page 3
        // starts at 16 and holds 4, with hasMore 0.
        int from = Math.min(all.size(), (page - 1) * 8);
        return o("id", id, "title", c != null ? s(c, "title") : id, "hasMore", from + 8 < all.size() ? 1 : 0, "recommId", "node-" + id,
                "showType", 6, "data", el(all.subList(from, Math.min(all.size(), from + 8))));
    }

    /** Items of a channel group, a category, or the user's "history" / "favorites". */
    private List<JsonObject> collection(Req r, String id) {
        List<JsonObject> out = new ArrayList<>();
        User u = r.user();
        if (id.equals("history")) {
            List<String> keys = new ArrayList<>(u.history.keySet());
            // History is read backwards, so the most recently watched comes first.
            for (int i = keys.size() - 1; i >= 0; i--) out.add(item(r, "vod:" + keys.get(i)));
        } else if (id.equals("favorites")) {
            // favorites is a HashSet, so this order is not defined.
            for (String v : u.favorites) out.add(item(r, "vod:" + v));
        } else if (find("channelGroups", id) != null) {
            for (String c : strings(find("channelGroups", id), "channels")) out.add(item(r, "channel:" + c));
        } else if (find("categories", id) != null) {
            for (String v : strings(find("categories", id), "vods")) out.add(item(r, "vod:" + v));
        }
        // VOD or channel ids that no longer exist in data are dropped.
        out.removeIf(x -> x == null);
        return out;
    }

    /** A list/home item for "channel:<id>", "vod:<id>" or "clip:<id>". */
    private JsonObject item(Req r, String ref) {
        // ref must contain ':'. Any kind other than "channel" or "vod" is looked up among clips.
        String kind = ref.substring(0, ref.indexOf(':')), id = ref.substring(ref.indexOf(':') + 1);
        JsonObject src = find(kind.equals("channel") ? "channels" : kind.equals("vod") ? "vods" : "clips", id);
        // An unknown id gives null, which callers drop.
        if (src == null) return null;
        String title = s(src, "title");
        if (kind.equals("channel")) return o("id", id, "type", 1, "title", title, "name", title, "pressedIndex", n(src, "pressedIndex", 0),
                "image", r.img(id), "thumbnail", r.img(id), "horizontalImage", r.img(id), "logo", r.img("logo-" + id), "sourceId", id,
                "target", o("target", 1, "channelId", id));
        if (kind.equals("clip")) return o("id", id, "type", 4, "title", title, "image", r.img(id), "thumbnail", r.img(id));
        // VOD items carry the user's progress, and when there is no history totalDuration falls
        // back to minutes * 60.
        JsonObject h = r.user().history.get(id);
        int eps = n(src, "episodes", 0);
        return o("id", id, "type", 2, "vodType", eps > 0 ? 2 : 1, "title", title, "subtitle", s(src, "description"), "image", r.img(id),
                "thumbnail", r.img(id), "horizontalImage", r.img(id), "verticalImage", r.img("v-" + id), "background", r.img("bg-" + id),
                "contextString", "", "totalEpisode", eps,
                "recentEpisode", n(h, "recentEpisode", 0), "recentDuration", n(h, "recentDuration", 0),
                "totalDuration", n(h, "totalDuration", n(src, "minutes", 0) * 60),
                "labels", o("left", s(src, "plan").isEmpty() ? new JsonArray() : el(List.of(o("name", "VIP", "textColor", "#FF000000", "backgroundColor", "#FFFFC107"))),
                        "right", new JsonArray()), "target", o("target", 2, "vodId", id));
    }

    private List<JsonObject> search(Req r, String query) {
        List<JsonObject> out = new ArrayList<>();
        // The query is trimmed and lower-cased, and titles are matched by substring. Results come
        // as channels, then VODs, then clips, each labelled in "info".
        String q = query.trim().toLowerCase();
        if (q.isEmpty()) return out;
        for (String kind : new String[] {"channel", "vod", "clip"})
            for (JsonObject x : list(data, kind + "s")) if (s(x, "title").toLowerCase().contains(q))
                out.add(with(item(r, kind + ":" + s(x, "id")), "info", kind.equals("channel") ? "Kênh" : kind.equals("vod") ? "Phim" : "Clip"));
        return out;
    }

    /** A voice command: open a channel/movie/clip named in it, the channel list, the shop, or search. */
    private Res command(Req r, String query) {
        String q = query.toLowerCase(), screen = "SEARCH", id = "";
        List<JsonObject> hits = search(r, query);
        // type is only set when exactly one item matched, as that item's type: 1 channel, 2 VOD or
        // 4 clip.
        int type = hits.size() == 1 ? n(hits.get(0), "type", 2) : 0;
        // The screen is decided in this order: empty query; "mua" or "gói" anywhere; exactly
        // "kênh" or "danh sách kênh"; a single hit opens its detail screen (a clip for type 4).
        // Otherwise SEARCH shows every hit.
        if (q.isEmpty()) screen = "UNKNOWN";
        else if (q.contains("mua") || q.contains("gói")) screen = "CHARGE";
        else if (q.equals("kênh") || q.equals("danh sách kênh")) screen = "CHANNEL_LIST";
        else if (type > 0) { screen = type == 1 ? "CHANNEL_DETAIL" : type == 2 ? "MOVIE_DETAIL" : "CLIP_DETAIL"; id = s(hits.get(0), "id"); }
        return ok("query", query, "target", o("screen", screen, "id", id, "data", el(hits)), "contextString", "", "episodeNumber", 0);
    }

    /** A page of a list by "offset"/"limit": data[], offset, limit. */
    private Res page(Req r, List<JsonObject> all) {
        // offset is clamped to [0, size] and limit is at least 1 (16 by default). With 20 items,
        // offset 16 and limit 16, this gives 4 items and hasMore 0.
        int off = Math.min(all.size(), Math.max(0, num(r.p("offset"), 0))), lim = Math.max(1, num(r.p("limit"), 16));
        return ok("data", el(all.subList(off, Math.min(all.size(), off + lim))), "offset", off, "limit", lim, "total", all.size(),
                "hasMore", off + lim < all.size() ? 1 : 0);
    }

    // ---- notifications and reminders ----
    private Res notices(Req r) {
        User u = r.user();
        if (r.path.startsWith("/notification-controller/api/v1/schedule/")) {
            // The programme id is the last path segment. "/schedule/cancel/<id>" removes a
            // reminder, and any other schedule path adds one.
            String programId = r.path.substring(r.path.lastIndexOf('/') + 1);
            JsonObject p = program(programId);
            if (r.path.contains("/schedule/cancel/")) {
                if (!u.schedules.remove(programId)) return fail(404, 4004, "Chưa đặt lịch chương trình này");
                return ok("message", "Đã hủy nhắc lịch");
            }
            // Reminders can only be set for a known programme that has not started
            // (isAllowRemind). Setting it twice keeps one entry.
            if (p == null || n(p, "isAllowRemind", 0) != 1) return fail(400, 4001, "Không thể đặt lịch cho chương trình này");
            if (!u.schedules.contains(programId)) u.schedules.add(programId);
            return ok("message", "Đã đặt nhắc lịch " + s(p, "title"));
        }
        switch (r.path) {
            case "/notification-controller/api/v1/notification": {
                // Popup ids get the run's campaign suffix. Timelines are epoch seconds relative to
                // now when fromMinutes or toMinutes is given, and 0 otherwise.
                JsonArray inApps = map(list(data, "inApps"), a -> with(a, "id", s(a, "id") + "-" + campaign, "image", r.img(s(a, "id")), "url", r.img(s(a, "id")),
                        "fromTimeline", a.has("fromMinutes") ? now() + n(a, "fromMinutes", 0) * 60L : 0, "toTimeline", a.has("toMinutes") ? now() + n(a, "toMinutes", 0) * 60L : 0,
                        "reportInfo", o("reportId", "notification_" + s(a, "id"))));
                // Each call drops reminders whose programme is unknown or has started, so the
                // lookups below always find their programme.
                u.schedules.removeIf(id -> program(id) == null || n(program(id), "isAllowRemind", 0) != 1);
                JsonArray schedules = map(u.schedules, id -> with(program(id), "position", 1, "fromTimeline", program(id).get("startTime"),
                        "subtitle", s(find("channels", s(program(id), "channelId")), "title"), "target", o("target", 13, "channelId", s(program(id), "channelId"), "programId", id)));
                return ok("data", o("inApps", inApps, "schedules", schedules, "config", o("waitingNextTime", n(cfg, "notificationWaitSeconds", 600))),
                        "serverTime", now());
            }
            case "/app-server/notification/getList":
            case "/app-server/notification/getDetail": {
                // Without an id, the whole list is returned. With one, the notice's fields are
                // returned both at the top level and under "data".
                if (r.p("id").isEmpty()) return ok("data", map(list(data, "notifications"), x -> notice(x, u)));
                JsonObject x = find("notifications", r.p("id"));
                if (x == null) return fail(404, 404, "Thông báo không tồn tại");
                return new Res(200, with(notice(x, u), "status", 0, "data", notice(x, u)));
            }
            case "/app-server/notification/clickNotify":
                if (find("notifications", r.p("id")) == null) return fail(404, 404, "Thông báo không tồn tại");
                // Marking a notice read makes isNew 0 for this user from then on.
                u.read.add(r.p("id"));
                return ok();
        }
        return notFound();
    }

    private JsonObject notice(JsonObject x, User u) { return with(x, "isNew", u.read.contains(s(x, "id")) ? 0 : 1); }

    // ---- plans, orders (they stay unpaid) ----
    private Res payments(Req r) {
        JsonObject acc = r.acc();
        switch (r.path) {
            case "/payment-plan/api/v1/plans":
                return ok("data", map(list(data, "plans"), p -> plan(r, p)));
            case "/payment-plan/api/v1/timePlans": {
                if (acc == null) return needLogin();
                JsonObject p = find("plans", r.p("planId"));
                if (p == null) return fail(404, 404, "Gói không tồn tại");
                // Each time option's name serves as its id. oldPrice equals price, so no discount
                // is shown.
                return ok("data", map(list(p, "times"), t -> with(t, "priceString", money(n(t, "price", 0)), "oldPrice", t.get("price"),
                        "oldPriceString", money(n(t, "price", 0)), "id", s(t, "name"))), "id", s(p, "id"));
            }
            case "/payment-plan/api/v1/required-plans": {
                Set<String> need = new HashSet<>();
                // contentIds is comma-separated. Each id is looked up as a channel first, then as
                // a VOD (series of an episode id). The plans come back in data order.
                for (String id : r.p("contentIds").split(",")) {
                    JsonObject c = find("channels", id.trim());
                    if (c == null) c = find("vods", baseVod(id.trim()));
                    if (c != null && !s(c, "plan").isEmpty()) need.add(s(c, "plan"));
                }
                return ok("data", map(list(data, "plans"), p -> need.contains(s(p, "id")) ? plan(r, p) : null));
            }
            case "/payment-plan/api/v1/prefetchImages":
                return ok("data", map(list(data, "plans"), p -> r.img("plan-" + s(p, "id"))));
            case "/payment-purchase/api/v1/payment-methods": {
                JsonObject t = null;
                // An unknown plan gives an empty times list and so the 404. This path does not
                // need an account.
                for (JsonObject x : list(find("plans", r.p("planId")), "times")) if (s(x, "name").equals(r.p("timePlanName"))) t = x;
                if (t == null) return fail(404, 404, "Gói không tồn tại");
                int price = n(t, "price", 0);
                return ok("data", map(list(data, "paymentMethods"), m -> with(m, "imageDisplay", r.img("pay-" + s(m, "id")), "price", price,
                        "oldPriceString", money(price))), "name", r.p("timePlanName"));
            }
            case "/payment-purchase/api/v1/create-payment": {
                if (acc == null) return needLogin();
                JsonObject p = find("plans", r.p("planId")), t = null;
                if (p != null) for (JsonObject x : list(p, "times")) if (s(x, "name").equals(r.p("timePlanName"))) t = x;
                // An unknown plan, time option or payment method gives 422.
                if (t == null || find("paymentMethods", r.p("paymentMethodId")) == null) return fail(422, 422, "Gói cước đã thay đổi");
                // The price is parsed as a double and truncated, so "99000.0" matches a price of
                // 99000. An empty price counts as 0.
                if ((long) Double.parseDouble(r.p("price").isEmpty() ? "0" : r.p("price")) != n(t, "price", 0))
                    return fail(200, 5000, "Giá gói đã thay đổi");
                JsonObject order = order(r, s(p, "id") + ":" + s(t, "name"), n(t, "price", 0));
                return ok("data", o("id", order.get("id"), "transId", order.get("transId"), "webview", r.base + "/page/pay-" + s(order, "transId"),
                        "amount", n(t, "price", 0), "price", n(t, "price", 0), "expireTime", 600));
            }
            case "/payment-purchase/api/v1/finish-payment": {
                JsonObject order = orders.get(r.p("transId"));
                // Only the order's owner may finish it. A finished order has never been paid, so a
                // pending one only counts the attempt and answers 5002.
                if (order == null || !s(order, "userId").equals(r.tok.userId)) return fail(200, 4004, "Giao dịch không tồn tại");
                if (!s(order, "status").equals("pending")) return fail(200, 5001, "Giao dịch đã hết hạn");
                order.addProperty("attempts", n(order, "attempts", 0) + 1);
                return fail(200, 5002, "Chưa nhận được thanh toán cho giao dịch " + s(order, "transId"));
            }
            case "/payment-purchase/api/v1/cancel-payment": {
                JsonObject order = orders.get(r.p("transId"));
                // Unknown or already settled orders still answer ok.
                if (order != null && s(order, "status").equals("pending")) order.addProperty("status", "cancelled");
                return ok();
            }
            case "/payment-purchase/api/v1/unbind": {
                if (acc == null) return needLogin();
                JsonArray plans = acc.getAsJsonArray("plans");
                // Unbinding removes the plan id from the account's plans. An id the account does
                // not list gives 4004.
                if (!plans.remove(new JsonPrimitive(r.p("planId")))) return fail(200, 4004, "Tài khoản không có gói này");
                return ok("id", r.p("planId"), "message", "Đã hủy liên kết gói");
            }
            case "/payment-purchase/api/v1/payment-histories":
            case "/app-server/user/transaction":
            {
                StringBuilder sb = new StringBuilder("<p>Lịch sử giao dịch</p>");
                // Lists only the caller's orders, in creation order, as HTML paragraphs inside the
                // JSON.
                for (JsonObject o : orders.values()) if (s(o, "userId").equals(r.tok.userId))
                    sb.append("<p>").append(s(o, "transId")).append(" ").append(s(o, "item")).append(" ").append(money(n(o, "amount", 0))).append(" ").append(s(o, "status")).append("</p>");
                return ok("data", sb.toString());
            }
            case "/app-server/pay/getPackageList":
                return ok("paymentMethods", data.get("topUpMethods"), "data", map(list(data, "plans"), p -> o("id", s(p, "id"), "code", s(p, "id"), "name", s(p, "name"),
                        "times", map(list(p, "times"), t -> o("time", s(t, "name"), "name", n(t, "duration", 1) + " " + s(t, "durationType"), "price", t.get("price"))),
                        "requirements", requirements(p), "deviceNumber", n(p, "maxDeviceStream", 1), "allowMethods", map(list(data, "topUpMethods"), m -> m.get("id")), "hot", 0,
                        "price", list(p, "times").get(0).get("price"))));
            case "/app-server/pay/getMoneyInfo":
                return ok("paymentMethods", data.get("topUpMethods"), "moneys", map(data.getAsJsonArray("moneys").asList(), m -> o("amount", m, "realAmount", m, "hot", 0)));
            case "/app-server/pay/getMoMoLink": case "/app-server/pay/getBankLink":
            case "/app-server/pay/getMoMoLinkMoney": case "/app-server/pay/getBankLinkMoney": {
                if (acc == null) return needLogin();
                // The order item is "money" for a top-up, else "<contentId>:<code>". The amount is
                // read from the "page" parameter.
                JsonObject order = order(r, r.p("contentId").isEmpty() ? "money" : r.p("contentId") + ":" + r.p("code"), num(r.p("page"), 0));
                return ok("link", r.base + "/page/pay-" + s(order, "transId"), "expire", 600);
            }
            case "/app-server/user/activeCode": case "/app-server/gift-code/enterGiftCode": {
                // A promo (free-live) or gift code adds its plan to the account, once; an unknown promo
                // code answers a notice (497) whose button opens the gift-code entry.
                if (acc == null) return needLogin();
                boolean promo = r.path.endsWith("activeCode");
                JsonObject c = null;
                // Codes match case-insensitively against the trimmed input. If several match, the
                // last listed wins.
                for (JsonObject x : list(data, promo ? "promoCodes" : "giftCodes")) if (s(x, "code").equalsIgnoreCase(r.p("code").trim())) c = x;
                if (c == null && promo) return fail(497, 4040, "Mã khuyến mãi không đúng", "error", o("message", "Mã khuyến mãi không đúng. Bạn có mã quà tặng?",
                        "details", el(List.of(o("label", "Nhập mã quà tặng", "action", 5, "isFocus", 1), o("label", "Đóng", "action", 2)))));
                if (c == null) return fail(400, 4040, "Mã quà tặng không đúng");
                // A code is refused once anyone has used it. An account can also redeem only one
                // promo code.
                if (usedCodes.contains(s(c, "code")) || promo && acc.has("promoUsed")) return fail(400, 4041, "Mã đã được sử dụng");
                usedCodes.add(s(c, "code"));
                if (promo) acc.addProperty("promoUsed", s(c, "code"));
                // The plan is added unless the account already holds it unexpired.
                if (!hasPlan(acc, s(c, "plan"))) acc.getAsJsonArray("plans").add(s(c, "plan"));
                return ok("message", "Đã kích hoạt " + s(find("plans", s(c, "plan")), "name"));
            }
            case "/app-server/pay/verifyCard": case "/app-server/pay/verifyCardMoney":
                if (acc == null) return needLogin();
                // Card payments always answer 4030, with the same code and message repeated under
                // "data".
                return fail(200, 4030, "Thẻ không hợp lệ hoặc đã được sử dụng", "data", o("code", 4030, "message", "Thẻ không hợp lệ hoặc đã được sử dụng"));
        }
        return notFound();
    }

    /** What a device needs for a plan ([{type: HDCPLevel|drm|rootStatus|androidVersion, value}]), none when not given. */
    private static JsonArray requirements(JsonObject plan) {
        return plan.has("requirements") ? plan.getAsJsonArray("requirements") : new JsonArray();
    }

    private JsonObject plan(Req r, JsonObject p) {
        // The shown price is the first time option's price, and "owned" uses the same expiry rule
        // as hasPlan.
        int price = n(list(p, "times").get(0), "price", 0);
        return o("id", s(p, "id"), "name", s(p, "name"), "priceString", money(price), "oldPriceString", money(price), "timeUnit", "tháng",
                "imageDisplay", r.img("plan-" + s(p, "id")), "purchaseBanner", r.img("banner-" + s(p, "id")), "textDescription", s(p, "description"),
                "requirements", requirements(p), "owned", hasPlan(r.acc(), s(p, "id")) ? 1 : 0);
    }

    private JsonObject order(Req r, String what, long amount) {
        // The order id counts up from "o1". transId is "T" plus 10 upper-case hex characters, and
        // is the key for orders, /page/pay- and finish/cancel.
        JsonObject order = o("id", "o" + (orders.size() + 1), "transId", "T" + random(10).toUpperCase(), "userId", r.tok.userId,
                "item", what, "amount", amount, "status", "pending", "createdAt", now());
        orders.put(s(order, "transId"), order);
        return order;
    }

    /**
     * With the default locale's comma grouping, 1234567 becomes "1.234.567đ".
     */
    private static String money(long v) { return String.format("%,d", v).replace(',', '.') + "đ"; }

    // ---- reports: events, errors, play events, stats (counted) ----
    private Res reports(Req r) {
        switch (r.path) {
            case "/event-hub/api/v1/event": {
                // The body must be a JSON object with eventName. Each event adds 1 to
                // "event:<eventName>".
                JsonObject ev = parse(r.body).isJsonObject() ? parse(r.body).getAsJsonObject() : new JsonObject();
                if (s(ev, "eventName").isEmpty()) return fail(400, 400, "Thiếu eventName");
                count("event:" + s(ev, "eventName"));
                return ok();
            }
            case "/app-server/home/playerError": case "/app-server/vod/playEvent": case "/report/listen":
            case "/app-server/home/getListQueue": case "/live-channel/api/v1/debug-modes/send-result": {
                // Batches are read from the "queue" parameter (getListQueue) or "data", falling
                // back to the raw body. Text that does not parse gives 400.
                JsonElement items = parse(r.p(r.path.endsWith("getListQueue") ? "queue" : "data").isEmpty() ? r.body
                        : r.p(r.path.endsWith("getListQueue") ? "queue" : "data"));
                if (items.isJsonNull()) return fail(400, 400, "Dữ liệu không hợp lệ");
                // An array counts its elements, an object its members and any other value 1. For
                // [a,b,c], "items:<path>" grows by 3 and received is 3.
                int size = items.isJsonArray() ? items.getAsJsonArray().size() : items.isJsonObject() ? items.getAsJsonObject().size() : 1;
                for (int i = 0; i < size; i++) count("items:" + r.path);
                return ok("received", size);
            }
        }
        return notFound();
    }

    /**
     * Called for every request path in exchange and for the event and item keys above.
     */
    private void count(String key) { stats.merge(key, 1, Integer::sum); }

    private Res testHook(Req r) {
        switch (r.path) {
            // The hooks run on the request thread that already holds the monitor, and Java
            // monitors are reentrant, so the synchronized hook methods do not block here.
            case "/_stats": return new Res(200, new Gson().toJsonTree(stats));
            case "/_sms": return sms.containsKey(r.p("phone")) ? new Res(200, o("phone", r.p("phone"), "code", sms.get(r.p("phone")))) : notFound();
            case "/_qr": return qrPush(r.p("flId")) != null ? new Res(200, parse(qrPush(r.p("flId")))) : fail(404, 404, "Chưa được xác nhận");
            // A missing or non-numeric versionCode or status throws NumberFormatException, which
            // exchange answers with 500.
            case "/_release": releaseVersion(Integer.parseInt(r.p("versionCode"))); return ok("versionCode", Integer.parseInt(r.p("versionCode")));
            case "/_activation": setActivation(r.p("mac"), Integer.parseInt(r.p("status"))); return ok("mac", r.p("mac"), "activation", Integer.parseInt(r.p("status")));
            case "/_block": blockDevice(r.p("androidId"), r.p("message").isEmpty() ? "Thiết bị này đã bị khóa." : r.p("message")); return ok("androidId", r.p("androidId"));
            case "/_pushRefresh": return ok("devices", pushRefresh(r.p("userId")));
        }
        return notFound();
    }

    /** The payment page of an order (/page/pay-<transId>): it shows the order, which stays pending. */
    private Res page(Req r, String name) {
        // The name is "pay-<transId>", and an unknown transId gives 404.
        JsonObject o = orders.get(name.replaceFirst("^pay-", ""));
        if (o == null) return notFound();
        String text = "Giao dịch " + s(o, "transId") + ": " + money(n(o, "amount", 0)) + " - trạng thái: " + s(o, "status");
        return new Res(200, ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // ---- generated media: HLS playlists, TS segments, PNG images ----
    private Res hls(String rest) {
        int slash = rest.indexOf('/');
        if (slash < 0) return notFound();
        String name = rest.substring(0, slash), file = rest.substring(slash + 1);
        int seg = n(cfg, "segmentSeconds", 4);
        if (file.endsWith(".ts")) {
            byte[] ts = new byte[188 * 3];
            // Every segment is the same three 188-byte MPEG-TS packets. Each starts with the 0x47
            // sync byte and the null-packet PID 0x1FFF, with the rest filled with 0xff, so the
            // stream carries no picture.
            for (int i = 0; i < ts.length; i += 188) { ts[i] = 0x47; ts[i + 1] = 0x1f; ts[i + 2] = (byte) 0xff; ts[i + 3] = 0x10; Arrays.fill(ts, i + 4, i + 188, (byte) 0xff); }
            return new Res(200, ts, "video/mp2t");
        }
        if (!file.equals("index.m3u8")) return notFound();
        StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        if (name.startsWith("live-")) {
            // Live playlists are a sliding window of three segments numbered by wall-clock time.
            // With 4 s segments at now = 1000, they list 248, 249 and 250. The window moves on
            // every 4 s, and there is no ENDLIST.
            long first = now() / seg - 2;
            m.append("#EXT-X-TARGETDURATION:").append(seg).append("\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
            for (long i = first; i < first + 3; i++) m.append("#EXTINF:").append(seg).append(".0,\n").append(i).append(".ts\n");
        } else {
            // VOD length is cut into about six parts of ceil(total / 6) s. 60 s gives six 10 s
            // segments, and 65 s gives five of 11 s and one of 10 s.
            long total = mediaSeconds(name), part = Math.max(1, (total + 5) / 6);
            m.append("#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-TARGETDURATION:").append(part).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (long i = 0, left = total; left > 0; i++, left -= part) m.append("#EXTINF:").append(Math.min(part, left)).append(".0,\n").append(i).append(".ts\n");
            m.append("#EXT-X-ENDLIST\n");
        }
        return new Res(200, m.toString().getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
    }

    /** Length of a VOD-type stream: "vod-<id>[-e<n>]", "clip-<id>" or "catchup-<programme id>". */
    private long mediaSeconds(String name) {
        // The id is everything after the first '-', so "vod-s1-e2" gives "s1-e2", which baseVod
        // maps to "s1". Unknown names last 60 s.
        String id = name.substring(name.indexOf('-') + 1);
        // Catch-up length is the programme's end minus its start in seconds, for example 3600 for
        // an hour-long slot.
        if (name.startsWith("catchup-")) { JsonObject p = program(id); return p == null ? 60 : n(p, "endTime", 0) - (long) n(p, "startTime", 0); }
        JsonObject src = name.startsWith("clip-") ? find("clips", id) : find("vods", baseVod(id));
        return src == null ? 60 : n(src, "minutes", 1) * 60L;
    }

    /** A 32x18 PNG of one colour taken from the name. */
    static byte[] png(String name) {
        // OR-ing with 0x404040 sets bit 6 of each of R, G and B, so every channel is at least 64
        // and no image is near black.
        int w = 32, h = 18, c = name.hashCode() | 0x404040;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            // Each row starts with filter byte 0 (None) and is followed by 32 RGB triples, so a
            // row is 97 bytes and the image data is 18 * 97 = 1746 bytes.
            int o = y * (1 + w * 3) + 1 + x * 3;
            raw[o] = (byte) (c >> 16); raw[o + 1] = (byte) (c >> 8); raw[o + 2] = (byte) c;
        }
        // Deflater's default output is a zlib stream, which is the format PNG requires for IDAT. A
        // single colour compresses far below the buffer size.
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[raw.length + 64];
        int zn = d.deflate(z);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // IHDR gives width 32, height 18, bit depth 8 and colour type 2 (truecolour RGB), with no
        // interlace.
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", Arrays.copyOf(z, zn));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        // A PNG chunk is its big-endian length, the 4-byte type, the body and a CRC-32 over type
        // plus body.
        out.writeBytes(java.nio.ByteBuffer.allocate(12 + body.length).putInt(body.length).put(t).put(body).putInt((int) crc.getValue()).array());
    }

    // ---- small helpers ----
    private User userOf(String id) { return users.computeIfAbsent(id, k -> new User()); }
    /**
     * now() is epoch seconds (used in JSON), while ms() is milliseconds (used for expiries).
     */
    private long now() { return System.currentTimeMillis() / 1000; }
    private long ms() { return System.currentTimeMillis(); }
    /**
     * A client keeps its own clientId when it sends one. Otherwise it gets a new random one.
     */
    private String clientId(Req r) { return r.p("clientId").isEmpty() ? "c-" + random(8) : r.p("clientId"); }
    /**
     * Gives n hex digits, with each character drawn separately from SecureRandom.
     */
    private String random(int n) { StringBuilder sb = new StringBuilder(); while (sb.length() < n) sb.append(Integer.toHexString(rnd.nextInt(16))); return sb.toString(); }
    private String digits(int n) { StringBuilder sb = new StringBuilder(); while (sb.length() < n) sb.append(rnd.nextInt(10)); return sb.toString(); }
    /**
     * Values are parsed as doubles and truncated, so "2.9" gives 2. Empty or invalid text gives
     * def.
     */
    private static int num(String s, int def) { try { return (int) Double.parseDouble(s); } catch (RuntimeException e) { return def; } }
    /**
     * The first non-empty parameter among keys, or "".
     */
    private static String first(Req r, String... keys) { for (String k : keys) if (!r.p(k).isEmpty()) return r.p(k); return ""; }
    /**
     * Returns JsonNull instead of throwing on bad JSON.
     */
    private static JsonElement parse(String s) { try { return JsonParser.parseString(s); } catch (RuntimeException e) { return JsonNull.INSTANCE; } }
    /**
     * This is only for answers built by ok() or fail(), whose bodies are always JSON objects.
     */
    private static JsonObject json(Res res) { return parse(new String(res.body, StandardCharsets.UTF_8)).getAsJsonObject(); }

    private JsonObject find(String listKey, String id) {
        // A linear scan of a top-level data array that returns the first entry with that id.
        for (JsonObject x : list(data, listKey)) if (s(x, "id").equals(id)) return x;
        return null;
    }

    private static List<JsonObject> list(JsonObject j, String key) {
        List<JsonObject> out = new ArrayList<>();
        // A missing key or a non-array gives an empty list. The list is new, but its elements are
        // data's own objects, so callers copy through with() before changing them.
        if (j != null && j.has(key) && j.get(key).isJsonArray()) for (JsonElement e : j.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<String> strings(JsonObject j, String key) {
        List<String> out = new ArrayList<>();
        if (j != null && j.has(key) && j.get(key).isJsonArray()) for (JsonElement e : j.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    static String s(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        // Missing and null read as "". An object or array reads as its JSON text.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * A missing key, a null object or a value that is not numeric gives def.
     */
    static int n(JsonObject j, String k, int def) { try { return j.get(k).getAsInt(); } catch (RuntimeException e) { return def; } }

    /** A JSON object from key/value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        // Keys must be Strings, and a trailing key without a value is ignored.
        for (int i = 0; i + 1 < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    /** A copy of j with the pairs added. */
    static JsonObject with(JsonObject j, Object... kv) {
        JsonObject c = j.deepCopy();
        // Later pairs replace existing keys. The deep copy leaves j (often data's own object)
        // unchanged.
        o(kv).entrySet().forEach(e -> c.add(e.getKey(), e.getValue()));
        return c;
    }

    static JsonElement el(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        // An Iterable becomes an array with its nulls dropped, through map().
        if (v instanceof Iterable) return map((Iterable<?>) v, x -> x);
        // Numbers stay numbers. Everything else, Booleans included, becomes a string through
        // String.valueOf.
        return v == null ? JsonNull.INSTANCE : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v));
    }

    /** f applied to each of xs, nulls left out. */
    static <T> JsonArray map(Iterable<T> xs, java.util.function.Function<T, Object> f) {
        JsonArray a = new JsonArray();
        // A null result is skipped, which is how handlers filter while mapping.
        for (T x : xs) { Object y = f.apply(x); if (y != null) a.add(el(y)); }
        return a;
    }

    /** 200 {"status":0, "message":"", "data":{}, ...pairs}. */
    static Res ok(Object... kv) { return new Res(200, with(o("status", 0, "message", "", "data", new JsonObject()), kv)); }

    /** A failure: {"status", "ec" (the HTTP code, or the status on HTTP 200), "message", ...pairs}. */
    static Res fail(int http, int status, String message, Object... kv) {
        // For example, fail(200, 4004, …) gives ec 4004, fail(401, 401, …) gives ec 401 and
        // fail(402, 1, …) gives ec 402.
        return new Res(http, with(o("status", status, "ec", http == 200 ? status : http, "message", message), kv));
    }

    /**
     * HTTP 402 with status 1002, for account-only calls made as a guest.
     */
    static Res needLogin() { return fail(402, 1002, "Vui lòng đăng nhập để tiếp tục"); }
    /**
     * The common 404 for any path or sub-path that has no handler.
     */
    static Res notFound() { return fail(404, 404, "Không tìm thấy"); }
}
