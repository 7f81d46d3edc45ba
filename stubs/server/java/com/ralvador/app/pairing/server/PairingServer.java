/*
 * Stand-in for the app's own backend, which can't be had here: the server behind Api.HOST + the paths of
 * old.constants.Api (AQuery through HttpHelper, answers read as BaseJSonResult by ECJSon2BeanUtils) and
 * Constants.BASE_URL + the paths of old/httphelper/HttpService (Retrofit, answers read as Root<T>).
 *
 * Plain Java: the JDK's HTTP server and Gson, on localhost. Every answer is the envelope the app reads:
 * {"statusCode":200,"message":"…","succeed":true,"data":…}; lists page as data {"records":[…],"total":n}.
 * Requests carry the signature that HttpHelper and SignInterceptor add (apiNo, timestamp, version, sign) and the
 * x-access-token header; login and register take the phone and password AES-encrypted with the key of
 * /pairing/user/pwdkey. An unknown or expired access token answers statusCode 406, an unusable refresh token 401.
 * The endpoints and the work each does are listed in resources/pairing-server/endpoints.txt; reference data
 * (areas, service types, enums, hospitals, …) is in resources/pairing-server/reference.json.
 *
 * Settings (system properties): pairing.server.port (8081), pairing.server.store (file the store is kept in; none =
 * memory only), pairing.server.files (folder for uploads; default a temporary one), pairing.server.autoReview
 * (true: published items need no review by platform staff), pairing.server.tokenTtl (seconds, 7200),
 * pairing.sign.key (the signing secret the app uses).
 * Start: PairingServer.start(port) / stop(), or main (README). The IM stand-in's calls (/im/…) go to ImHandler;
 * more enveloped endpoints can join through handle(path, handler). The file store (OSS) that the upload sts answer
 * names listens on a port of its own (fileStore).
 */
package com.ralvador.app.pairing.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class PairingServer {
    public static final String API_NO = "pairing-aos";
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    public interface Handler {
        /** Returns the answer's data (a JsonElement, or any object Gson can write; null for none). */
        Object handle(Req r) throws Exception;
    }

    /** A business error: answered as {"statusCode":code,"message":message,"succeed":false}. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final class Upload {
        public final String fileName, contentType;
        public final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** A call: its path, its parameters (query, form, JSON or multipart fields in one object), files and caller. */
    public static final class Req {
        public final String path;
        public final JsonObject p = new JsonObject();
        public final Map<String, Upload> files = new LinkedHashMap<>();
        /** The caller, when the x-access-token header names a live session; else null. */
        public JsonObject user;
        String token;

        Req(String path) {
            this.path = path;
        }

        public JsonObject needUser() {
            if (user != null) return user;
            throw new Fail(406, guest() ? "请先登录" : "登录已过期，请重新登录");
        }

        /** The user, or null for a guest, who sends no access token; an expired token is refused as needUser does. */
        public JsonObject userOrGuest() {
            return guest() ? null : needUser();
        }

        private boolean guest() {
            return token == null || token.isEmpty();
        }

        public String str(String k) {
            JsonElement e = p.get(k);
            return Store.empty(e) ? null : e.getAsString();
        }

        public String need(String k) {
            String v = str(k);
            if (v == null) throw new Fail(400, "缺少参数" + k);
            return v;
        }

        public int num(String k, int def) {
            String v = str(k);
            try {
                return v == null ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new Fail(400, "参数" + k + "有误");
            }
        }
    }

    final Store store;
    final JsonObject reference;
    final boolean autoReview = Boolean.parseBoolean(System.getProperty("pairing.server.autoReview", "true"));
    private final long tokenTtl = Long.getLong("pairing.server.tokenTtl", 7200L);
    private final String signKey = System.getProperty("pairing.sign.key", "YOUR_SIGN_SECRET");
    private final Path files;
    private final Map<String, Table> table;
    private final Map<String, Handler> fns = new HashMap<>();
    private final Map<String, Handler> extra = new ConcurrentHashMap<>();
    private final Map<String, String> pwdKeys = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, int[]> captchas = new ConcurrentHashMap<>();
    /** The parts sent so far of each multipart upload to the file store, by upload id and part number. */
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    private final ImHandler im;
    private final HttpServer http;
    private final ServerSocket fileStore = new ServerSocket(0, 50, InetAddress.getByName("localhost"));

    private PairingServer(int port) throws IOException {
        String storeFile = System.getProperty("pairing.server.store");
        store = new Store(storeFile == null ? null : Paths.get(storeFile));
        String dir = System.getProperty("pairing.server.files");
        files = dir == null ? Files.createTempDirectory("pairing-files") : Files.createDirectories(Paths.get(dir));
        try (InputStreamReader in = new InputStreamReader(
                PairingServer.class.getResourceAsStream("/pairing-server/reference.json"), StandardCharsets.UTF_8)) {
            reference = JsonParser.parseReader(in).getAsJsonObject();
        }
        table = Table.load();
        registerFns();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pairing-server");
            t.setDaemon(true);
            return t;
        }));
        im = new ImHandler(store);
        http.createContext("/im/", im);
        http.createContext("/", ex -> {
            try {
                serve(ex);
            } catch (Throwable t) {
                t.printStackTrace();
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    /** Starts a server on localhost at the port (0 = any free port). */
    public static PairingServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        PairingServer s = new PairingServer(port);
        s.http.start();
        Thread files = new Thread(s::fileStore, "pairing-files");
        files.setDaemon(true);
        files.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        try {
            fileStore.close();
        } catch (IOException ignored) {
            // the file store's thread ends with its socket either way
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** This server's address, ending in "/": what Api.HOST and Constants.BASE_URL should hold. */
    public String url() {
        return "http://localhost:" + port() + "/";
    }

    /** Adds (or replaces) the handler of a path; answers are wrapped in the envelope like every other. */
    public void handle(String path, Handler h) {
        extra.put(path, h);
    }

    public Store store() {
        return store;
    }

    /** The IM stand-in's side of this server (conversations, groups, messages). */
    public ImHandler im() {
        return im;
    }

    /** The last SMS code sent to the phone (the stand-in's SMS gateway is its log). */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Where the slider of a captcha belongs, in pixels of its background image. */
    public Integer captchaX(String token) {
        int[] c = captchas.get(token);
        return c == null ? null : c[0];
    }

    /** Ends every access token now, as if their time had run out (refresh tokens stay usable). */
    public void expireAccessTokens() {
        synchronized (store) {
            for (JsonElement e : store.col("session")) e.getAsJsonObject().addProperty("expiresAt", 0L);
            store.save();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("pairing.server.port", 8081);
        PairingServer s = start(port);
        System.out.println("[pairing-server] listening on " + s.url());
    }

    // ---- HTTP ---------------------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        Req r = new Req(path);
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/oss/") && ex.getRequestMethod().equals("PUT")) {
            String object = path.substring(path.indexOf('/', 5) + 1);
            keep(object, body);
            send(ex, 200, "text/plain", new byte[0]);
            return;
        }
        parse(r, ex.getRequestURI().getRawQuery(), body, ctype);
        if (path.startsWith("/files/") || path.equals("/pairing/common/download/file")) {
            String object = path.startsWith("/files/") ? path.substring(7) : String.valueOf(r.str("objectName"));
            if (object.startsWith(url() + "files/")) object = object.substring(url().length() + 6);
            Path f = files.resolve(object).normalize();
            // the platform's document templates (reference.json documentTemplates) are files beside the reference data
            java.io.InputStream template = object.startsWith("templates/") && !object.contains("..")
                    ? PairingServer.class.getResourceAsStream("/pairing-server/" + object) : null;
            if (template != null) {
                try (java.io.InputStream in = template) {
                    send(ex, 200, "application/octet-stream", in.readAllBytes());
                }
            } else if (!f.startsWith(files) || !Files.isRegularFile(f)) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                String type = Files.probeContentType(f);
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
            }
            return;
        }
        if (path.startsWith("/docs/")) {
            String name = path.substring(6);
            JsonObject docs = reference.getAsJsonObject("docs");
            String title = docs.has(name) ? docs.get(name).getAsString() : name;
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/share/")) { // a shared item's page: /share/collection/id, with its title and text
            String[] at = path.split("/");
            String[] kind = at.length == 4 ? shared(at[2]) : null;
            JsonObject rec = kind == null ? null : store.first(kind[1], x -> Store.same(x.get(kind[2]), new JsonPrimitive(at[3])));
            if (rec == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            JsonObject v = Views.of(this, kind[1], rec);
            String title = Store.empty(v.get(kind[3])) ? "" : v.get(kind[3]).getAsString();
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1>" + (Store.empty(v.get(kind[4])) ? "" : v.get(kind[4]).getAsString()) + "</body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Handler h = extra.get(path);
        Table t = table.get(path);
        if (h == null && t == null) {
            send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            if (t != null && !ctype.toLowerCase().startsWith("multipart/")) checkSign(r); // the app's own calls
            r.token = ex.getRequestHeaders().getFirst("x-access-token");
            r.user = userOfToken(r.token);
            Object data = h != null ? h.handle(r) : t.kind.equals("fn") ? fns.get(t.col).handle(r) : t.run(this, r);
            JsonElement d = data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
            answer.addProperty("statusCode", 200);
            answer.addProperty("message", "成功");
            answer.addProperty("succeed", true);
            if (!d.isJsonNull()) answer.add("data", d);
        } catch (Fail f) {
            answer.addProperty("statusCode", f.code);
            answer.addProperty("message", f.getMessage());
            answer.addProperty("succeed", false);
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private static void parse(Req r, String query, byte[] body, String ctype) {
        form(r.p, query);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (ctype.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
            if (m.find()) multipart(r, body, m.group(1));
        } else if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
                r.p.add(e.getKey(), e.getValue());
        } else {
            form(r.p, text);
        }
    }

    private static void form(JsonObject p, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            p.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
            if (name.find()) {
                if (file.find()) r.files.put(name.group(1), new Upload(file.group(1), type.find() ? type.group(1) : null, data));
                else r.p.addProperty(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- signature and tokens -----------------------------------------------------------------------------------

    /**
     * The signature both clients compute: MD5 of key + "k=v&…" + key over the parameters sorted by name, empty
     * values left out. HttpHelper leaves out ArrayLists and SignInterceptor Lists, so arrays are tried without and
     * with their List text "[a, b]". A nested object is signed as the client's own toString, which its JSON does
     * not carry: a request holding one is checked for apiNo and sign only.
     */
    private void checkSign(Req r) {
        String sign = r.str("sign");
        if (sign == null) throw new Fail(400, "缺少签名");
        if (!API_NO.equals(r.str("apiNo"))) throw new Fail(400, "apiNo有误");
        if (sign.equalsIgnoreCase(signOf(r.p, false)) || sign.equalsIgnoreCase(signOf(r.p, true))) return;
        for (Map.Entry<String, JsonElement> en : r.p.entrySet()) {
            JsonElement e = en.getValue();
            if (e.isJsonObject()) return;
            if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonPrimitive()) return;
        }
        throw new Fail(400, "签名错误");
    }

    private String signOf(JsonObject p, boolean withArrays) {
        List<String> parts = new ArrayList<>();
        TreeMap<String, JsonElement> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : p.entrySet()) sorted.put(e.getKey(), e.getValue());
        for (Map.Entry<String, JsonElement> e : sorted.entrySet()) {
            JsonElement v = e.getValue();
            String text = null;
            if (v.isJsonPrimitive()) text = v.getAsString();
            else if (v.isJsonArray() && withArrays) {
                List<String> items = new ArrayList<>();
                for (JsonElement x : v.getAsJsonArray()) items.add(x.isJsonPrimitive() ? x.getAsString() : String.valueOf(x));
                text = "[" + String.join(", ", items) + "]";
            }
            if (!e.getKey().equals("sign") && text != null && !text.isEmpty()) parts.add(e.getKey() + "=" + text);
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest((signKey + String.join("&", parts) + signKey).getBytes(StandardCharsets.UTF_8));
            return hex(md5);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject userOfToken(String token) {
        if (token == null || token.isEmpty()) return null;
        JsonObject s = store.first("session", x -> token.equals(x.get("accessToken").getAsString()));
        if (s == null || s.get("expiresAt").getAsLong() < System.currentTimeMillis()) return null;
        return store.first("user", u -> Store.same(u.get("userId"), s.get("userId")));
    }

    /** A new session for the user: the UserInfo that login, register and token refresh answer. */
    private JsonObject session(JsonObject user) {
        JsonObject s = new JsonObject();
        s.add("userId", user.get("userId"));
        s.addProperty("accessToken", UUID.randomUUID().toString().replace("-", ""));
        s.addProperty("refreshToken", UUID.randomUUID().toString().replace("-", ""));
        s.addProperty("expiresAt", System.currentTimeMillis() + tokenTtl * 1000);
        store.add("session", s);
        JsonObject info = userInfo(user);
        info.add("accessToken", s.get("accessToken"));
        info.add("refreshToken", s.get("refreshToken"));
        info.addProperty("expiresIn", tokenTtl);
        return info;
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("passwd");
        info.addProperty("userCodeStr", String.valueOf(user.get("userCode")));
        JsonObject shop = shopOf(user); // draftStatus: the business card's review status (3 = not submitted)
        if (shop != null && !info.has("draftStatus")) info.add("draftStatus", shop.has("cardStatus") ? shop.get("cardStatus") : new JsonPrimitive(3));
        return info;
    }

    JsonObject shopOf(JsonObject user) {
        return user == null ? null : store.first("shop", s -> Store.same(s.get("userId"), user.get("userId")));
    }

    private JsonObject userByPhone(String phone) {
        return store.first("user", u -> phone.equals(u.get("phone").getAsString()));
    }

    /** Decrypts a field the app encrypted with AesUtil and the value of the pwdkey named by "key". */
    String decrypt(Req r, String field) {
        String value = pwdKeys.get(r.need("key"));
        if (value == null) throw new Fail(400, "密钥已失效，请重试");
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(value.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(r.need(field))), StandardCharsets.UTF_8);
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail(400, "参数" + field + "解密失败");
        }
    }

    void checkCode(String phone, Req r) {
        String code = r.need("code");
        if (!code.equals(smsCodes.get(phone))) throw new Fail(400, "验证码错误");
        smsCodes.remove(phone);
    }

    private JsonObject newUser(String phone, String pwd) {
        synchronized (store) {
            if (userByPhone(phone) != null) throw new Fail(400, "该手机号已注册");
            JsonObject u = new JsonObject();
            int id = store.nextId();
            u.addProperty("userId", id);
            u.addProperty("userCode", id);
            u.addProperty("phone", phone);
            u.addProperty("isRealNameStatus", 0);
            u.addProperty("gmtCreate", now());
            u.addProperty("passwd", passwd(u, pwd));
            store.add("user", u);
            return u;
        }
    }

    /**
     * An account as after register (and, with a userType, after choosing the identity, which is also the platform
     * role): registers it when the phone is new, and opens a session for it. Returns that session's UserInfo, whose
     * refreshToken is what the app keeps after a login. For the start command and the tests.
     */
    public JsonObject signIn(String phone, String password, Integer userType) {
        JsonObject u = userByPhone(phone);
        if (u == null) u = newUser(phone, password);
        if (userType != null) {
            synchronized (store) {
                u.addProperty("userType", userType);
                u.addProperty("platformRole", userType);
                u.addProperty("subUserType", 1);
                store.save();
            }
        }
        return session(u);
    }

    private static String passwd(JsonObject user, String plain) {
        return Table.hash(user.get("userId").getAsString() + ":" + plain);
    }

    // ---- the endpoints of kind fn -------------------------------------------------------------------------------

    private void registerFns() {
        new Chats(this).register(fns);
        new ShopPages(this).register(fns);
        new Orders(this).register(fns);
        new Entities(this).register(fns);
        new OrderFollowUps(this).register(fns);
        new Home(this).register(fns);
        new Agreements(this).register(fns);
        new Contracts(this).register(fns);
        new Catalogue(this).register(fns);
        fns.put("upgrade", r -> {
            JsonObject v = new JsonObject();
            v.addProperty("apiUrl", url().substring(0, url().length() - 1));
            // the latest release kept in the store (versionNo, versionDescribe, downloadPath), when it is newer
            JsonObject latest = null;
            for (JsonObject rel : store.find("release", x -> true))
                if (latest == null || newer(rel.get("versionNo").getAsString(), latest.get("versionNo").getAsString())) latest = rel;
            String mine = r.str("versionNo");
            boolean update = latest != null && mine != null && newer(latest.get("versionNo").getAsString(), mine);
            v.addProperty("isUpdate", update ? 1 : 0);
            if (update) for (String f : new String[]{"versionNo", "versionDescribe", "downloadPath"}) v.add(f, latest.get(f));
            return v;
        });
        fns.put("pwdkey", r -> {
            String key = UUID.randomUUID().toString().replace("-", "");
            String value = randomText(16);
            pwdKeys.put(key, value);
            JsonObject o = new JsonObject();
            o.addProperty("key", key);
            o.addProperty("value", value);
            return o;
        });
        fns.put("sms", r -> {
            String phone = r.need("phone");
            int type = r.num("type", 0);
            boolean known = userByPhone(phone) != null;
            if ((type == 1 || type == 4) && known) throw new Fail(400, "该手机号已注册");
            if ((type == 2 || type == 3) && !known) throw new Fail(400, "该手机号未注册");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            smsCodes.put(phone, code);
            System.out.println("[pairing-server] SMS to " + phone + ": " + code);
            return null;
        });
        fns.put("smsCheck", r -> {
            checkCode(r.need("phone"), r);
            return null;
        });
        fns.put("captchaRegister", r -> captcha());
        fns.put("captchaCheck", r -> {
            int[] c = captchas.get(r.need("token"));
            if (c == null) throw new Fail(400, "验证已失效，请重试");
            if (Math.abs(r.num("sliceX", -100) - c[0]) > 6) {
                captchas.remove(r.need("token"));
                throw new Fail(400, "验证失败，请重试");
            }
            c[2] = 1;
            return null;
        });
        fns.put("register", r -> {
            String phone = decrypt(r, "phone");
            String pwd = decrypt(r, "passwd");
            checkCode(phone, r);
            return session(newUser(phone, pwd));
        });
        fns.put("login", r -> {
            int[] c = captchas.remove(r.need("token"));
            if (c == null || c[2] != 1) throw new Fail(400, "请先完成滑动验证");
            String phone = decrypt(r, "phone");
            JsonObject u = userByPhone(phone);
            if (u == null || !passwd(u, decrypt(r, "passwd")).equals(u.get("passwd").getAsString()))
                throw new Fail(400, "账号或密码错误");
            return session(u);
        });
        fns.put("refresh", r -> {
            String token = r.need("token");
            JsonObject s = store.first("session", x -> token.equals(x.get("refreshToken").getAsString()));
            JsonObject u = s == null ? null : store.first("user", x -> Store.same(x.get("userId"), s.get("userId")));
            if (u == null) throw new Fail(401, "登录已失效，请重新登录");
            store.remove("session", s);
            return session(u);
        });
        fns.put("information", r -> userInfo(r.needUser()));
        fns.put("userSet", r -> {
            JsonObject u = r.needUser();
            synchronized (store) {
                for (String f : new String[]{"userType", "platformRole"}) if (r.str(f) != null) u.add(f, r.p.get(f));
                if (r.path.endsWith("choose-identity")) {
                    u.add("platformRole", r.p.get("userType")); // the identity chosen is also the platform role
                    u.addProperty("subUserType", 1);
                }
                store.save();
            }
            return null;
        });
        fns.put("forgetPwd", r -> {
            String phone = decrypt(r, "phone");
            JsonObject u = userByPhone(phone);
            if (u == null) throw new Fail(400, "该手机号未注册");
            checkCode(phone, r);
            setField(u, "passwd", passwd(u, decrypt(r, "passwd")));
            return null;
        });
        fns.put("pwdModify", r -> {
            JsonObject u = r.needUser();
            if (!passwd(u, decrypt(r, "oldPasswd")).equals(u.get("passwd").getAsString())) throw new Fail(400, "原密码错误");
            setField(u, "passwd", passwd(u, decrypt(r, "passwd")));
            return null;
        });
        fns.put("phoneModify", r -> {
            JsonObject u = r.needUser();
            String phone = r.need("phone");
            if (userByPhone(phone) != null) throw new Fail(400, "该手机号已注册");
            checkCode(phone, r);
            setField(u, "phone", phone);
            return null;
        });
        fns.put("logout", r -> {
            JsonObject u = r.needUser();
            for (JsonObject s : store.find("session", x -> Store.same(x.get("userId"), u.get("userId")))) store.remove("session", s);
            store.remove("user", u);
            return null;
        });
        fns.put("userSig", r -> {
            JsonObject o = new JsonObject();
            String id = r.needUser().get("userId").getAsString();
            o.addProperty("userId", id);
            o.addProperty("userSig", im.userSig(id));
            return o;
        });
        fns.put("readStatus", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("readStatus", r.user == null || unread(r.user, null) ? 0 : 1);
            return o;
        });
        fns.put("noticeCenter", r -> {
            JsonObject u = r.needUser();
            JsonObject o = new JsonObject();
            // the caller's notices; those of messageType 5 (留言信息) are the private letters' tab
            List<JsonObject> notices = store.find("notice", n -> Store.same(n.get("userId"), u.get("userId")) && !isLetter(n));
            List<JsonObject> letters = store.find("notice", n -> Store.same(n.get("userId"), u.get("userId")) && isLetter(n));
            o.add("noticeMsgList", Table.toArray(notices));
            o.add("letterMsgList", Table.toArray(letters));
            o.addProperty("noticeMessageReadStatus", notices.stream().anyMatch(n -> !Store.same(n.get("readStatus"), new JsonPrimitive(1))) ? 0 : 1);
            o.addProperty("noticeLetterReadStatus", letters.stream().anyMatch(n -> !Store.same(n.get("readStatus"), new JsonPrimitive(1))) ? 0 : 1);
            return o;
        });
        fns.put("noticeReadAll", r -> {
            // messageType 1: every notice of the caller is read; 2: every private letter
            JsonObject u = r.needUser();
            boolean letters = r.num("messageType", 1) == 2;
            synchronized (store) {
                for (JsonObject n : store.find("notice", x -> Store.same(x.get("userId"), u.get("userId")) && isLetter(x) == letters))
                    n.addProperty("readStatus", 1);
                store.save();
            }
            return null;
        });
        fns.put("shopMine", r -> {
            JsonObject u = r.needUser();
            JsonObject shop = shopOf(u);
            JsonObject o = shop == null ? new JsonObject() : shop.deepCopy();
            JsonElement uid = u.get("userId"), sid = shop == null ? JsonNull.INSTANCE : shop.get("shopId");
            o.add("userType", u.get("userType"));
            o.add("platformRole", u.get("platformRole"));
            o.add("phone", shop != null && !Store.empty(shop.get("phone")) ? shop.get("phone") : u.get("phone")); // the card's, else the account's
            o.addProperty("focusOnStoreNum", count("fav", f -> Store.same(f.get("userId"), uid) && "shop".equals(f.get("col").getAsString())));
            // what the role's collection screen lists: an agent's collected requirements, else services; and articles
            String collected = Store.same(u.get("platformRole"), new JsonPrimitive(1)) ? "requirement" : "service";
            o.addProperty("collectionServiceNum", count("fav", f -> Store.same(f.get("userId"), uid)
                    && (collected.equals(f.get("col").getAsString()) || "news".equals(f.get("col").getAsString()))));
            o.addProperty("receiveLeaveMessageNum", count("leave", l -> Store.same(l.get("shopId"), sid) && !Store.same(l.get("readStatus"), new JsonPrimitive(1))));
            o.addProperty("subUserNum", count("subUser", x -> Store.same(x.get("userId"), uid)));
            String published = Store.same(u.get("platformRole"), new JsonPrimitive(2)) ? "requirement" : "service";
            o.addProperty("serviceNum", count(published, x -> Store.same(x.get("userId"), uid) && Store.same(x.get("reviewStatus"), new JsonPrimitive(1))));
            o.addProperty("orderNum", count("order", x -> Store.same(x.get("userId"), uid) || Store.same(x.get("serviceShopId"), sid) || Store.same(x.get("requirementShopId"), sid)));
            o.addProperty("empowerOrderNum", count("empower", x -> Store.same(x.get("userId"), uid)));
            o.addProperty("serviceOrderNum", count("platformOrder", x -> Store.same(x.get("userId"), uid)));
            o.addProperty("taxOrderNum", count("taxRecord", x -> Store.same(x.get("userId"), uid)));
            o.addProperty("confirmedAgreementNum", count("agreement", x -> Store.same(x.get("requirementShopId"), sid) || Store.same(x.get("serviceShopId"), sid)));
            o.addProperty("confirmedContractNum", count("contract", x -> Store.same(x.get("userId"), uid) || Store.same(x.get("participantId"), sid)));
            o.addProperty("subscriptionQuantity", count("notice", x -> Store.same(x.get("userId"), uid) && !Store.same(x.get("readStatus"), new JsonPrimitive(1))));
            JsonObject signing = store.first("flexSign", x -> Store.same(x.get("userId"), uid)); // 入驻签约 (Catalogue)
            o.add("flexWorkStatus", signing != null ? signing.get("signStatus") : new JsonPrimitive(0));
            o.addProperty("isSetEntity", shop != null && shop.has("enterpriseName") ? 1 : 0);
            o.addProperty("readStatus", unread(u, null) ? 0 : 1);
            return o;
        });
        fns.put("agreementApply", r -> {
            JsonObject u = r.needUser();
            JsonObject mine = shopOf(u);
            if (mine == null) throw new Fail(105007, "请先完善名片信息");
            JsonObject other = store.first("shop", s -> Store.same(s.get("shopId"), r.p.get("shopId")));
            JsonObject req = store.first("requirement", x -> Store.same(x.get("requirementId"), r.p.get("requirementId")));
            JsonObject o = new JsonObject();
            boolean iServe = !Store.same(u.get("platformRole"), new JsonPrimitive(2));
            JsonObject service = iServe ? mine : other, demand = iServe ? other : mine;
            if (service != null) {
                o.add("serviceShopId", service.get("shopId"));
                o.add("serviceShopName", service.get("shopName"));
            }
            if (demand != null) {
                o.add("requirementShopId", demand.get("shopId"));
                o.add("requirementShopName", demand.get("shopName"));
            }
            // the requirement asked about, else (the demand side applying to a provider) the caller's published ones
            List<JsonObject> reqs = req != null ? List.of(req) : iServe ? List.of() : store.find("requirement",
                    x -> Store.same(x.get("userId"), u.get("userId")) && Store.same(x.get("reviewStatus"), new JsonPrimitive(1)));
            if (req == null && !iServe && reqs.isEmpty()) throw new Fail(103002, "请先发布需求");
            if (!reqs.isEmpty()) {
                JsonArray ids = new JsonArray();
                for (JsonObject x : reqs) ids.add(x.get("requirementId"));
                o.add("requirementIds", ids);
                JsonObject first = Views.of(this, "requirement", reqs.get(0));
                for (String f : new String[]{"productId", "productName", "manufactor", "requirementServiceNames"}) if (first.has(f)) o.add(f, first.get(f));
                o.add("requirementReleaseTime", first.get("gmtCreate"));
                o.addProperty("productQuantity", reqs.size());
            }
            return o;
        });
        fns.put("upload", r -> {
            JsonArray out = new JsonArray();
            for (Upload f : r.files.values()) out.add(stored(r, f));
            return out;
        });
        fns.put("ocr", r -> {
            if (r.files.isEmpty()) throw new Fail(400, "缺少文件");
            Upload f = r.files.values().iterator().next();
            JsonObject o = stored(r, f);
            o.add("logId", o.get("fileId"));
            // no text recognition here: an image that decodes counts as a normal one, its fields stay empty
            o.addProperty("imageStatus", ImageIO.read(new ByteArrayInputStream(f.data)) != null ? "normal" : "unknown");
            return o;
        });
        fns.put("sts", r -> {
            r.needUser();
            JsonObject o = new JsonObject();
            o.addProperty("endpoint", "http://localhost:" + fileStore.getLocalPort());
            // The access key, secret and security token are random text that the file store never
            // checks afterwards. Real OSS STS credentials, by contrast, expire and must sign every
            // request made with them.
            o.addProperty("accessKeyId", randomText(16));
            o.addProperty("accessKeySecret", randomText(30));
            o.addProperty("securityToken", randomText(32));
            o.addProperty("bucketName", "pairing");
            o.addProperty("objectNamePrefix", "upload/" + r.str("bizType"));
            o.add("fileTypeList", reference.get("uploadFileTypes"));
            o.addProperty("fileSize", 20);
            return o;
        });
        fns.put("stsResult", r -> {
            JsonObject u = r.needUser();
            String object = r.need("fileStoragePath");
            if (!Files.isRegularFile(files.resolve(object).normalize())) throw new Fail(404, "文件不存在");
            JsonObject rec = new JsonObject();
            int id = store.nextId();
            rec.addProperty("fileId", id);
            rec.add("userId", u.get("userId"));
            rec.add("bizType", r.p.get("bizType"));
            rec.add("bizId", r.p.get("bizId"));
            rec.addProperty("fileStoragePath", object);
            rec.addProperty("fileDownloadPath", url() + "files/" + object);
            store.add("file", rec);
            return String.valueOf(id);
        });
        fns.put("share", r -> { // a shared item links to its page; a section of the app (no target) to the share page
            JsonObject o = new JsonObject();
            o.add("title", r.p.get("shareTargetName"));
            String[] kind = shared(r.str("shareNode"));
            o.addProperty("url", url() + (kind == null || r.str("shareTargetId") == null ? "docs/share" : "share/" + kind[1] + "/" + r.str("shareTargetId")));
            return o;
        });
    }

    /** The items the share nodes share: node, collection, id, title and text fields. */
    private static final String[][] SHARED = {{"6", "shop", "shopId", "shopName", "shopDesc"},
            {"7", "requirement", "requirementId", "productName", "requiremenDesc"}, {"8", "shop", "shopId", "shopName", "shopDesc"},
            {"9", "service", "serviceId", "serviceName", "serviceDesc"}, {"10", "news", "informationId", "title", "content"}};

    /** The kind of item shared at a share node, or of a collection's items. */
    private static String[] shared(String nodeOrCollection) {
        for (String[] kind : SHARED) if (kind[0].equals(nodeOrCollection) || kind[1].equals(nodeOrCollection)) return kind;
        return null;
    }

    private void setField(JsonObject rec, String field, String value) {
        synchronized (store) {
            rec.addProperty(field, value);
            store.save();
        }
    }

    private int count(String col, java.util.function.Predicate<JsonObject> test) {
        return store.find(col, test).size();
    }

    private static boolean isLetter(JsonObject notice) {
        return Store.same(notice.get("messageType"), new JsonPrimitive(5));
    }

    private boolean unread(JsonObject u, String only) {
        JsonObject shop = shopOf(u);
        boolean notices = !store.find("notice", n -> Store.same(n.get("userId"), u.get("userId"))
                && !Store.same(n.get("readStatus"), new JsonPrimitive(1))).isEmpty();
        boolean letters = shop != null && !store.find("leave", n -> Store.same(n.get("shopId"), shop.get("shopId"))
                && !Store.same(n.get("readStatus"), new JsonPrimitive(1))).isEmpty();
        return only == null ? notices || letters : only.equals("notice") ? notices : letters;
    }

    /** Writes an operation record of the order (or sub-order, or flow) that a call changed. */
    void log(Req r, JsonObject rec, String path) {
        JsonObject l = new JsonObject();
        l.addProperty("recordId", store.nextId());
        for (String f : new String[]{"orderId", "orderDetailId", "flowId"}) if (rec.has(f)) l.add(f, rec.get(f));
        if (r.user != null) l.add("userId", r.user.get("userId"));
        l.addProperty("operateContent", path.substring(path.lastIndexOf("/order/") + 7));
        for (String f : new String[]{"content", "cancelReason", "changeComments", "reviewComments"})
            if (r.str(f) != null) l.add("operateRemark", r.p.get(f));
        l.addProperty("operateTime", now());
        store.add("record", l);
    }

    private JsonObject stored(Req r, Upload f) throws IOException {
        String name = f.fileName == null || f.fileName.isEmpty() ? "file" : Paths.get(f.fileName).getFileName().toString();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String object = "upload/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/"
                + UUID.randomUUID().toString().replace("-", "") + ext;
        keep(object, f.data);
        JsonObject o = new JsonObject();
        o.addProperty("fileId", store.nextId());
        o.addProperty("fileName", r.str("fileName") != null ? r.str("fileName") : name);
        o.addProperty("fileStoragePath", object);
        o.addProperty("fileDownloadPath", url() + "files/" + object);
        if (r.user != null) o.add("userId", r.user.get("userId"));
        store.add("file", o);
        return o;
    }

    /**
     * The file store (OSS) that the sts answer names, answered by hand on a port of its own: the OSS SDK reads the
     * headers Content-Type and ETag by those names, which the JDK's server writes as Content-type and Etag. The SDK
     * reaches an object at /bucket/name; a multipart upload begins with POST ?uploads, sends its parts with
     * PUT ?partNumber=&uploadId= and ends with POST ?uploadId=, which keeps the parts, in order, as the object.
     */
    private void fileStore() {
        while (!fileStore.isClosed()) {
            // Each request is read and answered on a connection of its own, which is then closed.
            // Unlike OSS, no Authorization header or request signature is checked, so any caller
            // that reaches the port can begin, send and complete an upload.
            try (Socket c = fileStore.accept()) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
                String[] line = headLine(in).split(" ");
                int length = 0;
                for (String h = headLine(in); !h.isEmpty(); h = headLine(in))
                    if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
                byte[] body = new byte[length];
                in.readFully(body);
                java.net.URI uri = java.net.URI.create(line[1]);
                // The first path segment, the bucket, is dropped without being compared with the
                // "pairing" bucket that the sts answer names. OSS answers NoSuchBucket for a
                // bucket it does not have.
                String object = uri.getPath().substring(uri.getPath().indexOf('/', 1) + 1), answer = "";
                JsonObject q = new JsonObject();
                form(q, uri.getRawQuery());
                String id = q.has("uploadId") ? q.get("uploadId").getAsString() : null;
                if (line[0].equals("POST") && "uploads".equals(uri.getRawQuery())) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    uploads.put(id, new TreeMap<>());
                    answer = "<InitiateMultipartUploadResult><Bucket>pairing</Bucket><Key>" + object + "</Key><UploadId>" + id
                            + "</UploadId></InitiateMultipartUploadResult>";
                } else if (line[0].equals("POST")) {
                    ByteArrayOutputStream whole = new ByteArrayOutputStream();
                    // A real CompleteMultipartUpload carries an XML list of part numbers and their
                    // ETags. OSS joins only the listed parts and refuses one whose ETag differs.
                    // Here the request body is ignored, and every part sent under the upload id is
                    // joined in part-number order.
                    for (byte[] part : uploads.remove(id).values()) whole.write(part);
                    keep(object, whole.toByteArray());
                    answer = "<CompleteMultipartUploadResult><Bucket>pairing</Bucket><Key>" + object + "</Key><ETag>"
                            + etag(whole.toByteArray()) + "</ETag></CompleteMultipartUploadResult>";
                } else {
                    // Parts of any size are accepted. OSS refuses a multipart upload in which a
                    // part other than the last is smaller than 100 KB.
                    uploads.get(id).put(Integer.parseInt(q.get("partNumber").getAsString()), body);
                }
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                c.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/xml\r\nETag: " + etag(body)
                        + "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                c.getOutputStream().write(out);
            } catch (Exception e) {
                if (!fileStore.isClosed()) e.printStackTrace();
            }
        }
    }

    private static String headLine(java.io.InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) if (b != '\r') sb.append((char) b);
        return sb.toString();
    }

    private static String etag(byte[] data) throws java.security.NoSuchAlgorithmException {
        return "\"" + hex(MessageDigest.getInstance("MD5").digest(data)).toUpperCase() + "\"";
    }

    private void keep(String object, byte[] data) throws IOException {
        Path f = files.resolve(object).normalize();
        if (!f.startsWith(files)) throw new Fail(400, "文件名有误");
        Files.createDirectories(f.getParent());
        Files.write(f, data);
    }

    /** A slider captcha: a background with a square cut out at a random place, and the square itself. */
    private JsonObject captcha() throws IOException {
        int w = 300, h = 150, size = 50;
        int x = size + 10 + RANDOM.nextInt(w - 2 * size - 20), y = 10 + RANDOM.nextInt(h - size - 20);
        BufferedImage bg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bg.createGraphics();
        for (int i = 0; i < 30; i++) {
            g.setColor(new Color(RANDOM.nextInt(0xFFFFFF)));
            g.fillOval(RANDOM.nextInt(w) - 40, RANDOM.nextInt(h) - 40, 40 + RANDOM.nextInt(80), 40 + RANDOM.nextInt(80));
        }
        g.dispose();
        BufferedImage piece = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < size; i++) for (int j = 0; j < size; j++) piece.setRGB(i, j, bg.getRGB(x + i, y + j));
        Graphics2D hole = bg.createGraphics();
        hole.setColor(new Color(0, 0, 0, 150));
        hole.fillRect(x, y, size, size);
        hole.dispose();
        String token = UUID.randomUUID().toString().replace("-", "");
        captchas.put(token, new int[]{x, y, 0});
        JsonObject o = new JsonObject();
        o.addProperty("bgImg", png(bg));
        o.addProperty("sliceImg", png(piece));
        o.addProperty("token", token);
        o.addProperty("y", y);
        return o;
    }

    private static String png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** Whether version a (numbers with dots, e.g. 1.10.2) is later than version b. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0;
            int q = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private static String randomText(int n) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
