/*
 * Stand-in for the SDK's server: the sign-in, billing and config service behind XiPuConfigInfo.SERVER_URL
 * and SERVER_REPORT_URL. An in-memory HTTP server on 127.0.0.1, started by the tests and the start command.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class SdkServer implements HttpHandler {

    private static final String[] ROLE_FIELDS = {"serverid", "servername", "roleid", "rolename", "rolelevel", "viplevel", "remainder"};
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static SdkServer sInstance;

    private final HttpServer mServer;
    private final String mBase;
    private final SecureRandom mRandom = new SecureRandom();
    private final byte[] mImage;

    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Account> mTokens = new HashMap<>();
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, Order> mOrders = new LinkedHashMap<>();
    private final Map<String, Integer> mActivations = new HashMap<>();
    private final List<String> mLog = new ArrayList<>();
    private int mOpenidSeq;
    private String mLastOrderId;

    private String mLoginKey;
    private Object mCenter, mNotification, mMarquee, mBallConfig;
    private boolean mQuitImage, mOpenRedPacket, mYsdkReport, mNeedIdentity, mShowIdentity, mForceIdentity;
    private int mPolicyShow;

    private static class Account {
        String username, password, phone, openid, identity = "0";
        Map<String, String> role;
    }

    private static class Order {
        String id, payId, productName, username;
        boolean paid;
    }

    private static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private SdkServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mServer.createContext("/", this);
        mServer.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "SdkServer");
                t.setDaemon(true);
                return t;
            }
        }));
        mImage = makeImage();
        reset();
    }

    /** 每个 JVM（类加载器）只启动一次，并设置 xipu.server_url / xipu.report_url */
    public static synchronized SdkServer start() {
        if (sInstance == null) {
            try {
                final SdkServer server = new SdkServer();
                // 在守护线程里启动，HTTP 分发线程随之成为守护线程，不挡住 JVM 退出
                Thread starter = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        server.mServer.start();
                    }
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
                sInstance = server;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("xipu.server_url", sInstance.getServerUrl());
            System.setProperty("xipu.report_url", sInstance.getReportUrl());
            System.out.println("[SdkServer] " + sInstance.mBase);
        }
        return sInstance;
    }

    public String getServerUrl() {
        return mBase + "/v1/";
    }

    public String getReportUrl() {
        return mBase + "/report/";
    }

    public synchronized String getVerifyCode(String phone) {
        return mCodes.get(phone);
    }

    public synchronized void markPaid(String orderId) {
        mOrders.get(orderId).paid = true;
    }

    public synchronized String lastOrderId() {
        return mLastOrderId;
    }

    public synchronized List<String> getLog() {
        return new ArrayList<>(mLog);
    }

    public synchronized int activationCount(String kid) {
        Integer n = mActivations.get(kid);
        return n == null ? 0 : n;
    }

    public synchronized void addAccount(String username, String password) {
        newAccount(username, password, null);
    }

    public synchronized void setLoginKey(String key) {
        mLoginKey = key;
    }

    /** JSON 数组 [{menu_name, icon, selected_icon, url}]，null 为不下发 */
    public synchronized void setCenter(String json) {
        mCenter = JSON.parse(json);
    }

    /** JSON 对象 {type, title, content, url, can_close, width, height, image}，null 为不下发 */
    public synchronized void setNotification(String json) {
        mNotification = JSON.parse(json);
    }

    /** JSON 数组 [{content, ...}]，null 为不下发 */
    public synchronized void setMarquee(String json) {
        mMarquee = JSON.parse(json);
    }

    /** JSON 对象 {open_Url, webview_scale, open}，null 为不下发 */
    public synchronized void setBallConfig(String json) {
        mBallConfig = JSON.parse(json);
    }

    public synchronized void setQuitImage(boolean on) {
        mQuitImage = on;
    }

    public synchronized void setOpenRedPacket(boolean on) {
        mOpenRedPacket = on;
    }

    public synchronized void setYsdkReport(boolean on) {
        mYsdkReport = on;
    }

    public synchronized void setNeedIdentity(boolean on) {
        mNeedIdentity = on;
    }

    public synchronized void setShowIdentity(boolean on) {
        mShowIdentity = on;
    }

    public synchronized void setForceIdentity(boolean on) {
        mForceIdentity = on;
    }

    public synchronized void setPolicyShow(int isShow) {
        mPolicyShow = isShow;
    }

    public synchronized void reset() {
        mAccounts.clear();
        mTokens.clear();
        mCodes.clear();
        mOrders.clear();
        mActivations.clear();
        mLog.clear();
        mLastOrderId = null;
        mLoginKey = "YOUR_LOGIN_KEY";
        mCenter = mNotification = mMarquee = mBallConfig = null;
        mQuitImage = mOpenRedPacket = mYsdkReport = mForceIdentity = false;
        mNeedIdentity = mShowIdentity = true;
        mPolicyShow = 1;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
        boolean post = "POST".equals(ex.getRequestMethod());
        Map<String, String> form = post ? parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : null;
        Object answer;
        synchronized (this) {
            // The log shows the request line: the method when it is POST, the path and the URL's own
            // parameters. A form body's parameters are added below but not logged.
            StringBuilder line = new StringBuilder(post ? "POST " + path : path);
            String sep = "?";
            for (Map.Entry<String, String> e : p.entrySet()) {
                line.append(sep).append(e.getKey()).append('=').append(e.getValue());
                sep = "&";
            }
            mLog.add(line.toString());
            if (post)
                p.putAll(form);
            try {
                answer = route(path, p);
            } catch (Fail f) {
                answer = envelope(1, f.getMessage(), new JSONObject());
            }
        }
        byte[] body;
        String type;
        int code = 200;
        if (answer instanceof byte[]) {
            body = (byte[]) answer;
            type = "image/png";
        } else if (answer instanceof String) {
            body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (answer != null) {
            body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else {
            body = "Not Found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
            code = 404;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object route(String path, Map<String, String> p) {
        if (path.startsWith("/report/") || path.startsWith("/v1/hio/report/"))
            return ok("上报成功", new JSONObject());
        if (!path.startsWith("/v1/"))
            return null;
        switch (path.substring(4)) {
            case "user/login":
                return login(p);
            case "user/register":
                return register(p);
            case "user/anonymous_account":
                return anonymousAccount();
            case "user/phone_register":
                return phoneRegister(p);
            case "user/send_verifycode":
                return sendVerifyCode(p);
            case "user/forgot_modifypwd":
                return forgotPassword(p);
            case "red/usercenter/modify_password":
                return changePassword(p);
            case "user/bind_phone":
                return bindPhone(p);
            case "user/identity":
                return bindIdentity(p);
            case "user/identity_status":
                return ok("查询成功", obj("identity_status", user(p).identity));
            case "app/config":
                return appConfig();
            case "privacy_policy/config":
                return ok("获取成功", obj("title", "用户协议与隐私政策", "url", page("policy"), "is_show", mPolicyShow));
            case "device/activate":
                mActivations.put(p.get("kid"), activationCount(p.get("kid")) + 1);
                return ok("激活成功", new JSONObject());
            case "user/create_role":
            case "user/role_login":
            case "user/role_upgrade":
                return role(p);
            case "h5pay/make_order":
                return makeOrder(p);
            case "h5pay/query_order":
                return queryOrder(p);
            case "page/image.png":
                return mImage;
            case "page/agreement":
                return html("用户协议", "<p>欢迎使用本游戏服务。注册或登录即表示您同意本协议。</p>");
            case "page/policy":
                return html("隐私政策", "<p>我们仅收集提供游戏服务所需的设备与账号信息，不会向第三方出售。</p>");
            case "page/service":
                return html("联系客服", "<p>客服时间 9:00-21:00</p>" + link("kwsdk://close_window", "关闭"));
            case "page/notice":
                return html("游戏公告", "<p>欢迎来到游戏，祝您游戏愉快！</p>" + link("kwsdk://close_window", "关闭"));
            case "page/force_identity":
                return html("实名认证", "<p>根据国家规定，游戏用户需完成实名认证。</p>"
                        + link("/v1/usercenter/identity", "去实名认证") + link("kwsdk://close_window", "关闭"));
            case "page/pay":
                return payPage(p);
            case "usercenter/start_page":
                return userCenter(p);
            case "usercenter/identity":
                return html("实名认证", link("kwsdk://close_window", "关闭"));
            case "usercenter/verify_identity":
                return html("绑定手机", link("kwsdk://close_window", "关闭"));
            case "usercenter/modify_password":
                return html("修改密码", link("kwsdk://close_window", "关闭"));
            default:
                return null;
        }
    }

    private JSONObject login(Map<String, String> p) {
        Account a = find(p.get("username"));
        if (a == null)
            throw new Fail("账号不存在");
        if (!a.password.equals(p.get("password")))
            throw new Fail("密码错误");
        return session(a, p, false, "登录成功");
    }

    private JSONObject register(Map<String, String> p) {
        String username = p.get("username");
        if (isEmpty(username))
            throw new Fail("用户名不能为空");
        if (isEmpty(p.get("password")))
            throw new Fail("密码不能为空");
        if (find(username) != null)
            throw new Fail("账号已存在");
        return session(newAccount(username, p.get("password"), null), p, true, "注册成功");
    }

    private JSONObject anonymousAccount() {
        String name;
        do {
            name = "k" + (10000000 + mRandom.nextInt(90000000));
        } while (find(name) != null);
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder pwd = new StringBuilder();
        for (int i = 0; i < 8; i++)
            pwd.append(chars.charAt(mRandom.nextInt(chars.length())));
        return ok("获取成功", obj("username", name, "password", pwd.toString()));
    }

    private JSONObject phoneRegister(Map<String, String> p) {
        String phone = p.get("phone");
        checkPhone(phone);
        checkCode(phone, p.get("verify_code"));
        if (isEmpty(p.get("password")))
            throw new Fail("密码不能为空");
        if (find(phone) != null)
            throw new Fail("账号已存在");
        return session(newAccount(phone, p.get("password"), phone), p, true, "注册成功");
    }

    private JSONObject sendVerifyCode(Map<String, String> p) {
        String phone = p.get("phone");
        checkPhone(phone);
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(phone, code);
        System.out.println("[SdkServer] 验证码 " + phone + ": " + code);
        return ok("验证码已发送", new JSONObject());
    }

    private JSONObject forgotPassword(Map<String, String> p) {
        String phone = p.get("phone");
        Account a = find(phone);
        if (a == null)
            throw new Fail("账号不存在");
        checkCode(phone, p.get("verify_code"));
        if (isEmpty(p.get("newpwd")))
            throw new Fail("密码不能为空");
        a.password = p.get("newpwd");
        return ok("密码修改成功", new JSONObject());
    }

    private JSONObject changePassword(Map<String, String> p) {
        Account a = user(p);
        if (!a.password.equals(p.get("old_password")))
            throw new Fail("原密码错误");
        if (isEmpty(p.get("new_password")))
            throw new Fail("新密码不能为空");
        a.password = p.get("new_password");
        return ok("密码修改成功", new JSONObject());
    }

    private JSONObject bindPhone(Map<String, String> p) {
        Account a = user(p);
        String phone = p.get("phone");
        checkPhone(phone);
        checkCode(phone, p.get("verify_code"));
        Account owner = find(phone);
        if (owner != null && owner != a)
            throw new Fail("该手机号已绑定其他账号");
        a.phone = phone;
        return ok("绑定成功", obj("phone", phone));
    }

    private JSONObject bindIdentity(Map<String, String> p) {
        Account a = user(p);
        if (isEmpty(p.get("real_name")))
            throw new Fail("姓名不能为空");
        LocalDate birth = birthDate(p.get("identity_no"));
        if (birth == null)
            throw new Fail("身份证号码不正确");
        a.identity = birth.plusYears(18).isAfter(LocalDate.now()) ? "2" : "1";
        return ok("实名认证成功", obj("identity_status", a.identity));
    }

    /** GB 11643 校验位与出生日期；不合法时为 null */
    private static LocalDate birthDate(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]"))
            return null;
        int sum = 0;
        for (int i = 0; i < 17; i++)
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17)))
            return null;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject appConfig() {
        JSONObject d = obj("agreement", page("agreement"), "policy", page("policy"), "service_url", page("service"),
                "open_red_packet", mOpenRedPacket, "ysdk_report", mYsdkReport, "force_identity_url", page("force_identity"));
        if (mBallConfig != null)
            d.put("ball_config", mBallConfig);
        if (mQuitImage)
            d.put("quit", obj("image", page("image.png"), "url", page("service")));
        return ok("获取成功", d);
    }

    private JSONObject role(Map<String, String> p) {
        Account a = user(p);
        a.role = new LinkedHashMap<>();
        for (String f : ROLE_FIELDS)
            a.role.put(f, p.get(f));
        return ok("上报成功", new JSONObject());
    }

    private JSONObject makeOrder(Map<String, String> p) {
        Account a = user(p);
        if (isEmpty(p.get("pay_id")))
            throw new Fail("商品不存在");
        Order o = new Order();
        o.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + mOrders.size());
        o.payId = p.get("pay_id");
        o.productName = p.get("product_name");
        o.username = a.username;
        mOrders.put(o.id, o);
        mLastOrderId = o.id;
        return ok("下单成功", obj("order_id", o.id, "pay_url", page("pay") + "?order_id=" + o.id));
    }

    private JSONObject queryOrder(Map<String, String> p) {
        Order o = mOrders.get(p.get("order_id"));
        if (o == null)
            throw new Fail("订单不存在");
        return ok(o.paid ? "支付成功" : "订单未支付", obj("order_id", o.id, "status", o.paid ? "1" : "0"));
    }

    private String payPage(Map<String, String> p) {
        Order o = mOrders.get(p.get("order_id"));
        if (o == null)
            return html("收银台", "<p>订单不存在</p>" + link("kwsdk://close_window_pay_failed", "返回"));
        return html("收银台", "<p>订单号：" + o.id + "</p><p>商品：" + esc(o.productName) + "（" + esc(o.payId) + "）</p><p>账号："
                + esc(o.username) + "</p>" + link("kwsdk://close_window_pay_confirm", "我已完成支付")
                + link("kwsdk://close_window_pay_success", "支付成功") + link("kwsdk://close_window_pay_failed", "支付失败")
                + link("kwsdk://close_window_pay_cancel", "取消支付"));
    }

    private String userCenter(Map<String, String> p) {
        Account a = mTokens.get(p.get("accesstoken"));
        String info = a == null ? "<p>未登录</p>" : "<p>账号：" + esc(a.username) + "</p><p>手机：" + (a.phone == null ? "未绑定" : a.phone)
                + "</p><p>实名：" + ("0".equals(a.identity) ? "未认证" : "1".equals(a.identity) ? "已认证" : "未成年") + "</p>"
                + (a.role == null ? "" : "<p>角色：" + esc(a.role.get("rolename")) + " Lv." + esc(a.role.get("rolelevel")) + "</p>");
        return html("用户中心", info + link("/v1/usercenter/identity", "实名认证") + link("/v1/usercenter/verify_identity", "绑定手机")
                + link("/v1/usercenter/modify_password", "修改密码") + link("kwsdk://jump_url?url=" + enc(page("service")), "联系客服")
                + link("kwsdk://refresh_window", "刷新") + link("kwsdk://switch_account", "切换账号") + link("kwsdk://close_window", "关闭"));
    }

    private JSONObject session(Account a, Map<String, String> p, boolean isNew, String msg) {
        byte[] t = new byte[16];
        mRandom.nextBytes(t);
        String token = hex(t);
        mTokens.put(token, a);
        String times = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject d = obj("userentity", obj("openid", a.openid, "accesstoken", token, "times", times,
                        "sign", md5(a.openid + "&" + times + "&" + mLoginKey), "is_newuser", isNew, "is_report", isNew),
                "need_identity", mNeedIdentity && "0".equals(a.identity) ? "1" : "0", "force_identity", mForceIdentity ? "1" : "0",
                "identity_status", a.identity, "needbind", a.phone == null ? "1" : "0", "show_identity", mShowIdentity ? "1" : "0",
                "device_id", p.get("kid"));
        if (mCenter != null)
            d.put("center", mCenter);
        if (mNotification != null)
            d.put("notification", mNotification);
        if (mMarquee != null)
            d.put("game_announce_config", mMarquee);
        return ok(msg, d);
    }

    private Account newAccount(String username, String password, String phone) {
        Account a = new Account();
        a.username = username;
        a.password = password;
        a.phone = phone;
        a.openid = String.valueOf(10000001 + mOpenidSeq++);
        mAccounts.put(username, a);
        return a;
    }

    /** 按用户名，再按绑定的手机号 */
    private Account find(String name) {
        Account a = mAccounts.get(name);
        if (a != null || isEmpty(name))
            return a;
        for (Account b : mAccounts.values())
            if (name.equals(b.phone))
                return b;
        return null;
    }

    private Account user(Map<String, String> p) {
        Account a = mTokens.get(p.get("accesstoken"));
        if (a == null)
            throw new Fail("登录已失效，请重新登录");
        return a;
    }

    private void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}"))
            throw new Fail("手机号码格式不正确");
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(mCodes.get(phone)))
            throw new Fail("验证码错误");
    }

    private String page(String name) {
        return mBase + "/v1/page/" + name;
    }

    private static JSONObject ok(String msg, JSONObject data) {
        return envelope(0, msg, data);
    }

    private static JSONObject envelope(int errcode, String msg, JSONObject data) {
        return obj("errcode", errcode, "msg", msg, "data", data);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2)
            o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + esc(href) + "\">" + text + "</a></p>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> p = new LinkedHashMap<>();
        if (query != null)
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (kv.length() > 0)
                    p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        return p;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** 64x64 的红色圆形 PNG：图片公告、退出图、菜单图标共用 */
    private static byte[] makeImage() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xDF, 0x34, 0x35));
        g.fillOval(2, 2, 60, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
