// Stands in for the game's server (ApiV1Service paths under v1/), WeChat's sign-in service
// (/sns/oauth2/access_token, /sns/userinfo; also over HTTPS on 127.0.0.1:443, where the run maps
// api.weixin.qq.com), the H5 pages (/h5_view/index.html) and download
// files (/files/<name>). Written from the app's callers and beans; every reply follows from
// state kept per user. For tests only.
package com.galmetra.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer implements HttpHandler {
    /** Channel named in reward video positions: "topon", "QQ" or "TOUTIAO". */
    public static volatile String rewardChannel = "topon";
    /** Channel of the splash position in ad_config: "topon", "QQ" or "TOUTIAO"; its repair position is on QQ (TOUTIAO for QQ). */
    public static volatile String splashChannel = "topon";
    /** The splash position has no fill: an empty position id, which the ad stand-ins answer with "no ad". */
    public static volatile boolean splashNoFill;
    private static final char[] PASS = "changeit".toCharArray();
    private static File tlsKey;

    /** Unlock prices, the same as HomeDataConfig.getShopGold for 2001..2009. */
    static final int[] PRICE = {0, 5, 10, 20, 30, 40, 50, 80, 100};
    static final int START_GOLD = 50, START_SPEEDS = 3, ROCKET_SECONDS = 300, COOLDOWN = 120;
    static final int GLOBAL_SECONDS = 900, FREE_SECONDS = 1800;
    /** Sell rows: cash in cents, then pairs of good id and count needed. */
    static final int[][] SELL = {{30, 2001, 1}, {50, 2001, 2, 2002, 1}, {100, 2001, 3, 2002, 2, 2003, 1},
            {200, 2002, 3, 2003, 2, 2004, 2}, {500, 2004, 3, 2005, 2, 2006, 2},
            {1000, 2006, 3, 2007, 2, 2008, 2, 2009, 1}};
    static final int SIGN_NEED = 3, SIGN_CASH = 30, LUCKY_NEED = 10, LUCKY_CASH = 30, LUCKY_VIDEOS = 5;
    /** Check-in rows: days needed, cash in cents. */
    static final int[][] CLOCK = {{7, 100}, {15, 300}, {30, 1000}};

    static int proTime(int i) { return 100 * (i + 1); }
    static int proGold(int i) { return 5 * (i + 1); }
    static int havGold(int i) { return 10 * (i + 1); }

    static class Fail extends RuntimeException {
        Fail(String m) { super(m); }
    }

    static class Land {
        int status = 100;
        long end, troubleTime;
        int remain;
        boolean troubled;
    }

    static class User {
        String uid, token, openid, nickname = "", avatar = "", sex = "0";
        boolean fresh = true;
        int gold = START_GOLD, speeds = START_SPEEDS, harvests, cash, signDays, stars, luckyId = 1;
        long playTime;
        Land[] lands = new Land[9];
        int[] stock = new int[9];
        Set<Integer> sold = new HashSet<>(), clocksDone = new HashSet<>();
        boolean signCashDone;
        List<Map<String, Object>> records = new ArrayList<>();
        // reset every day
        long day = -1, boxAt, boatAt;
        int rocketLeft, freeLeft, boxLeft, boatLeft, videos, dayHarvests, luckyVideos;
        boolean signed;
        Set<String> claimed = new HashSet<>();
    }

    private final HttpServer server;
    private HttpsServer tls;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, User> byUid = new LinkedHashMap<>(), byToken = new HashMap<>(), byOpenid = new HashMap<>();
    private final Map<String, String> wxTokens = new HashMap<>(), wxCodes = new HashMap<>();
    private final Map<String, Object[]> videoTokens = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private long offset;

    private GameServer() throws Exception {
        // One port for the JVM's life, kept in a system property as the key is: the app keeps the
        // page addresses it built from its server setting (NetWorkConfig) for its process's life.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubserver.port", 0)), 0);
        System.setProperty("stubserver.port", String.valueOf(port()));
        server.createContext("/", this);
        server.setExecutor(pool);
        server.start();
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(tlsKey())) {
                ks.load(in, PASS);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASS);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(ctx));
            tls.createContext("/", this);
            tls.setExecutor(pool);
            tls.start();
        } catch (Exception e) {
            System.err.println("GameServer: no HTTPS on 127.0.0.1:443: " + e);
        }
    }

    /**
     * The self-signed key of api.weixin.qq.com, made once per run with the JDK's keytool and made
     * the JVM's trust store. The app's OkHttp client takes its trust when the app is created, so a
     * test of WeChat's sign-in calls this first (in @BeforeClass).
     */
    public static synchronized File tlsKey() throws Exception {
        // Kept in a system property: each Robolectric sandbox loads its own copy of this class.
        String made = System.getProperty("javax.net.ssl.trustStore");
        if (tlsKey == null && made != null && made.contains("wechat")) {
            tlsKey = new File(made);
        }
        if (tlsKey == null) {
            File f = File.createTempFile("wechat", ".p12");
            f.delete();
            f.deleteOnExit();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-alias", "wx", "-dname", "CN=api.weixin.qq.com", "-ext", "SAN=dns:api.weixin.qq.com", "-storetype", "PKCS12",
                    "-keystore", f.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS)).inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
            System.setProperty("javax.net.ssl.trustStore", f.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            tlsKey = f;
        }
        return tlsKey;
    }

    public static GameServer start() {
        try {
            return new GameServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        if (tls != null) tls.stop(0);
        pool.shutdownNow();
    }

    /** Moves the server's clock forward (production timers, cooldowns, days). */
    public synchronized void advance(long seconds) {
        offset += seconds;
    }

    /** WeChat's app, signed in, authorising app appid: the code it returns to the app. */
    public synchronized String wxCode(String appid) {
        String code = randomHex();
        wxCodes.put(code, appid);
        return code;
    }

    /** Signs in (or finds) the WeChat user with this openid, as wechat_login does; returns the UserInfo JSON. */
    public synchronized String login(String openid) {
        return gson.toJson(userInfo(loginUser(openid, null, null, null)));
    }

    /** A snapshot of one user's state, or null for an unknown uid. */
    public synchronized Map<String, Object> user(String uid) {
        User u = byUid.get(uid);
        if (u == null) return null;
        roll(u);
        Map<String, Object> r = home(u);
        r.put("uid", u.uid);
        r.put("token_sign", u.token);
        r.put("warehouse", warehouse(u));
        r.put("sold", new ArrayList<>(u.sold));
        r.put("cash", u.cash);
        r.put("stars", u.stars);
        r.put("sign_days", u.signDays);
        r.put("signed_today", u.signed);
        r.put("videos_today", u.videos);
        r.put("records", new ArrayList<>(u.records));
        return r;
    }

    /** Adds a cash-out to a user's records, as a sale or withdrawal leaves one (long record lists). */
    public synchronized void addRecord(String uid, String title, int cents) {
        record(byUid.get(uid), title, cents);
    }

    long now() {
        return System.currentTimeMillis() / 1000 + offset;
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
            if (path.startsWith("files/")) {
                String name = path.substring(6);
                send(ex, 200, contentType(name), file(name));
                return;
            }
            String type = "application/json; charset=utf-8";
            Object reply;
            synchronized (this) {
                if (path.startsWith("h5_view/")) {
                    type = "text/html; charset=utf-8";
                    reply = page(p);
                } else if (path.startsWith("sns/")) {
                    reply = wechat(path, p);
                } else {
                    int v = path.indexOf("v1/");
                    String key = v < 0 ? path : path.substring(v + 3);
                    try {
                        reply = api(key, p);
                    } catch (Fail f) {
                        reply = map("success", false, "error_code", 2, "message", f.getMessage());
                    }
                }
            }
            if (reply == null) {
                send(ex, 404, type, gson.toJson(map("success", false, "error_code", 404, "message", "not found")).getBytes(StandardCharsets.UTF_8));
            } else {
                String s = reply instanceof String ? (String) reply : gson.toJson(reply);
                send(ex, 200, type, s.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            if (!k.isEmpty()) p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String message, Object items) {
        return map("success", true, "error_code", 0, "code", 0, "message", message, "items", items);
    }

    /** Raw ResponseBody readers cast "items" to String, so it goes as a JSON string. */
    Map<String, Object> raw(String message, Object items) {
        return ok(message, gson.toJson(items));
    }

    static String yuan(int cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    private String randomHex() {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static int num(String s, String what) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            throw new Fail("参数错误: " + what);
        }
    }

    private static JsonObject b64Json(String s) {
        try {
            JsonElement e = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(s.trim()), StandardCharsets.UTF_8));
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (Exception ignored) {
        }
        throw new Fail("参数错误");
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    // ---------------------------------------------------------------- users

    private User loginUser(String openid, String nickname, String avatar, String sex) {
        User u = byOpenid.get(openid);
        if (u == null) {
            u = new User();
            u.openid = openid;
            u.uid = String.valueOf(100001 + byUid.size());
            u.token = randomHex();
            u.nickname = "用户" + u.uid;
            byUid.put(u.uid, u);
            byToken.put(u.token, u);
            byOpenid.put(openid, u);
        } else {
            u.fresh = false;
        }
        if (nickname != null && !nickname.isEmpty()) u.nickname = nickname;
        if (avatar != null) u.avatar = avatar;
        if (sex != null && !sex.isEmpty()) u.sex = sex;
        return u;
    }

    private User who(Map<String, String> p) {
        String t = p.get("token_sign");
        User u = null;
        if (t != null && !t.isEmpty()) {
            u = byToken.get(t);
            if (u == null) throw new Fail("登录已失效，请重新登录");
        } else if (p.get("uid") != null) {
            u = byUid.get(p.get("uid"));
        }
        if (u == null) throw new Fail("请先登录");
        roll(u);
        return u;
    }

    /** Starts a new day's counters and turns finished production to 300. */
    private void roll(User u) {
        long now = now();
        long day = Instant.ofEpochSecond(now).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
        if (day != u.day) {
            u.day = day;
            u.rocketLeft = 3;
            u.freeLeft = 5;
            u.boxLeft = 5;
            u.boatLeft = 5;
            u.videos = 0;
            u.dayHarvests = 0;
            u.luckyVideos = 0;
            u.signed = false;
            u.claimed.clear();
        }
        for (Land l : u.lands) {
            if (l != null && l.status == 200 && l.end <= now) l.status = 300;
        }
    }

    private Land land(User u, String id, int status, String wrong) {
        int i = num(id == null ? "" : id, "land_id") - 2001;
        if (i < 0 || i > 8) throw new Fail("店铺不存在");
        Land l = u.lands[i];
        if (l == null) throw new Fail("店铺未解锁");
        if (status != 0 && l.status != status) throw new Fail(wrong);
        return l;
    }

    private static int index(User u, Land l) {
        for (int i = 0; i < 9; i++) if (u.lands[i] == l) return i;
        return -1;
    }

    private int nextLand(User u) {
        for (int i = 0; i < 9; i++) if (u.lands[i] == null) return 2001 + i;
        return 0;
    }

    private void startProduce(User u, Land l) {
        l.status = 200;
        l.end = now() + proTime(index(u, l));
        l.troubled = false;
        l.troubleTime = 0;
    }

    private void shorten(Land l, int seconds) {
        l.end -= seconds;
        if (l.end <= now()) {
            l.end = now();
            l.status = 300;
        }
    }

    private void record(User u, String title, int cents) {
        u.cash += cents;
        u.records.add(0, map("title", title, "money", yuan(cents), "status", 1, "add_time", now()));
    }

    // ---------------------------------------------------------------- views

    private Map<String, Object> userInfo(User u) {
        return map("uid", u.uid, "invite_code", "W" + u.uid, "mobile", "", "flag", "", "gender", u.sex,
                "phone_status", "0", "qq_status", "0", "wx_status", "1", "nickname", u.nickname,
                "avatar", u.avatar, "token_sign", u.token, "is_register", u.fresh ? "1" : "0",
                "score", String.valueOf(u.gold), "money", String.valueOf(u.cash * 1000L),
                "cash_progress", yuan(u.cash), "contact_qq", "", "userstype", "0", "is_noad_mode", 0, "user_status", 1);
    }

    private Map<String, Object> home(User u) {
        long now = now();
        List<Object> lands = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            Land l = u.lands[i];
            if (l == null) continue;
            long left = l.status == 200 ? l.end - now : l.status == 201 ? l.remain : 0;
            lands.add(map("land_id", 2001 + i, "status", l.status, "count_down", (int) Math.max(0, left),
                    "pro_time", proTime(i), "pro_gold", proGold(i), "hav_gold", havGold(i),
                    "unlock_glod", String.valueOf(PRICE[i]), "trouble_time", (int) l.troubleTime));
        }
        return map("gold", u.gold, "speeds", u.speeds, "rocket_count", u.rocketLeft, "free_quicken_count", u.freeLeft,
                "boat_count", u.boatAt > now ? 0 : u.boatLeft, "boat_countdown", (int) (u.boatAt > now ? u.boatAt - now : COOLDOWN),
                "box_count", u.boxAt > now ? 0 : u.boxLeft, "box_countdown", (int) (u.boxAt > now ? u.boxAt - now : COOLDOWN),
                "next_unlock_land", nextLand(u), "guideShow", u.harvests == 0, "image", u.avatar, "user_land", lands);
    }

    private Map<String, Object> warehouse(User u) {
        Map<String, Object> w = new LinkedHashMap<>();
        for (int i = 0; i < 9; i++) w.put(String.valueOf(2001 + i), u.stock[i]);
        return w;
    }

    private Map<String, Object> sellInfo(User u, int max) {
        List<Object> rows = new ArrayList<>();
        for (int s = 0; s < SELL.length && rows.size() < max; s++) {
            if (u.sold.contains(s + 1)) continue;
            Map<String, Object> pro = new LinkedHashMap<>();
            for (int k = 1; k < SELL[s].length; k += 2) pro.put(String.valueOf(SELL[s][k]), SELL[s][k + 1]);
            rows.add(map("sell_id", s + 1, "cash", yuan(SELL[s][0]), "pro", pro));
        }
        return map("warehouse", warehouse(u), "sell_list", rows);
    }

    private int signStatus(User u) {
        if (u.signDays >= SIGN_NEED && !u.signCashDone) return 2;
        if (u.signed) return u.signCashDone ? 3 : 1;
        return 0;
    }

    private Map<String, Object> clockList(User u) {
        List<Object> rows = new ArrayList<>();
        boolean running = false;
        int next = 0;
        for (int c = 0; c < CLOCK.length; c++) {
            int need = CLOCK[c][0], status;
            if (u.clocksDone.contains(c + 1)) status = 3;
            else if (u.signDays >= need) status = 2;
            else if (!running) {
                status = 1;
                running = true;
                next = need;
            } else status = 0;
            rows.add(map("clock_id", c + 1, "title", "累计打卡" + need + "天", "need_num", need,
                    "finish_num", Math.min(u.signDays, need), "cash", yuan(CLOCK[c][1]), "status", status,
                    "desc", "打卡满" + need + "天可提现" + yuan(CLOCK[c][1]) + "元"));
        }
        return map("sign_cash", map("sign_id", 1, "title", "签到" + SIGN_NEED + "天领现金", "desc", "每天看视频签到一次",
                        "need_num", SIGN_NEED, "finish_num", Math.min(u.signDays, SIGN_NEED), "cash", yuan(SIGN_CASH), "status", signStatus(u)),
                "clock_info", map("title", "打卡赚钱", "desc", "每天签到即算打卡", "keyword1", String.valueOf(u.signDays),
                        "keyword2", String.valueOf(next)),
                "clock_cash_list", rows);
    }

    /** Daily tasks: id, title, need, progress, reward_type, reward_num, jump_to. */
    private Object[][] dailyDefs(User u) {
        return new Object[][]{
                {"d1", "观看3次视频", 3, u.videos, 1, 30, "play_reward_video"},
                {"d2", "完成1次签到", 1, u.signed ? 1 : 0, 2, 2, "goto_sign_page"},
                {"d3", "收获5次商品", 5, u.dayHarvests, 1, 50, ""}};
    }

    private int dailyStatus(User u, Object[] d) {
        if (u.claimed.contains(d[0])) return 2;
        return (Integer) d[3] >= (Integer) d[2] ? 1 : 0;
    }

    private Map<String, Object> dailyTasks(User u) {
        List<Object> list = new ArrayList<>();
        for (Object[] d : dailyDefs(u)) {
            String jump = "play_reward_video".equals(d[6]) ? gson.toJson(map("type", "daily_task", "task_id", d[0])) : "";
            list.add(map("task_id", d[0], "title", d[1], "desc", "奖励" + d[5] + ((Integer) d[4] == 1 ? "金币" : "个加速器"),
                    "need_num", d[2], "finish_num", Math.min((Integer) d[3], (Integer) d[2]), "reward_type", d[4],
                    "reward_num", d[5], "status", dailyStatus(u, d), "jump_to", d[6], "jump_data", jump, "icon", "", "count_down", 0));
        }
        return map("task_list", list);
    }

    private Map<String, Object> luckyTasks(User u) {
        int st = u.stars >= LUCKY_NEED ? 1 : 0;
        return map("cash", map("lucky_id", u.luckyId, "title", "集满" + LUCKY_NEED + "颗幸运星可提现", "desc", "做任务领幸运星",
                        "icon", "", "need_num", LUCKY_NEED, "finish_num", Math.min(u.stars, LUCKY_NEED), "cash", yuan(LUCKY_CASH),
                        "status", st, "cash_action", "lucky_cash", "can_cash", st),
                "task_list", Arrays.asList(
                        map("task_id", 1, "title", "观看视频领幸运星", "desc", "每次+1颗幸运星", "need_num", LUCKY_VIDEOS,
                                "finish_num", u.luckyVideos, "reward_type", 3, "reward_num", 1,
                                "status", u.luckyVideos >= LUCKY_VIDEOS ? 2 : 0, "jump_to", "play_reward_video",
                                "jump_data", "", "icon", "", "count_down", 0),
                        map("task_id", 2, "title", "收获3次商品", "desc", "完成+2颗幸运星", "need_num", 3,
                                "finish_num", Math.min(u.dayHarvests, 3), "reward_type", 3, "reward_num", 2,
                                "status", u.dayHarvests >= 3 ? 2 : 0, "jump_to", "", "jump_data", "", "icon", "", "count_down", 0)));
    }

    private Map<String, Object> adPosition(String channel, String kind) {
        String c = channel.toLowerCase();
        return map("appId", "stub_" + c + "_app", "positionId", "stub_" + c + "_" + kind, "channel", channel, "adCount", 1, "minLimit", 0);
    }

    // ---------------------------------------------------------------- endpoints

    private Object api(String key, Map<String, String> p) {
        User u;
        switch (key) {
            case "app_start/start": {
                String t = p.get("token_sign");
                u = t == null ? null : byToken.get(t);
                counts.merge("launch", 1, Integer::sum);
                return raw("ok", map("server_time", now(), "launches", counts.get("launch"), "uid", u == null ? "" : u.uid));
            }
            case "app_start/ad_config": {
                Map<String, Object> splash = adPosition(splashChannel, "splash");
                if (splashNoFill) splash.put("positionId", "");
                return ok("ok", map("splash", map("adPosition", splash,
                                "repairAdPosition", adPosition(splashChannel.equals("QQ") ? "TOUTIAO" : "QQ", "splash")),
                        "reward_video", map("adPosition", adPosition(rewardChannel, "reward"))));
            }
            case "connect/wechat_login": {
                String openid = p.get("openid");
                if (openid == null || openid.isEmpty()) throw new Fail("微信授权失败");
                u = loginUser(openid, p.get("nickname"), p.get("avatar"), p.get("sex"));
                return raw("登录成功", userInfo(u));
            }
            case "count/count": {
                String type = p.getOrDefault("type", "");
                int n = counts.merge("event:" + type, 1, Integer::sum);
                return raw("ok", map("type", type, "count", n));
            }
            case "oss/getToken":
                u = who(p);
                return ok("ok", map("AccessKeyId", "STS." + randomHex(), "AccessKeySecret", randomHex(),
                        "SecurityToken", randomHex(), "Expiration", String.valueOf(now() + 3600), "uid", u.uid));
            default:
        }
        u = who(p);
        switch (key) {
            case "home/home_page":
                return ok("ok", home(u));
            case "user/user_info":
                return ok("ok", userInfo(u));
            case "cash/clock_list":
                return ok("ok", clockList(u));
            case "game/play_time":
                u.playTime += Math.max(0, num(p.getOrDefault("time", "0"), "time"));
                return ok("ok", null);
            case "cash/cash_action":
                return ok(cash(u, b64Json(p.getOrDefault("cash", ""))), null);
            case "sell/sell_record": {
                int page = Math.max(1, num(p.getOrDefault("page", "1"), "page")), size = 10;
                int from = Math.min(u.records.size(), (page - 1) * size), to = Math.min(u.records.size(), from + size);
                return ok("ok", map("has_next", to < u.records.size() ? 1 : 0, "list", new ArrayList<>(u.records.subList(from, to))));
            }
            case "task/video_ad":
                return ok("ok", videoAd(u, b64Json(p.getOrDefault("video_reward_info", ""))));
            case "task/video_reward":
                return ok("ok", videoReward(u, p.getOrDefault("video_reward_info", "")));
            case "land/harvest": {
                Land l = land(u, p.get("land_id"), 300, "没有可收获的商品");
                int i = index(u, l);
                l.status = 100;
                u.stock[i]++;
                u.gold += havGold(i);
                u.harvests++;
                if (++u.dayHarvests == 3) u.stars += 2;
                return ok("收获成功，获得" + havGold(i) + "金币", null);
            }
            case "land/trouble": {
                Land l = land(u, p.get("land_id"), 0, "");
                if (l.status != 200 || l.troubled) return ok("店铺运转正常", null);
                l.status = 201;
                l.troubled = true;
                l.troubleTime = now();
                l.remain = (int) (l.end - now());
                return ok("店铺断电了", null);
            }
            case "land/quicken": {
                Land l = land(u, p.get("land_id"), 200, "店铺未在生产");
                if (u.speeds <= 0) throw new Fail("加速器不足");
                u.speeds--;
                shorten(l, ROCKET_SECONDS);
                return ok("加速成功", null);
            }
            case "land/produce": {
                Land l = land(u, p.get("land_id"), 100, "店铺正在忙碌");
                int cost = proGold(index(u, l));
                if (u.gold < cost) throw new Fail("金币不足");
                u.gold -= cost;
                startProduce(u, l);
                return ok("开始生产", null);
            }
            case "land/unlock_land": {
                int id = num(p.getOrDefault("land_id", ""), "land_id");
                if (id < 2001 || id > 2009) throw new Fail("店铺不存在");
                if (u.lands[id - 2001] != null) throw new Fail("店铺已解锁");
                if (id != nextLand(u)) throw new Fail("请先解锁前面的店铺");
                if (u.gold < PRICE[id - 2001]) throw new Fail("金币不足");
                u.gold -= PRICE[id - 2001];
                u.lands[id - 2001] = new Land();
                return ok("解锁成功", null);
            }
            case "land/warehouse":
                return raw("ok", map("warehouse", warehouse(u)));
            case "home/home_sell":
                return raw("ok", sellInfo(u, 2));
            case "sell/sell_store":
                return raw("ok", sellInfo(u, SELL.length));
            case "task/daily_task_list":
                return raw("ok", dailyTasks(u));
            case "task/lucky_task_list":
                return raw("ok", luckyTasks(u));
            case "task/daily_task_reward": {
                String id = p.getOrDefault("task_id", "");
                for (Object[] d : dailyDefs(u)) {
                    if (!d[0].equals(id)) continue;
                    int st = dailyStatus(u, d);
                    if (st == 2) throw new Fail("奖励已领取");
                    if (st == 0) throw new Fail("任务未完成");
                    u.claimed.add(id);
                    int type = (Integer) d[4], n = (Integer) d[5];
                    if (type == 1) u.gold += n;
                    else u.speeds += n;
                    return raw("领取成功", reward(type, n, "任务奖励", (String) d[1]));
                }
                throw new Fail("任务不存在");
            }
            default:
                return null;
        }
    }

    private String cash(User u, JsonObject c) {
        String type = str(c, "cash_type");
        switch (type) {
            case "sell_cash": {
                int s = num(str(c, "sell_id"), "sell_id") - 1;
                if (s < 0 || s >= SELL.length) throw new Fail("商品不存在");
                if (u.sold.contains(s + 1)) throw new Fail("该商品已售出");
                for (int k = 1; k < SELL[s].length; k += 2) {
                    if (u.stock[SELL[s][k] - 2001] < SELL[s][k + 1]) throw new Fail("售卖条件不足");
                }
                for (int k = 1; k < SELL[s].length; k += 2) u.stock[SELL[s][k] - 2001] -= SELL[s][k + 1];
                u.sold.add(s + 1);
                record(u, "售卖商品", SELL[s][0]);
                return "售卖成功";
            }
            case "sign_cash":
                if (num(str(c, "sign_id"), "sign_id") != 1 || signStatus(u) != 2) throw new Fail("签到天数不足");
                u.signCashDone = true;
                record(u, "签到提现", SIGN_CASH);
                return "提现成功";
            case "clock_cash": {
                int id = num(str(c, "clock_id"), "clock_id");
                if (id < 1 || id > CLOCK.length) throw new Fail("打卡任务不存在");
                if (u.clocksDone.contains(id)) throw new Fail("已提现");
                if (u.signDays < CLOCK[id - 1][0]) throw new Fail("打卡天数不足");
                u.clocksDone.add(id);
                record(u, "打卡提现", CLOCK[id - 1][1]);
                return "提现成功";
            }
            case "lucky_cash":
                if (num(str(c, "lucky_id"), "lucky_id") != u.luckyId || u.stars < LUCKY_NEED) throw new Fail("幸运星不足");
                u.stars -= LUCKY_NEED;
                u.luckyId++;
                record(u, "幸运星提现", LUCKY_CASH);
                return "提现成功";
            default:
                throw new Fail("不支持的提现类型");
        }
    }

    /** Checks that the payload's reward can be had now; remembers it under a fresh token. */
    private Map<String, Object> videoAd(User u, JsonObject pay) {
        String type = str(pay, "type");
        long now = now();
        switch (type) {
            case "box":
                if (u.boxLeft <= 0 || u.boxAt > now) throw new Fail("宝箱还没准备好");
                break;
            case "boat":
                if (u.boatLeft <= 0 || u.boatAt > now) throw new Fail("货船还没到港");
                break;
            case "global_quicken":
                if (u.rocketLeft <= 0) throw new Fail("今日次数已用完");
                break;
            case "sign":
                if (u.signed) throw new Fail("今日已签到");
                break;
            case "free_produce":
                land(u, str(pay, "land_id"), 100, "店铺正在忙碌");
                break;
            case "maintain":
                land(u, str(pay, "land_id"), 201, "店铺无需维修");
                break;
            case "free_quicken":
                land(u, str(pay, "land_id"), 200, "店铺未在生产");
                if (u.freeLeft <= 0) throw new Fail("今日次数已用完");
                break;
            case "lucky_task_video":
                if (u.luckyVideos >= LUCKY_VIDEOS) throw new Fail("今日任务已完成");
                break;
            case "daily_task":
                if (!"d1".equals(str(pay, "task_id"))) throw new Fail("任务不存在");
                break;
            default:
                throw new Fail("未知的任务类型");
        }
        String token = randomHex();
        videoTokens.put(token, new Object[]{u.uid, pay});
        Map<String, Object> pos = adPosition(rewardChannel, "reward");
        return map("video_reward_info", token, "video_ad", pos, "ad_info", map("reward_video_ad", pos),
                "status", 0, "time", (int) now);
    }

    /** Grants what the payload remembered under the token asked for. */
    private Map<String, Object> videoReward(User u, String b64) {
        String token;
        try {
            token = new String(Base64.getUrlDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail("参数错误");
        }
        Object[] t = videoTokens.get(token);
        if (t == null || !u.uid.equals(t[0])) throw new Fail("无效的奖励凭证");
        videoTokens.remove(token);
        JsonObject pay = (JsonObject) t[1];
        String type = str(pay, "type");
        long now = now();
        Map<String, Object> r;
        switch (type) {
            case "box":
                if (u.boxLeft <= 0 || u.boxAt > now) throw new Fail("宝箱还没准备好");
                u.boxLeft--;
                u.boxAt = now + COOLDOWN;
                u.gold += 20;
                r = reward(1, 20, "宝箱奖励", "恭喜获得20金币");
                break;
            case "boat":
                if (u.boatLeft <= 0 || u.boatAt > now) throw new Fail("货船还没到港");
                u.boatLeft--;
                u.boatAt = now + COOLDOWN;
                u.gold += 30;
                r = reward(1, 30, "货船奖励", "恭喜获得30金币");
                break;
            case "global_quicken": {
                if (u.rocketLeft <= 0) throw new Fail("今日次数已用完");
                u.rocketLeft--;
                int n = 0;
                for (Land l : u.lands) {
                    if (l != null && l.status == 200) {
                        shorten(l, GLOBAL_SECONDS);
                        n++;
                    }
                }
                r = reward(2, n, "全局加速", n + "家店铺已加速");
                break;
            }
            case "sign":
                if (u.signed) throw new Fail("今日已签到");
                u.signed = true;
                u.signDays++;
                u.gold += 10;
                r = reward(1, 10, "签到成功", "已签到" + u.signDays + "天");
                break;
            case "free_produce": {
                Land l = land(u, str(pay, "land_id"), 100, "店铺正在忙碌");
                startProduce(u, l);
                r = reward(1, proGold(index(u, l)), "免费生产", "已开始生产，节省" + proGold(index(u, l)) + "金币");
                break;
            }
            case "maintain": {
                Land l = land(u, str(pay, "land_id"), 201, "店铺无需维修");
                l.status = 200;
                l.end = now + l.remain;
                roll(u);
                u.gold += 10;
                r = reward(1, 10, "维修成功", "店铺恢复生产");
                break;
            }
            case "free_quicken": {
                Land l = land(u, str(pay, "land_id"), 200, "店铺未在生产");
                if (u.freeLeft <= 0) throw new Fail("今日次数已用完");
                u.freeLeft--;
                shorten(l, FREE_SECONDS);
                r = reward(2, 1, "免费加速", "店铺已加速");
                break;
            }
            case "lucky_task_video":
                if (u.luckyVideos >= LUCKY_VIDEOS) throw new Fail("今日任务已完成");
                u.luckyVideos++;
                u.stars++;
                r = reward(3, 1, "幸运星", "获得1颗幸运星");
                break;
            default: // daily_task
                u.gold += 10;
                r = reward(1, 10, "视频奖励", "恭喜获得10金币");
        }
        u.videos++;
        return r;
    }

    private static Map<String, Object> reward(int type, int n, String title, String desc) {
        return map("reward_type", type, "reward_num", String.valueOf(n), "score", String.valueOf(n),
                "title", title, "desc", desc, "status", 1, "is_right", 1);
    }

    // ---------------------------------------------------------------- WeChat, pages, files

    private Object wechat(String path, Map<String, String> p) {
        if (path.equals("sns/oauth2/access_token")) {
            String code = p.getOrDefault("code", "");
            // Only the code and appid are checked here, and each code is removed on first use. The
            // secret and grant_type parameters are ignored, whereas WeChat rejects a wrong app
            // secret.
            if (!p.getOrDefault("appid", "").equals(wxCodes.remove(code))) return map("errcode", 40029, "errmsg", "invalid code");
            // The openid is built from the code, so every new code yields a new openid and
            // therefore a new user here. WeChat returns the same openid for one person in one app
            // on every sign-in.
            String token = randomHex(), openid = "o_" + code;
            wxTokens.put(token, openid);
            // The refresh token is random and no path here accepts it: sns/oauth2/refresh_token
            // falls through to a 404. WeChat renews the access token with it.
            return map("access_token", token, "expires_in", 7200, "refresh_token", randomHex(),
                    "openid", openid, "scope", "snsapi_userinfo", "unionid", "u_" + code);
        }
        if (path.equals("sns/userinfo")) {
            // Access tokens stay in wxTokens for the server's life and never lapse, although the
            // reply above says expires_in 7200. WeChat's tokens stop working after that time.
            String openid = wxTokens.get(p.getOrDefault("access_token", ""));
            if (openid == null || !openid.equals(p.get("openid"))) return map("errcode", 40001, "errmsg", "invalid credential");
            User u = byOpenid.get(openid);
            // Sex, province, city and country are fixed values and headimgurl is empty, whereas
            // WeChat returns the person's own profile. The privilege list that WeChat includes is
            // missing here.
            return map("openid", openid, "nickname", u != null ? u.nickname : "微信用户" + openid.substring(Math.max(0, openid.length() - 4)),
                    "sex", 1, "province", "Guangdong", "city", "Shenzhen", "country", "CN", "headimgurl", "",
                    "unionid", "u_" + openid.substring(2));
        }
        return null;
    }

    private String page(Map<String, String> p) {
        String which = p.getOrDefault("page", "");
        User u = p.containsKey("token_sign") ? byToken.get(p.get("token_sign")) : byUid.get(p.getOrDefault("uid", ""));
        String bonus = u == null ? "<p>请先登录</p>"
                : "<p>" + u.nickname + " 累计收益 " + yuan(u.cash) + " 元，共 " + u.records.size() + " 笔</p>";
        String[][] pages = {{"privacypolicy", "隐私政策", "<p>我们只在提供游戏服务时使用您的设备信息与微信资料。</p>"},
                {"useragreement", "用户协议", "<p>使用本应用即表示您同意遵守本协议。</p>"},
                {"bonus", "每日分红", bonus}};
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        StringBuilder body = new StringBuilder();
        String title = "暖暖小镇";
        for (String[] pg : pages) {
            if (!which.isEmpty() && !which.equals(pg[0])) continue;
            if (!which.isEmpty()) title = pg[1];
            body.append("<section id=\"").append(pg[0]).append("\"><h1>").append(pg[1]).append("</h1>").append(pg[2]).append("</section>");
        }
        if (body.length() == 0) return null;
        sb.append(title).append("</title></head><body>").append(body);
        if (which.isEmpty()) {
            sb.append("<script>var h=(location.hash||'#/').substring(2).split('?')[0];document.querySelectorAll('section')")
                    .append(".forEach(function(s){s.style.display=(!h||s.id==h)?'':'none';});</script>");
        }
        return sb.append("</body></html>").toString();
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static byte[] file(String name) throws Exception {
        if (name.endsWith(".json")) {
            return ("{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":100,\"h\":100,\"nm\":\"anim\",\"ddd\":0,\"assets\":[],"
                    + "\"layers\":[{\"ddd\":0,\"ind\":1,\"ty\":4,\"nm\":\"dot\",\"sr\":1,\"ks\":{\"o\":{\"a\":0,\"k\":100},"
                    + "\"r\":{\"a\":0,\"k\":0},\"p\":{\"a\":0,\"k\":[50,50,0]},\"a\":{\"a\":0,\"k\":[0,0,0]},"
                    + "\"s\":{\"a\":0,\"k\":[100,100,100]}},\"ao\":0,\"shapes\":[{\"ty\":\"gr\",\"nm\":\"g\",\"it\":["
                    + "{\"ty\":\"el\",\"d\":1,\"nm\":\"e\",\"s\":{\"a\":0,\"k\":[40,40]},\"p\":{\"a\":0,\"k\":[0,0]}},"
                    + "{\"ty\":\"fl\",\"nm\":\"f\",\"c\":{\"a\":0,\"k\":[1,0.6,0,1]},\"o\":{\"a\":0,\"k\":100},\"r\":1},"
                    + "{\"ty\":\"tr\",\"nm\":\"t\",\"p\":{\"a\":0,\"k\":[0,0]},\"a\":{\"a\":0,\"k\":[0,0]},"
                    + "\"s\":{\"a\":0,\"k\":[100,100]},\"r\":{\"a\":0,\"k\":0},\"o\":{\"a\":0,\"k\":100},"
                    + "\"sk\":{\"a\":0,\"k\":0},\"sa\":{\"a\":0,\"k\":0}}]}],\"ip\":0,\"op\":30,\"st\":0,\"bm\":0}]}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        }
        byte[] seed = name.getBytes(StandardCharsets.UTF_8), b = new byte[4096];
        for (int i = 0; i < b.length; i++) b[i] = seed.length == 0 ? (byte) i : seed[i % seed.length];
        return b;
    }
}
