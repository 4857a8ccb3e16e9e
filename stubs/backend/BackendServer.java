// Stand-in for the app's backend, which cannot be reached here: its REST API (v1/..., answers in
// the {"code":0,"result":...} envelope, session cookies uuid/authMode/neoId), the notice list, the
// geo time-zone call, the background-image service, the weather API in OpenWeatherMap's form and
// the files they point at, all on one port of 127.0.0.1. The settings solverio.api.url,
// solverio.geo.url, solverio.bg.url and solverio.weather.url can all be set to url(). Data comes
// from stubs/backend/data (or the folder the system property backend.data names), see Store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendServer {
    // Result codes the app knows (ApiStore.ResultStatus, PromotionManager.ResultStatus).
    private static final int AUTHENTICATION_ERROR = 1002, UNAUTHORIZED = 1004, BAD_PARAMETER = 1011,
            DATA_NOT_FOUND = 1013, DATA_DUPLICATED = 1014, PROMOTION_CODE_NOT_EXISTS = 4000;
    private static final int SESSION_AGE = 30 * 24 * 3600;
    private static final int PAGE = 4;
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer http;
    private final ExecutorService executor;
    private final String url;
    private final Store store;

    private BackendServer(HttpServer http, ExecutorService executor) throws IOException {
        this.http = http;
        this.executor = executor;
        this.url = "http://127.0.0.1:" + http.getAddress().getPort();
        this.store = new Store(new File(System.getProperty("backend.data", "stubs/backend/data")), url);
    }

    /** Starts serving on 127.0.0.1 at the port (0: any free one); its threads never hold the JVM. */
    public static BackendServer start(int port) throws IOException {
        final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        final BackendServer server;
        try {
            server = new BackendServer(http, executor);
        } catch (IOException e) {
            http.stop(0);
            executor.shutdown();
            throw e;
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.setExecutor(executor);
        // The server's dispatcher thread takes the daemon flag of the thread that starts it.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                http.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The parameters of every call made to the path (e.g. "v1/stats/createStat"), oldest first. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> calls = new ArrayList<>();
        synchronized (store) {
            for (Map<String, String> call : store.received) {
                if (call.get("path").equals(path.startsWith("/") ? path.substring(1) : path)) {
                    calls.add(call);
                }
            }
        }
        return calls;
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in serving at " + server.url());
        Thread.sleep(Long.MAX_VALUE);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String body = read(ex.getRequestBody());
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(form(body));
            }
            Map<String, String> cookies = cookies(ex.getRequestHeaders().get("Cookie"));
            synchronized (store) {
                Map<String, String> call = new LinkedHashMap<>(params);
                call.put("path", path.substring(1));
                store.received.add(call);
            }

            if (path.startsWith("/files/")) {
                file(ex, decode(path.substring(7)));
            } else if (path.startsWith("/sharedObjects/watchfaces/") && method.equals("GET")) {
                sharePage(ex, decode(path.substring(26)));
            } else if (path.startsWith("/v1/") || path.startsWith("/sharedObjects/")) {
                JsonObject reply;
                synchronized (store) {
                    reply = api(method, path.substring(1), params, cookies, ex.getResponseHeaders());
                }
                if (reply == null) {
                    send(ex, 404, "text/plain", "No such call: " + path);
                } else {
                    send(ex, 200, JSON, reply.toString());
                }
            } else if (path.equals("/notice/listNotice.json")) {
                JsonObject notices = new JsonObject();
                synchronized (store) {
                    notices.add("noticeList", notices(params.get("languageCode")));
                }
                send(ex, 200, JSON, notices.toString());
            } else if (path.equals("/json")) {
                JsonObject geo = new JsonObject();
                geo.addProperty("status", "success");
                geo.addProperty("timezone", System.getProperty("backend.timezone", TimeZone.getDefault().getID()));
                geo.addProperty("query", ex.getRemoteAddress().getAddress().getHostAddress());
                send(ex, 200, JSON, geo.toString());
            } else if (path.startsWith("/api/v4/")) {
                background(ex, path, params, body);
            } else if (path.startsWith("/data/2.5/")) {
                weather(ex, path.substring(10), params);
            } else {
                send(ex, 404, "text/plain", "Not found: " + path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---- REST API ----

    private JsonObject api(String method, String path, Map<String, String> p, Map<String, String> c, Headers out) {
        JsonObject account = store.people.get(c.get("neoId"));
        String neoId = account != null && account.has("neoIdAccessToken") ? c.get("neoId") : null;
        // Whose likes, reviews and settings a call touches: the signed-in account, else the device.
        String owner = neoId != null ? neoId : (c.containsKey("uuid") ? c.get("uuid") : p.get("uuid"));
        boolean session = c.containsKey("authMode");
        switch (path) {
            case "v1/auth/login":
                return p.containsKey("snsCd") ? snsLogin(p, c, out) : guestLogin(p, out);
            case "v1/auth/sessionCheck":
                return session ? ok(auth(neoId != null ? "NEO_ID_LOGIN" : "GUEST_LOGIN")) : fail(UNAUTHORIZED);
            case "v1/auth/logout":
                if (neoId != null) account.remove("neoIdAccessToken");
                cookie(out, "neoId", "", 0);
                cookie(out, "authMode", "GUEST_LOGIN", SESSION_AGE);
                return ok(auth("GUEST_LOGIN"));
            case "v1/auth/profileUpdate": {
                if (!session) return fail(UNAUTHORIZED);
                JsonObject person = store.person(owner);
                String[][] fields = {{"profile", "profile"}, {"email", "email"}, {"gender", "gender"}, {"name", "displayName"}};
                for (String[] field : fields) {
                    if (p.get(field[0]) != null) person.addProperty(field[1], p.get(field[0]));
                }
                return ok(null);
            }
            case "v1/activity/config/list":
                return session ? ok(filter(store.config, "type", p.get("type"))) : fail(UNAUTHORIZED);
            case "v1/activity/watchface/list":
                return session ? ok(faces(p, owner)) : fail(UNAUTHORIZED);
            case "v1/activity/designer/list":
                return ok(designers(owner));
            case "v1/activity/category/list":
                return ok(filter(store.categories, null, null));
            case "v1/activity/brandInfo/list":
                return ok(filter(store.brands, null, null));
            case "v1/activity/help/list":
                return ok(sorted(inLanguage(store.help, "lang", p.get("lang")), "order", false));
            case "v1/activity/home/composition/v2":
                return session ? ok(filter(store.home, null, null)) : fail(UNAUTHORIZED);
            case "v1/activity/review/list":
                return reviewList(p);
            case "v1/activity/review/create":
            case "v1/activity/review/update":
            case "v1/activity/review/delete":
                return session ? review(path.substring(path.lastIndexOf('/') + 1), p, owner, neoId) : fail(UNAUTHORIZED);
            case "v1/activity/like/create":
            case "v1/activity/like/delete":
                return session ? like(path.endsWith("create"), p, owner) : fail(UNAUTHORIZED);
            case "v1/activity/like/list": {
                String who = p.get("neoId") != null && !p.get("neoId").isEmpty() ? p.get("neoId") : owner;
                JsonArray likes = new JsonArray();
                for (String like : store.likes) {
                    String[] parts = like.split("\t");
                    if (parts[0].equals(who)) {
                        JsonObject item = new JsonObject();
                        item.addProperty("type", parts[1]);
                        item.addProperty("target", parts[2]);
                        likes.add(item);
                    }
                }
                return ok(likes);
            }
            case "v1/activity/purchaseInfo/list":
                // The store never grants a purchase.
                return ok(new JsonArray());
            case "v1/activity/promotionUser/check":
                return fail(DATA_NOT_FOUND);
            case "v1/activity/promotionUser/create":
                return fail(PROMOTION_CODE_NOT_EXISTS);
            case "v1/activity/popupNotice/list": {
                int version = number(p.get("version"), 0);
                JsonArray popups = new JsonArray();
                for (JsonElement row : store.popups) {
                    if (row.getAsJsonObject().get("_minVersion").getAsInt() <= version) {
                        popups.add(Store.out(row.getAsJsonObject()));
                    }
                }
                return ok(popups);
            }
            case "v1/activity/config/is-watch-type": {
                JsonObject person = store.person(owner);
                if (method.equals("POST")) {
                    person.addProperty("isWatchType", "true".equals(p.get("isWatchType")));
                    return ok(null);
                }
                return ok(person.has("isWatchType") ? person.get("isWatchType") : new JsonPrimitive(false));
            }
            case "v1/push/setting/create":
                store.person(owner).addProperty("pushToReceive", !"false".equals(p.get("pushToReceive")));
                return ok(null);
            case "v1/push/setting/info": {
                JsonObject person = store.person(owner);
                JsonObject setting = new JsonObject();
                setting.addProperty("pushToReceive", !person.has("pushToReceive") || person.get("pushToReceive").getAsBoolean());
                return ok(setting);
            }
            case "v1/stats/createStat":
                return session ? ok(null) : fail(UNAUTHORIZED);
            case "v1/activity/purchaseInfo/upSert":
            case "v1/activity/user/updateAddtionalInfo":
            case "v1/activity/watchDevice/upSert":
            case "v1/activity/config/privacy-agree":
            case "v1/push/pushtoken/create":
            case "v1/push/receive/create":
                // Kept in the record of received calls only.
                return ok(null);
        }
        if (path.startsWith("sharedObjects/watchfaces/") && method.equals("PUT")) {
            String id = decode(path.substring(25));
            if (Store.find(store.faces, "objectId", id) == null) return fail(DATA_NOT_FOUND);
            JsonObject share = new JsonObject();
            for (String key : new String[]{"title", "author", "previewUrl", "isLiveWatch"}) {
                share.addProperty(key, p.get(key));
            }
            store.shares.put(id, share);
            JsonObject result = new JsonObject();
            result.addProperty("url", url + "/sharedObjects/watchfaces/" + encode(id));
            return ok(result);
        }
        return null;
    }

    private JsonObject guestLogin(Map<String, String> p, Headers out) {
        String uuid = p.get("uuid");
        if (uuid == null || uuid.isEmpty()) return fail(BAD_PARAMETER);
        cookie(out, "uuid", uuid, SESSION_AGE);
        cookie(out, "authMode", "GUEST_LOGIN", SESSION_AGE);
        JsonObject result = auth("GUEST_LOGIN");
        result.addProperty("uuid", uuid);
        return ok(result);
    }

    private JsonObject snsLogin(Map<String, String> p, Map<String, String> c, Headers out) {
        String sns = p.get("snsCd"), id = p.get("snsId"), token = p.get("snsAccessToken");
        if (!("google".equals(sns) || "facebook".equals(sns)) || id == null || id.isEmpty() || token == null || token.isEmpty()) {
            return fail(BAD_PARAMETER);
        }
        String neoId = "neo_" + sns + "_" + Integer.toHexString(id.hashCode());
        JsonObject person = store.person(neoId);
        person.addProperty("neoIdAccessToken", UUID.randomUUID().toString());
        if (!person.has("displayName")) person.addProperty("displayName", id.contains("@") ? id.substring(0, id.indexOf('@')) : id);
        JsonObject designer = Store.find(store.designers, "_account", sns + ":" + id);
        if (designer != null) person.addProperty("designer", Store.str(designer, "objectId"));

        // The uuid parameter of this call is the app's id, so a device's uuid cookie stays.
        if (!c.containsKey("uuid") && p.get("uuid") != null) cookie(out, "uuid", p.get("uuid"), SESSION_AGE);
        cookie(out, "authMode", "NEO_ID_LOGIN", SESSION_AGE);
        cookie(out, "neoId", neoId, SESSION_AGE);
        JsonObject result = auth("NEO_ID_LOGIN");
        result.add("neoIdAccessToken", person.get("neoIdAccessToken"));
        result.addProperty("neoId", neoId);
        if (designer != null) result.add("designer", person.get("designer"));
        return ok(result);
    }

    private JsonArray faces(Map<String, String> p, String owner) {
        JsonArray faces = new JsonArray();
        int limit = number(p.get("limit"), Integer.MAX_VALUE);
        for (JsonElement row : store.faces) {
            JsonObject face = row.getAsJsonObject();
            if (faces.size() >= limit) break;
            if (p.get("objectId") != null && !p.get("objectId").equals(Store.str(face, "objectId"))) continue;
            if (p.get("artistId") != null && !p.get("artistId").equals(Store.str(face, "artistId"))) continue;
            faces.add(withLikes(face, "watchface", owner));
        }
        return faces;
    }

    private JsonArray designers(String owner) {
        JsonArray designers = new JsonArray();
        for (JsonElement row : store.designers) {
            JsonObject designer = withLikes(row.getAsJsonObject(), "designer", owner);
            designer.addProperty("watchfaces", filter(store.faces, "artistId", Store.str(designer, "objectId")).size());
            designers.add(designer);
        }
        return designers;
    }

    /** "likes" counts every like, "likesCount" all but the asker's own (the app adds that one). */
    private JsonObject withLikes(JsonObject row, String type, String owner) {
        JsonObject copy = Store.out(row);
        String id = Store.str(row, "objectId");
        int likes = (row.has("likes") ? row.get("likes").getAsInt() : 0) + store.likeCount(type, id);
        copy.addProperty("likes", likes);
        copy.addProperty("likesCount", likes - (store.likes.contains(owner + "\t" + type + "\t" + id) ? 1 : 0));
        return copy;
    }

    private JsonObject reviewList(Map<String, String> p) {
        if (p.get("objectId") != null) {
            JsonObject review = Store.find(store.reviews, "objectId", p.get("objectId"));
            if (review == null) return fail(DATA_NOT_FOUND);
            JsonArray one = new JsonArray();
            one.add(Store.out(review));
            return ok(one);
        }
        if (p.get("watchface") == null) return fail(BAD_PARAMETER);
        return ok(sorted(filter(store.reviews, "watchface", p.get("watchface")), "createdAt", true));
    }

    private JsonObject review(String action, Map<String, String> p, String owner, String neoId) {
        String content = p.get("content"), parent = p.get("parent");
        if (!action.equals("delete") && (content == null || content.trim().isEmpty())) return fail(BAD_PARAMETER);
        if (parent != null && Store.find(store.reviews, "objectId", parent) == null) return fail(DATA_NOT_FOUND);
        long now = System.currentTimeMillis();
        if (action.equals("create")) {
            if (Store.find(store.faces, "objectId", p.get("watchface")) == null) return fail(DATA_NOT_FOUND);
            JsonObject person = store.person(owner);
            String name = person.has("displayName") ? Store.str(person, "displayName") : "Guest";
            JsonObject user = new JsonObject();
            user.addProperty("no", person.get("no").getAsInt());
            user.addProperty("profile", Store.str(person, "profile"));
            user.addProperty("displayName", name);
            user.addProperty("designer", Store.str(person, "designer"));
            JsonObject review = new JsonObject();
            review.addProperty("objectId", "rv_" + ++store.reviewNo);
            review.addProperty("no", store.reviewNo);
            review.addProperty("author", name);
            review.addProperty("content", content);
            review.addProperty("watchface", p.get("watchface"));
            review.addProperty("parent", parent);
            review.addProperty("neoId", neoId);
            review.addProperty("createdAt", now);
            review.addProperty("updatedAt", now);
            review.add("userModel", user);
            review.addProperty("_owner", owner);
            store.reviews.add(review);
            return ok(null);
        }
        JsonObject review = Store.find(store.reviews, "objectId", p.get("objectId"));
        if (review == null) return fail(DATA_NOT_FOUND);
        if (!Store.str(review, "_owner").equals(owner)) return fail(AUTHENTICATION_ERROR);
        if (action.equals("delete")) {
            store.reviews.remove(review);
        } else {
            review.addProperty("content", content);
            if (parent != null) review.addProperty("parent", parent);
            review.addProperty("updatedAt", now);
        }
        return ok(null);
    }

    private JsonObject like(boolean create, Map<String, String> p, String owner) {
        String type = p.get("type"), target = p.get("target");
        JsonArray rows = "watchface".equals(type) ? store.faces : "designer".equals(type) ? store.designers : null;
        if (rows == null || target == null) return fail(BAD_PARAMETER);
        if (Store.find(rows, "objectId", target) == null) return fail(DATA_NOT_FOUND);
        String like = owner + "\t" + type + "\t" + target;
        if (create) return store.likes.add(like) ? ok(null) : fail(DATA_DUPLICATED);
        return store.likes.remove(like) ? ok(null) : fail(DATA_NOT_FOUND);
    }

    /** Notices in the language (else English) whose display has started, newest first. */
    private JsonArray notices(String language) {
        JsonArray shown = new JsonArray();
        for (JsonElement row : inLanguage(store.notices, "languageCode", language)) {
            if (row.getAsJsonObject().get("displayStartYmdt").getAsLong() <= System.currentTimeMillis()) {
                shown.add(row);
            }
        }
        return sorted(shown, "displayStartYmdt", true);
    }

    private void sharePage(HttpExchange ex, String id) throws IOException {
        JsonObject share;
        synchronized (store) {
            share = store.shares.get(id);
        }
        if (share == null) {
            send(ex, 404, "text/plain", "Not shared: " + id);
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + html(Store.str(share, "title")) + "</h1><p>"
                + html(Store.str(share, "author")) + "</p><img src=\"" + html(Store.str(share, "previewUrl")) + "\"/></body></html>");
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        if (result != null) reply.add("result", result);
        return reply;
    }

    private static JsonObject fail(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        return reply;
    }

    private static JsonObject auth(String authMode) {
        JsonObject result = new JsonObject();
        result.addProperty("authMode", authMode);
        return result;
    }

    private static void cookie(Headers out, String name, String value, int maxAge) {
        out.add("Set-Cookie", name + "=" + value + "; Path=/; Max-Age=" + maxAge);
    }

    /** Copies of the rows whose key has the value (all rows when the key is null). */
    private static JsonArray filter(JsonArray rows, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement row : rows) {
            if (key == null || value == null || value.equals(Store.str(row.getAsJsonObject(), key))) {
                found.add(Store.out(row.getAsJsonObject()));
            }
        }
        return found;
    }

    private static JsonArray inLanguage(JsonArray rows, String key, String language) {
        JsonArray found = filter(rows, key, language == null ? "en" : language);
        return found.size() > 0 ? found : filter(rows, key, "en");
    }

    private static JsonArray sorted(JsonArray rows, final String key, final boolean descending) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement row : rows) list.add(row);
        Collections.sort(list, new Comparator<JsonElement>() {
            @Override
            public int compare(JsonElement a, JsonElement b) {
                int order = Long.compare(a.getAsJsonObject().get(key).getAsLong(), b.getAsJsonObject().get(key).getAsLong());
                return descending ? -order : order;
            }
        });
        JsonArray result = new JsonArray();
        for (JsonElement row : list) result.add(row);
        return result;
    }

    // ---- Background-image service ----

    private void background(HttpExchange ex, String path, Map<String, String> p, String body) throws IOException {
        if (path.equals("/api/v4/tags/search")) {
            String query = body.isEmpty() ? "" : Store.str(JsonParser.parseString(body).getAsJsonObject(), "q");
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonElement row : store.backgrounds) {
                for (JsonElement tag : row.getAsJsonObject().getAsJsonArray("tags")) {
                    String name = tag.getAsString();
                    if (query != null && !query.isEmpty() && name.toLowerCase().contains(query.toLowerCase())) {
                        counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
                    }
                }
            }
            JsonArray tags = new JsonArray();
            for (Map.Entry<String, Integer> count : counts.entrySet()) {
                JsonObject tag = new JsonObject();
                tag.addProperty("tag", count.getKey());
                tag.addProperty("backgrounds_count", count.getValue());
                tags.add(tag);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", tags);
            send(ex, 200, JSON, reply.toString());
            return;
        }
        String tag = null;
        if (path.startsWith("/api/v4/tags/") && path.endsWith("/backgrounds")) {
            tag = decode(path.substring(13, path.length() - 12));
        } else if (!path.equals("/api/v4/backgrounds")) {
            send(ex, 404, "text/plain", "Not found: " + path);
            return;
        }
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement row : store.backgrounds) {
            if (tag == null || row.getAsJsonObject().getAsJsonArray("tags").toString().toLowerCase().contains("\"" + tag.toLowerCase() + "\"")) {
                found.add(row);
            }
        }
        int page = Math.max(1, number(p.get("page"), 1)), limit = Math.max(1, number(p.get("limit"), PAGE));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            data.add(found.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("next", page * limit < found.size()
                ? new JsonPrimitive(url + path + "?page=" + (page + 1) + (p.containsKey("limit") ? "&limit=" + limit : ""))
                : JsonNull.INSTANCE);
        reply.add("data", data);
        send(ex, 200, JSON, reply.toString());
    }

    // ---- Weather (OpenWeatherMap's form): values follow from the place and the time ----

    private void weather(HttpExchange ex, String call, Map<String, String> p) throws IOException {
        List<String> keys = new ArrayList<>();
        for (JsonElement row : store.config) keys.add(Store.str(row.getAsJsonObject(), "keyApiOpenweather"));
        // Only a key found in some config row's keyApiOpenweather passes; OpenWeatherMap accepts
        // any key issued for an account.
        if (!keys.contains(p.get("APPID"))) {
            send(ex, 401, JSON, "{\"cod\":401,\"message\":\"Invalid API key.\"}");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String units = p.get("units");
        double lat, lon;
        JsonObject city;
        try {
            if (call.equals("find")) {
                List<JsonObject> near = new ArrayList<>();
                // Places come only from the store's city rows. A q naming any other city gives an
                // empty list here and 404 city not found below, where OpenWeatherMap searches its
                // whole city list.
                for (JsonElement row : store.cities) {
                    JsonObject place = row.getAsJsonObject();
                    if (p.get("q") == null || Store.str(place, "name").equalsIgnoreCase(p.get("q").split(",")[0].trim())) {
                        near.add(place);
                    }
                }
                if (p.get("q") == null) {
                    final double fromLat = Double.parseDouble(p.get("lat")), fromLon = Double.parseDouble(p.get("lon"));
                    Collections.sort(near, new Comparator<JsonObject>() {
                        @Override
                        public int compare(JsonObject a, JsonObject b) {
                            return Double.compare(km(fromLat, fromLon, a), km(fromLat, fromLon, b));
                        }
                    });
                }
                JsonArray list = new JsonArray();
                for (JsonObject place : near.subList(0, Math.min(near.size(), number(p.get("cnt"), 10)))) {
                    list.add(current(place.get("lat").getAsDouble(), place.get("lon").getAsDouble(), place, units, now));
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("message", "accurate");
                reply.addProperty("cod", "200");
                reply.addProperty("count", list.size());
                reply.add("list", list);
                send(ex, 200, JSON, reply.toString());
                return;
            }
            if (p.get("lat") != null && p.get("lon") != null) {
                lat = Double.parseDouble(p.get("lat"));
                lon = Double.parseDouble(p.get("lon"));
                city = null;
                for (JsonElement row : store.cities) {
                    if (km(lat, lon, row.getAsJsonObject()) < 100 && (city == null || km(lat, lon, row.getAsJsonObject()) < km(lat, lon, city))) {
                        city = row.getAsJsonObject();
                    }
                }
            } else {
                city = p.get("id") != null ? Store.find(store.cities, "id", p.get("id")) : null;
                for (JsonElement row : store.cities) {
                    if (p.get("q") != null && Store.str(row.getAsJsonObject(), "name").equalsIgnoreCase(p.get("q").split(",")[0].trim())) {
                        city = row.getAsJsonObject();
                    }
                }
                if (city == null) {
                    send(ex, 404, JSON, "{\"cod\":\"404\",\"message\":\"city not found\"}");
                    return;
                }
                lat = city.get("lat").getAsDouble();
                lon = city.get("lon").getAsDouble();
            }
        } catch (NumberFormatException | NullPointerException e) {
            send(ex, 400, JSON, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            return;
        }
        if (call.equals("weather")) {
            send(ex, 200, JSON, current(lat, lon, city, units, now).toString());
        } else if (call.equals("forecast/daily")) {
            send(ex, 200, JSON, daily(lat, lon, city, units, now, Math.min(16, Math.max(1, number(p.get("cnt"), 7)))).toString());
        } else {
            // Any other call, such as the 3-hourly forecast OpenWeatherMap serves at forecast,
            // gets 404 here.
            send(ex, 404, JSON, "{\"cod\":\"404\",\"message\":\"Internal error\"}");
        }
    }

    private static JsonObject current(double lat, double lon, JsonObject city, String units, long t) {
        long day = localDay(lon, t);
        double celsius = celsius(lat, lon, t);
        int clouds = clouds(lat, lon, day);
        long[] sun = sun(lat, lon, day);
        JsonObject w = new JsonObject();
        w.add("coord", coord(lat, lon));
        w.add("weather", condition(clouds, celsius, t >= sun[0] && t < sun[1]));
        w.addProperty("base", "stations");
        JsonObject main = new JsonObject();
        main.addProperty("temp", temperature(celsius, units));
        main.addProperty("temp_min", temperature(Math.min(celsius, celsius(lat, lon, at(lon, day, 3))), units));
        main.addProperty("temp_max", temperature(Math.max(celsius, celsius(lat, lon, at(lon, day, 15))), units));
        main.addProperty("pressure", 1025 - clouds / 5);
        main.addProperty("humidity", 30 + clouds * 6 / 10);
        main.addProperty("sea_level", 1025 - clouds / 5);
        main.addProperty("grnd_level", 1020 - clouds / 5);
        w.add("main", main);
        w.addProperty("visibility", 10000);
        JsonObject wind = new JsonObject();
        wind.addProperty("speed", speed(0.5 + noise(lat, lon, day, 3) * 9, units));
        wind.addProperty("deg", (int) (noise(lat, lon, day, 4) * 360));
        w.add("wind", wind);
        JsonObject cloud = new JsonObject();
        cloud.addProperty("all", clouds);
        w.add("clouds", cloud);
        if (clouds >= 90) {
            JsonObject fall = new JsonObject();
            double mm = Math.round((0.2 + noise(lat, lon, day, 5) * 2) * 100) / 100.0;
            fall.addProperty("1h", mm);
            fall.addProperty("3h", mm * 3);
            w.add(celsius < 0 ? "snow" : "rain", fall);
        }
        w.addProperty("dt", t);
        JsonObject sys = new JsonObject();
        sys.addProperty("country", city == null ? "" : Store.str(city, "country"));
        sys.addProperty("sunrise", sun[0]);
        sys.addProperty("sunset", sun[1]);
        w.add("sys", sys);
        // A whole-hour shift taken from longitude: lon 127.0 gives round(8.47) = 8, so 28800 s.
        // OpenWeatherMap gives the place's actual zone offset, which can differ.
        w.addProperty("timezone", Math.round(lon / 15) * 3600);
        w.addProperty("id", city == null ? 0 : city.get("id").getAsLong());
        w.addProperty("name", city == null ? "" : Store.str(city, "name"));
        w.addProperty("cod", 200);
        return w;
    }

    private static JsonObject daily(double lat, double lon, JsonObject city, String units, long t, int count) {
        JsonObject place = new JsonObject();
        place.addProperty("id", city == null ? 0 : city.get("id").getAsLong());
        place.addProperty("name", city == null ? "" : Store.str(city, "name"));
        place.add("coord", coord(lat, lon));
        place.addProperty("country", city == null ? "" : Store.str(city, "country"));
        place.addProperty("population", city == null ? 0 : city.get("population").getAsLong());
        // The same whole-hour shift from longitude as in current, not the place's actual zone.
        place.addProperty("timezone", Math.round(lon / 15) * 3600);
        JsonArray list = new JsonArray();
        String[] names = {"day", "morn", "eve", "night"};
        int[] hours = {13, 7, 18, 22};
        for (long day = localDay(lon, t); list.size() < count; day++) {
            int clouds = clouds(lat, lon, day);
            long[] sun = sun(lat, lon, day);
            JsonObject temp = new JsonObject();
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int i = 0; i < names.length; i++) {
                double celsius = celsius(lat, lon, at(lon, day, hours[i]));
                temp.addProperty(names[i], temperature(celsius, units));
                min = Math.min(min, celsius);
                max = Math.max(max, celsius);
            }
            temp.addProperty("min", temperature(Math.min(min, celsius(lat, lon, at(lon, day, 3))), units));
            temp.addProperty("max", temperature(Math.max(max, celsius(lat, lon, at(lon, day, 15))), units));
            JsonObject entry = new JsonObject();
            entry.addProperty("dt", at(lon, day, 12));
            entry.addProperty("sunrise", sun[0]);
            entry.addProperty("sunset", sun[1]);
            entry.add("temp", temp);
            entry.addProperty("pressure", 1025 - clouds / 5);
            entry.addProperty("humidity", 30 + clouds * 6 / 10);
            entry.add("weather", condition(clouds, min, true));
            entry.addProperty("speed", speed(0.5 + noise(lat, lon, day, 3) * 9, units));
            entry.addProperty("deg", (int) (noise(lat, lon, day, 4) * 360));
            entry.addProperty("clouds", clouds);
            entry.addProperty("pop", clouds >= 90 ? 0.8 : clouds / 200.0);
            list.add(entry);
        }
        JsonObject forecast = new JsonObject();
        forecast.add("city", place);
        forecast.addProperty("cod", "200");
        forecast.addProperty("message", 0);
        forecast.addProperty("cnt", list.size());
        forecast.add("list", list);
        return forecast;
    }

    /** Warmer near the equator, in the hemisphere's summer and in the afternoon, plus a per-day variation. */
    private static double celsius(double lat, double lon, long t) {
        int dayOfYear = Instant.ofEpochSecond(t).atZone(ZoneOffset.UTC).getDayOfYear();
        double season = -Math.cos(2 * Math.PI * (dayOfYear - 20) / 365.25) * 15 * lat / 90;
        double hour = ((t + lon * 240) / 3600.0) % 24;
        double afternoon = 4 * Math.sin(2 * Math.PI * (hour - 9) / 24);
        return 30 - 0.4 * Math.abs(lat) + season + afternoon + (noise(lat, lon, localDay(lon, t), 1) - 0.5) * 4;
    }

    private static int clouds(double lat, double lon, long day) {
        return (int) Math.min(100, noise(lat, lon, day, 2) * 101);
    }

    private static JsonArray condition(int clouds, double celsius, boolean daytime) {
        Object[] c = clouds >= 90 ? (celsius < 0 ? new Object[]{600, "Snow", "light snow", "13"} : new Object[]{500, "Rain", "light rain", "10"})
                : clouds >= 70 ? new Object[]{804, "Clouds", "overcast clouds", "04"}
                : clouds >= 45 ? new Object[]{803, "Clouds", "broken clouds", "04"}
                : clouds >= 25 ? new Object[]{802, "Clouds", "scattered clouds", "03"}
                : clouds >= 11 ? new Object[]{801, "Clouds", "few clouds", "02"}
                : new Object[]{800, "Clear", "clear sky", "01"};
        JsonObject condition = new JsonObject();
        condition.addProperty("id", (Integer) c[0]);
        condition.addProperty("main", (String) c[1]);
        condition.addProperty("description", (String) c[2]);
        condition.addProperty("icon", c[3] + (daytime ? "d" : "n"));
        JsonArray conditions = new JsonArray();
        conditions.add(condition);
        return conditions;
    }

    /** Sunrise and sunset (epoch seconds) from the sun's declination on that day. */
    private static long[] sun(double lat, double lon, long day) {
        int dayOfYear = Instant.ofEpochSecond(day * 86400).atZone(ZoneOffset.UTC).getDayOfYear();
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear) / 365);
        double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(declination);
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
        return new long[]{at(lon, day, 12 - halfDay), at(lon, day, 12 + halfDay)};
    }

    /** The local (solar) day number of an instant. */
    private static long localDay(double lon, long t) {
        return Math.floorDiv(t + Math.round(lon * 240), 86400);
    }

    /** The instant of a local (solar) hour of a local day. */
    private static long at(double lon, long day, double hour) {
        return day * 86400 + Math.round(hour * 3600 - lon * 240);
    }

    /** A steady value in [0, 1) for a place, a day and what it is for. */
    private static double noise(double lat, double lon, long day, int salt) {
        long h = Math.round(lat * 100) * 73856093L ^ Math.round(lon * 100) * 19349663L ^ day * 83492791L ^ salt * 2654435761L;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return (h >>> 11) * 0x1.0p-53;
    }

    private static double temperature(double celsius, String units) {
        double value = "metric".equals(units) ? celsius : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
        return Math.round(value * 100) / 100.0;
    }

    private static double speed(double metresPerSecond, String units) {
        return Math.round(("imperial".equals(units) ? metresPerSecond * 2.23694 : metresPerSecond) * 100) / 100.0;
    }

    private static JsonObject coord(double lat, double lon) {
        JsonObject coord = new JsonObject();
        coord.addProperty("lon", lon);
        coord.addProperty("lat", lat);
        return coord;
    }

    private static double km(double lat, double lon, JsonObject place) {
        double lat2 = place.get("lat").getAsDouble(), lon2 = place.get("lon").getAsDouble();
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    // ---- Plumbing ----

    private void file(HttpExchange ex, String name) throws IOException {
        File file = new File(store.dir, "files/" + name);
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", "No such file: " + name);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream body = ex.getResponseBody();
        body.write(bytes);
        body.close();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream body = ex.getResponseBody();
        body.write(bytes);
        body.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static Map<String, String> cookies(List<String> headers) {
        Map<String, String> cookies = new LinkedHashMap<>();
        if (headers != null) {
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
