package trackserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's tracking server (config, session and data API), which can't be had
 * here. A small HTTP server on this machine (JDK HttpServer + Gson) over an in-memory {@link Store}
 * seeded from stubs/track-server/data (override: system property trackserver.data).
 *
 * Paths: /config (the config_url), /api/KEY (every other API key), /files/NAME.png (a small
 * generated image for logos and thumbs), PUT /s3/BUCKET/KEY (S3 uploads, config's s3Url; kept in
 * memory and served back on GET /s3/BUCKET/KEY; a reply value that is an uploaded KEY goes out as
 * that full URL, as the app loads pictures from the value it reads).
 * "{base}" in any seed string is replaced by http://HOST:PORT of the request. Requests: GET with query parameters, or POST with a JSON body,
 * gunzipped when Content-Encoding is gzip or the body starts with 1f 8b. The session is the
 * tlp-sid header (tlp-cid picks the account); the signature key is not checked.
 *
 * Route table, data/routes.json (and data/routes-AREA.json, merged in): KEY -> {action, collection, id, filters, set, field, reply, public}
 * - action: config | login | logout | customer | locale | list | get | create | update | delete
 * - collection: data/COLLECTION.json, an array of items, each with a string "id"
 * - id: request parameter (query, else body path like "a.b") holding the item id for get, update and
 *   delete (default "id"); "@session" means the logged-in user's id. idField (get only): the item
 *   field it is matched against (default "id"); orEmpty (get only): true answers s=true with no item
 *   when none matches
 * - filters (list): {param: field}; "a|b" matches either field, a leading "~" matches a part,
 *   ignoring case; a parameter value "x,y" matches either; an absent or empty parameter filters
 *   nothing. Paging: pn (0-based page) with pt or ps (size), or offset with limit, or the body's
 *   pagination.start with pagination.number; load_all=true gives everything
 * - set (create, update): {param: field} copies request parameters onto the item, besides the
 *   posted body's fields; a field "a.b" sets field b of the item's object a, a field "x[]" sets x to
 *   the comma list as an array. On an update a true flag x + "R" or "r" + X (posted or set) removes x
 * - field: reply field holding the list or item (default "data"); "" merges the item into the reply
 * - extra (list): fields added as they are to every list reply (e.g. a summary the screen needs)
 * - reply (create, update, delete): "list" answers with the collection as list does, "customer"
 *   with the session's customer, "item" (update) with the updated item as get does; otherwise s,
 *   rc, msg and d (the item id)
 * - public: true when no live session is needed (otherwise s=false, rc=500 "Session expired")
 * - filters also take ">field" (at or after the parameter's time: ms, seconds or a date text), "<field"
 *   (at or before; a date alone counts to its day's end) and "!spec" (items that don't match)
 * - scope (list): a field (or array) that must hold the session user's id
 * - newest (list): a time field; items come newest first by it (else in stored order)
 * - action "Class.method": the static JsonObject method(TrackServer, Req, JsonObject route) of
 *   trackserver.Class answers (computed replies); a reply made by file(name, type, bytes) goes out as
 *   that file
 *
 * Views, data/views.json (and data/views-AREA.json, merged in): COLLECTION -> {details, header, footer, colors, noThumb, defaults, ids, states}
 * - details {title, status, statusColor, thumb, edit, delete, data: [[key, template], ...]} and
 *   header/footer [[[key, template], [key, template]], ...] build the list-row block (Layout) of every
 *   item that list and get answer, from the item's own fields; a template's {a.b} is the item's value
 *   there ("" when absent; {a.0.b} takes the first element of array a), {a|date:PATTERN} a ms time
 *   as text; data rows that come out empty are left out, and a thumb that does takes noThumb (a picture
 *   link, e.g. the person placeholder, for lists whose every row shows a thumb; the item keeps none) or is
 *   left out; colors maps the resolved statusColor (e.g. a status key) to a colour
 * - defaults: fields a create sets when absent; "@now", "@now:PATTERN", "@user", "@user:FIELD",
 *   "@seq:PREFIX" give the time (ms or text), the session user's id or field, a running number
 * - ids: array fields whose objects get an id on create and update when they have none
 * - states {field, values: {VALUE: {fields}}}: after a create or update, the fields for the item's
 *   value at field (e.g. status.key) are merged onto it (status label, actions, ...)
 * A list reply carries FIELD (the page), count, total and hm (more pages); failures carry s=false,
 * an rc other than 200 and a msg. Unknown keys answer s=false, rc=404.
 *
 * Other seeds: config.json (the config reply; a vcode header below minVersionCode gets block =
 * blockUrl), customer.json (customer fields every user shares), channels.json (drawer entries),
 * users.json (login users: admin/admin123, driver/driver123, maya/maya123), locales.json,
 * api-keys.txt (keys the config lists besides the route table's).
 */
public class TrackServer {
    private static TrackServer running;

    private final Store store;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Uploaded files by BUCKET/KEY. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    public TrackServer(Store store) {
        this.store = store;
    }

    /**
     * Starts a fresh server (stopping one started before) on the loopback address; port 0 takes
     * a free port. Returns the port.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        TrackServer server = new TrackServer(new Store(dataDir()));
        int p = server.listen(port);
        running = server;
        return p;
    }

    /** Stops the server started by start(int), if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** The store of the running server (tests may read or change its data), or null. */
    public static synchronized Store store() {
        return running == null ? null : running.store;
    }

    /** Starts alone: java trackserver.TrackServer [port (default 8089)] [data folder]. */
    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            System.setProperty("trackserver.data", args[1]);
        }
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Track server stand-in on http://localhost:" + port + "/config (data: " + dataDir() + ")");
    }

    private static File dataDir() {
        return new File(System.getProperty("trackserver.data", "stubs/track-server/data"));
    }

    private int listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    /** One request as the actions see it. */
    static final class Req {
        String key;
        String base;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        JsonElement body;
        String userId;

        /** The query parameter, else the body value at the (dotted) path; null when absent. */
        String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            return body == null ? null : Store.text(Store.path(body, name));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendImage(ex, path.substring(7), ex.getRequestURI().getQuery());
                return;
            }
            if (path.startsWith("/s3/")) {
                s3Object(ex, path.substring(4));
                return;
            }
            Req req = new Req();
            String host = ex.getRequestHeaders().getFirst("Host");
            req.base = "http://" + (host != null ? host : "localhost:" + http.getAddress().getPort());
            for (String h : ex.getRequestHeaders().keySet()) {
                req.headers.put(h.toLowerCase(), ex.getRequestHeaders().getFirst(h));
            }
            String raw = ex.getRequestURI().getRawQuery();
            // some requests append "&name=value" to the key's URL with no "?"
            int amp = path.indexOf('&');
            if (amp > 0) {
                raw = path.substring(amp + 1) + (raw != null ? "&" + raw : "");
                path = path.substring(0, amp);
            }
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    req.query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                }
            }
            req.body = readBody(ex);
            String sid = req.headers.get("tlp-sid");
            req.userId = sid == null ? null : sessions.get(sid);
            req.key = path.equals("/config") ? "config" : path.startsWith("/api/") ? path.substring(5) : path;
            JsonObject reply = dispatch(req);
            String text = reply.toString();
            for (String stored : uploads.keySet()) {
                String key = stored.substring(stored.indexOf('/') + 1);
                text = text.replace("\"" + key + "\"", "\"{base}/s3/" + stored + "\"");
            }
            byte[] out = text.replace("{base}", req.base).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            if (reply.has("_file")) {
                // a file reply (see file()): its bytes, type and name
                out = java.util.Base64.getDecoder().decode(reply.get("_file").getAsString());
                ex.getResponseHeaders().set("Content-Type", reply.get("_type").getAsString());
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + reply.get("_name").getAsString() + "\"");
            }
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            byte[] out = fail(400, "Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    /** The body as JSON (gunzipped when needed); null when empty or not JSON. */
    private static JsonElement readBody(HttpExchange ex) throws IOException {
        byte[] bytes = readAll(ex.getRequestBody());
        if (bytes.length == 0) {
            return null;
        }
        boolean gz = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))
                || (bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b);
        if (gz) {
            bytes = readAll(new GZIPInputStream(new ByteArrayInputStream(bytes)));
        }
        try {
            return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A 48x48 PNG in a colour taken from the name, for the image URLs of the seed data: a square, or
     * where the URL gives "form=N" (0-11) one solid shape of that form on a clear ground, so that
     * pictures the app tints one colour (channel icons in the drawer) still differ by their form.
     */
    private static void sendImage(HttpExchange ex, String name, String query) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        int argb = 0xff000000 | (name.hashCode() & 0x7f7f7f) | 0x404040;
        int pick = query != null && query.startsWith("form=") ? Integer.parseInt(query.substring(5)) : -1;
        int form = pick < 0 ? 6 : pick % 6;
        boolean hole = pick % 12 >= 6;
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                double dx = Math.abs(x - 23.5), dy = Math.abs(y - 23.5), d = Math.hypot(dx, dy);
                boolean in = form == 0 ? d <= 22
                        : form == 1 ? dx + dy <= 23
                        : form == 2 ? y >= 4 && y <= 44 && dx <= (y - 4) / 1.7
                        : form == 3 ? dx <= 19 && dy <= 19
                        : form == 4 ? y >= 4 && y <= 44 && dx <= (44 - y) / 1.7
                        : form == 5 ? d <= 23 && (dx <= 7 || dy <= 7)
                        : true;
                in = in && !(hole && d <= 5);
                img.setRGB(x, y, in ? argb : 0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.size());
        try (OutputStream os = ex.getResponseBody()) {
            out.writeTo(os);
        }
        ex.close();
    }

    /**
     * A picture sent as Base64 PNG, kept as an uploaded file under the key, which the replies answer
     * as its link; a picture that already is a link stays as it is. Answers what to store.
     */
    String keepPicture(String picture, String key) {
        if (picture == null || picture.startsWith("http") || picture.startsWith("{base}")) {
            return picture;
        }
        uploads.put(Store.text(store.doc("config").get("bucket")) + "/" + key, java.util.Base64.getMimeDecoder().decode(picture));
        return key;
    }

    /**
     * S3 objects (path style, /s3/BUCKET/KEY): GET answers the kept file (404 when none); PutObject
     * keeps the file and answers 200 with the body's MD5 as ETag, which the S3 client checks.
     */
    private void s3Object(HttpExchange ex, String stored) throws IOException {
        try {
            if (ex.getRequestMethod().equals("GET")) {
                byte[] file = uploads.get(stored);
                String type = java.net.URLConnection.guessContentTypeFromName(stored);
                ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
                ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                if (file != null) {
                    ex.getResponseBody().write(file);
                }
                return;
            }
            byte[] file = readAll(ex.getRequestBody());
            uploads.put(stored, file);
            byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(file);
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02x", b));
            }
            ex.getResponseHeaders().set("ETag", "\"" + hex + "\"");
            ex.sendResponseHeaders(200, -1);
        } catch (java.security.NoSuchAlgorithmException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private JsonObject dispatch(Req req) {
        JsonObject routes = store.doc("routes");
        JsonObject route = routes == null || !routes.has(req.key) || !routes.get(req.key).isJsonObject() ? null : routes.getAsJsonObject(req.key);
        if (route == null) {
            return fail(404, "Unknown API: " + req.key);
        }
        String action = str(route, "action", "");
        boolean isPublic = route.has("public") && route.get("public").getAsBoolean();
        if (!isPublic && req.userId == null && !action.equals("config")) {
            return fail(500, "Session expired, please log in again");
        }
        switch (action) {
            case "config":
                return config(req);
            case "login":
                return login(req, str(route, "collection", "users"));
            case "logout":
                sessions.remove(req.headers.getOrDefault("tlp-sid", ""));
                return ok("Logged out");
            case "customer":
                return customer(req);
            case "locale":
                return locale(req);
            case "list":
                return list(req, route);
            case "get":
                return get(req, route);
            case "create":
            case "update":
            case "delete":
                return write(req, route, action);
            default:
                return custom(req, route, action);
        }
    }

    /** Config seed, urls for every API key on this server, and the customer of a live session. */
    private JsonObject config(Req req) {
        if (req.headers.get("tlp-sid") != null && req.userId == null) {
            // the app then asks again without the stale session
            return fail(500, "Session expired, please log in again");
        }
        JsonObject cfg = store.doc("config").deepCopy();
        JsonObject urls = new JsonObject();
        int timeOut = cfg.has("timeOut") ? cfg.get("timeOut").getAsInt() : 20000;
        for (String key : store.apiKeys()) {
            JsonObject u = new JsonObject();
            u.addProperty("name", key);
            u.addProperty("url", "{base}/api/" + key);
            u.addProperty("timeOut", timeOut);
            u.addProperty("cacheable", false);
            urls.add(key, u);
        }
        cfg.add("urls", urls);
        // a version below minVersionCode is blocked and sent to blockUrl
        String vcode = req.headers.get("vcode");
        if (cfg.has("minVersionCode") && vcode != null && vcode.matches("\\d+")
                && Long.parseLong(vcode) < cfg.get("minVersionCode").getAsLong()) {
            cfg.add("block", cfg.get("blockUrl"));
        }
        JsonObject customer = req.userId == null ? null : customerOf(req);
        cfg.addProperty("loggedIn", customer != null);
        if (customer != null) {
            cfg.add("customer", customer);
        }
        cfg.addProperty("s", true);
        cfg.addProperty("rc", 200);
        return cfg;
    }

    /** Checks the posted username (or email or mobile) and password (and captcha, when one is asked) against the users. */
    private JsonObject login(Req req, String collection) {
        String username = firstOf(req, "username", "email");
        String password = req.param("password");
        if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
            return fail(400, "Please enter your username and password");
        }
        JsonObject user = store.find(collection, "username", username.trim());
        if (user == null) {
            user = store.find(collection, "email", username.trim());
        }
        if (user == null) {
            user = store.find(collection, "mobile", username.trim());
        }
        if (user == null) {
            return fail(404, "No account found for " + username.trim());
        }
        JsonObject refused;
        try {
            refused = AccountActions.checkLogin(req, user, password.equals(Store.text(user.get("password"))));
        } catch (IOException e) {
            refused = fail(500, "Server error: " + e);
        }
        if (refused != null) {
            return refused;
        }
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, Store.text(user.get("id")));
        JsonObject seen = new JsonObject();
        seen.addProperty("lastLogin", new java.text.SimpleDateFormat("dd MMM yyyy HH:mm", java.util.Locale.ENGLISH).format(new java.util.Date()));
        for (String f : new String[]{"token", "device", "lat", "lng"}) {
            if (req.param(f) != null) {
                seen.addProperty(f, req.param(f));
            }
        }
        store.update(collection, Store.text(user.get("id")), seen);
        req.userId = Store.text(user.get("id"));
        req.headers.put("tlp-sid", sid);
        req.headers.remove("tlp-cid");
        return customer(req);
    }

    private JsonObject customer(Req req) {
        JsonObject c = customerOf(req);
        if (c == null) {
            return fail(500, "Session expired, please log in again");
        }
        c.addProperty("s", true);
        c.addProperty("rc", 200);
        return c;
    }

    /**
     * The customer template (data/customer.json) with the session user's fields (no password),
     * the account chosen by tlp-cid (else the first), the user's channelTypes (types or ids)
     * expanded from data/channels.json ("*" = all) that the account's channelTypes hold (all when
     * it has none) and the session id.
     */
    private JsonObject customerOf(Req req) {
        JsonObject user = store.find("users", "id", req.userId);
        if (user == null) {
            return null;
        }
        JsonObject c = store.doc("customer").deepCopy();
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            if (!e.getKey().equals("password") && !e.getKey().equals("channelTypes")) {
                c.add(e.getKey(), e.getValue());
            }
        }
        JsonArray accounts = user.has("accounts") ? user.getAsJsonArray("accounts") : new JsonArray();
        JsonObject account = accounts.size() > 0 ? accounts.get(0).getAsJsonObject() : null;
        String cid = req.headers.get("tlp-cid");
        for (JsonElement a : accounts) {
            if (cid != null && cid.equalsIgnoreCase(Store.text(a.getAsJsonObject().get("customerId")))) {
                account = a.getAsJsonObject();
            }
        }
        if (account != null) {
            c.add("customerId", account.get("customerId"));
            c.add("account", account);
        }
        List<String> wanted = new ArrayList<>();
        for (JsonElement ch : user.has("channelTypes") ? user.getAsJsonArray("channelTypes") : new JsonArray()) {
            wanted.add(ch.getAsString());
        }
        // the account's own channels (all when it names none), of those the user may open
        List<String> own = new ArrayList<>();
        for (JsonElement ch : account != null && account.has("channelTypes") ? account.getAsJsonArray("channelTypes") : new JsonArray()) {
            own.add(ch.getAsString());
        }
        JsonArray channels = new JsonArray();
        for (JsonObject ch : store.list("channels")) {
            if ((wanted.contains("*") || wanted.contains(Store.text(ch.get("channelType")))
                    || wanted.contains(Store.text(ch.get("id")))) && (own.isEmpty() || own.contains(Store.text(ch.get("channelType"))))) {
                channels.add(ch);
            }
        }
        c.add("channels", channels);
        String sid = req.headers.get("tlp-sid");
        c.addProperty("appSessionId", sid);
        c.addProperty("sessionId", sid);
        return c;
    }

    /** The strings of the locale named by the key parameter, from data/locales.json. */
    private JsonObject locale(Req req) {
        String key = req.param("key");
        JsonObject locales = store.doc("locales");
        if (key == null || locales == null || !locales.has(key)) {
            return fail(404, "No locale " + key);
        }
        JsonObject r = ok(null);
        r.addProperty("key", key);
        r.add("data", locales.get(key));
        return r;
    }

    JsonObject list(Req req, JsonObject route) {
        List<JsonObject> all = store.list(str(route, "collection", req.key));
        List<JsonObject> hits = new ArrayList<>();
        JsonObject filters = route.has("filters") ? route.getAsJsonObject("filters") : new JsonObject();
        String scope = str(route, "scope", null);
        for (JsonObject item : all) {
            item.remove("password");
            boolean keep = scope == null || matches(item, scope, String.valueOf(req.userId));
            for (Map.Entry<String, JsonElement> f : filters.entrySet()) {
                String wanted = req.param(f.getKey());
                if (wanted != null && !wanted.isEmpty() && !keep(item, f.getValue().getAsString(), wanted)) {
                    keep = false;
                    break;
                }
            }
            if (keep) {
                hits.add(item);
            }
        }
        if (route.has("newest")) {
            String by = route.get("newest").getAsString();
            hits.sort(java.util.Comparator.comparing((JsonObject o) -> time(Store.text(Store.path(o, by)), false),
                    java.util.Comparator.nullsLast(java.util.Comparator.reverseOrder())));
        }
        int offset = 0;
        int size = hits.size();
        String pt = firstOf(req, "pt", "ps");
        if (req.param("pn") != null && pt != null) {
            size = Integer.parseInt(pt);
            offset = Integer.parseInt(req.param("pn")) * size;
        } else if (req.param("offset") != null && req.param("limit") != null) {
            offset = Integer.parseInt(req.param("offset"));
            size = Integer.parseInt(req.param("limit"));
        } else if (req.param("pagination.number") != null) {
            size = (int) Double.parseDouble(req.param("pagination.number"));
            String start = req.param("pagination.start");
            offset = start == null ? 0 : (int) Double.parseDouble(start);
        }
        if ("true".equals(req.param("load_all")) || size <= 0) {
            offset = 0;
            size = hits.size();
        }
        List<JsonObject> page = hits.subList(Math.min(offset, hits.size()), Math.min(offset + size, hits.size()));
        for (JsonObject item : page) {
            present(str(route, "collection", req.key), item);
        }
        JsonObject r = ok(null);
        r.add(str(route, "field", "data"), Store.array(page));
        r.addProperty("count", page.size());
        r.addProperty("total", hits.size());
        r.addProperty("hm", offset + page.size() < hits.size());
        if (route.has("extra")) {
            for (Map.Entry<String, JsonElement> e : route.getAsJsonObject("extra").entrySet()) {
                r.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return r;
    }

    /** Field spec "a|b" (any of), leading "~" = contains; wanted "x,y" = any of; arrays: any element. */
    private static boolean matches(JsonObject item, String spec, String wanted) {
        boolean part = spec.startsWith("~");
        String[] values = part ? new String[]{wanted.toLowerCase()} : wanted.toLowerCase().split(",");
        for (String field : (part ? spec.substring(1) : spec).split("\\|")) {
            JsonElement e = Store.path(item, field);
            List<String> have = new ArrayList<>();
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    have.add(String.valueOf(Store.text(x)).toLowerCase());
                }
            } else if (e != null && !e.isJsonNull()) {
                have.add(String.valueOf(Store.text(e)).toLowerCase());
            }
            for (String h : have) {
                for (String v : values) {
                    if (part ? h.contains(v) : h.equals(v.trim())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    JsonObject get(Req req, JsonObject route) {
        String id = idOf(req, route);
        JsonObject item = store.find(str(route, "collection", req.key), str(route, "idField", "id"), id);
        if (item == null) {
            // orEmpty: a lookup that finds nothing is still a good reply, with no item
            return route.has("orEmpty") && route.get("orEmpty").getAsBoolean() ? ok(null) : fail(404, "Not found: " + id);
        }
        item.remove("password");
        present(str(route, "collection", req.key), item);
        JsonObject r = ok(null);
        String field = str(route, "field", "data");
        if (field.isEmpty()) {
            for (Map.Entry<String, JsonElement> e : item.entrySet()) {
                r.add(e.getKey(), e.getValue());
            }
        } else {
            r.add(field, item);
        }
        return r;
    }

    /** create, update and delete. */
    JsonObject write(Req req, JsonObject route, String action) {
        String collection = str(route, "collection", req.key);
        JsonObject fields = req.body != null && req.body.isJsonObject() ? req.body.getAsJsonObject().deepCopy() : new JsonObject();
        if (route.has("set")) {
            for (Map.Entry<String, JsonElement> s : route.getAsJsonObject("set").entrySet()) {
                String v = req.param(s.getKey());
                if (v != null) {
                    // a field "a.b" is field b of the item's object a
                    JsonObject into = fields;
                    String[] path = s.getValue().getAsString().split("\\.");
                    for (int i = 0; i < path.length - 1; i++) {
                        if (!into.has(path[i]) || !into.get(path[i]).isJsonObject()) {
                            into.add(path[i], new JsonObject());
                        }
                        into = into.getAsJsonObject(path[i]);
                    }
                    String name = path[path.length - 1];
                    into.add(name.replace("[]", ""), name.endsWith("[]") ? new com.google.gson.Gson().toJsonTree(v.split("\\s*,\\s*"))
                            : "true".equals(v) || "false".equals(v) ? new JsonPrimitive(Boolean.parseBoolean(v)) : new JsonPrimitive(v));
                }
            }
        }
        if (action.equals("update")) {
            removals(fields);
        }
        String id;
        String msg;
        JsonObject view = view(collection);
        if (action.equals("create")) {
            if (view.has("defaults")) {
                for (Map.Entry<String, JsonElement> d : view.getAsJsonObject("defaults").entrySet()) {
                    JsonElement have = fields.get(d.getKey());
                    if (have == null || have.isJsonNull() || (have.isJsonPrimitive() && have.getAsString().isEmpty())) {
                        fields.add(d.getKey(), special(req, d.getValue()));
                    }
                }
            }
            if (!fields.has("created")) {
                fields.addProperty("created", System.currentTimeMillis());
            }
            if (req.userId != null && !fields.has("createdBy")) {
                fields.addProperty("createdBy", req.userId);
            }
            giveIds(view, fields);
            id = store.insert(collection, fields);
            msg = "Created";
        } else {
            id = idOf(req, route);
            giveIds(view, fields);
            boolean done = action.equals("update") ? store.update(collection, id, fields) : store.delete(collection, id);
            if (!done) {
                return fail(404, "Not found: " + id);
            }
            msg = action.equals("update") ? "Updated" : "Deleted";
        }
        if (!action.equals("delete") && view.has("states")) {
            JsonObject states = view.getAsJsonObject("states");
            JsonObject item = store.find(collection, "id", id);
            String now = item == null ? null : Store.text(Store.path(item, str(states, "field", "status")));
            JsonObject values = states.getAsJsonObject("values");
            if (now != null && values.has(now)) {
                store.update(collection, id, values.getAsJsonObject(now).deepCopy());
            }
        }
        String reply = str(route, "reply", "");
        JsonObject r = reply.equals("list") ? list(req, route) : reply.equals("customer") ? customer(req)
                : reply.equals("item") ? get(req, route) : ok(msg);
        r.addProperty("msg", msg);
        r.addProperty("d", id);
        return r;
    }

    /**
     * The flags x + "R" (and "r" + X, as the broadcast's rThumb) of an update: a true one removes x
     * (kept as null), none is stored.
     */
    static void removals(JsonObject fields) {
        for (String k : new ArrayList<>(fields.keySet())) {
            JsonElement flag = fields.get(k);
            String x = k.length() > 1 && k.endsWith("R") ? k.substring(0, k.length() - 1)
                    : k.matches("r[A-Z].*") ? Character.toLowerCase(k.charAt(1)) + k.substring(2) : null;
            if (x != null && flag.isJsonPrimitive() && flag.getAsJsonPrimitive().isBoolean()) {
                fields.remove(k);
                if (flag.getAsBoolean()) {
                    fields.add(x, com.google.gson.JsonNull.INSTANCE);
                }
            }
        }
    }

    /** "Class.method": the static method(TrackServer, Req, JsonObject route) of trackserver.Class. */
    private JsonObject custom(Req req, JsonObject route, String action) {
        int dot = action.indexOf('.');
        if (dot < 0) {
            return fail(400, "Route " + req.key + " has no known action");
        }
        try {
            java.lang.reflect.Method m = Class.forName("trackserver." + action.substring(0, dot))
                    .getDeclaredMethod(action.substring(dot + 1), TrackServer.class, Req.class, JsonObject.class);
            m.setAccessible(true);
            return (JsonObject) m.invoke(null, this, req, route);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            return fail(400, "Route " + req.key + " has no known action");
        }
    }

    /**
     * One list filter: spec ">field" keeps items at or after the parameter's time (or number),
     * "<field" at or before it (a date without a time counts to the end of that day; "a|b" either field), "!spec"
     * keeps the items that do not match; otherwise as {@link #matches}.
     */
    private static boolean keep(JsonObject item, String spec, String wanted) {
        if (spec.startsWith("!")) {
            return !matches(item, spec.substring(1), wanted);
        }
        if (spec.startsWith(">") || spec.startsWith("<")) {
            boolean after = spec.startsWith(">");
            Long bound = time(wanted, !after);
            for (String field : spec.substring(1).split("\\|")) {
                Long have = time(Store.text(Store.path(item, field)), false);
                if (bound == null || (have != null && (after ? have >= bound : have <= bound))) {
                    return true;
                }
            }
            return false;
        }
        return matches(item, spec, wanted);
    }

    private static final String[] TIME_FORMATS = {"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "dd/MM/yyyy", "yyyy-MM-dd", "dd MMM yyyy", "dd MMM yyyy, hh:mm a"};

    /**
     * A time in ms from ms, seconds (below 10^11) or a date text; dayEnd moves a date without a time
     * to the last ms of its day. Null when it is none of these.
     */
    static Long time(String text, boolean dayEnd) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        text = text.trim();
        if (text.matches("-?\\d+(\\.\\d+)?")) {
            long v = (long) Double.parseDouble(text);
            return Math.abs(v) < 100000000000L ? v * 1000 : v;
        }
        for (String f : TIME_FORMATS) {
            java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat(f, java.util.Locale.ENGLISH);
            fmt.setLenient(false);
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            java.util.Date d = fmt.parse(text, pos);
            if (d != null && pos.getIndex() == text.length()) {
                return d.getTime() + (dayEnd && !f.contains(":") ? 86400000L - 1 : 0);
            }
        }
        return null;
    }

    /** The ms time as text by the pattern, in the time zone of the user's account settings (else this machine's). */
    static String format(String pattern, String userId, long ms) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(pattern, java.util.Locale.ENGLISH);
        JsonObject settings = running == null ? null : running.store.find("account_settings", "id", userId);
        String zone = settings == null ? null : Store.text(Store.path(settings, "timeZone.key"));
        if (zone != null) {
            f.setTimeZone(java.util.TimeZone.getTimeZone(zone));
        }
        return f.format(new java.util.Date(ms));
    }

    /**
     * How long ago a ms time was, as a list shows it ("Just now", "5 minutes ago", "2 hours ago",
     * "3 days ago"); a month back or more, or a time ahead, as its date. "" when there is none.
     */
    static String ago(Long ms) {
        if (ms == null) {
            return "";
        }
        long minutes = (System.currentTimeMillis() - ms) / 60000;
        if (minutes < 0 || minutes >= 30 * 1440) {
            return new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH).format(new java.util.Date(ms));
        }
        long n = minutes < 60 ? minutes : minutes < 1440 ? minutes / 60 : minutes / 1440;
        String unit = minutes < 60 ? "minute" : minutes < 1440 ? "hour" : "day";
        return minutes == 0 ? "Just now" : n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }

    /** The collection's view in data/views.json (list-row block, create defaults, states), or {}. */
    private JsonObject view(String collection) {
        JsonObject views = store.doc("views");
        return views != null && views.has(collection) ? views.getAsJsonObject(collection) : new JsonObject();
    }

    /**
     * A defaults value: "@now" (ms), "@now:PATTERN" (now as text), "@user" (the session user's id),
     * "@user:FIELD" (a field of that user), "@seq:PREFIX" (PREFIX and a running number); else as it is.
     */
    private JsonElement special(Req req, JsonElement value) {
        String v = value.isJsonPrimitive() ? value.getAsString() : "";
        if (v.equals("@now")) {
            return new JsonPrimitive(System.currentTimeMillis());
        } else if (v.startsWith("@now:")) {
            return new JsonPrimitive(new java.text.SimpleDateFormat(v.substring(5), java.util.Locale.ENGLISH).format(new java.util.Date()));
        } else if (v.equals("@user")) {
            return req.userId == null ? com.google.gson.JsonNull.INSTANCE : new JsonPrimitive(req.userId);
        } else if (v.startsWith("@user:")) {
            JsonObject user = store.find("users", "id", req.userId);
            JsonElement f = user == null ? null : Store.path(user, v.substring(6));
            return f == null ? com.google.gson.JsonNull.INSTANCE : f;
        } else if (v.startsWith("@seq:")) {
            return new JsonPrimitive(v.substring(5) + sequence.incrementAndGet());
        }
        return value.deepCopy();
    }

    private final java.util.concurrent.atomic.AtomicLong sequence = new java.util.concurrent.atomic.AtomicLong(1000);

    /** Gives the objects of the view's "ids" arrays that have no id one. */
    private void giveIds(JsonObject view, JsonObject fields) {
        for (JsonElement name : view.has("ids") ? view.getAsJsonArray("ids") : new JsonArray()) {
            JsonElement list = fields.get(name.getAsString());
            for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
                JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
                if (o != null && (Store.text(o.get("id")) == null || Store.text(o.get("id")).isEmpty())) {
                    o.addProperty("id", name.getAsString().replaceAll("[^a-z]", "") + sequence.incrementAndGet());
                }
            }
        }
    }

    /**
     * Builds the item's list-row block (details, header, footer) from its own fields by the
     * collection's view; an item of a collection without a view is left as it is.
     */
    JsonObject present(String collection, JsonObject item) {
        JsonObject view = view(collection);
        if (view.has("details")) {
            JsonObject spec = view.getAsJsonObject("details");
            JsonObject d = new JsonObject();
            d.add("id", item.get("id"));
            for (Map.Entry<String, JsonElement> e : spec.entrySet()) {
                if (e.getKey().equals("data")) {
                    d.add("data", rows(item, e.getValue().getAsJsonArray()));
                } else if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
                    String text = fill(e.getValue().getAsString(), item);
                    if (e.getKey().equals("statusColor") && view.has("colors") && view.getAsJsonObject("colors").has(text)) {
                        text = view.getAsJsonObject("colors").get(text).getAsString();
                    }
                    text = e.getKey().equals("thumb") && text.isEmpty() ? str(view, "noThumb", "") : text;
                    if (!(e.getKey().equals("thumb") && text.isEmpty())) {
                        d.addProperty(e.getKey(), text);
                    }
                } else {
                    d.add(e.getKey(), e.getValue().deepCopy());
                }
            }
            item.add("details", d);
        }
        for (String part : new String[]{"header", "footer"}) {
            if (view.has(part)) {
                JsonArray out = new JsonArray();
                for (JsonElement pair : view.getAsJsonArray(part)) {
                    JsonObject hf = new JsonObject();
                    JsonArray sides = pair.getAsJsonArray();
                    for (int i = 0; i < sides.size() && i < 2; i++) {
                        JsonArray kv = sides.get(i).getAsJsonArray();
                        JsonObject side = new JsonObject();
                        side.addProperty("key", kv.get(0).getAsString());
                        side.addProperty("value", fill(kv.get(1).getAsString(), item));
                        hf.add(i == 0 ? "left" : "right", side);
                    }
                    out.add(hf);
                }
                item.add(part, out);
            }
        }
        return item;
    }

    /** Key/value rows [[key, template], ...]; a row whose value comes out empty is left out. */
    private static JsonArray rows(JsonObject item, JsonArray spec) {
        JsonArray out = new JsonArray();
        for (JsonElement row : spec) {
            String value = fill(row.getAsJsonArray().get(1).getAsString(), item);
            if (!value.trim().isEmpty()) {
                JsonObject kv = new JsonObject();
                kv.addProperty("key", row.getAsJsonArray().get(0).getAsString());
                kv.addProperty("value", value);
                out.add(kv);
            }
        }
        return out;
    }

    /** Replaces each {path} (or {path|date:PATTERN}, a ms time as text) with the item's value there. */
    static String fill(String template, JsonObject item) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{([^}|]+)(?:\\|date:([^}]+))?}").matcher(template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String v = Store.text(Store.path(item, m.group(1).trim()));
            if (v != null && m.group(2) != null) {
                Long t = time(v, false);
                v = t == null ? v : new java.text.SimpleDateFormat(m.group(2), java.util.Locale.ENGLISH).format(new java.util.Date(t));
            }
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(v == null ? "" : v));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String idOf(Req req, JsonObject route) {
        String param = str(route, "id", "id");
        return param.equals("@session") ? req.userId : req.param(param);
    }

    private static String firstOf(Req req, String a, String b) {
        return req.param(a) != null ? req.param(a) : req.param(b);
    }

    private static String str(JsonObject o, String name, String def) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : def;
    }

    /** A list reply holding all the rows at once (one page, nothing more to load). */
    static JsonObject whole(JsonArray rows) {
        JsonObject r = ok(null);
        r.add("data", rows);
        r.addProperty("count", rows.size());
        r.addProperty("total", rows.size());
        r.addProperty("hm", false);
        return r;
    }

    /** A reply that the server sends as a file (the bytes, with that content type and file name). */
    static JsonObject file(String name, String type, byte[] bytes) {
        JsonObject r = new JsonObject();
        r.addProperty("_file", java.util.Base64.getEncoder().encodeToString(bytes));
        r.addProperty("_type", type);
        r.addProperty("_name", name);
        return r;
    }

        static JsonObject ok(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("s", true);
        r.addProperty("rc", 200);
        if (msg != null) {
            r.addProperty("msg", msg);
        }
        return r;
    }

    static JsonObject fail(int rc, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("s", false);
        r.addProperty("rc", rc);
        r.addProperty("msg", msg);
        return r;
    }
}
