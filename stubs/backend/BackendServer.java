// Stand-in for the app's backend (the servers behind https://*.example/...): a small HTTP server on
// 127.0.0.1 (JDK HttpServer, Gson, no framework). It answers the paths the app calls, routed by path
// only, with {"code","msg","data"} as the screens parse it, computed from state kept in memory and
// seeded from seed.json beside this class. Routes.java holds the JSON endpoints, Pages.java the web
// pages, the Qiniu form upload, uploaded files and the APK download.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    // ---- state records (public fields: tests read them through the accessors below) ----

    public static final class Card {
        public String cardId, address = "", email = "", firmName = "", firmPost = "", phone = "",
                serviceDesc = "", qq = "", weixinNo = "", weixinQr = "", provinceCode = "",
                cityCode = "", countyCode = "", cardTemp = "";
    }

    public static final class User {
        public String userId, account, phone, password, token, registrationId, userName, userPic = "",
                openid, unionid, wxNickname, inviteCode, invitedBy, alipayAccount, alipayRealName,
                currentCompanyId;
        public long createDate;
        public Card card = new Card();
    }

    public static final class Article {
        public String articleId, userId, bigTitle, coverPic = "", articleDesc = "", templateId;
        public int showBcard, shareNum, browseNum;
        public long createDate, updateDate;
        public List<Map<String, String>> contentList = new ArrayList<>();
        public LinkedHashMap<String, Long> praises = new LinkedHashMap<>(); // userId -> time
        public boolean deleted;
    }

    public static final class Discuss {
        public String discussId, articleId, headId, fromUserId, toUserId, content; // headId null: first level
        public long createDate;
        public LinkedHashMap<String, Long> praises = new LinkedHashMap<>();
        public boolean deleted;
    }

    public static final class Follow {
        public String followId, fromId, toId;
        public long createDate;
    }

    /** A message left for userId: PRAISE, DISCUSS, FOLLOW or LEAVE (a visitor's message). */
    public static final class Msg {
        public String msgId, userId, msgType, title, content, originId, sourceId, targetId, fromUserId,
                leaveName, contact, issue;
        public long createDate;
        public int isRead;
    }

    public static final class Company {
        public String companyId, ownerId, name, domain, intro = "", logo = "", provinceCode, cityCode,
                districtCode, email = "", phone = "", industryType = "", businessScope = "";
        public List<String> pics = new ArrayList<>();
        public Set<String> followers = new LinkedHashSet<>();
        public long createDate, abortDate;
    }

    /** A customer's message to a company (consultation, advice, complaint), dealt with in the console. */
    public static final class CustomerMsg {
        public String msgId, companyId, msgType, name, phone, wechat, content, dealResult;
        public long createDate, updateDate;
        public int dealFlag;
    }

    public static final class Trade {
        public String tradeId, userId, tradeType, tradeState, tradeDesc, remark = "";
        public int tradeAmount;
        public long tradeDate, finishTime;
    }

    public static final class Plan {
        public String proId, proName;
        public int proLevel, originPrice;
        public float price;
        public List<Option> proList = new ArrayList<>();
    }

    /** One way to buy a plan: a number of years at a price. */
    public static final class Option {
        public int buyPeriod, originPrice;
        public String discountRemark = "", proId;
        public boolean hasDiscounts;
        public float price;
    }

    public static final class Subscription {
        public String companyId, proId, status;
        public boolean isAuth;
        public long startDate, abortDate;
    }

    public static final class Order {
        public String businessOrderNo, userId, companyId, proId, orderDetail, payType, terminalType,
                orderStatus;
        public int num, orderBusinessId;
        public double price;
        public long createDate;
    }

    public static final class Visit {
        public String companyId, channel; // pc, wap, mp, app
        public long time;
    }

    public static final class Trend {
        public String articleId, companyId, bigTitle, entryName, description, content;
        public List<String> pics = new ArrayList<>();
        public long createDate;
    }

    public static final class Feedback {
        public String userId, content, contact, pics; // pics: the uploaded pictures' resource ids, comma-joined
        public long createDate;
    }

    public static final class Region {
        public int id, pid;
        public String name;
    }

    public static final class Template {
        public String templateId, templateName, templatePic;
    }

    public static final class Version {
        public String versionId, versionName, title, content, path;
        public int versionCode;
        public boolean required;
        public long createDate;
    }

    static final class StoredFile {
        byte[] bytes;
        String type;
    }

    static final class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refuse(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its path, its parameters (query and form), its headers. */
    static final class Call {
        final HttpExchange ex;
        final String path;
        final Map<String, String> params;
        final byte[] body;
        String msg = "成功";

        Call(HttpExchange ex, String path, Map<String, String> params, byte[] body) {
            this.ex = ex;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long l(String name, long def) {
            try {
                return Long.parseLong(p(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v.trim();
        }
    }

    interface Route {
        Object handle(Call c) throws Exception;
    }

    // ---- state ----

    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final Object lock = new Object();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Article> articles = new LinkedHashMap<>();
    final Map<String, Discuss> discusses = new LinkedHashMap<>();
    final List<Follow> follows = new ArrayList<>();
    final Map<String, Msg> msgs = new LinkedHashMap<>();
    final Map<String, Company> companies = new LinkedHashMap<>();
    final Map<String, CustomerMsg> customerMsgs = new LinkedHashMap<>();
    final List<Trade> trades = new ArrayList<>();
    final List<Plan> plans = new ArrayList<>();
    final List<Subscription> subscriptions = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final Map<String, Trend> trends = new LinkedHashMap<>();
    final List<Feedback> feedbacks = new ArrayList<>();
    final List<Region> regions = new ArrayList<>();
    final Map<String, String[]> smsCodes = new HashMap<>();          // phone -> {code, time}
    final Map<String, Object[]> uploadTokens = new HashMap<>();      // token -> {userId, deadline}
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** Resource ids handed out by the upload, each with the path of the file it names. */
    final Map<String, String> resources = new HashMap<>();
    final Map<String, List<Map<String, Object>>> pushes = new HashMap<>(); // registrationId -> queue
    final Map<String, Set<String>> recommendMarks = new HashMap<>(); // queryMark -> articles given
    final List<Map<String, String>> initPics = new ArrayList<>();
    final Map<String, String[]> pages = new LinkedHashMap<>();        // path -> {title, text}
    Template template;
    Version version;
    String helpPath, inviteTitle, inviteDescription;

    private final SecureRandom random = new SecureRandom();
    private long seq = 1000, lastTime;
    private HttpServer server;
    private ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();
    private final Pages pagesHandler = new Pages(this);

    private BackendServer() {
    }

    // ---- the API for the start command and the tests ----

    /** Starts the server on 127.0.0.1 at the given port (0: any free port), seeded from seed.json. */
    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        s.seed();
        new Routes(s).register(s.routes);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::dispatch);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in listening on " + s.url());
    }

    public Version version() {
        return version;
    }

    public List<User> users() {
        synchronized (lock) {
            return new ArrayList<>(users.values());
        }
    }

    public User userByPhone(String phone) {
        synchronized (lock) {
            for (User u : users.values()) if (phone.equals(u.phone)) return u;
            return null;
        }
    }

    public List<Article> articles() {
        synchronized (lock) {
            return new ArrayList<>(articles.values());
        }
    }

    public List<Discuss> comments() {
        synchronized (lock) {
            return new ArrayList<>(discusses.values());
        }
    }

    public List<Follow> follows() {
        synchronized (lock) {
            return new ArrayList<>(follows);
        }
    }

    public List<Msg> messages() {
        synchronized (lock) {
            return new ArrayList<>(msgs.values());
        }
    }

    public List<Company> websites() {
        synchronized (lock) {
            return new ArrayList<>(companies.values());
        }
    }

    public List<CustomerMsg> customerMessages() {
        synchronized (lock) {
            return new ArrayList<>(customerMsgs.values());
        }
    }

    public List<Feedback> feedback() {
        synchronized (lock) {
            return new ArrayList<>(feedbacks);
        }
    }

    public List<Trade> trades() {
        synchronized (lock) {
            return new ArrayList<>(trades);
        }
    }

    public List<Order> orders() {
        synchronized (lock) {
            return new ArrayList<>(orders);
        }
    }

    /** The last SMS code sent to this phone and not yet used, or null. */
    public String smsCode(String phone) {
        synchronized (lock) {
            String[] c = smsCodes.get(phone);
            return c == null ? null : c[0];
        }
    }

    /** The help page's address on this server (from the seed). */
    public String helpUrl() {
        return abs(helpPath);
    }

    /** Keys of the files uploaded (and seeded), served under /files/<key>. */
    public List<String> files() {
        synchronized (lock) {
            return new ArrayList<>(files.keySet());
        }
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null || path.isEmpty()) path = "/";
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = type != null && type.toLowerCase().startsWith("multipart/");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if (!multipart) parseForm(new String(body, StandardCharsets.UTF_8), params);
            Call c = new Call(ex, path, params, body);
            Route route = routes.get(path);
            if (route != null) {
                json(c, route);
            } else {
                pagesHandler.handle(c, multipart ? type : null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** Runs a JSON route under the state lock and answers {code, msg, data}. */
    void json(Call c, Route route) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Object data;
            synchronized (lock) {
                data = route.handle(c);
            }
            reply.put("code", 200);
            reply.put("msg", c.msg);
            reply.put("data", data);
        } catch (Refuse r) {
            reply.put("code", r.code);
            reply.put("msg", r.getMessage());
            reply.put("data", null);
        } catch (Exception e) {
            e.printStackTrace();
            reply.put("code", 500);
            reply.put("msg", "服务器错误");
            reply.put("data", null);
        }
        if (c.header("Accept").contains("text/html")) { // a browser, e.g. a website's form
            String msg = String.valueOf(reply.get("msg"));
            send(c.ex, 200, "text/html; charset=utf-8", Pages.page(msg, "<p>" + Pages.esc(msg) + "</p>")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        c.ex.getResponseHeaders().set("X-Reqid", Long.toHexString(random.nextLong()));
        send(c.ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(k, v);
            } catch (Exception ignored) {
                // a malformed pair is skipped
            }
        }
    }

    // ---- helpers shared by the routes and pages ----

    synchronized long now() {
        long t = System.currentTimeMillis();
        if (t <= lastTime) t = lastTime + 1;
        lastTime = t;
        return t;
    }

    synchronized String id(String prefix) {
        return prefix + (++seq);
    }

    String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    /** The file path ("/files/<key>") of an uploaded picture's resource id; other values pass unchanged. */
    String resource(String id) {
        String path = resources.get(id);
        return path == null ? id : path;
    }

    /** A path on this server ("/files/x.png") made absolute; other values pass unchanged. */
    String abs(String p) {
        return p != null && p.startsWith("/") ? url() + p : (p == null ? "" : p);
    }

    static Refuse refuse(int code, String msg) {
        return new Refuse(code, msg);
    }

    /** The user the "token" header names, or null when it is missing or stale. */
    User viewer(Call c) {
        String t = c.header("token");
        if (t.isEmpty()) return null;
        for (User u : users.values()) if (t.equals(u.token)) return u;
        return null;
    }

    /** The user the "token" header names; 401 when it is missing or stale. */
    User auth(Call c) {
        User u = viewer(c);
        if (u == null) throw refuse(401, c.header("token").isEmpty() ? "请先登录" : "登录已失效，请重新登录");
        return u;
    }

    boolean follows(String fromId, String toId) {
        for (Follow f : follows) if (f.fromId.equals(fromId) && f.toId.equals(toId)) return true;
        return false;
    }

    int countFollows(String userId, boolean fans) {
        int n = 0;
        for (Follow f : follows) if ((fans ? f.toId : f.fromId).equals(userId)) n++;
        return n;
    }

    Region region(String code) {
        if (code == null || code.isEmpty()) return null;
        for (Region r : regions) if (String.valueOf(r.id).equals(code)) return r;
        return null;
    }

    String regionName(String code) {
        Region r = region(code);
        return r == null ? "" : r.name;
    }

    String name(User u) {
        return u == null ? "" : (u.userName == null || u.userName.isEmpty() ? u.account : u.userName);
    }

    List<Company> companiesOf(User u) {
        List<Company> list = new ArrayList<>();
        for (Company c : companies.values()) if (u.userId.equals(c.ownerId)) list.add(c);
        return list;
    }

    /** The company the console works on: the one switched to, else the user's first. */
    Company currentCompany(User u) {
        Company c = u.currentCompanyId == null ? null : companies.get(u.currentCompanyId);
        if (c != null && u.userId.equals(c.ownerId)) return c;
        List<Company> list = companiesOf(u);
        if (list.isEmpty()) throw refuse(400, "暂无公司，请先创建网站");
        return list.get(0);
    }

    // ---- views: the JSON shapes of the app's models (main/modle) ----

    Map<String, Object> cardJson(User u, User viewer) {
        Card c = u.card;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("address", c.address);
        m.put("cardId", c.cardId);
        m.put("email", c.email);
        m.put("firmName", c.firmName);
        m.put("firmPost", c.firmPost);
        m.put("cityName", regionName(c.cityCode));
        m.put("isFollowed", viewer != null && follows(viewer.userId, u.userId) ? 1 : 0);
        m.put("phone", c.phone);
        m.put("serviceDesc", c.serviceDesc);
        m.put("userId", u.userId);
        m.put("qq", c.qq);
        m.put("userName", name(u));
        m.put("userPic", abs(u.userPic));
        m.put("isDefault", 1);
        m.put("cardTemp", c.cardTemp);
        m.put("provinceCode", c.provinceCode);
        m.put("provinceName", regionName(c.provinceCode));
        m.put("cityCode", c.cityCode);
        m.put("countyCode", c.countyCode);
        m.put("countyName", regionName(c.countyCode));
        m.put("followNum", String.valueOf(countFollows(u.userId, false)));
        m.put("fansNum", String.valueOf(countFollows(u.userId, true)));
        m.put("weixinNo", c.weixinNo);
        m.put("weixinQr", abs(c.weixinQr));
        return m;
    }

    Map<String, Object> userJson(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", u.token);
        m.put("userId", u.userId);
        m.put("account", u.account);
        m.put("userName", name(u));
        m.put("phone", u.phone);
        m.put("userPic", abs(u.userPic));
        m.put("hasPwd", u.password != null && !u.password.isEmpty());
        m.put("card", cardJson(u, null));
        return m;
    }

    Map<String, Object> templateJson(String templateId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("templateId", template.templateId);
        m.put("templateName", template.templateName);
        m.put("templatePic", abs(template.templatePic));
        m.put("templateUrl", url() + "/template/" + template.templateId + ".html");
        return m;
    }

    int discussNum(Article a) {
        int n = 0;
        for (Discuss d : discusses.values()) if (live(d) && a.articleId.equals(d.articleId)) n++;
        return n;
    }

    /** A comment counts while it and (for a reply) its head comment stand. */
    boolean live(Discuss d) {
        if (d == null || d.deleted) return false;
        if (d.headId == null) return true;
        Discuss h = discusses.get(d.headId);
        return h != null && !h.deleted;
    }

    Article liveArticle(String id) {
        Article a = articles.get(id);
        if (a == null || a.deleted) throw refuse(404, "文章不存在或已删除");
        return a;
    }

    List<Map<String, String>> contentJson(Article a) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> item : a.contentList) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("tag", item.get("tag"));
            m.put("content", "img".equals(item.get("tag")) ? abs(item.get("content")) : item.get("content"));
            list.add(m);
        }
        return list;
    }

    Map<String, Object> articleJson(Article a, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        User author = users.get(a.userId);
        m.put("articleId", a.articleId);
        m.put("bigTitle", a.bigTitle);
        m.put("source", "");
        m.put("userId", a.userId);
        m.put("card", author == null ? null : cardJson(author, viewer));
        m.put("content", gson.toJson(contentJson(a)));
        m.put("articleDesc", a.articleDesc);
        m.put("coverPic", abs(a.coverPic));
        m.put("selfTemplate", templateJson(a.templateId));
        m.put("praiseNum", a.praises.size());
        m.put("praise", viewer != null && a.praises.containsKey(viewer.userId));
        m.put("reportNum", 0);
        m.put("forwardNum", 0);
        m.put("browseNum", a.browseNum);
        m.put("shareNum", a.shareNum);
        m.put("discussNum", discussNum(a));
        m.put("viewUrl", url() + "/article/view/");
        m.put("linkUrl", url() + "/article/share/" + a.articleId);
        m.put("showBcard", a.showBcard);
        m.put("createDate", a.createDate);
        m.put("contentList", contentJson(a));
        return m;
    }

    Map<String, Object> companyJson(Company c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("abortDate", c.abortDate);
        m.put("companyId", c.companyId);
        m.put("isIdle", c.abortDate < System.currentTimeMillis());
        m.put("logo", abs(c.logo));
        m.put("domain", c.domain);
        m.put("name", c.name);
        return m;
    }

    String siteUrl(Company c) {
        return url() + "/site/" + c.domain;
    }

    // ---- events that leave messages ----

    /** Leaves a message for its receiver and queues it as a push to the receiver's device. */
    Msg leave(String userId, String type, String fromUserId, String title, String content,
              String originId, String sourceId, String targetId) {
        return deliver(newMsg(userId, type, fromUserId, title, content, originId, sourceId, targetId));
    }

    Msg newMsg(String userId, String type, String fromUserId, String title, String content,
               String originId, String sourceId, String targetId) {
        Msg m = new Msg();
        m.msgId = id("m");
        m.userId = userId;
        m.msgType = type;
        m.fromUserId = fromUserId;
        m.title = title;
        m.content = content;
        m.originId = originId;
        m.sourceId = sourceId;
        m.targetId = targetId;
        m.createDate = now();
        return m;
    }

    Msg deliver(Msg m) {
        msgs.put(m.msgId, m);
        User to = users.get(m.userId);
        if (to != null && to.registrationId != null && !to.registrationId.isEmpty()) {
            Map<String, Object> push = new LinkedHashMap<>();
            push.put("body", msgJson(m, to));
            push.put("isAlert", true);
            push.put("createDate", m.createDate);
            push.put("msgPushId", id("push"));
            push.put("description", m.content == null ? "" : m.content);
            push.put("targetId", m.targetId == null ? "" : m.targetId);
            push.put("msgType", m.msgType);
            push.put("title", m.title);
            List<Map<String, Object>> queue = pushes.get(to.registrationId);
            if (queue == null) pushes.put(to.registrationId, queue = new ArrayList<>());
            queue.add(push);
        }
        return m;
    }

    Map<String, Object> msgJson(Msg m, User receiver) {
        Map<String, Object> j = new LinkedHashMap<>();
        User from = m.fromUserId == null ? null : users.get(m.fromUserId);
        j.put("msgId", m.msgId);
        j.put("msgType", m.msgType);
        j.put("title", m.title);
        j.put("content", m.content);
        j.put("originId", m.originId);
        j.put("targetId", m.targetId);
        j.put("sourceId", m.sourceId);
        j.put("fromUserId", m.fromUserId);
        j.put("fromUserPic", from == null ? "" : abs(from.userPic));
        j.put("fromUserName", from == null ? (m.leaveName == null ? "" : m.leaveName) : name(from));
        j.put("createDate", m.createDate);
        j.put("isFollowed", from != null && follows(receiver.userId, from.userId) ? 1 : 0);
        j.put("isRead", m.isRead);
        if ("LEAVE".equals(m.msgType)) {
            j.put("contact", m.contact);
            j.put("leaveName", m.leaveName);
            j.put("issue", m.issue);
        }
        return j;
    }

    Discuss addDiscuss(User from, String sourceId, String content, String toUserId, long time) {
        Discuss head = null;
        Article a = articles.get(sourceId);
        if (a == null || a.deleted) {
            a = null;
            Discuss d = discusses.get(sourceId);
            if (!live(d)) throw refuse(404, "评论的内容不存在或已删除");
            head = d.headId == null ? d : discusses.get(d.headId);
            a = articles.get(head.articleId);
            if (a == null || a.deleted) throw refuse(404, "文章不存在或已删除");
        }
        Discuss d = new Discuss();
        d.discussId = id("d");
        d.articleId = a.articleId;
        d.headId = head == null ? null : head.discussId;
        d.fromUserId = from.userId;
        User to = users.get(toUserId);
        d.toUserId = to != null ? to.userId : (head == null ? a.userId : head.fromUserId);
        d.content = content;
        d.createDate = time;
        discusses.put(d.discussId, d);
        String receiver = head == null ? a.userId : d.toUserId;
        if (!receiver.equals(from.userId)) {
            if (head == null) {
                leave(receiver, "DISCUSS", from.userId, name(from) + "评论了你的文章《" + a.bigTitle + "》",
                        content, a.articleId, a.articleId, d.discussId);
            } else {
                leave(receiver, "DISCUSS", from.userId, name(from) + "回复了你的评论", content,
                        a.articleId, head.discussId, d.discussId);
            }
        }
        return d;
    }

    /** Praises or takes back the praise of an article; a praise leaves a message for the author. */
    boolean praiseArticle(User from, Article a, long time) {
        if (a.praises.remove(from.userId) != null) {
            removePraiseMsg(a.userId, from.userId, a.articleId);
            return false;
        }
        a.praises.put(from.userId, time);
        if (!a.userId.equals(from.userId)) {
            leave(a.userId, "PRAISE", from.userId, name(from) + "赞了你的文章", a.bigTitle,
                    a.articleId, a.articleId, a.articleId);
        }
        return true;
    }

    boolean praiseDiscuss(User from, Discuss d, long time) {
        if (d.praises.remove(from.userId) != null) {
            removePraiseMsg(d.fromUserId, from.userId, d.discussId);
            return false;
        }
        d.praises.put(from.userId, time);
        if (!d.fromUserId.equals(from.userId)) {
            leave(d.fromUserId, "PRAISE", from.userId, name(from) + "赞了你的评论", d.content,
                    d.articleId, d.headId == null ? d.articleId : d.headId, d.discussId);
        }
        return true;
    }

    private void removePraiseMsg(String receiver, String from, String targetId) {
        for (Msg m : new ArrayList<>(msgs.values())) {
            if ("PRAISE".equals(m.msgType) && receiver.equals(m.userId) && from.equals(m.fromUserId)
                    && targetId.equals(m.targetId) && m.isRead == 0) {
                msgs.remove(m.msgId);
            }
        }
    }

    /** Follows a user; returns false when already following. A follow leaves a message. */
    boolean follow(User from, String toId, long time) {
        User to = users.get(toId);
        if (to == null) throw refuse(404, "用户不存在");
        if (to.userId.equals(from.userId)) throw refuse(400, "不能关注自己");
        if (follows(from.userId, toId)) return false;
        Follow f = new Follow();
        f.followId = id("f");
        f.fromId = from.userId;
        f.toId = toId;
        f.createDate = time;
        follows.add(f);
        leave(toId, "FOLLOW", from.userId, name(from) + "关注了你", "", from.userId, from.userId, f.followId);
        return true;
    }

    /** A visitor's message through a website's form: a LEAVE message for the owner and a customer message. */
    Msg leaveMessage(Company c, String leaveName, String contact, String issue, String msgType) {
        Msg m = newMsg(c.ownerId, "LEAVE", null, leaveName + "在" + c.name + "官网给你留言", issue,
                c.companyId, c.companyId, c.companyId);
        m.leaveName = leaveName;
        m.contact = contact;
        m.issue = issue;
        deliver(m);
        CustomerMsg cm = new CustomerMsg();
        cm.msgId = id("cm");
        cm.companyId = c.companyId;
        cm.msgType = msgType;
        cm.name = leaveName;
        cm.phone = contact.matches("\\+?[0-9 -]{5,}") ? contact : "";
        cm.wechat = cm.phone.isEmpty() ? contact : null;
        cm.content = issue;
        cm.createDate = m.createDate;
        cm.updateDate = m.createDate;
        customerMsgs.put(cm.msgId, cm);
        return m;
    }

    // ---- seed ----

    private void seed() {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) throw new IllegalStateException("backend/seed.json is not on the class path");
        JsonObject root;
        try (JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            reader.setLenient(true); // the file opens with a comment
            root = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        long start = System.currentTimeMillis();
        times(root, start);
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("images").entrySet()) {
            StoredFile f = new StoredFile();
            f.bytes = Pages.png(e.getValue().getAsString(), e.getKey().contains("cover") || e.getKey().contains("banner"));
            f.type = "image/png";
            files.put(e.getKey(), f);
        }
        for (JsonElement e : root.getAsJsonArray("regions")) {
            JsonArray a = e.getAsJsonArray();
            Region r = new Region();
            r.id = a.get(0).getAsInt();
            r.pid = a.get(1).getAsInt();
            r.name = a.get(2).getAsString();
            regions.add(r);
        }
        template = gson.fromJson(root.get("template"), Template.class);
        version = gson.fromJson(root.get("appVersion"), Version.class);
        helpPath = root.get("helpPage").getAsString();
        inviteTitle = root.getAsJsonObject("invite").get("title").getAsString();
        inviteDescription = root.getAsJsonObject("invite").get("description").getAsString();
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("pages").entrySet()) {
            JsonArray a = e.getValue().getAsJsonArray();
            pages.put(e.getKey(), new String[]{a.get(0).getAsString(), a.get(1).getAsString()});
        }
        for (JsonElement e : root.getAsJsonArray("initPics")) {
            Map<String, String> p = new LinkedHashMap<>();
            p.put("ossId", e.getAsJsonObject().get("ossId").getAsString());
            p.put("path", e.getAsJsonObject().get("path").getAsString());
            initPics.add(p);
        }
        for (User u : gson.fromJson(root.get("users"), User[].class)) {
            if (u.card == null) u.card = new Card();
            if (u.card.cardId == null) u.card.cardId = "c" + u.userId;
            users.put(u.userId, u);
        }
        for (Article a : gson.fromJson(root.get("articles"), Article[].class)) {
            a.updateDate = a.createDate;
            if (a.templateId == null) a.templateId = template.templateId;
            articles.put(a.articleId, a);
        }
        for (Company c : gson.fromJson(root.get("companies"), Company[].class)) companies.put(c.companyId, c);
        Collections.addAll(plans, gson.fromJson(root.get("plans"), Plan[].class));
        Collections.addAll(subscriptions, gson.fromJson(root.get("subscriptions"), Subscription[].class));
        Collections.addAll(trades, gson.fromJson(root.get("trades"), Trade[].class));
        for (Trend t : gson.fromJson(root.get("trends"), Trend[].class)) trends.put(t.articleId, t);
        for (JsonElement e : root.getAsJsonArray("visits")) {
            JsonObject o = e.getAsJsonObject();
            for (int i = 0; i < o.get("count").getAsInt(); i++) {
                Visit v = new Visit();
                v.companyId = o.get("companyId").getAsString();
                v.channel = o.get("channel").getAsString();
                v.time = o.get("time").getAsLong() - i * 60_000L;
                visits.add(v);
            }
        }
        // What the seed users did, replayed through the same code as the app's requests, so that
        // counts and messages follow from it.
        for (JsonElement e : root.getAsJsonArray("activity")) {
            JsonObject o = e.getAsJsonObject();
            User from = o.has("userId") ? users.get(o.get("userId").getAsString()) : null;
            long time = o.get("time").getAsLong();
            String what = o.get("do").getAsString();
            if ("follow".equals(what)) {
                follow(from, o.get("toId").getAsString(), time);
            } else if ("comment".equals(what)) {
                Discuss d = addDiscuss(from, o.get("sourceId").getAsString(), o.get("content").getAsString(),
                        o.has("toUserId") ? o.get("toUserId").getAsString() : "", time);
                if (o.has("discussId")) {
                    discusses.remove(d.discussId);
                    for (Msg m : msgs.values()) if (d.discussId.equals(m.targetId)) m.targetId = o.get("discussId").getAsString();
                    d.discussId = o.get("discussId").getAsString();
                    discusses.put(d.discussId, d);
                }
            } else if ("praise".equals(what)) {
                String target = o.get("targetId").getAsString();
                if (articles.containsKey(target)) praiseArticle(from, articles.get(target), time);
                else praiseDiscuss(from, discusses.get(target), time);
            } else if ("leaveMessage".equals(what)) {
                leaveMessage(companies.get(o.get("companyId").getAsString()), o.get("leaveName").getAsString(),
                        o.get("contact").getAsString(), o.get("issue").getAsString(), o.get("msgType").getAsString());
            }
            for (Msg m : msgs.values()) {
                if (m.createDate <= start) continue; // made by this entry: dated in the past
                m.createDate = time;
                if (o.has("read") && o.get("read").getAsBoolean()) m.isRead = 1;
            }
            for (CustomerMsg m : customerMsgs.values()) if (m.createDate > start) m.createDate = m.updateDate = time;
        }
    }

    /** Seed times are relative: "xAgo": minutes before now, "xIn": minutes after, become x in ms. */
    private static void times(JsonElement e, long start) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) times(c, start);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> m : new ArrayList<>(o.entrySet())) {
                String k = m.getKey();
                if (k.endsWith("Ago") && m.getValue().isJsonPrimitive()) {
                    o.addProperty(k.substring(0, k.length() - 3), start - m.getValue().getAsLong() * 60_000L);
                    o.remove(k);
                } else if (k.endsWith("In") && m.getValue().isJsonPrimitive() && m.getValue().getAsJsonPrimitive().isNumber()) {
                    o.addProperty(k.substring(0, k.length() - 2), start + m.getValue().getAsLong() * 60_000L);
                    o.remove(k);
                } else {
                    times(m.getValue(), start);
                }
            }
        }
    }
}
