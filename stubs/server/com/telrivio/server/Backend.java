/*
 * Stand-in for the app's HTTP backend (the placeholder hosts *.example). A small server on 127.0.0.1; the JVM's
 * proxy settings point the app's HttpURLConnection, xUtils and image loads at it, so no URL of the app changes.
 * It holds its data (users, config, server lists, ...) from a JSON data file that a try or a test can replace,
 * answers each endpoint a job calls in the shape the app's parsers read, and keeps the writes and uploaded files;
 * a path it does not know answers 404.
 */
package com.telrivio.server;

import com.calmevik.sjb.tcp.BBXXPP;
import com.dorrerel.http.MyCrpty;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Backend implements HttpHandler {

    public static final String DEFAULT_DATA = "stubs/server/data.json";

    public final JsonObject data;
    /** "host path" of each request, in order, for tests and tries to read. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The last verify code "sent by SMS" to each mobile. */
    public final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<String, String>());
    /** The SIP peer's address that sipserv.php lists; set by whoever starts both. */
    public volatile String sipHost = "127.0.0.1";
    public volatile int sipPort;
    /** The uploaded files' bytes, by the URL that upload answers (the file's own name and extension). */
    final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private HttpServer server;
    private HttpsTunnel https;
    /** The endpoints of the other areas' jobs. */
    final List<Endpoints> areas = new ArrayList<Endpoints>();

    public Backend(String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataFile).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        areas.add(new MoreEndpoints());
        areas.add(new DynamicEndpoints());
        areas.add(new AccountEndpoints());
        areas.add(new NearbyEndpoints());
        areas.add(new ChatEndpoints());
    }

    /** Starts on a free loopback port and points the JVM's HTTP proxy at it (and its https proxy: HttpsTunnel). */
    public static Backend start(String dataFile) throws IOException {
        Backend b = new Backend(dataFile);
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        b.server.createContext("/", b);
        b.server.start();
        String port = String.valueOf(b.server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        b.https = HttpsTunnel.start(b);
        return b;
    }

    public void stop() {
        server.stop(0);
        https.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getPath();
            requests.add(host + " " + path);
            Map<String, String> p = params(ex);
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] file = files.get("http://" + host + path);
            if (file != null) {
                send(ex, "application/octet-stream", file);
                return;
            }
            if (name.matches(".*\\.(jpg|jpeg|png|gif|apk)$")) { // the data's images and its upgrade download
                send(ex, "image/png", placeholderPng());
                return;
            }
            // A message's file (the mid that upload.php answered): sent on to the stored file's URL.
            String url = name.equals("geturl.php") ? str(object("uploads"), p.get("mid")) : "";
            if (!url.isEmpty()) {
                ex.getResponseHeaders().set("Location", url);
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            }
            JsonObject answer = name.equals("geturl.php") ? null : answer(name, p, ex);
            if (answer == null) {
                System.err.println("Backend: no endpoint " + host + path);
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            send(ex, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    /** The endpoints, by the last part of the path. */
    JsonObject answer(String name, Map<String, String> p, HttpExchange ex) {
        String me = ex.getRequestHeaders().getFirst("X-API-USERID");
        if (name.equals("abc.php")) {
            return data.getAsJsonObject("gk");
        } else if (name.equals("device_init.php")) {
            list("devices").add(p.get("udid"));
            return ok();
        } else if (name.equals("getconfig.php")) {
            JsonObject u = userBy("userid", me);
            JsonObject o = ok();
            o.add("data", u != null && u.has("settings") ? u.get("settings") : data.get("settings"));
            return o;
        } else if (name.equals("sipserv.php")) {
            // The app reads each ip through MyCrpty.serverCrptyDecryp, with the key DorrerelInterface.init set.
            JsonObject sip = new JsonObject();
            sip.addProperty("ip", MyCrpty.serverCrptyEncrypt(sipHost));
            sip.addProperty("port", String.valueOf(sipPort));
            sip.addProperty("type", "tcp");
            JsonObject o = ok();
            o.add("voip", new JsonArray());
            o.add("server", new JsonArray());
            o.getAsJsonArray("voip").add(sip);
            o.getAsJsonArray("server").add(sip.deepCopy());
            return o;
        } else if (name.equals("gkconfig.php")) {
            JsonObject o = ok();
            o.add("adapter", data.has("adapter") ? data.get("adapter") : new JsonObject());
            return o;
        } else if (name.equals("login.php")) {
            JsonObject u = userBy("mobile", p.get("mobile"));
            if (u == null || !u.get("password").getAsString().equals(decrypt(p.get("password"), "YOUR_SIGN_KEY_16"))) {
                return error(101, "手机号或密码错误");
            }
            u.addProperty("online", 1);
            JsonObject o = ok();
            for (String k : new String[] {"userid", "token", "isblank", "gender", "avatar"}) {
                o.add(k, u.get(k));
            }
            return o;
        } else if (name.equals("verifycode.php")) {
            return verifyCode(p);
        } else if (name.equals("getinfo.php")) {
            // By user id (a profile), or by the number a user searches for (UserIdFetchTask's username).
            String username = p.get("username");
            JsonObject u = username != null ? userBy("userid", username) : userBy("userid", p.get("userid"));
            if (u == null) {
                return error(404, "用户不存在");
            }
            JsonObject o = ok();
            if (username != null) {
                o.add("userid", u.get("userid"));
                return o;
            }
            JsonObject info = publicInfo(u);
            if (u.get("userid").getAsString().equals(me)) {
                info.addProperty("glod", String.valueOf(coins(me))); // the balance, to its owner only
            } else if (me != null) {
                // a visit: counted for the user's visitor_new_count.php
                JsonObject visits = object("visitor_new");
                visits.addProperty(u.get("userid").getAsString(), toInt(str(visits, u.get("userid").getAsString()), 0) + 1);
            }
            if (me != null) {
                // As the asking user sees him: 1 both follow, 2 only I follow, 3 only he follows, 0 neither.
                JsonObject more = data.getAsJsonObject("more");
                String uid = u.get("userid").getAsString();
                boolean mine = NearbyEndpoints.contains(NearbyEndpoints.ids(more, "follow", me), uid);
                boolean his = NearbyEndpoints.contains(NearbyEndpoints.ids(more, "follow", uid), me);
                info.addProperty("isfollowed", mine ? (his ? "1" : "2") : (his ? "3" : "0"));
                info.addProperty("isfavorited", NearbyEndpoints.contains(NearbyEndpoints.ids(more, "favorite", me), uid) ? "1" : "0");
            }
            o.add("data", info);
            return o;
        } else if (name.equals("nearlist")) {
            JsonArray list = new JsonArray();
            String gender = p.get("gender");
            for (JsonElement e : data.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!u.get("userid").getAsString().equals(me)
                        && (gender == null || gender.equals(u.get("gender").getAsString()))) {
                    list.add(publicInfo(u));
                }
            }
            int offset = toInt(p.get("offset"), 0), limit = toInt(p.get("limit"), 20);
            JsonArray page = new JsonArray();
            for (int i = offset; i < list.size() && i < offset + limit; i++) {
                page.add(list.get(i));
            }
            JsonObject o = ok();
            o.add("data", page);
            o.addProperty("timestamp", String.valueOf(offset + page.size()));
            return o;
        } else if (name.equals("remark.php")) {
            JsonObject remarks = object("remarks");
            if (!remarks.has(me)) {
                remarks.add(me, new JsonObject());
            }
            remarks.getAsJsonObject(me).addProperty(p.get("userid"), p.get("remark"));
            return error(0, "修改成功");
        } else if (name.equals("set_location.php")) {
            JsonObject u = userBy("userid", me);
            if (u == null) {
                return error(404, "用户不存在");
            }
            u.addProperty("latitude", p.get("latitude"));
            u.addProperty("longitude", p.get("longitude"));
            return ok();
        } else if (name.equals("clientlog.php")) {
            list("clientlog").add(p.get("username") + " " + p.get("errmsg"));
            return ok();
        }
        for (Endpoints area : areas) {
            JsonObject o = area.answer(this, name, p, me);
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    /**
     * RegisterActivity's verify code: for smstype 1 (register) a new mobile becomes a user whose password is the
     * code "sent by SMS" (kept in smsCodes), a registered one gets 301; other types reset a known user's password.
     */
    JsonObject verifyCode(Map<String, String> p) {
        String mobile = p.get("mobile");
        JsonObject u = userBy("mobile", mobile);
        boolean register = "1".equals(p.get("smstype"));
        if (register && u != null) {
            return error(301, "该手机号已注册");
        }
        if (!register && u == null) {
            return error(302, "该手机号未注册");
        }
        String code = String.valueOf(100000 + new Random().nextInt(900000));
        if (u == null) {
            u = new JsonObject();
            int id = 10001 + data.getAsJsonArray("users").size();
            u.addProperty("userid", String.valueOf(id));
            u.addProperty("areacode", p.get("areacode"));
            u.addProperty("mobile", mobile);
            u.addProperty("token", "tok-" + id);
            u.addProperty("isblank", "1");
            u.addProperty("gender", "1");
            u.addProperty("nickname", "");
            u.addProperty("avatar", "");
            u.addProperty("online", 0);
            data.getAsJsonArray("users").add(u);
        }
        u.addProperty("password", code);
        smsCodes.put(mobile, code);
        return ok();
    }

    /** A user as other users see him: without password and token. */
    static JsonObject publicInfo(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("token");
        o.remove("settings");
        o.remove("glod");
        return o;
    }

    /** A user's coin balance: the one the wallet shows (more.credit goldcoin), answered as glod in his info. */
    JsonObject credit(String uid) {
        JsonObject all = data.getAsJsonObject("more").getAsJsonObject("credit");
        if (!all.has(uid)) {
            JsonObject c = new JsonObject();
            c.addProperty("goldcoin", "0");
            c.addProperty("jifen", "0");
            all.add(uid, c);
        }
        return all.getAsJsonObject(uid);
    }

    int coins(String uid) {
        return toInt(credit(uid).get("goldcoin").getAsString(), 0);
    }

    /** Takes n coins from the user's balance; false (nothing taken) when they do not suffice. */
    boolean charge(String uid, int n) {
        if (coins(uid) < n) {
            return false;
        }
        credit(uid).addProperty("goldcoin", String.valueOf(coins(uid) - n));
        return true;
    }

    /** Keeps an uploaded file under its own name and extension; returns its URL, served from then on. */
    public String keep(String fileName, byte[] bytes) {
        JsonObject uploads = object("uploads");
        String mid = String.valueOf(uploads.size() + 1);
        String url = "http://file.example/" + mid + "/" + fileName;
        uploads.addProperty(mid, url);
        files.put(url, bytes);
        return url;
    }

    /** The mid of an upload's URL (what geturl.php takes). */
    String mid(String url) {
        for (Map.Entry<String, JsonElement> e : object("uploads").entrySet()) {
            if (e.getValue().getAsString().equals(url)) {
                return e.getKey();
            }
        }
        return null;
    }

    JsonObject object(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonObject());
        }
        return data.getAsJsonObject(key);
    }

    static String str(JsonObject o, String key) {
        return key != null && o.has(key) ? o.get(key).getAsString() : "";
    }

    /** All values of a repeated field (pic[], id[]): params keeps them one a line. */
    static String[] values(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key).split("\n") : new String[0];
    }

    JsonArray list(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** The app encrypts passwords and server addresses with BBXXPP; the backend shares the class. */
    static String decrypt(String s, String key) {
        return s == null ? null : BBXXPP.getInstance().CustAmuOExt(key, s);
    }

    JsonObject userBy(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has(key) && u.get(key).getAsString().equals(value)) {
                return u;
            }
        }
        return null;
    }

    static JsonObject ok() {
        return error(0, "");
    }

    static JsonObject error(int errno, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", errno);
        o.addProperty("content", content);
        return o;
    }

    /** Query, url-encoded and multipart form parameters; an uploaded file's field holds the URL it is kept at. */
    Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), p);
        } else if (type.startsWith("multipart/form-data")) {
            // ISO-8859-1 keeps each byte as one char, so file parts come back unchanged
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int head = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?")
                        .matcher(head < 0 ? "" : new String(part.substring(0, head).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                if (!m.find()) {
                    continue;
                }
                String v = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                byte[] bytes = v.getBytes(StandardCharsets.ISO_8859_1);
                put(p, m.group(1), m.group(3) != null ? keep(m.group(3), bytes) : new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** A repeated field (pic[], id[]) keeps every value, one a line. */
    static void put(Map<String, String> p, String k, String v) {
        p.put(k, k.endsWith("[]") && p.containsKey(k) ? p.get(k) + "\n" + v : v);
    }

    static void parse(String q, Map<String, String> p) throws IOException {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            put(p, URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            o.write(b, 0, n);
        }
        return o.toByteArray();
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream o = ex.getResponseBody();
        o.write(body);
        o.close();
    }

    /** A plain grey 8x8 PNG for every image URL (and the upgrade's download) in the data. */
    static byte[] placeholderPng() throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                img.setRGB(x, y, 0x9E9E9E);
            }
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", o);
        return o.toByteArray();
    }
}
