/*
 * Stand-in, not the real services: one small local HTTP server that plays the game's servers (login, ad tag, version
 * control, risk and switch checks, ad lists, real-name check, report collectors) and WeChat's sns/userinfo, for tests
 * and manual runs. Plain JDK only. Answers are computed from the request and the state kept here (accounts per code or
 * device, issued tokens, video counts, real-name records, ads from stubs/server/ads.json); every request is recorded.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import javax.imageio.ImageIO;

/**
 * Incoming requests go through handle, which logs the method, path, query and (for form-encoded or
 * untyped bodies) form, then merges form values over query values. Paths under /avatar/ or /img/
 * ending in .png get a generated image; all other paths go to answer(), where a null result
 * becomes a 404 JSON error and a thrown exception becomes a 500. Login answers and /sns/userinfo
 * share the accounts and tokens maps, so a token from a login is what makes userinfo succeed.
 * clear() empties only the request log, so accounts, tokens, video counts and real-name records
 * carry over between tests.
 */
public class StubServer {

    /** One recorded request: query holds the decoded URL parameters, form the decoded x-www-form-urlencoded body. */
    public static class Request {
        public final String method, path;
        public final Map<String, String> query, form;

        Request(String method, String path, Map<String, String> query, Map<String, String> form) {
            this.method = method;
            this.path = path;
            this.query = Collections.unmodifiableMap(query);
            this.form = Collections.unmodifiableMap(form);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + query + (form.isEmpty() ? "" : " form=" + form);
        }
    }

    /** Open config per game id (a JSON string); a game without an entry gets defaultOpen, a null entry no "open". */
    public final Map<String, String> gameOpen = Collections.synchronizedMap(new HashMap<String, String>());
    public volatile String defaultOpen = "{\"status\":\"1\",\"time7-19\":\"1\"}";
    /** The "check" value of getIp per game id, "1" when absent. */
    public final Map<String, String> gameCheck = new ConcurrentHashMap<>();
    /** Device ids (imei, oaid, androidid or mac) of ad users, did values judged risky, openIds the switch blocks. */
    public final Set<String> adUsers = ConcurrentHashMap.newKeySet();
    public final Set<String> riskyDevices = ConcurrentHashMap.newKeySet();
    public final Set<String> blockedUsers = ConcurrentHashMap.newKeySet();

    private static final List<String> AD_TYPES = Arrays.asList("esa", "excitation", "mp_banner", "suggest");
    private static final String[][] AREAS = {{"广东", "深圳"}, {"北京", "北京"}, {"上海", "上海"}, {"浙江", "杭州"}, {"四川", "成都"}};
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** In ads.json ({type: [ad, ...], ...}, ads flat objects): a type's array start, or one ad. */
    private static final Pattern ADS = Pattern.compile("\"([\\w-]+)\"\\s*:\\s*\\[|\\{([^{}]*)\\}");
    private static final Set<String> NEEDS_OPEN_ID = new HashSet<>(Arrays.asList("/MiniVideoTag/data/requestTag/v1",
            "/MiniVideoTag/data/reportVideoCount/v1", "/MiniUserSwitchTagApp/data/requestShieldingResult/v1",
            "/MiniLogin/data/checkRealName.action", "/MiniLogin/data/submitRealName.action"));

    private static class Account {
        String openid, sourceType, sourceId;
        long createTime, lastLogin;
    }

    /** JSON text written as it is. */
    private static class Raw {
        final String json;

        Raw(String json) {
            this.json = json;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();              // by openid, guarded by this
    private final Map<String, String> tokens = new ConcurrentHashMap<>();       // access token -> openid
    private final Map<String, Integer> videoCounts = new ConcurrentHashMap<>(); // gameId|openId -> videos
    private final Map<String, String> realNames = new ConcurrentHashMap<>();    // gameId|openId -> ID number
    private final List<Request> requests = new ArrayList<>();
    private final HttpServer server;
    private final String baseUrl;

    /** Requests are answered one at a time on the server's own thread; every answer is quick. */
    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on an ephemeral port and points the SDK at it (System property mpsdk.server). */
    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            System.setProperty("mpsdk.server", s.baseUrl);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The newest request with that path, or null. */
    public Request last(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.equals(path)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    /** Forgets the recorded requests. */
    public void clear() {
        synchronized (requests) {
            requests.clear();
        }
    }

    public void stop() {
        server.stop(0);
        if (baseUrl.equals(System.getProperty("mpsdk.server"))) {
            System.clearProperty("mpsdk.server");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = type == null || type.contains("form-urlencoded")
                    ? params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)) : new HashMap<String, String>();
            synchronized (requests) {
                requests.add(new Request(ex.getRequestMethod(), path, query, form));
            }
            Map<String, String> in = new HashMap<>(query);
            in.putAll(form);
            if ((path.startsWith("/avatar/") || path.startsWith("/img/")) && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
            } else {
                Object answer = answer(path, in);
                send(ex, answer == null ? 404 : 200, json(answer == null ? obj("error", 404, "msg", "not found") : answer));
            }
        } catch (Exception e) {
            send(ex, 500, json(obj("error", 500, "msg", String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private Object answer(String path, Map<String, String> in) throws IOException {
        String gameId = get(in, "gameId"), openId = get(in, "openId"), code = get(in, "code");
        if (path.startsWith("/MiniGameLog/") || path.startsWith("/VideoTimeReport/")) {
            return obj("error", 0, "msg", "ok");
        } else if (NEEDS_OPEN_ID.contains(path) && openId.isEmpty()) {
            return obj("error", 1, "msg", "missing openId");
        } else if (code.isEmpty() && (path.equals("/MiniLogin/data/GetWxOPlatId2.action")
                || path.equals("/MiniLogin/data/GetWxAccessToken.action"))) {
            return obj("error", 40029, "errmsg", "invalid code");
        }
        switch (path) {
            case "/MiniLogin/data/GetWxOPlatId2.action":
                return login("oWx" + md5(code), in);
            case "/MiniLogin/data/GetOpenIdApp.action": {
                String device = get(in, "androidId").isEmpty() ? get(in, "imei") + get(in, "mac") : get(in, "androidId");
                return device.isEmpty() ? obj("error", 40029, "errmsg", "no device id") : login("oGuest" + md5(device), in);
            }
            case "/MiniLogin/data/GetWxAccessToken.action": {
                String openid = account("oWx" + md5(code), in).openid;
                return obj("openid", openid, "access_token", issueToken(openid), "refresh_token", "rt_" + random());
            }
            case "/MiniLogin/data/GetWxOpenId.action": {
                if (code.isEmpty()) {
                    return obj("error", 1, "msg", "missing code");
                }
                Map<String, Object> login = login("oWx" + md5(code), in);
                return obj("error", 0, "openid", login.get("openid"), "access_token", login.get("access_token"));
            }
            case "/sns/userinfo": {
                String openid = get(in, "openid");
                if (openid.isEmpty() || !openid.equals(tokens.get(get(in, "access_token")))) {
                    return obj("errcode", 40001, "errmsg", "invalid credential");
                }
                return obj("openid", openid, "nickname", "玩家" + openid.substring(Math.max(0, openid.length() - 4)),
                        "sex", 1, "language", "zh_CN", "city", "", "province", "", "country", "CN",
                        "headimgurl", baseUrl + "/avatar/" + openid + ".png", "privilege", new Raw("[]"), "unionid", "");
            }
            case "/MiniVideoTag/data/requestTag/v1":
                return obj("code", "A" + videoCounts.getOrDefault(gameId + "|" + openId, 0),
                        "code2", "B" + md5(openId).substring(0, 6));
            case "/MiniVideoTag/data/reportVideoCount/v1":
                return obj("error", 0, "msg", "ok", "count", videoCounts.merge(gameId + "|" + openId, 1, Integer::sum));
            case "/user/check/MiniVideoTag/data/requestTag/v1":
                for (String key : new String[]{"imei", "oaid", "androidid", "mac"}) {
                    if (!get(in, key).isEmpty() && adUsers.contains(get(in, key))) {
                        return obj("code", 2000, "message", "ad user");
                    }
                }
                return obj("code", 1001, "message", "not ad user");
            case "/MiniGame/data/getIp.action": {
                String[] area = AREAS[(get(in, "realIp").hashCode() & 0x7fffffff) % AREAS.length];
                String check = gameCheck.get(gameId), open = gameOpen.containsKey(gameId) ? gameOpen.get(gameId) : defaultOpen;
                Map<String, Object> out = obj("country", "中国", "province", area[0], "city", area[1],
                        "server_time", System.currentTimeMillis(), "check", check == null ? "1" : check);
                if (open != null) {
                    out.put("open", open);
                }
                return out;
            }
            case "/MiniAliYunUserCheck/data/digitalAlliance/check/v1":
                for (String key : new String[]{"gameId", "openId", "did", "pkg", "version"}) {
                    if (get(in, key).isEmpty()) {
                        return obj("error", 1, "msg", "missing " + key);
                    }
                }
                return obj("error", 0, "risk_level", riskyDevices.contains(get(in, "did")) ? 1 : 0);
            case "/MiniUserSwitchTagApp/data/requestShieldingResult/v1": {
                boolean blocked = blockedUsers.contains(openId);
                return obj("error", 0, "data", obj("totalResult", blocked ? "0" : "1",
                        "msg", blocked ? "blocked user" : "open", "concretenessResult", blocked ? "1" : "0"));
            }
            case "/MiniGameAd/data/getAdList.action":
                return AD_TYPES.contains(get(in, "type")) ? obj("error", 0, "data", ads(get(in, "type"), get(in, "num")))
                        : obj("error", 2, "msg", "unknown type");
            case "/MiniGameAd/data/getIconAdList.action":
                return obj("error", 0, "data", ads("icon", get(in, "num")));
            case "/MiniLogin/data/checkRealName.action": {
                String idCard = realNames.get(gameId + "|" + openId);
                return obj("error", 0, "checkResult", idCard != null,
                        "canPlayGame", idCard != null && Period.between(birthDate(idCard), LocalDate.now()).getYears() >= 18);
            }
            case "/MiniLogin/data/submitRealName.action": {
                String idCard = get(in, "idCard").toUpperCase();
                if (get(in, "name").isEmpty() || birthDate(idCard) == null) {
                    return obj("error", 0, "pass", false, "msg", get(in, "name").isEmpty() ? "姓名不能为空" : "身份证号码无效");
                }
                realNames.put(gameId + "|" + openId, idCard);
                return obj("error", 0, "pass", Period.between(birthDate(idCard), LocalDate.now()).getYears() >= 18);
            }
            default:
                return null;
        }
    }

    private synchronized Account account(String openid, Map<String, String> in) {
        Account a = accounts.get(openid);
        if (a == null) {
            a = new Account();
            a.openid = openid;
            a.sourceType = get(in, "sourceType");
            a.sourceId = get(in, "sourceId");
            a.createTime = System.currentTimeMillis();
            accounts.put(openid, a);
        }
        return a;
    }

    /** A login answer; lastLoginTime is the previous login ("0" for the first). */
    private synchronized Map<String, Object> login(String openid, Map<String, String> in) {
        Account a = account(openid, in);
        String previous = String.valueOf(a.lastLogin);
        a.lastLogin = System.currentTimeMillis();
        return obj("openid", a.openid, "unionid", "", "createTime", String.valueOf(a.createTime),
                "lastLoginTime", previous, "shareTime", "0", "sourceType", a.sourceType, "sourceId", a.sourceId,
                "userAttr", "0", "adTag", "", "access_token", issueToken(openid), "refresh_token", "rt_" + random());
    }

    private String issueToken(String openid) {
        String token = "at_" + random();
        tokens.put(token, openid);
        return token;
    }

    /** The ads of one type from stubs/server/ads.json (read on each call), at most num (all for num <= 0); "/..." icons get the base URL. */
    private Raw ads(String type, String num) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/ads.json")), StandardCharsets.UTF_8);
        int max = num.matches("[1-9]\\d{0,8}") ? Integer.parseInt(num) : Integer.MAX_VALUE;
        String current = null, icon = "$1" + Matcher.quoteReplacement(baseUrl) + "/";
        List<String> out = new ArrayList<>();
        for (Matcher m = ADS.matcher(text); m.find() && out.size() < max; ) {
            if (m.group(1) != null) {
                current = m.group(1);
            } else if (type.equals(current)) {
                out.add("{" + m.group(2).replaceAll("(\"icon\"\\s*:\\s*\")/", icon) + "}");
            }
        }
        return new Raw("[" + String.join(",", out) + "]");
    }

    /** Birth date of an 18-char mainland ID number (GB 11643 check digit, real past date), or null if invalid. */
    static LocalDate birthDate(String id) {
        if (id == null || !id.matches("\\d{17}[0-9X]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.getYear() < 1900 || birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, path.hashCode() & 0xffffff);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** Decodes a=1&b=2 (empty pieces and keys without "=" tolerated; bad escapes kept as they are). */
    private static Map<String, String> params(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String piece : raw == null ? new String[0] : raw.split("&")) {
            if (!piece.isEmpty()) {
                int eq = piece.indexOf('=');
                out.put(decode(eq < 0 ? piece : piece.substring(0, eq)), eq < 0 ? "" : decode(piece.substring(eq + 1)));
            }
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static String get(Map<String, String> in, String key) {
        String value = in.get(key);
        return value == null ? "" : value.trim();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Writes maps, strings, Raw, numbers, booleans and null as JSON. */
    static String json(Object v) {
        if (v instanceof Map) {
            StringJoiner out = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                out.add(json(String.valueOf(e.getKey())) + ":" + json(e.getValue()));
            }
            return out.toString();
        } else if (!(v instanceof String)) {
            return v instanceof Raw ? ((Raw) v).json : String.valueOf(v);
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : ((String) v).toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }
}
