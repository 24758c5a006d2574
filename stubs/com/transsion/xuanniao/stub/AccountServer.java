/*
 * Stand-in for the account backend (the sign-in service behind the /xuanniao/... paths, which can't
 * be had here). A small in-memory HTTP server on 127.0.0.1 with a free port, for tests and the
 * example host: point ConfigInfo.baseUrl at baseUrl().
 * It keeps accounts, tokens, refresh tokens, code tickets and uploaded avatars. Passwords arrive
 * RSA-encrypted with a key it cannot read, so it only checks that one was sent.
 * Errors: 400 with {code, message}; 401 for an unknown/expired token; 400006 for an unknown
 * refresh token. Other codes are its own: 400001 unknown account, 400003 wrong code,
 * 400004 phone/email taken, 400000 bad request.
 */
package com.transsion.xuanniao.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountServer {

    /** One account; transient fields never leave the server. */
    public static class Account {
        public String openId, username, nickname, avatar, phone, email, birthday, country;
        public int gender;
        public transient String password, third;
    }

    static class Session {
        String openId, refreshToken;
    }

    static class Fail extends RuntimeException {
        final int status, code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public static final int BAD = 400000, UNKNOWN = 400001, WRONG_CODE = 400003, TAKEN = 400004,
            LOGIN_AGAIN = 400006;

    /** openId -> account. */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Packages answered by /xuanniao/customer/allow-packages. */
    public final java.util.List<String> allowedPackages = new java.util.ArrayList<>();
    /** FAQ title -> answers. */
    public final Map<String, String[]> faq = new LinkedHashMap<>();
    final Map<String, Session> tokens = new HashMap<>(), refreshTokens = new HashMap<>();
    final Set<String> expired = new HashSet<>();
    final Map<String, String[]> tickets = new HashMap<>(); // ticket -> {contact, code}
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    HttpServer server;
    ExecutorService executor;

    public static AccountServer start() throws IOException {
        AccountServer s = new AccountServer();
        s.allowedPackages.add("com.rlk.mi");
        s.faq.put("How do I reset my password?", new String[]{"Tap \"Forgot password\" on the login screen."});
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.server.createContext("/", s::handle);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Seeds an account; a null password means none is set. */
    public synchronized Account addAccount(String phone, String email, String username, String password) {
        Account a = new Account();
        a.openId = "u" + (accounts.size() + 1);
        a.phone = phone;
        a.email = email;
        a.username = username;
        a.password = password;
        accounts.put(a.openId, a);
        return a;
    }

    /** The account with this phone, email or username, or null. */
    public synchronized Account account(String contact) {
        for (Account a : accounts.values()) {
            if (contact.equals(a.phone) || contact.equals(a.email) || contact.equals(a.username)) return a;
        }
        return null;
    }

    /** The last code sent to a phone or email. */
    public synchronized String lastCode(String contact) {
        return lastCodes.get(contact);
    }

    /** The next call with this token gets 401. */
    public synchronized void expireToken(String token) {
        expired.add(token);
    }

    /** A refresh with this refresh token gets 400006. */
    public synchronized void forgetRefreshToken(String refreshToken) {
        refreshTokens.remove(refreshToken);
    }

    void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            byte[] data = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                out = route(ex, data);
            }
        } catch (Fail f) {
            status = f.status;
            out = error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            out = error(BAD, String.valueOf(e));
        }
        byte[] bytes;
        if (out instanceof byte[]) {
            bytes = (byte[]) out;
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else if (out instanceof String) {
            bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    Object route(HttpExchange ex, byte[] data) {
        String raw = new String(data, StandardCharsets.UTF_8);
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String p : q.split("&")) {
            String[] kv = p.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }

        if (path.startsWith("/files/")) { // avatar upload target and avatar url
            if ("PUT".equals(method)) {
                files.put(path, data);
                return "";
            }
            byte[] file = files.get(path);
            if (file == null) throw new Fail(404, 404, "no such file");
            return file;
        }
        if (path.startsWith("/pages/")) {
            return "<html><body><h1>" + path.substring(7) + " (" + query.get("language") + ")</h1></body></html>";
        }
        JsonObject b = raw.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? null : auth.replaceFirst("^Bearer ", "");
        switch (method + " " + path) {
            case "POST /xuanniao/login/password": {
                Account a = find(b);
                if (a == null) throw fail(UNKNOWN, "Account does not exist");
                if (empty(str(b, "password"))) throw fail(BAD, "Password is required");
                if (a.password == null) throw fail(BAD, "No password is set for this account");
                return session(a);
            }
            case "POST /xuanniao/login/verification": {
                String phone = str(b, "phone");
                Account a = by("phone", phone);
                if (a == null) throw fail(UNKNOWN, "Account does not exist");
                use(phone, b.getAsJsonObject("verification"));
                return session(a);
            }
            case "POST /xuanniao/login/third": {
                String third = str(b, "type") + ":" + str(b, "token");
                if (empty(str(b, "token"))) throw fail(BAD, "Token is required");
                for (Account a : accounts.values()) if (third.equals(a.third)) return session(a);
                Account a = addAccount(null, null, null, null);
                a.third = third;
                return session(a);
            }
            case "POST /xuanniao/login/refresh": {
                Session s = refreshTokens.get(str(b, "refreshToken"));
                if (s == null) throw fail(LOGIN_AGAIN, "Login expired, please log in again");
                tokens.remove(str(b, "token"));
                String t = UUID.randomUUID().toString();
                tokens.put(t, s);
                return login(t, s);
            }
            case "GET /xuanniao/login/logout": {
                me(token);
                refreshTokens.remove(tokens.remove(token).refreshToken);
                return new JsonObject();
            }
            case "POST /xuanniao/account/exist": {
                Account a = find(b);
                JsonObject r = new JsonObject();
                r.addProperty("exist", a != null);
                if (a != null) {
                    r.addProperty("anemicPhone", mask(a.phone));
                    r.addProperty("anemicEmail", mask(a.email));
                }
                return r;
            }
            case "GET /xuanniao/account/get":
                return me(token);
            case "POST /xuanniao/account/update": {
                Account a = me(token);
                for (String k : b.keySet()) {
                    String v = str(b, k);
                    if (v == null) continue;
                    if ("nickname".equals(k)) a.nickname = v;
                    else if ("avatar".equals(k)) a.avatar = v;
                    else if ("birthday".equals(k)) a.birthday = v;
                    else if ("country".equals(k)) a.country = v;
                    else if ("gender".equals(k) && Integer.parseInt(v) != 0) a.gender = Integer.parseInt(v);
                }
                return a;
            }
            case "POST /xuanniao/account/avatar-upload": {
                me(token);
                String ext = str(b, "extension");
                String url = baseUrl() + "/files/" + UUID.randomUUID() + "." + (empty(ext) ? "jpg" : ext);
                JsonObject r = new JsonObject();
                r.addProperty("uploadUrl", url);
                r.addProperty("avatar", url);
                return r;
            }
            case "POST /xuanniao/account/bind": {
                Account a = me(token);
                String field = str(b, "phone") != null ? "phone" : "email", contact = str(b, field);
                if (empty(contact)) throw fail(BAD, "Phone or email is required");
                Account other = by(field, contact);
                if (other != null && other != a) throw fail(TAKEN, "This " + field + " is already bound to another account");
                use(contact, b.getAsJsonObject("verification"));
                if ("phone".equals(field)) a.phone = contact;
                else a.email = contact;
                return new JsonObject();
            }
            case "POST /xuanniao/registration/register": {
                String field = str(b, "phone") != null ? "phone" : "email", contact = str(b, field);
                if (empty(contact)) throw fail(BAD, "Phone or email is required");
                if (by(field, contact) != null) throw fail(TAKEN, "This " + field + " is already registered");
                if (empty(str(b, "password"))) throw fail(BAD, "Password is required");
                use(contact, b.getAsJsonObject("verification"));
                Account a = addAccount(str(b, "phone"), str(b, "email"), null, str(b, "password"));
                return contacts(a);
            }
            case "POST /xuanniao/password/reset": {
                String field = str(b, "phone") != null ? "phone" : "email", contact = str(b, field);
                Account a = contact == null ? null : by(field, contact);
                if (a == null) throw fail(UNKNOWN, "Account does not exist");
                if (empty(str(b, "password"))) throw fail(BAD, "Password is required");
                use(contact, b.getAsJsonObject("verification"));
                a.password = str(b, "password");
                return contacts(a);
            }
            case "POST /xuanniao/password/check": {
                Account a = me(token);
                if (empty(str(b, "password"))) throw fail(BAD, "Password is required");
                if (a.password == null) throw fail(BAD, "No password is set for this account");
                return new JsonObject();
            }
            case "POST /xuanniao/password/change": {
                Account a = me(token);
                if (empty(str(b, "originalPassword")) || empty(str(b, "password")))
                    throw fail(BAD, "Password is required");
                if (a.password == null) throw fail(BAD, "No password is set for this account");
                a.password = str(b, "password");
                return new JsonObject();
            }
            case "GET /xuanniao/password/exist": {
                JsonObject r = new JsonObject();
                r.addProperty("exist", me(token).password != null);
                return r;
            }
            case "POST /xuanniao/account-verification/acquire": {
                String contact = contact(b), scene = str(b, "sceneCode");
                Account a = account(contact);
                if ("REGISTER".equals(scene) && a != null) throw fail(TAKEN, contact + " is already registered");
                if (!"REGISTER".equals(scene) && !"BIND".equals(scene) && a == null)
                    throw fail(UNKNOWN, "Account does not exist");
                // Nothing is sent to the phone or email here, unlike the real service, which
                // delivers the code to that contact. The four-digit code, zero-padded so that 7
                // becomes 0007, is only stored with its ticket and in lastCodes, where a test
                // reads it through lastCode().
                String ticket = UUID.randomUUID().toString(), code = String.format("%04d", random.nextInt(10000));
                tickets.put(ticket, new String[]{contact, code});
                lastCodes.put(contact, code);
                JsonObject r = new JsonObject();
                r.addProperty("ticket", ticket);
                r.addProperty("type", str(b, "type"));
                return r;
            }
            case "POST /xuanniao/account-verification/verify": {
                check(contact(b), b);
                JsonObject r = new JsonObject();
                r.addProperty("ticket", str(b, "ticket"));
                r.addProperty("type", str(b, "type"));
                return r;
            }
            case "GET /xuanniao/policy/get": {
                String lang = query.get("language");
                JsonObject r = new JsonObject();
                r.addProperty("privacyUrl", baseUrl() + "/pages/privacy?language=" + lang);
                r.addProperty("usageUrl", baseUrl() + "/pages/terms?language=" + lang);
                return r;
            }
            case "GET /xuanniao/faq/get": {
                JsonArray contents = new JsonArray();
                for (Map.Entry<String, String[]> e : faq.entrySet()) {
                    JsonObject c = new JsonObject();
                    c.addProperty("title", e.getKey());
                    c.add("answer", gson.toJsonTree(e.getValue()));
                    contents.add(c);
                }
                JsonObject r = new JsonObject();
                r.add("contents", contents);
                return r;
            }
            case "GET /xuanniao/customer/allow-packages": {
                JsonObject r = new JsonObject();
                r.add("packages", gson.toJsonTree(allowedPackages));
                return r;
            }
            default:
                throw new Fail(404, 404, "Unknown request " + method + " " + path);
        }
    }

    static Fail fail(int code, String message) {
        return new Fail(400, code, message);
    }

    static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        return e;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    /** The account of a valid token, else 401. */
    Account me(String token) {
        Session s = token == null ? null : tokens.get(token);
        if (s == null || expired.contains(token)) throw new Fail(401, 401, "Token expired");
        return accounts.get(s.openId);
    }

    Account by(String field, String value) {
        for (Account a : accounts.values()) {
            String v = "phone".equals(field) ? a.phone : "email".equals(field) ? a.email : a.username;
            if (value != null && value.equals(v)) return a;
        }
        return null;
    }

    Account find(JsonObject b) {
        if (str(b, "phone") != null) return by("phone", str(b, "phone"));
        if (str(b, "email") != null) return by("email", str(b, "email"));
        return by("username", str(b, "username") != null ? str(b, "username") : str(b, "userName"));
    }

    /** SMS codes go to the phone, EMS codes to the email. */
    static String contact(JsonObject v) {
        String c = str(v, "SMS".equals(str(v, "type")) ? "phone" : "email");
        if (empty(c)) throw fail(BAD, "Phone or email is required");
        return c;
    }

    /** Checks a {ticket, code} against what was sent to contact. */
    void check(String contact, JsonObject v) {
        String[] t = tickets.get(str(v, "ticket"));
        if (t == null || !t[0].equals(contact) || !t[1].equals(str(v, "code")))
            throw fail(WRONG_CODE, "Wrong verification code");
    }

    /** Checks and spends a ticket. */
    void use(String contact, JsonObject v) {
        check(contact, v);
        tickets.remove(str(v, "ticket"));
    }

    JsonObject session(Account a) {
        Session s = new Session();
        s.openId = a.openId;
        s.refreshToken = UUID.randomUUID().toString();
        String t = UUID.randomUUID().toString();
        tokens.put(t, s);
        refreshTokens.put(s.refreshToken, s);
        return login(t, s);
    }

    static JsonObject login(String token, Session s) {
        JsonObject r = new JsonObject();
        r.addProperty("token", token);
        r.addProperty("refreshToken", s.refreshToken);
        r.addProperty("openId", s.openId);
        return r;
    }

    static JsonObject contacts(Account a) {
        JsonObject r = new JsonObject();
        r.addProperty("phone", a.phone);
        r.addProperty("email", a.email);
        return r;
    }

    static String mask(String s) {
        if (s == null) return null;
        int at = s.indexOf('@'), dash = s.indexOf('-') + 1;
        if (at > 0) return s.substring(0, Math.min(3, at)) + "***" + s.substring(at);
        return s.length() - dash < 6 ? s : s.substring(0, dash + 3) + "***" + s.substring(s.length() - 2);
    }
}
