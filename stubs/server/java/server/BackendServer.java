/**
 * Stand-in for the app's JSON backend (the real one can't be had here): a small HTTP server on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver) that answers every endpoint the app calls
 * (POST form parameters to dp2019/api2/*.php and api/addvideodownload.php) with the JSON its
 * handlers read. Data is seeded from stubs/server/seed.json (relative to the working directory)
 * and kept in memory, so logins, uploads, deletes, follows, profile edits, FCM tokens, reports and
 * download counts change later replies. Pictures and videos are small placeholder files made in
 * code (one solid colour each); uploaded pictures are kept and served under wallpapers/ and
 * avatars/. Not the real service: no database, no moderation, nothing survives a restart.
 * Tests start it in-process with {@link #start(int)}; standalone: {@code main [port]} (8086).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {
    static final String KEY = "dpstatus-key";
    static final String PACKAGE = "com.renlerel.dpstatus";
    static final String SEED = "stubs/server/seed.json";

    /** Thrown by {@link #auth} when the user id and access token don't match a session. */
    static class Logout extends RuntimeException {
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private boolean verbose;

    private final JSONObject settings;
    private final String statusOfTheDay;
    private final List<JSONObject> banners, users, categories, images, trending, statusCategories,
            statuses, videos, backgrounds, reports = new ArrayList<>();
    private final List<String> dpKeywords = new ArrayList<>(), statusKeywords = new ArrayList<>();
    /** Follow rows {row_id, follower, followee}; row_id only grows. */
    private final List<String[]> follows = new ArrayList<>();
    private int lastFollowRow;
    private final Map<String, Set<String>> tokens = new HashMap<>();
    /** Uploaded files and generated placeholders, by path under the base URL. */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> failing = new HashSet<>(), refusing = new HashSet<>();
    private final Map<String, String> replies = new HashMap<>();

    private BackendServer(int port) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        settings = seed.getJSONObject("settings");
        statusOfTheDay = seed.optString("status_of_the_day");
        banners = list(seed.getJSONArray("banners"));
        users = list(seed.getJSONArray("users"));
        categories = list(seed.getJSONArray("categories"));
        images = list(seed.getJSONArray("images"));
        trending = list(seed.getJSONArray("trending"));
        statusCategories = list(seed.getJSONArray("status_categories"));
        statuses = list(seed.getJSONArray("statuses"));
        videos = list(seed.getJSONArray("videos"));
        backgrounds = list(seed.getJSONArray("backgrounds"));
        for (JSONObject u : users) {
            tokens.computeIfAbsent(u.optString("id"), k -> new HashSet<>()).add(u.optString("accessToken"));
            u.remove("accessToken");
            u.put("fcm", "");
        }
        JSONArray f = seed.getJSONArray("follows");
        for (int i = 0; i < f.length(); i++) {
            follows.add(new String[]{"" + (++lastFollowRow), f.getJSONArray(i).optString(0), f.getJSONArray(i).optString(1)});
        }
        for (int i = 0; i < seed.getJSONArray("dp_keywords").length(); i++) dpKeywords.add(seed.getJSONArray("dp_keywords").optString(i));
        for (int i = 0; i < seed.getJSONArray("status_keywords").length(); i++) statusKeywords.add(seed.getJSONArray("status_keywords").optString(i));

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port), seeded from stubs/server/seed.json. */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port/ — absolute URLs in replies (avatars, banners, videos) start with it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Test hook: changes a settings.php value (e.g. "version", "full_ad", "type"; "ad_banner" and
     * "ad_banner_target" also show in homeData.php). */
    public synchronized void setSetting(String key, Object value) {
        try {
            settings.put(key, value == null ? JSONObject.NULL : value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test hook: while set, the endpoint (file name without .php, e.g. "homeData") answers HTTP 500. */
    public synchronized void setFailing(String endpoint, boolean fail) {
        if (fail) failing.add(endpoint);
        else failing.remove(endpoint);
    }

    /** Test hook: while set, the endpoint (as for setFailing) answers with status "error" and a message. */
    public synchronized void setRefusing(String endpoint, boolean refuse) {
        if (refuse) refusing.add(endpoint);
        else refusing.remove(endpoint);
    }

    /** Test hook: while set (not null), the endpoint answers this text. */
    public synchronized void setReply(String endpoint, String body) {
        if (body != null) replies.put(endpoint, body);
        else replies.remove(endpoint);
    }

    /** Test hook: the state a test may check (also served as GET /stub/state): users with their FCM
     * tokens, reports, follows, image and video download counts. */
    public synchronized String state() {
        JSONArray followRows = new JSONArray(), imageRows = new JSONArray(), videoRows = new JSONArray();
        for (String[] x : follows) followRows.put(json("row_id", Integer.parseInt(x[0]), "follower", x[1], "followee", x[2]));
        for (JSONObject x : images) {
            imageRows.put(json("id", x.optInt("id"), "url", x.optString("url"), "userid", x.optString("userid"), "downloads", x.optInt("downloads")));
        }
        for (JSONObject x : videos) videoRows.put(json("id", x.optInt("id"), "downloads", x.optInt("downloads")));
        return json("users", new JSONArray(users), "reports", new JSONArray(reports),
                "follows", followRows, "images", imageRows, "videos", videoRows).toString();
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        server.verbose = true;
        System.out.println("Backend stand-in listening on " + server.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> p = params(ex);
            synchronized (this) {
                if (path.endsWith(".php")) {
                    String name = path.startsWith("dp2019/api2/") ? path.substring(12, path.length() - 4)
                            : path.equals("api/addvideodownload.php") ? "addvideodownload" : null;
                    JSONObject reply = name == null || failing.contains(name) ? null
                            : refusing.contains(name) ? error("Please try again later") : api(name, p);
                    if (reply == null) code = name != null && failing.contains(name) ? 500 : 404;
                    if (reply == null) reply = error(code == 500 ? "Server error" : "Unknown endpoint");
                    body = ascii(replies.containsKey(name) ? replies.get(name) : reply.toString()).getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("stub/state")) {
                    body = ascii(state()).getBytes(StandardCharsets.UTF_8);
                } else {
                    body = file(path);
                    type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
                    if (body == null) {
                        code = 404;
                        type = "text/plain";
                        body = "Not found".getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
            if (verbose) System.out.println(ex.getRequestMethod() + " /" + path + " -> " + code);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = ascii(error("Server error: " + e).toString()).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form parameters from the POST body and the query string. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (s.isEmpty()) continue;
            int eq = s.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? s : s.substring(0, eq), StandardCharsets.UTF_8);
            p.put(k, eq < 0 ? "" : URLDecoder.decode(s.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    /** JSON text with every non-ASCII character escaped, so any charset the client assumes reads it. */
    private static String ascii(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 0x80) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- endpoints

    private JSONObject api(String name, Map<String, String> p) throws Exception {
        if (!KEY.equals(p.get("key"))) return error("Invalid key");
        if (!PACKAGE.equals(p.containsKey("package") ? p.get("package") : p.get("pkg"))) return error("Invalid package");
        try {
            return endpoint(name, p);
        } catch (Logout e) {
            return json("status", "logout", "message", "Session expired. Please login again");
        }
    }

    private JSONObject endpoint(String name, Map<String, String> p) throws Exception {
        String viewer = param(p, "userid");
        switch (name) {
            case "settings": {
                JSONObject r = ok();
                for (Iterator<String> it = settings.keys(); it.hasNext(); ) {
                    String k = it.next();
                    r.put(k, settings.get(k));
                }
                return r.put("images", bannersJson());
            }
            case "homeData": {
                JSONObject r = ok();
                if (!settings.optString("ad_banner").isEmpty()) {
                    r.put("ad_banner", settings.optString("ad_banner")).put("ad_banner_target", settings.optString("ad_banner_target"));
                }
                r.put("status_of_the_day", statusOfTheDay).put("banners", bannersJson());
                r.put("latest", dps(newest(images, x -> true), 0, 10));
                r.put("trending", dps(trendList("", ""), 0, 10));
                r.put("feeds", dps(feed(viewer), 0, 10));
                r.put("categories", categoriesJson());
                List<JSONObject> people = new ArrayList<>();
                for (JSONObject u : users) if (!u.optString("id").equals(viewer)) people.add(u);
                people.sort(Comparator.comparingInt((JSONObject u) -> -followers(u.optString("id"))).thenComparingInt(u -> u.optInt("id")));
                JSONArray a = new JSONArray();
                for (JSONObject u : people.subList(0, Math.min(10, people.size()))) {
                    a.put(person(u).put("followers_count", followers(u.optString("id"))));
                }
                return r.put("users", a);
            }
            case "latest2":
                return ok("images", page(belowLargest(newest(images, x -> true), p), p, 26));
            case "categoryimages": {
                int cid = (int) number(p, "cid", -1);
                return ok("images", page(belowLargest(newest(images, x -> x.optInt("category") == cid), p), p, 26));
            }
            case "feeds2":
                return ok("images", page(belowLargest(feed(viewer), p), p, 26));
            case "trending":
                return ok("images", page(trendList(param(p, "name"), param(p, "type")), p, 26));
            case "trending_categories": {
                JSONArray data = new JSONArray();
                for (JSONObject t : trending) {
                    data.put(json("name", t.optString("name"), "cname", t.optString("cname"), "type", t.optString("type"),
                            "images", dps(trendList(t.optString("name"), t.optString("type")), 0, 8)));
                }
                return ok("data", data);
            }
            case "searchdp": {
                String q = param(p, "tag").trim().toLowerCase();
                return ok("images", page(newest(images, x -> !q.isEmpty() && (x.optString("tags").toLowerCase().contains(q)
                        || categoryName(x.optInt("category")).toLowerCase().contains(q))), p, 26));
            }
            case "relatedimages": {
                int id = (int) number(p, "id", -1), cid = (int) number(p, "cid", -1);
                return ok("images", orNull(dps(newest(images, x -> x.optInt("category") == cid && x.optInt("id") != id), 0, 12)));
            }
            case "categories":
                return ok("categories", categoriesJson());
            case "adddownload": {
                JSONObject img = find(images, "id", param(p, "id"));
                if (img == null) return error("Image not found");
                img.put("downloads", img.optInt("downloads") + 1);
                return ok("downloads", img.optInt("downloads"));
            }
            case "statuscategories": {
                String lang = param(p, "lang");
                JSONArray a = new JSONArray();
                List<JSONObject> cats = new ArrayList<>(statusCategories);
                cats.sort(Comparator.comparingInt(c -> c.optInt("priority")));
                for (JSONObject c : cats) {
                    if (!lang.isEmpty() && !lang.equalsIgnoreCase(c.optString("lang"))) continue;
                    int no = 0;
                    for (JSONObject st : statuses) if (st.optInt("cid") == c.optInt("id")) no++;
                    a.put(json("id", c.optInt("id"), "name", c.optString("name"), "icon", c.optString("icon"),
                            "active", c.optInt("active"), "no", no, "priority", c.optInt("priority")));
                }
                return ok("categories", a);
            }
            case "getStatus": {
                int cid = (int) number(p, "id", -1);
                return ok("status1", statusesJson(x -> x.optInt("cid") == cid));
            }
            case "searchStatus": {
                String q = param(p, "tag").trim().toLowerCase();
                return ok("statuses", statusesJson(x -> !q.isEmpty() && (x.optString("text").toLowerCase().contains(q)
                        || find(statusCategories, "id", "" + x.optInt("cid")).optString("name").toLowerCase().contains(q))));
            }
            case "search_keywords": {
                JSONArray a = new JSONArray();
                for (String k : "status".equals(p.get("type")) ? statusKeywords : dpKeywords) a.put(json("keywords", k));
                return ok("keywords", a);
            }
            case "videostatus": {
                List<JSONObject> list = newest(videos, v -> true);
                int start = (int) number(p, "start", 0), limit = (int) number(p, "limit", 20);
                JSONArray a = new JSONArray();
                for (int i = Math.max(0, start); i < Math.min(list.size(), start + limit); i++) {
                    JSONObject v = list.get(i);
                    a.put(json("id", v.optInt("id"), "title", v.optString("title"), "video_url", baseUrl() + "videos/video_" + v.optInt("id") + ".mp4",
                            "thumb_url", baseUrl() + "thumbs/video_" + v.optInt("id") + ".jpg", "downloads", v.optInt("downloads"), "cid", v.optInt("cid")));
                }
                return ok("videos", orNull(a));
            }
            case "addvideodownload": {
                JSONObject v = find(videos, "id", param(p, "id"));
                if (v == null) return error("Video not found");
                v.put("downloads", v.optInt("downloads") + 1);
                return ok("downloads", v.optInt("downloads"));
            }
            case "getBackgrounds": {
                long cid = number(p, "cid", 0);
                String lang = param(p, "language");
                JSONArray own = new JSONArray(), general = new JSONArray();
                for (JSONObject b : backgrounds) {
                    JSONObject item = json("color", b.optString("color"), "url", "backgrounds/bg_" + b.optInt("id") + ".jpg");
                    if (cid > 0 && b.optInt("cid") == cid) own.put(item);
                    else if (b.optInt("cid") == 0 && (lang.isEmpty() || b.optString("language").isEmpty()
                            || lang.equalsIgnoreCase(b.optString("language")))) general.put(item);
                }
                JSONArray bgs = new JSONArray();
                if (own.length() > 0) bgs.put(own);
                if (general.length() > 0) bgs.put(general);
                return ok("bgs", bgs);
            }
            case "followers":
            case "following": {
                boolean ofFollowers = name.equals("followers");
                String owner = param(p, "userid"), me = param(p, "id");
                long startId = number(p, "startid", 0);
                int limit = (int) number(p, "limit", 20);
                JSONArray a = new JSONArray();
                for (int i = follows.size() - 1; i >= 0 && a.length() < limit; i--) {
                    String[] f = follows.get(i);
                    if (!(ofFollowers ? f[2] : f[1]).equals(owner) || (startId > 0 && Long.parseLong(f[0]) >= startId)) continue;
                    JSONObject u = user(ofFollowers ? f[1] : f[2]);
                    if (u == null) continue;
                    a.put(person(u).put("follow", follows(me, u.optString("id")) ? 1 : 0).put("row_id", Integer.parseInt(f[0])));
                }
                return ok("users", orNull(a));
            }
            case "profile": {
                String me = param(p, "id");
                if (!me.isEmpty()) auth(me, p);
                JSONObject u = user(viewer);
                if (u == null) return error("User not found");
                JSONObject details = person(u).put("followers", followers(viewer)).put("following", following(viewer))
                        .put("follow", follows(me, viewer) ? 1 : 0);
                return ok("details", details, "images", page(newest(images, x -> x.optString("userid").equals(viewer)), p, 26));
            }
            case "followunfollow": {
                JSONObject me = auth(viewer, p);
                String target = param(p, "profile_id");
                if (user(target) == null) return error("User not found");
                if (target.equals(me.optString("id"))) return error("You can't follow yourself");
                boolean now = !follows(viewer, target);
                if (now) follows.add(new String[]{"" + (++lastFollowRow), viewer, target});
                else follows.removeIf(f -> f[1].equals(viewer) && f[2].equals(target));
                return ok("follow", now, "message", now ? "Followed" : "Unfollowed");
            }
            case "login2": {
                String phone = param(p, "phone").isEmpty() ? param(p, "user_name") : param(p, "phone");
                if (digits(phone).length() < 10) return error("Invalid phone number");
                JSONObject u = null;
                for (JSONObject x : users) if (digits(x.optString("phone")).endsWith(last10(phone))) u = x;
                if (u == null) {
                    int id = 0;
                    for (JSONObject x : users) id = Math.max(id, x.optInt("id"));
                    String nm = param(p, "name").trim().isEmpty() ? "User " + (id + 1) : param(p, "name").trim();
                    u = json("id", "" + (id + 1), "name", nm, "custom_username", nm.toLowerCase().replaceAll("[^a-z0-9]", "") + (id + 1),
                            "phone", phone, "email", "", "gender", "", "bio", "", "trusted", 0, "photo", "", "fcm", "");
                    users.add(u);
                }
                if (!param(p, "firebase").isEmpty()) u.put("fcm", param(p, "firebase"));
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.computeIfAbsent(u.optString("id"), k -> new HashSet<>()).add(token);
                return ok("details", new JSONArray().put(json("id", u.optString("id"), "custom_username", u.optString("custom_username"),
                        "name", u.optString("name"), "photo", photo(u), "accessToken", token, "trusted", u.optInt("trusted"), "bio", u.optString("bio"))));
            }
            case "logout":
                auth(param(p, "id"), p);
                tokens.get(param(p, "id")).remove(param(p, "accessToken"));
                return ok("message", "Logged out");
            case "updatefcm": {
                auth(param(p, "id"), p).put("fcm", param(p, "fcm"));
                return ok();
            }
            case "profileforedit": {
                JSONObject u = auth(param(p, "profile_id"), p);
                return ok("details", new JSONArray().put(json("bio", u.optString("bio"), "name", u.optString("name"),
                        "custom_username", u.optString("custom_username"),
                        "photo", photo(u), "email", u.optString("email"), "phone", u.optString("phone"), "gender", u.optString("gender"))));
            }
            case "update_profile": {
                JSONObject u = auth(param(p, "id"), p);
                String username = param(p, "username").trim();
                for (JSONObject x : users) {
                    if (x != u && x.optString("custom_username").equalsIgnoreCase(username)) return error("Username already taken");
                }
                if (!username.isEmpty()) u.put("custom_username", username);
                if (!param(p, "name").trim().isEmpty()) u.put("name", param(p, "name").trim());
                if (digits(param(p, "phone")).length() >= 10) u.put("phone", param(p, "phone"));
                u.put("email", param(p, "email")).put("gender", param(p, "gender")).put("bio", param(p, "bio"));
                return ok("message", "Profile updated");
            }
            case "upload_profile_pic": {
                JSONObject u = auth(param(p, "id"), p);
                byte[] pic = decode(param(p, "photo"));
                if (pic == null) return error("Please select a picture");
                String path = "avatars/" + fileName(param(p, "filename"), "avatar_" + u.optString("id") + "_" + System.currentTimeMillis() + ".jpg");
                files.put(path, pic);
                u.put("photo", path);
                return ok("message", "Profile pic updated", "url", photo(u));
            }
            case "upload_image": {
                JSONObject u = auth(param(p, "id"), p);
                byte[] pic = decode(param(p, "photo"));
                if (pic == null) return error("Please select an image");
                JSONObject cat = find(categories, "id", param(p, "cid"));
                if (cat == null) return error("Please select a category");
                int id = 0;
                for (JSONObject x : images) id = Math.max(id, x.optInt("id"));
                String url = fileName(param(p, "filename"), "dp_" + (id + 1) + ".jpg");
                files.put("wallpapers/" + url, pic);
                images.add(json("id", id + 1, "url", url, "category", cat.optInt("id"), "tags", param(p, "tags"), "language", "english",
                        "userid", u.optString("id"), "downloads", 0, "date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
                return ok("message", "Image is uploaded. It will be live in some time.", "id", id + 1, "url", url);
            }
            case "deletephoto": {
                JSONObject u = auth(param(p, "id"), p);
                JSONObject img = find(images, "id", param(p, "photoid"));
                if (img == null) return error("Photo not found");
                if (!img.optString("userid").equals(u.optString("id"))) return error("You can delete only your own photos");
                images.remove(img);
                files.remove("wallpapers/" + img.optString("url"));
                return ok("message", "Photo Deleted");
            }
            case "report": {
                auth(viewer, p);
                reports.add(json("id", param(p, "id"), "userid", viewer, "reason", param(p, "reason")));
                return ok("message", "Thank you for reporting");
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- data helpers

    private JSONObject auth(String id, Map<String, String> p) {
        JSONObject u = user(id);
        Set<String> t = tokens.get(id);
        if (u == null || t == null || !t.contains(param(p, "accessToken"))) throw new Logout();
        return u;
    }

    private JSONObject user(String id) {
        return find(users, "id", id);
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject x : list) if (x.opt(key) != null && String.valueOf(x.opt(key)).equals(value)) return x;
        return null;
    }

    private boolean follows(String follower, String followee) {
        for (String[] f : follows) if (f[1].equals(follower) && f[2].equals(followee)) return true;
        return false;
    }

    private int followers(String id) {
        int n = 0;
        for (String[] f : follows) if (f[2].equals(id)) n++;
        return n;
    }

    private int following(String id) {
        int n = 0;
        for (String[] f : follows) if (f[1].equals(id)) n++;
        return n;
    }

    private String photo(JSONObject u) {
        String ph = u.optString("photo");
        return ph.isEmpty() || ph.startsWith("http") ? ph : baseUrl() + ph;
    }

    private JSONObject person(JSONObject u) {
        return json("id", u.optString("id"), "name", u.optString("name"), "custom_username", u.optString("custom_username"),
                "photo", photo(u), "bio", u.optString("bio"), "trusted", u.optInt("trusted"));
    }

    private String categoryName(int id) {
        JSONObject c = find(categories, "id", "" + id);
        return c == null ? "" : c.optString("name");
    }

    /** One image as every DP list reads it. */
    private JSONObject dp(JSONObject img) {
        JSONObject u = user(img.optString("userid"));
        return json("url", img.optString("url"), "downloads", img.optInt("downloads"), "id", img.optInt("id"),
                "category", img.optInt("category"), "date", img.optString("date"), "cname", categoryName(img.optInt("category")),
                "userid", img.optString("userid"), "name", u == null ? "" : u.optString("name"), "photo", u == null ? "" : photo(u),
                "trusted", u == null ? 0 : u.optInt("trusted"), "custom_username", u == null ? "" : u.optString("custom_username"));
    }

    private JSONArray dps(List<JSONObject> list, int start, int limit) {
        JSONArray a = new JSONArray();
        for (int i = Math.max(0, start); i < Math.min(list.size(), start + limit); i++) a.put(dp(list.get(i)));
        return a;
    }

    /** A page by start/limit; an empty page is JSON null, which the list screens read as "no rows". */
    private Object page(List<JSONObject> list, Map<String, String> p, int defaultLimit) {
        return orNull(dps(list, (int) number(p, "start", 0), (int) number(p, "limit", defaultLimit)));
    }

    private static Object orNull(JSONArray a) {
        return a.length() == 0 ? JSONObject.NULL : a;
    }

    /** Highest id first. */
    private static List<JSONObject> newest(List<JSONObject> list, Predicate<JSONObject> keep) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject x : list) if (keep.test(x)) r.add(x);
        r.sort(Comparator.comparingInt((JSONObject x) -> -x.optInt("id")));
        return r;
    }

    /** Later pages send the highest id of the first page as largestid, so new uploads don't shift them. */
    private static List<JSONObject> belowLargest(List<JSONObject> list, Map<String, String> p) {
        long largest = number(p, "largestid", 0);
        if (largest <= 0) return list;
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject x : list) if (x.optInt("id") <= largest) r.add(x);
        return r;
    }

    /** Images of the users the viewer follows; everybody's when logged out or following nobody. */
    private List<JSONObject> feed(String viewer) {
        Set<String> followed = new HashSet<>();
        for (String[] f : follows) if (f[1].equals(viewer)) followed.add(f[2]);
        return newest(images, x -> followed.isEmpty() || followed.contains(x.optString("userid")));
    }

    /** Most downloaded first, of one category (by name or id), tag or language; any other type: all. */
    private List<JSONObject> trendList(String name, String type) {
        List<JSONObject> r = newest(images, x -> type.equals("category")
                ? categoryName(x.optInt("category")).equalsIgnoreCase(name) || name.equals("" + x.optInt("category"))
                : type.equals("tag") ? (("," + x.optString("tags") + ",").toLowerCase().contains("," + name.toLowerCase() + ","))
                : !type.equals("language") || x.optString("language").equalsIgnoreCase(name));
        r.sort(Comparator.comparingInt((JSONObject x) -> -x.optInt("downloads")).thenComparingInt(x -> -x.optInt("id")));
        return r;
    }

    private JSONArray categoriesJson() {
        JSONArray a = new JSONArray();
        for (JSONObject c : categories) a.put(json("id", c.optInt("id"), "name", c.optString("name"), "icon", c.optString("icon")));
        return a;
    }

    private JSONArray statusesJson(Predicate<JSONObject> keep) {
        JSONArray a = new JSONArray();
        for (JSONObject st : statuses) {
            if (keep.test(st)) a.put(json("id", st.optInt("id"), "text", st.optString("text"), "cid", st.optInt("cid"), "active", 1));
        }
        return a;
    }

    private JSONArray bannersJson() {
        JSONArray a = new JSONArray();
        for (JSONObject b : banners) {
            String img = b.optString("image");
            a.put(json("id", b.optInt("id"), "title", b.optString("title"), "image", img.startsWith("http") ? img : baseUrl() + img, "link", b.optString("link")));
        }
        return a;
    }

    // ---------------------------------------------------------------- files

    /** An uploaded file, or a generated placeholder for a path the replies name; null = 404. */
    private byte[] file(String path) throws IOException {
        byte[] b = files.get(path);
        if (b != null) return b;
        String name = path.substring(path.indexOf('/') + 1);
        if (path.startsWith("wallpapers/")) {
            JSONObject img = find(images, "url", name);
            if (img == null) return null;
            b = picture(img.optInt("id"), 64, 64, "jpg");
        } else if (path.matches("(avatars|icons|backgrounds|banners|thumbs|ads)/[\\w.-]+\\.(png|jpg|jpeg)")) {
            int w = path.startsWith("banners/") ? 160 : path.startsWith("backgrounds/") ? 96 : 48;
            b = picture(1000 + Math.floorMod(path.hashCode(), 100000), w, path.startsWith("banners/") ? 80 : w, path.endsWith(".png") ? "png" : "jpg");
        } else if (path.matches("videos/video_\\d+\\.mp4")) {
            if (find(videos, "id", name.substring(6, name.length() - 4)) == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
            byte[] tag = ("stand-in video " + name).getBytes(StandardCharsets.UTF_8);
            out.write(new byte[]{0, 0, 0, (byte) (8 + tag.length), 'f', 'r', 'e', 'e'});
            out.write(tag);
            b = out.toByteArray();
        } else {
            return null;
        }
        files.put(path, b);
        return b;
    }

    /** A solid-colour picture; the hue follows the golden ratio over n, so neighbours differ. */
    private static byte[] picture(long n, int w, int h, String format) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((float) ((n * 0.6180339887) % 1.0), 0.6f, 0.9f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static byte[] decode(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64.trim());
            return b.length == 0 ? null : b;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The name the app sent, made safe for a URL path, or the fallback if empty or taken. */
    private String fileName(String wanted, String fallback) {
        String f = wanted.replaceAll("[^A-Za-z0-9._-]", "");
        boolean taken = files.containsKey("wallpapers/" + f) || files.containsKey("avatars/" + f) || find(images, "url", f) != null;
        return f.isEmpty() || f.startsWith(".") || taken ? fallback : f;
    }

    // ---------------------------------------------------------------- small JSON / param helpers

    private static JSONObject json(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    private static JSONObject ok(Object... kv) {
        Object[] all = new Object[kv.length + 2];
        all[0] = "status";
        all[1] = "success";
        System.arraycopy(kv, 0, all, 2, kv.length);
        return json(all);
    }

    private static JSONObject error(String message) {
        return json("status", "error", "message", message);
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> r = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) r.add(a.optJSONObject(i));
        return r;
    }

    private static String param(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    private static long number(Map<String, String> p, String k, long def) {
        try {
            return Long.parseLong(param(p, k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    private static String last10(String phone) {
        String d = digits(phone);
        return d.substring(d.length() - 10);
    }
}
