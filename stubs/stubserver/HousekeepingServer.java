// Stand-in for the housekeeping back-end: an in-memory HTTP server on 127.0.0.1 answering every path the app calls, state loaded from seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import stubserver.Req.Fail;

/**
 * Start in-process with {@link #start(int)} / {@link #stop()}, or standalone with {@link #main}.
 * Every answer is the envelope the app's Loader parses: {@code status} ("success", "error", or
 * "logout" for a request without a valid session), {@code errMsg}, and the payload: a list under
 * {@code results}; an object (ObjectRequest beans, pagers too) under {@code results}; a page object
 * holds {@code datas} and {@code total}; the login answer (LoginDto) has its fields at top level.
 */
public class HousekeepingServer {

    private static final int DEFAULT_PORT = 18086;
    private static final String CARD_PAYMENT = "cardPaymentType";
    private static HousekeepingServer running;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private ExecutorService pool;

    // state
    private final JsonObject seed;
    private final JsonArray users, staff, clients, levels, cards, dictionary, items, binds, orders, plans,
            topics, messages, attachments, trades;
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> smsVerified = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;

    private HousekeepingServer(JsonObject seed) {
        this.seed = seed;
        resolveDates(seed);
        users = seed.getAsJsonArray("users");
        staff = seed.getAsJsonArray("staff");
        clients = seed.getAsJsonArray("clients");
        levels = seed.getAsJsonArray("memberLevels");
        cards = seed.getAsJsonArray("memberCards");
        dictionary = seed.getAsJsonArray("dictionary");
        items = seed.getAsJsonArray("serviceItems");
        binds = seed.getAsJsonArray("clientTypeServiceItems");
        orders = seed.getAsJsonArray("workOrders");
        plans = seed.getAsJsonArray("planOrders");
        topics = seed.getAsJsonArray("topics");
        messages = seed.getAsJsonArray("messages");
        attachments = seed.getAsJsonArray("attachments");
        trades = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("images")) {
            JsonObject img = e.getAsJsonObject();
            files.put(s(img, "path"), png(Integer.parseInt(s(img, "color").replace("#", ""), 16)));
        }
    }

    // ------------------------------------------------------------------ start / stop / main

    /** Starts the server on 127.0.0.1:port with a fresh state from seed.json (stops a running one first). */
    public static synchronized void start(int port) {
        stop();
        HousekeepingServer s = new HousekeepingServer(loadSeed());
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        running = s;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** The SMS inbox of a phone: the last code the server sent to it, or null. */
    public static synchronized String smsSentTo(String phone) {
        if (running == null) {
            return null;
        }
        synchronized (running) {
            return running.smsCodes.get(phone);
        }
    }

    /** Port from args[0], else from base_url in src/main/res/values/strings.xml, else 18086. */
    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            File strings = new File("src/main/res/values/strings.xml");
            if (strings.exists()) {
                Matcher m = Pattern.compile("name=\"base_url\"[^>]*>([^<]*)<")
                        .matcher(new String(Files.readAllBytes(strings.toPath()), StandardCharsets.UTF_8));
                if (m.find() && URI.create(m.group(1).trim()).getPort() > 0) {
                    port = URI.create(m.group(1).trim()).getPort();
                }
            }
        }
        start(port);
        System.out.println("HousekeepingServer listening on http://127.0.0.1:" + port + "/");
    }

    private static JsonObject loadSeed() {
        try {
            String prop = System.getProperty("stubserver.seed");
            if (prop != null) {
                return parse(Files.readAllBytes(new File(prop).toPath()));
            }
            InputStream in = HousekeepingServer.class.getResourceAsStream("seed.json");
            if (in != null) {
                try {
                    return parse(in.readAllBytes());
                } finally {
                    in.close();
                }
            }
            File f = new File("stubs/stubserver/seed.json");
            if (!f.exists()) {
                File dir = new File(HousekeepingServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                for (; dir != null && !f.exists(); dir = dir.getParentFile()) {
                    f = new File(dir, "stubs/stubserver/seed.json");
                }
            }
            return parse(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            throw new IllegalStateException("stubserver: seed.json not found or unreadable", e);
        }
    }

    private static JsonObject parse(byte[] json) {
        return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** A non-JSON answer (image, HTML). */
    private static final class Raw {
        final int code;
        final String type;
        final byte[] data;

        Raw(int code, String type, byte[] data) {
            this.code = code;
            this.type = type;
            this.data = data;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Raw out;
        Req r = null;
        try {
            r = new Req(ex);
            Object res;
            synchronized (this) {
                res = route(r);
            }
            out = res instanceof Raw ? (Raw) res : json(200, (JsonObject) res);
        } catch (Fail f) {
            out = json(200, envelope(f.status, f.getMessage()));
        } catch (RuntimeException e) {
            out = json(500, envelope("error", "服务器内部错误: " + e));
        }
        if (r != null && r.newSession != null) {
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.newSession + "; Path=/");
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.code, out.data.length == 0 ? -1 : out.data.length);
        OutputStream os = ex.getResponseBody();
        os.write(out.data);
        os.close();
    }

    private Raw json(int code, JsonObject body) {
        return new Raw(code, "application/json;charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject envelope(String status, String errMsg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("errMsg", errMsg == null ? "" : errMsg);
        return o;
    }

    private static JsonObject ok() {
        return envelope("success", "");
    }

    private static JsonObject okList(JsonArray list) {
        JsonObject o = ok();
        o.add("results", list);
        return o;
    }

    private static JsonObject okObject(JsonObject value) {
        JsonObject o = ok();
        o.add("results", value);
        return o;
    }

    /** pageIndex is an item offset (the app adds the count it received). */
    private static JsonObject okPage(Req r, List<JsonObject> all) {
        int offset = r.i("pageIndex", 0);
        int size = r.i("pageSize", 10);
        if (offset < 0 || size <= 0) {
            throw new Fail("分页参数错误");
        }
        JsonArray datas = new JsonArray();
        for (int k = offset; k < all.size() && k < offset + size; k++) {
            datas.add(all.get(k));
        }
        JsonObject page = new JsonObject();
        page.add("datas", datas);
        page.addProperty("total", all.size());
        page.addProperty("pageIndex", offset);
        page.addProperty("pageSize", size);
        return okObject(page);
    }

    // ------------------------------------------------------------------ routing

    private Object route(Req r) {
        String p = r.path;
        switch (p) {
            case "/loginHousekeepingMobile":
                return login(r);
            case "/loginCheck":
                if (sessionUid(r) == null) {
                    throw new Fail("未登录或登录已过期");
                }
                return ok();
            case "/getappupdate":
                return version(r);
            case "/getSMSCode":
                return smsCode(r);
            case "/checkSMSCode":
                return checkSmsCode(r);
            case "/user/setting/retrievepassword":
                return retrievePassword(r);
            case "/getCurServerTime": {
                JsonObject o = ok();
                o.addProperty("results", now());
                return o;
            }
            default:
        }
        JsonObject pages = seed.getAsJsonObject("pages");
        if (pages.has(p)) {
            return new Raw(200, "text/html;charset=UTF-8", s(pages, p).getBytes(StandardCharsets.UTF_8));
        }
        if (files.containsKey(p)) {
            return new Raw(200, p.endsWith(".png") ? "image/png" : "image/jpeg", files.get(p));
        }
        boolean needsSession = p.startsWith("/admin/") || p.equals("/housekeepingUnfinishedBusiness")
                || p.equals("/housekeepingAccountCancellation");
        if (!needsSession) {
            return new Raw(404, "application/json;charset=UTF-8",
                    gson.toJson(envelope("error", "接口不存在: " + p)).getBytes(StandardCharsets.UTF_8));
        }
        Integer uid = sessionUid(r);
        if (uid == null) {
            throw new Fail("logout", "登录已失效，请重新登录");
        }
        switch (p) {
            case "/housekeepingUnfinishedBusiness":
                return unfinishedBusiness(r, uid);
            case "/housekeepingAccountCancellation":
                return cancelAccount(r, uid);
            case "/admin/codedic/listall":
                return dictionaryAll();
            case "/admin/codedic/list":
                return dictionaryByTitle(r);
            case "/admin/user/setting/modifypassword":
                return modifyPassword(r, uid);
            case "/admin/housekeeping/staff/detail":
                return staffDetail(r);
            case "/admin/housekeeping/staff/update":
                return staffUpdate(r);
            case "/admin/memberserviceitemmgr/list":
                return saleItems(r);
            case "/admin/memberserviceitemmgr/listBypvsid":
                return serviceItemsByType(r);
            case "/admin/housekeeping/record/serviceitemsimpel/list":
                return filterItems();
            case "/admin/housekeeping/record/getclienttypeserviceitembind":
                return clientTypeBinds();
            case "/admin/housekeeping/record/getclientbyuid":
                return clientByUid(r);
            case "/admin/membercardmgr/getmembercardinfobyuid":
                return memberCardByUid(r);
            case "/admin/memberconsumemgr/addtraderecord":
                return addTradeRecord(r);
            case "/admin/housekeeping/record/list":
            case "/admin/housekeeping/record/listWorkRecordNew":
                return okList(toArray(orderViews(staffOrders(r, uid))));
            case "/admin/housekeeping/record/page":
            case "/admin/housekeeping/record/pageWorkRecordNew":
                return okPage(r, orderViews(staffOrders(r, uid)));
            case "/admin/housekeeping/record/repetitivetasklist":
            case "/admin/housekeeping/record/repetitiveTaskListNew":
                return planList(r, uid);
            case "/admin/housekeeping/record/interviewLevelpage":
                return interviewPage(r, uid);
            case "/admin/housekeeping/record/performancedetail":
                return performance(r);
            case "/admin/housekeeping/record/detail":
                return orderDetail(r);
            case "/admin/housekeeping/record/add":
            case "/admin/housekeeping/record/yzAdd":
                return addOrder(r);
            case "/admin/housekeeping/record/servicestart":
            case "/admin/housekeeping/record/serviceStartNew":
                return startOrders(r);
            case "/admin/housekeeping/record/servicestart/submit":
            case "/admin/housekeeping/record/servicestart/submitNew":
                // A plan start names the plan (rtid); a completion names its orders (id or list).
                return r.has("rtid") ? startPlan(r) : finishOrders(r);
            case "/admin/housekeeping/record/rejection":
                return rejectOrder(r);
            case "/admin/housekeeping/record/jzcancel":
                return cancelOrders(r);
            case "/admin/housekeeping/record/yuyue/submit":
                return bookPlan(r);
            case "/admin/housekeeping/record/updateWorkOrderImages":
                return updateImages(r);
            case "/admin/attachment/upload":
            case "/admin/uploadAttachmentAddWatermark":
                return upload(r);
            case "/admin/topic/listByChannelIDV3":
                return topicPage(r);
            case "/admin/messagecenter/listjzmessagebypage":
                return messagePage(r);
            default:
        }
        Matcher m = Pattern.compile("/admin/(topic/commentpraise|topic/praise|topic/comment/add|community/praise)/(\\d+)")
                .matcher(p);
        if (m.matches()) {
            JsonObject topic = find(topics, "id", m.group(2));
            if (topic == null) {
                throw new Fail("话题不存在");
            }
            switch (m.group(1)) {
                case "topic/commentpraise":
                    return commentPraise(topic);
                case "topic/comment/add":
                    return addComment(r, topic, uid);
                default:
                    return praise(topic, uid);
            }
        }
        return new Raw(404, "application/json;charset=UTF-8",
                gson.toJson(envelope("error", "接口不存在: " + p)).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ accounts

    private Integer sessionUid(Req r) {
        return r.session == null ? null : sessions.get(r.session);
    }

    private JsonObject login(Req r) {
        String username = r.s("username");
        if (username.isEmpty() || !r.has("password")) {
            throw new Fail("用户名和密码不能为空");
        }
        JsonObject user = find(users, "username", username);
        if (user == null || !s(user, "password").equalsIgnoreCase(r.s("password"))) {
            throw new Fail("用户名或密码错误");
        }
        if (i(user, "status") != 1) {
            throw new Fail("该账号已注销");
        }
        if (r.has("appDevice")) {
            user.addProperty("appDevice", r.s("appDevice"));
        }
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(token, i(user, "id"));
        r.newSession = token;
        JsonObject dto = new JsonObject();
        JsonObject u = new JsonObject();
        for (String k : new String[]{"id", "username", "password", "nickname", "phone", "email", "sex", "type", "status"}) {
            if (user.has(k)) {
                u.add(k, user.get(k));
            }
        }
        dto.add("user", u);
        dto.add("organization", seed.get("organization"));
        JsonObject st = find(staff, "uid", i(user, "id"));
        if (st != null) {
            dto.add("providerstaff", st);
        }
        dto.add("serviceprovider", seed.get("serviceprovider"));
        JsonObject o = ok();
        for (Map.Entry<String, JsonElement> e : dto.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    private JsonObject modifyPassword(Req r, int sessionUid) {
        int uid = r.i("uid");
        JsonObject user = find(users, "id", uid);
        if (user == null || uid != sessionUid) {
            throw new Fail("用户不存在或无权修改");
        }
        if (!r.has("oldpassword") || !r.has("newpassword")) {
            throw new Fail("密码不能为空");
        }
        if (!md5(s(user, "username") + r.s("oldpassword")).equalsIgnoreCase(s(user, "password"))) {
            throw new Fail("原密码错误");
        }
        user.addProperty("password", md5(s(user, "username") + r.s("newpassword")));
        return ok();
    }

    private JsonObject smsCode(Req r) {
        String phone = r.s("phonenum");
        if (phone.isEmpty()) {
            throw new Fail("手机号不能为空");
        }
        if (find(users, "phone", phone) == null) {
            throw new Fail("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        smsVerified.remove(phone);
        return ok();
    }

    private JsonObject checkSmsCode(Req r) {
        String code = smsCodes.get(r.s("phonenum"));
        if (code == null || !code.equals(r.s("smsCode"))) {
            throw new Fail("验证码错误");
        }
        smsVerified.add(r.s("phonenum"));
        return ok();
    }

    private JsonObject retrievePassword(Req r) {
        JsonObject user = find(users, "phone", r.s("phonenum"));
        if (user == null || i(user, "status") != 1) {
            throw new Fail("该手机号未注册");
        }
        if (!smsVerified.contains(r.s("phonenum"))) {
            throw new Fail("手机号未验证");
        }
        if (!r.has("newpassword")) {
            throw new Fail("新密码不能为空");
        }
        user.addProperty("password", md5(s(user, "username") + r.s("newpassword")));
        smsCodes.remove(r.s("phonenum"));
        smsVerified.remove(r.s("phonenum"));
        return ok();
    }

    private int unfinishedCount(int uid) {
        JsonObject st = find(staff, "uid", uid);
        int n = 0;
        if (st != null) {
            for (JsonObject o : list(orders)) {
                if (i(o, "pvsId") == i(st, "id") && (i(o, "status") == 4 || i(o, "status") == 5)) {
                    n++;
                }
            }
        }
        return n;
    }

    private JsonObject unfinishedBusiness(Req r, int sessionUid) {
        int uid = r.i("uid");
        if (uid != sessionUid) {
            throw new Fail("只能查询本人的账号");
        }
        int n = unfinishedCount(uid);
        JsonObject res = new JsonObject();
        res.addProperty("status", n == 0 ? "1" : "0");
        res.addProperty("message", n == 0 ? "注销后账号将无法登录，确定要注销账号吗？"
                : "您还有" + n + "个未完成的工单，暂不能注销账号");
        return okObject(res);
    }

    private JsonObject cancelAccount(Req r, int sessionUid) {
        int uid = r.i("uid");
        JsonObject user = find(users, "id", uid);
        if (user == null || uid != sessionUid) {
            throw new Fail("只能注销本人的账号");
        }
        if (unfinishedCount(uid) > 0) {
            throw new Fail("您还有未完成的工单，暂不能注销账号");
        }
        user.addProperty("status", 0);
        sessions.values().removeIf(v -> v == uid);
        return ok();
    }

    private JsonObject version(Req r) {
        JsonObject v = seed.getAsJsonObject("version");
        if (!s(v, "ostype").equals(r.s("ostype"))) {
            throw new Fail("没有该系统的版本信息");
        }
        JsonObject res = v.deepCopy();
        res.addProperty("url", "http://" + r.host + s(v, "url"));
        return okObject(res);
    }

    // ------------------------------------------------------------------ dictionary, staff, items

    private JsonObject dictionaryAll() {
        List<JsonObject> all = list(dictionary);
        all.sort(Comparator.comparing((JsonObject o) -> s(o, "codeTitle")).thenComparingInt(o -> i(o, "seqNo")));
        return okList(toArray(all));
    }

    private JsonObject dictionaryByTitle(Req r) {
        String title = r.s("codetitle");
        if (title.isEmpty()) {
            throw new Fail("缺少参数 codetitle");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(dictionary)) {
            if (s(o, "codeTitle").equals(title)) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparingInt(o -> i(o, "seqNo")));
        return okList(toArray(out));
    }

    private JsonObject staffDetail(Req r) {
        JsonObject st = find(staff, "uid", r.i("uid"));
        if (st == null) {
            throw new Fail("服务人员不存在");
        }
        return okObject(st);
    }

    private JsonObject staffUpdate(Req r) {
        JsonObject st = find(staff, "id", r.i("id"));
        if (st == null || i(st, "uid") != r.i("uid")) {
            throw new Fail("服务人员不存在");
        }
        if (!r.has("name")) {
            throw new Fail("服务人员姓名不能为空");
        }
        int sex = r.i("sex");
        if (sex != 0 && sex != 1) {
            throw new Fail("性别错误");
        }
        if (!r.has("phoneNum")) {
            throw new Fail("手机号码不能为空");
        }
        st.addProperty("sex", sex);
        for (String k : new String[]{"name", "phoneNum", "birthday", "height", "weight", "idCard", "address", "nation",
                "literacy", "postType", "maritalStatus", "headPhotoURL"}) {
            if (r.has(k)) {
                st.addProperty(k, r.s(k));
            }
        }
        return ok();
    }

    private JsonObject sessionStaff(int uid) {
        JsonObject st = find(staff, "uid", uid);
        if (st == null) {
            throw new Fail("当前账号不是服务人员");
        }
        return st;
    }

    private JsonObject saleItems(Req r) {
        int orgId = r.i("orgId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject it : list(items)) {
            if (i(it, "orgId") == orgId) {
                out.add(it);
            }
        }
        return okList(toArray(out));
    }

    private JsonObject serviceItemsByType(Req r) {
        int orgId = r.i("orgId");
        int workType = r.i("workType", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject it : list(items)) {
            if (i(it, "orgId") == orgId && (workType == 0 || i(it, "workType") == workType) && i(it, "status") == 1) {
                out.add(it);
            }
        }
        return okList(toArray(out));
    }

    private JsonObject filterItems() {
        int orgId = i(seed.getAsJsonObject("organization"), "id");
        JsonArray out = new JsonArray();
        for (JsonObject it : list(items)) {
            if (i(it, "orgId") == orgId) {
                JsonObject o = new JsonObject();
                o.add("id", it.get("id"));
                o.add("itemName", it.get("itemName"));
                out.add(o);
            }
        }
        return okList(out);
    }

    private JsonObject clientTypeBinds() {
        int orgId = i(seed.getAsJsonObject("serviceprovider"), "orgid");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : list(binds)) {
            if (i(b, "orgId") == orgId) {
                out.add(b);
            }
        }
        return okList(toArray(out));
    }

    private JsonObject client(Req r) {
        JsonObject c = find(clients, "uid", r.s("uid"));
        if (c == null || !r.has("uid")) {
            throw new Fail("查无此人");
        }
        return c;
    }

    private JsonObject clientByUid(Req r) {
        JsonObject c = client(r);
        if (r.has("orgId") && i(c, "orgId") != r.i("orgId")) {
            throw new Fail("该客户不属于本机构");
        }
        return okObject(c);
    }

    private JsonObject memberCardByUid(Req r) {
        JsonObject c = client(r);
        JsonObject card = find(cards, "uid", i(c, "uid"));
        if (card == null) {
            throw new Fail("该客户未办理会员卡");
        }
        return okObject(cardView(card, c));
    }

    private JsonObject cardView(JsonObject card, JsonObject c) {
        JsonObject v = card.deepCopy();
        JsonObject member = new JsonObject();
        member.add("uid", c.get("uid"));
        member.add("realName", c.get("realName"));
        member.add("phoneNum", c.get("phoneNum"));
        v.add("member", member);
        JsonObject level = find(levels, "id", i(card, "memberLevelId"));
        if (level != null) {
            v.add("memberLevel", level);
        }
        v.remove("memberLevelId");
        v.addProperty("orgId", s(card, "orgId"));
        v.add("address", c.get("address"));
        v.addProperty("qryDate", now());
        return v;
    }

    private JsonObject addTradeRecord(Req r) {
        JsonObject card = find(cards, "cardNO", r.s("cardNO"));
        if (card == null || !r.has("cardNO")) {
            throw new Fail("会员卡不存在");
        }
        if (i(card, "cardStatus") != 1) {
            throw new Fail("会员卡不可用");
        }
        if (!r.has("paymentType") || find(dictionary, "codeNo", r.s("paymentType"), "ZFFS") == null) {
            throw new Fail("支付方式错误");
        }
        Double amount = r.d("paymentAmount");
        if (amount == null || amount < 0) {
            throw new Fail("支付金额错误");
        }
        List<Integer> ids = Req.ints(r.s("itemIds").replace('@', ','), "itemIds");
        String[] counts = r.s("itemAmounts").split("@");
        String[] prices = r.s("itemActualPrices").split("@");
        if (ids.isEmpty() || counts.length != ids.size() || prices.length != ids.size()) {
            throw new Fail("商品信息错误");
        }
        for (Integer id : ids) {
            if (find(items, "id", id) == null) {
                throw new Fail("服务项目不存在: " + id);
            }
        }
        if (r.s("paymentType").equals(s(seed, CARD_PAYMENT))) {
            double balance = d(card, "balance");
            if (balance + 1e-6 < amount) {
                throw new Fail("会员卡余额不足");
            }
            card.addProperty("balance", round2(balance - amount));
        }
        JsonObject trade = new JsonObject();
        trade.addProperty("serialNO", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++nextId));
        trade.addProperty("tradeDate", now());
        for (String k : new String[]{"orgId", "cardNO", "paymentType", "itemIds", "itemAmounts", "itemActualPrices"}) {
            trade.addProperty(k, r.s(k));
        }
        trade.addProperty("paymentAmount", amount);
        trade.add("balance", card.get("balance"));
        trades.add(trade);
        return okObject(trade);
    }

    // ------------------------------------------------------------------ work orders

    private List<JsonObject> staffOrders(Req r, int uid) {
        int pvsId = r.has("pvsId") ? r.i("pvsId") : i(sessionStaff(uid), "id");
        List<Integer> st = r.ints("status");
        List<Integer> msi = r.ints("msiIds");
        String name = r.s("name");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(orders)) {
            JsonObject v = orderView(o);
            if (i(o, "pvsId") == pvsId && (st.isEmpty() || st.contains(i(o, "status")))
                    && (msi.isEmpty() || msi.contains(i(o, "msiId")))
                    && (name.isEmpty() || s(v, "clientName").contains(name) || s(v, "itemName").contains(name))) {
                out.add(o);
            }
        }
        out.sort((a, b) -> i(b, "id") - i(a, "id"));
        return out;
    }

    private List<JsonObject> orderViews(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(orderView(o));
        }
        return out;
    }

    /** The stored order plus what the app reads from its client, item, staff and photos. */
    private JsonObject orderView(JsonObject o) {
        JsonObject v = o.deepCopy();
        JsonObject c = find(clients, "uid", i(o, "uid"));
        if (c != null) {
            v.add("clientName", c.get("realName"));
            v.add("phoneNum", c.get("phoneNum"));
            v.add("address", c.get("address"));
        }
        JsonObject it = find(items, "id", i(o, "msiId"));
        if (it != null) {
            v.add("itemName", it.get("itemName"));
            v.add("unit", it.get("unit"));
        }
        JsonObject st = find(staff, "id", i(o, "pvsId"));
        if (st != null) {
            v.add("pvsName", st.get("name"));
            v.add("pvsPhone", st.get("phoneNum"));
        }
        v.add("orgName", seed.getAsJsonObject("organization").get("orgNameshort"));
        v.add("spName", seed.getAsJsonObject("serviceprovider").get("name"));
        v.addProperty("ids", String.valueOf(i(o, "id")));
        JsonArray paths = new JsonArray();
        for (Integer id : Req.ints(s(o, "attachmentIds"), "attachmentIds")) {
            JsonObject a = find(attachments, "id", id);
            if (a != null) {
                paths.add(s(a, "path"));
            }
        }
        v.add("attachmentList", paths);
        return v;
    }

    private JsonObject order(int id) {
        JsonObject o = find(orders, "id", id);
        if (o == null) {
            throw new Fail("工单不存在: " + id);
        }
        return o;
    }

    private JsonObject orderDetail(Req r) {
        List<Integer> ids = r.ints("swrId");
        if (ids.isEmpty()) {
            throw new Fail("缺少参数 swrId");
        }
        JsonArray list = new JsonArray();
        for (Integer id : ids) {
            list.add(orderView(order(id)));
        }
        JsonObject res = list.get(0).getAsJsonObject().deepCopy();
        res.add("serviceWorkInfoDto", list);
        return okObject(res);
    }

    /** The order entries of a request: a JSON array under "list", or the form parameters themselves. */
    private List<JsonObject> entries(Req r) {
        List<JsonObject> out = new ArrayList<>();
        if (r.has("list")) {
            try {
                String text = r.s("list").replaceAll(":\\s*(?=[,}])", ":null");
                for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
                    out.add(e.getAsJsonObject());
                }
            } catch (RuntimeException e) {
                throw new Fail("参数 list 格式错误");
            }
        } else {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                o.addProperty(e.getKey(), e.getValue());
            }
            out.add(o);
        }
        if (out.isEmpty()) {
            throw new Fail("没有要处理的工单");
        }
        return out;
    }

    private List<JsonObject> ordersIn(JsonObject entry, int... allowed) {
        List<Integer> ids = Req.ints(s(entry, "id"), "id");
        if (ids.isEmpty()) {
            throw new Fail("缺少参数 id");
        }
        List<JsonObject> out = new ArrayList<>();
        for (Integer id : ids) {
            JsonObject o = order(id);
            boolean okStatus = false;
            for (int a : allowed) {
                okStatus |= i(o, "status") == a;
            }
            if (!okStatus) {
                throw new Fail("工单" + s(o, "orderNO") + "当前状态不能进行此操作");
            }
            out.add(o);
        }
        return out;
    }

    private static void copyNumber(JsonObject entry, String key, JsonObject to) {
        String v = s(entry, key);
        if (!v.isEmpty()) {
            try {
                double n = Double.parseDouble(v);
                if (n == Math.rint(n) && Math.abs(n) < 1e15) {
                    to.addProperty(key, (long) n);
                } else {
                    to.addProperty(key, n);
                }
            } catch (NumberFormatException e) {
                throw new Fail("参数 " + key + " 格式错误");
            }
        }
    }

    private static void copyText(JsonObject entry, String key, JsonObject to) {
        if (entry.has(key) && !entry.get(key).isJsonNull()) {
            to.addProperty(key, s(entry, key));
        }
    }

    private JsonObject startOrders(Req r) {
        List<JsonObject> entries = entries(r);
        List<List<JsonObject>> targets = new ArrayList<>();
        for (JsonObject e : entries) {
            targets.add(ordersIn(e, 4));
        }
        for (int k = 0; k < entries.size(); k++) {
            JsonObject e = entries.get(k);
            for (JsonObject o : targets.get(k)) {
                o.addProperty("status", 5);
                o.addProperty("actualTimeStart", now());
                o.addProperty("operateDate", now());
                copyText(e, "scanstatus", o);
                copyNumber(e, "amount", o);
                copyNumber(e, "paymentAmount", o);
                copyNumber(e, "startLongitude", o);
                copyNumber(e, "startLatitude", o);
            }
        }
        return ok();
    }

    private JsonObject finishOrders(Req r) {
        List<JsonObject> entries = entries(r);
        List<List<JsonObject>> targets = new ArrayList<>();
        for (JsonObject e : entries) {
            targets.add(ordersIn(e, 5));
            for (Integer img : Req.ints(s(e, "imgIds"), "imgIds")) {
                if (find(attachments, "id", img) == null) {
                    throw new Fail("照片不存在: " + img);
                }
            }
        }
        for (int k = 0; k < entries.size(); k++) {
            JsonObject e = entries.get(k);
            for (JsonObject o : targets.get(k)) {
                o.addProperty("status", 6);
                o.addProperty("actualTimeEnd", now());
                o.addProperty("finishTime", now());
                o.addProperty("operateDate", now());
                copyText(e, "scanstatus", o);
                copyText(e, "paymentType", o);
                copyNumber(e, "paymentStatus", o);
                copyNumber(e, "amount", o);
                copyNumber(e, "paymentAmount", o);
                copyNumber(e, "finishLongitude", o);
                copyNumber(e, "finishLatitude", o);
                addImages(o, s(e, "imgIds"));
            }
        }
        return ok();
    }

    private static void addImages(JsonObject o, String imgIds) {
        List<Integer> all = Req.ints(s(o, "attachmentIds"), "attachmentIds");
        for (Integer id : Req.ints(imgIds, "imgIds")) {
            if (!all.contains(id)) {
                all.add(id);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Integer id : all) {
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        o.addProperty("attachmentIds", sb.toString());
    }

    private JsonObject rejectOrder(Req r) {
        JsonObject e = entries(r).get(0);
        for (JsonObject o : ordersIn(e, 4)) {
            if (r.has("pvsId") && i(o, "pvsId") != r.i("pvsId")) {
                throw new Fail("该工单不是派给您的");
            }
        }
        for (JsonObject o : ordersIn(e, 4)) {
            o.addProperty("status", 3);
            o.addProperty("operateDate", now());
        }
        return ok();
    }

    private JsonObject cancelOrders(Req r) {
        for (JsonObject o : ordersIn(entries(r).get(0), 4, 5)) {
            o.addProperty("status", 8);
            o.addProperty("operateDate", now());
        }
        return ok();
    }

    private JsonObject updateImages(Req r) {
        JsonObject o = order(r.i("id"));
        for (Integer img : r.ints("imgIds")) {
            if (find(attachments, "id", img) == null) {
                throw new Fail("照片不存在: " + img);
            }
        }
        addImages(o, r.s("imgIds"));
        o.addProperty("operateDate", now());
        return ok();
    }

    private double levelPrice(JsonObject item, int uid) {
        JsonObject card = find(cards, "uid", uid);
        if (card != null && item.has("memberPrices")) {
            JsonObject mp = find(item.getAsJsonArray("memberPrices"), "memberLevelId", i(card, "memberLevelId"));
            if (mp != null) {
                return d(mp, "memberPrice");
            }
        }
        return d(item, "price");
    }

    private JsonObject newOrder(int uid, JsonObject item, int pvsId, int amount, double price, int status) {
        JsonObject st = find(staff, "id", pvsId);
        JsonObject o = new JsonObject();
        int id = ++nextId;
        o.addProperty("id", id);
        o.addProperty("orderNO", "JZ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
        o.addProperty("uid", uid);
        o.add("msiId", item.get("id"));
        o.addProperty("workType", i(item, "workType"));
        o.addProperty("pvsId", pvsId);
        o.addProperty("spId", st == null ? 0 : i(st, "spId"));
        o.add("orgId", item.get("orgId"));
        o.addProperty("status", status);
        o.addProperty("amount", amount);
        o.addProperty("itemprice", price);
        o.addProperty("paymentAmount", round2(price * amount));
        o.addProperty("paymentStatus", 0);
        o.addProperty("paymentType", "");
        o.addProperty("scanstatus", "");
        o.addProperty("requirement", "");
        o.addProperty("submitTime", now());
        o.addProperty("createDate", now());
        o.addProperty("operateDate", now());
        o.addProperty("attachmentIds", "");
        orders.add(o);
        return o;
    }

    private JsonObject addOrder(Req r) {
        JsonObject c = client(r);
        int uid = i(c, "uid");
        List<Integer> msiIds = r.ints("msiId");
        if (msiIds.isEmpty()) {
            throw new Fail("请选择服务项目");
        }
        int pvsId = r.i("pvsId");
        if (find(staff, "id", pvsId) == null) {
            throw new Fail("服务人员不存在");
        }
        int amount = r.i("amount", 1);
        int status = r.i("status", 4);
        if (amount < 1 || (status != 4 && status != 5)) {
            throw new Fail("参数错误");
        }
        List<JsonObject> its = new ArrayList<>();
        for (Integer id : msiIds) {
            JsonObject it = find(items, "id", id);
            if (it == null) {
                throw new Fail("服务项目不存在: " + id);
            }
            its.add(it);
        }
        JsonArray created = new JsonArray();
        for (JsonObject it : its) {
            JsonObject o = newOrder(uid, it, pvsId, amount, levelPrice(it, uid), status);
            o.addProperty("serviceTimeStart", r.has("serviceTimeStart") ? r.s("serviceTimeStart") : now());
            if (status == 5) {
                o.addProperty("actualTimeStart", r.has("actualTimeStart") ? r.s("actualTimeStart") : now());
            }
            if (r.has("submitTime")) {
                o.addProperty("submitTime", r.s("submitTime"));
            }
            if (r.has("spId")) {
                o.addProperty("spId", r.i("spId"));
            }
            o.addProperty("scanstatus", r.s("scanstatus"));
            copyNumber(toObject(r), "startLongitude", o);
            copyNumber(toObject(r), "startLatitude", o);
            created.add(orderView(o));
        }
        JsonObject res = new JsonObject();
        res.add("id", created.get(0).getAsJsonObject().get("id"));
        res.addProperty("pvsId", pvsId);
        res.addProperty("uid", uid);
        res.add("serviceWorkInfoDto", created);
        return okObject(res);
    }

    private static JsonObject toObject(Req r) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    // ------------------------------------------------------------------ plan orders

    private JsonObject plan(Req r) {
        JsonObject p = find(plans, "id", r.i("rtid"));
        if (p == null) {
            throw new Fail("计划单不存在");
        }
        if (i(p, "swrStatus") != 1) {
            throw new Fail("计划单已结束");
        }
        return p;
    }

    private JsonObject planView(JsonObject p) {
        JsonObject v = p.deepCopy();
        JsonObject c = find(clients, "uid", i(p, "uid"));
        if (c != null) {
            v.add("customerName", c.get("realName"));
            v.add("phonenum", c.get("phoneNum"));
            v.add("address", c.get("address"));
            v.add("customerSex", c.get("sex"));
            v.add("customerAge", c.get("age"));
        }
        JsonObject it = find(items, "id", i(p, "msiid"));
        if (it != null) {
            v.add("itemname", it.get("itemName"));
            v.add("unit", it.get("unit"));
            v.add("itemunit", it.get("unit"));
            v.add("itemunitprice", it.get("price"));
        }
        v.addProperty("amountStr", String.valueOf(i(p, "amount")));
        v.addProperty("priceStr", String.format("%.2f", d(p, "price")));
        v.addProperty("payment", round2(d(p, "price") * i(p, "amount")));
        v.addProperty("paymentStr", String.format("%.2f", d(p, "price") * i(p, "amount")));
        JsonObject st = find(staff, "id", i(p, "pvsId"));
        if (st != null) {
            v.add("pvsName", st.get("name"));
        }
        v.add("orgName", seed.getAsJsonObject("organization").get("orgNameshort"));
        return v;
    }

    private JsonObject planList(Req r, int uid) {
        int pvsId = r.has("pvsid") ? r.i("pvsid") : i(sessionStaff(uid), "id");
        if (r.has("uid")) {
            JsonObject st = find(staff, "uid", r.i("uid"));
            if (st == null || i(st, "id") != pvsId) {
                throw new Fail("服务人员不存在");
            }
        }
        List<Integer> st = r.ints("swrStatus");
        List<Integer> msi = r.ints("msiIds");
        String name = r.s("name");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : list(plans)) {
            JsonObject v = planView(p);
            if (i(p, "pvsId") == pvsId && (st.isEmpty() || st.contains(i(p, "swrStatus")))
                    && (msi.isEmpty() || msi.contains(i(p, "msiid")))
                    && (name.isEmpty() || s(v, "customerName").contains(name) || s(v, "itemname").contains(name))) {
                out.add(v);
            }
        }
        out.sort((a, b) -> i(b, "id") - i(a, "id"));
        return okPage(r, out);
    }

    /** Booking records the time on the plan and makes the to-be-served work order for it. */
    private JsonObject bookPlan(Req r) {
        JsonObject p = plan(r);
        String time = r.s("serviceTimeStart");
        if (parseTime(time) == null) {
            throw new Fail("预约时间格式错误");
        }
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(parseTime(time));
        JsonObject it = find(items, "id", i(p, "msiid"));
        if (it == null) {
            throw new Fail("服务项目不存在");
        }
        p.addProperty("flagyuyue", 1);
        p.addProperty("serviceTimeAppointment", time);
        p.addProperty("operateDate", now());
        JsonObject o = newOrder(i(p, "uid"), it, i(p, "pvsId"), i(p, "amount"), d(p, "price"), 4);
        o.add("rtid", p.get("id"));
        o.addProperty("serviceTimeStart", time);
        o.addProperty("serviceTimeAppointment", time);
        o.add("requirement", p.get("requirement"));
        return ok();
    }

    /** Starting a plan makes a work order in service for it and counts the service on the plan. */
    private JsonObject startPlan(Req r) {
        JsonObject p = plan(r);
        JsonObject it = find(items, "id", i(p, "msiid"));
        if (it == null) {
            throw new Fail("服务项目不存在");
        }
        JsonObject o = newOrder(i(p, "uid"), it, i(p, "pvsId"), i(p, "amount"), d(p, "price"), 5);
        o.add("rtid", p.get("id"));
        o.addProperty("serviceTimeStart", p.has("serviceTimeAppointment") ? s(p, "serviceTimeAppointment") : now());
        o.addProperty("actualTimeStart", now());
        o.add("requirement", p.get("requirement"));
        JsonObject e = toObject(r);
        copyText(e, "scanstatus", o);
        copyNumber(e, "startLongitude", o);
        copyNumber(e, "startLatitude", o);
        p.addProperty("servicecount", i(p, "servicecount") + 1);
        p.addProperty("flagstart", 1);
        p.addProperty("operateDate", now());
        if ("BCHF".equals(s(p, "repetitionPeriod")) || i(p, "servicecount") >= i(p, "totalnumberofservices")) {
            p.addProperty("swrStatus", 2);
        }
        return ok();
    }

    // ------------------------------------------------------------------ performance

    private JsonObject interviewPage(Req r, int uid) {
        int pvsId = i(sessionStaff(uid), "id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(orders)) {
            if (i(o, "pvsId") == pvsId && o.has("satisfactionLevel") && !o.get("satisfactionLevel").isJsonNull()) {
                out.add(orderView(o));
            }
        }
        out.sort((a, b) -> s(b, "operateDate").compareTo(s(a, "operateDate")));
        return okPage(r, out);
    }

    private JsonObject performance(Req r) {
        int pvsId = r.i("pvsId");
        if (find(staff, "id", pvsId) == null) {
            throw new Fail("服务人员不存在");
        }
        String month = now().substring(0, 7);
        int done = 0, rejected = 0, monthAll = 0, monthDone = 0, monthRejected = 0;
        double monthAmount = 0;
        for (JsonObject o : list(orders)) {
            if (i(o, "pvsId") != pvsId) {
                continue;
            }
            int st = i(o, "status");
            boolean thisMonth = s(o, "submitTime").startsWith(month);
            if (thisMonth) {
                monthAll++;
            }
            if (st == 6 || st == 7) {
                done++;
                if (s(o, "actualTimeEnd").startsWith(month)) {
                    monthDone++;
                    monthAmount += d(o, "paymentAmount");
                }
            } else if (st == 3) {
                rejected++;
                if (s(o, "operateDate").startsWith(month)) {
                    monthRejected++;
                }
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("comrecordcount", String.valueOf(done));
        res.addProperty("rejectrecordcount", String.valueOf(rejected));
        res.addProperty("mrecordcount", String.valueOf(monthAll));
        res.addProperty("mcomrecordcount", String.valueOf(monthDone));
        res.addProperty("mrejectrecordcount", String.valueOf(monthRejected));
        res.addProperty("mrealamount", String.format("%.2f", monthAmount));
        return okObject(res);
    }

    // ------------------------------------------------------------------ uploads

    private JsonObject upload(Req r) {
        Req.Part part = r.files.get("attach");
        if (part == null || part.data.length == 0) {
            throw new Fail("附件不能为空");
        }
        int id = ++nextId;
        String name = part.filename == null ? "" : part.filename.toLowerCase();
        String ext = name.endsWith(".png") ? ".png" : ".jpg";
        String path = "/upload/attach/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + id + ext;
        files.put(path, part.data);
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("path", path);
        a.addProperty("name", part.filename);
        if (r.has("watermark")) {
            a.addProperty("watermark", r.s("watermark"));
        }
        attachments.add(a);
        return okObject(a);
    }

    // ------------------------------------------------------------------ circle and messages

    private JsonObject topicView(JsonObject t, Req r) {
        JsonObject v = t.deepCopy();
        v.remove("comments");
        v.remove("praises");
        v.addProperty("praiseCount", String.valueOf(t.getAsJsonArray("praises").size()));
        v.addProperty("commentCount", String.valueOf(t.getAsJsonArray("comments").size()));
        if (!s(t, "picUrl").isEmpty()) {
            v.addProperty("picUrl", "http://" + r.host + s(t, "picUrl"));
        }
        return v;
    }

    private JsonObject topicPage(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : list(topics)) {
            out.add(topicView(t, r));
        }
        out.sort((a, b) -> s(b, "publishDate").compareTo(s(a, "publishDate")));
        return okPage(r, out);
    }

    private JsonObject commentPraise(JsonObject topic) {
        JsonObject res = new JsonObject();
        List<JsonObject> comments = list(topic.getAsJsonArray("comments"));
        Collections.reverse(comments); // newest first, also within one second
        comments.sort((a, b) -> s(b, "publishDate").compareTo(s(a, "publishDate")));
        res.add("comment", toArray(comments));
        res.add("praise", topic.getAsJsonArray("praises"));
        return okObject(res);
    }

    private JsonObject addComment(Req r, JsonObject topic, int uid) {
        if (!r.has("comment")) {
            throw new Fail("评论内容不能为空");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", ++nextId);
        c.addProperty("uid", uid);
        c.addProperty("comment", r.s("comment"));
        c.addProperty("author", r.s("author"));
        c.addProperty("publishDate", r.has("publishDate") ? r.s("publishDate") : now());
        c.addProperty("isAnonymous", r.i("isAnonymous", 0));
        topic.getAsJsonArray("comments").add(c);
        return ok();
    }

    private JsonObject praise(JsonObject topic, int uid) {
        JsonArray praises = topic.getAsJsonArray("praises");
        if (find(praises, "uid", uid) != null) {
            throw new Fail("您已经赞过了");
        }
        JsonObject p = new JsonObject();
        p.addProperty("uid", uid);
        p.addProperty("praiseDate", now());
        praises.add(p);
        return ok();
    }

    private JsonObject messagePage(Req r) {
        int to = r.i("toUID");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : list(messages)) {
            if (i(m, "toUID") == to && (!r.has("fromUID") || i(m, "fromUID") == r.i("fromUID"))
                    && (!r.has("status") || i(m, "status") == r.i("status"))) {
                out.add(m);
            }
        }
        out.sort((a, b) -> s(b, "operateDate").compareTo(s(a, "operateDate")));
        return okPage(r, out);
    }

    // ------------------------------------------------------------------ small helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        String v = s(o, k);
        try {
            return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double d(JsonObject o, String k) {
        String v = s(o, k);
        try {
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** First element whose key has the given value, compared as text (numbers as whole numbers when whole). */
    static JsonObject find(JsonArray a, String k, Object value) {
        return find(a, k, value, null);
    }

    private static JsonObject find(JsonArray a, String k, Object value, String codeTitle) {
        String want = norm(String.valueOf(value));
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (norm(s(o, k)).equals(want) && (codeTitle == null || codeTitle.equals(s(o, "codeTitle")))) {
                return o;
            }
        }
        return null;
    }

    private static String norm(String v) {
        return v.matches("-?\\d+\\.0+") ? v.substring(0, v.indexOf('.')) : v.trim();
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Date parseTime(String text) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f);
                sdf.setLenient(false);
                return sdf.parse(text.trim());
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    static String md5(String text) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seed times written "@<days>d HH:mm:ss" are taken relative to today, so the data stays current. */
    private static void resolveDates(JsonElement e) {
        Pattern rel = Pattern.compile("@(-?\\d+)d(?: (\\d\\d:\\d\\d:\\d\\d))?");
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                JsonElement v = m.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    Matcher mt = rel.matcher(v.getAsString());
                    if (mt.matches()) {
                        m.setValue(new JsonPrimitive(LocalDate.now().plusDays(Long.parseLong(mt.group(1)))
                                + " " + (mt.group(2) == null ? "00:00:00" : mt.group(2))));
                    }
                } else {
                    resolveDates(v);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) {
                resolveDates(v);
            }
        }
    }

    /** A 64x64 single-colour PNG, for the seed's photos. */
    private static byte[] png(int rgb) {
        int w = 64, h = 64;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        byte[] buf = new byte[raw.length + 64];
        int len = def.deflate(buf);
        def.end();
        byte[] idat = new byte[len];
        System.arraycopy(buf, 0, idat, 0, len);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
