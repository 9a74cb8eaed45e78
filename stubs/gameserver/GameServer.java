// Stand-in for the game's server: a small HTTP server on loopback (JDK com.sun.net.httpserver) that answers every request RetrofitUtils sends, keeping apps, accounts, SMS codes and orders in memory; tests drive it through the hooks below.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Routes every request by its URL path through handle, which, holding the server's lock, logs the
 * parsed JSON body, applies pending init failures, serves GET pay/ pages as HTML and otherwise
 * turns the status map from answer into Gson JSON. answer first consumes a matching failNext
 * entry, then dispatches login/<type> and the fixed paths to handlers that share the accounts
 * list, SMS codes and orders. Logins end in loggedIn, which issues a fresh token except on a token
 * check and attaches the actions set for "*", the uid and the name, skipping mobile or real_name
 * actions the account already satisfies.
 */
public class GameServer {
    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, String> apps = new HashMap<>();
    private final Map<String, Object> settings = new LinkedHashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> actions = new HashMap<>();
    private final Map<String, String> failNext = new HashMap<>();
    private final List<String> logPaths = new ArrayList<>();
    private final List<JsonObject> logBodies = new ArrayList<>();
    private String redirect;
    private int initFailures;
    private int nextUid = 100001;
    private int nextOrder = 1;

    private static class Account {
        String id, name, credential, plainPassword = "", token = "", phone = "", wx = "", oauth = "", realName = "", idCard = "";
    }

    private GameServer() throws IOException {
        apps.put("id", "key");
        String[] textSettings = {"channel", "0", "fusionAppId", "", "wxAppId", "", "fastLoginKey", "", "mqttBroker", "",
                "customerQq", "", "agreementUrl", "", "privacyUrl", "", "h5GameUrl", "", "defaultGameUrl", "",
                "fallbackGameUrl", "", "campaignId", "", "boostLengthLimit", "", "logoImageUrl", "", "showGameIcon", "1",
                "environment", "release", "testReportUrl", "", "fusionOneFirstParam", "", "fusionOneSecondParam", "",
                "fusionTwoFirstParam", "", "fusionTwoSecondParam", "", "fusionFourParam", "", "fusionFiveParam", "",
                "fusionSixParam", "", "fusionPayParam", ""};
        for (int i = 0; i < textSettings.length; i += 2) {
            settings.put(textSettings[i], textSettings[i + 1]);
        }
        for (String flag : new String[]{"fastLoginEnabled", "floatBallHidden", "mqttEnabled", "registerDisabled", "notifyInitOnClose", "autoLogin"}) {
            settings.put(flag, false);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "GameServer");
            t.setDaemon(true);
            return t;
        }));
    }

    public static GameServer start() {
        try {
            GameServer server = new GameServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- test hooks ----

    /** Settings returned by init in "data" (keys as in ResultInitBody.Data); change them before init. */
    public Map<String, Object> settings() {
        return settings;
    }

    public synchronized void registerApp(String appId, String appSecret) {
        apps.put(appId, appSecret);
    }

    /** The last SMS code issued for the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void markPaid(String orderId) {
        orders.get(orderId).put("pay_status", "1");
    }

    /** Bodies of the requests whose path is path or lies under it (e.g. "login" = every login type), oldest first. */
    public synchronized List<JsonObject> requests(String path) {
        List<JsonObject> result = new ArrayList<>();
        for (int i = 0; i < logPaths.size(); i++) {
            if (under(logPaths.get(i), path)) {
                result.add(logBodies.get(i));
            }
        }
        return result;
    }

    /** The next init answers status "redirect" with this url (the full URL to post init to). */
    public synchronized void redirectTo(String url) {
        redirect = url;
    }

    /** The next n init requests get HTTP 500 (a network-level failure for the SDK). */
    public synchronized void failInit(int n) {
        initFailures = n;
    }

    /** The next request on path (or under it) answers status "error" with errmsg. */
    public synchronized void failNext(String path, String errmsg) {
        failNext.put(path, errmsg);
    }

    /** Login answers of an account (uid or name; "*" = every account) carry this action. */
    public synchronized void setAction(String account, String type, String force) {
        actions.computeIfAbsent(account, k -> new LinkedHashMap<>()).put(type, force);
    }

    /** Adds an account as if registered through the SDK with this plain password; returns its uid. */
    public synchronized String addAccount(String name, String plainPassword) {
        return newAccount(name, md5(plainPassword)).id;
    }

    /** The account's token is no longer accepted (check_token answers "relogin"). */
    public synchronized void expireToken(String uid) {
        find(a -> a.id.equals(uid)).token = "";
    }

    /** What the server holds for an account (uid or name): id, name, phone, wx, real_name, id_card, token; null if none. */
    public synchronized Map<String, String> account(String account) {
        Account a = find(x -> x.id.equals(account) || x.name.equals(account));
        if (a == null) {
            return null;
        }
        Map<String, String> info = new LinkedHashMap<>();
        info.put("id", a.id);
        info.put("name", a.name);
        info.put("phone", a.phone);
        info.put("wx", a.wx);
        info.put("real_name", a.realName);
        info.put("id_card", a.idCard);
        info.put("token", a.token);
        return info;
    }

    // ---- request handling ----

    private static boolean under(String path, String prefix) {
        return path.equals(prefix) || path.startsWith(prefix + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String text = read(exchange.getRequestBody());
        int code = 200;
        String type = "application/json; charset=utf-8";
        String answer;
        synchronized (this) {
            JsonObject body = new JsonObject();
            if (!text.isEmpty() && text.trim().startsWith("{")) {
                body = JsonParser.parseString(text).getAsJsonObject();
            }
            logPaths.add(path);
            logBodies.add(body);
            Map<String, Object> result;
            if (path.equals("init") && initFailures > 0) {
                initFailures--;
                code = 500;
                result = error("server error");
            } else if (path.startsWith("pay/") && "GET".equals(exchange.getRequestMethod())) {
                type = "text/html; charset=utf-8";
                result = null;
            } else {
                try {
                    result = answer(path, body);
                } catch (RuntimeException e) {
                    code = 500;
                    result = error(e.toString());
                }
            }
            if (result != null) {
                answer = gson.toJson(result);
            } else if (orders.containsKey(path.substring(4))) {
                Map<String, Object> order = orders.get(path.substring(4));
                answer = "<html><body><h3>Order " + order.get("id") + "</h3><p>Amount: " + order.get("amount")
                        + "</p><p>Paid: " + order.get("pay_status") + "</p></body></html>";
            } else {
                code = 404;
                answer = "<html><body>No such order</body></html>";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> answer(String path, JsonObject body) {
        for (Map.Entry<String, String> fail : failNext.entrySet()) {
            if (under(path, fail.getKey())) {
                failNext.remove(fail.getKey());
                return error(fail.getValue());
            }
        }
        if (path.startsWith("login/")) {
            return login(path.substring(6), body);
        }
        switch (path) {
            case "init":
                return init(body);
            case "register":
                return register(body);
            case "sms/code":
                return smsCode(body);
            case "pwd/recover":
                return recoverPwd(body);
            case "phone/bind":
                return bindPhone(body);
            case "real_name":
                return realName(body);
            case "wx/bind":
                return wxBind(body);
            case "order/create":
                return createOrder(body);
            case "order/check":
                return checkOrder(body);
            case "apl":
            case "role":
            case "event":
            case "test/report":
                return ok();
            default:
                return error("unknown request: " + path);
        }
    }

    private Map<String, Object> init(JsonObject body) {
        String appId = str(body, "app_id");
        if (appId.isEmpty() || !str(body, "app_secret").equals(apps.get(appId))) {
            return error("appId或appSecret错误");
        }
        if (redirect != null) {
            Map<String, Object> result = status("redirect", "");
            result.put("url", redirect);
            redirect = null;
            return result;
        }
        Map<String, Object> result = ok();
        result.put("data", new LinkedHashMap<>(settings));
        return result;
    }

    private Map<String, Object> login(String type, JsonObject body) {
        JsonObject oauth = body.has("oauth") && body.get("oauth").isJsonObject() ? body.getAsJsonObject("oauth") : null;
        if (oauth != null) {
            JsonObject user = oauth.has("user") && oauth.get("user").isJsonObject() ? oauth.getAsJsonObject("user") : new JsonObject();
            String openId = str(user, "open_id");
            if (openId.isEmpty()) {
                return error("渠道账号无效");
            }
            String key = str(oauth, "pf") + "/" + openId;
            Account account = find(a -> a.oauth.equals(key));
            boolean created = account == null;
            if (created) {
                account = generated();
                account.oauth = key;
            }
            return loggedIn(account, created, true);
        }
        switch (type) {
            case "0":
            case "visitor":
                if (str(body, "uid").isEmpty() && str(body, "token").isEmpty()) {
                    return loggedIn(generated(), true, true);
                }
                return checkToken(body);
            case "check_token":
                return checkToken(body);
            case "account": {
                Account account = find(a -> a.name.equals(str(body, "account")));
                if (account == null) {
                    return error("账号不存在");
                }
                if (!account.credential.equals(str(body, "password"))) {
                    return error("密码错误");
                }
                return loggedIn(account, false, true);
            }
            case "mobile": {
                String phone = str(body, "phone");
                if (!codeMatches(phone, str(body, "sms_code"))) {
                    return error("验证码错误");
                }
                Account account = find(a -> a.phone.equals(phone));
                boolean created = account == null;
                if (created) {
                    account = generated();
                    account.phone = phone;
                }
                return loggedIn(account, created, true);
            }
            case "weixin": {
                String code = str(body, "code");
                if (code.isEmpty()) {
                    return error("微信授权失败");
                }
                Account account = find(a -> a.wx.equals(code));
                boolean created = account == null;
                if (created) {
                    account = generated();
                    account.wx = code;
                }
                return loggedIn(account, created, true);
            }
            case "fast": {
                String token = str(body, "fast_token");
                if (!token.startsWith("oneclick-") || token.equals("oneclick-")) {
                    return error("一键登录失败");
                }
                String phone = token.substring("oneclick-".length());
                Account account = find(a -> a.phone.equals(phone));
                boolean created = account == null;
                if (created) {
                    account = generated();
                    account.phone = phone;
                }
                return loggedIn(account, created, true);
            }
            default:
                return error("unknown login type: " + type);
        }
    }

    private Map<String, Object> checkToken(JsonObject body) {
        Account account = find(a -> a.id.equals(str(body, "uid")));
        if (account == null || account.token.isEmpty() || !account.token.equals(str(body, "token"))) {
            return status("relogin", "登录已过期，请重新登录");
        }
        return loggedIn(account, false, false);
    }

    private Map<String, Object> register(JsonObject body) {
        String name = str(body, "account");
        String password = str(body, "password");
        if (name.isEmpty() || password.isEmpty()) {
            return error("账号或密码不能为空");
        }
        if (find(a -> a.name.equals(name)) != null) {
            return error("账号已存在");
        }
        return loggedIn(newAccount(name, password), true, true);
    }

    private Map<String, Object> smsCode(JsonObject body) {
        String phone = str(body, "phone");
        if (!phone.matches("1\\d{10}")) {
            return error("手机号格式错误");
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return ok();
    }

    private Map<String, Object> recoverPwd(JsonObject body) {
        String phone = str(body, "phone");
        if (!codeMatches(phone, str(body, "code"))) {
            return error("验证码错误");
        }
        Account account = find(a -> a.phone.equals(phone));
        if (account == null) {
            return error("该手机号未绑定账号");
        }
        if (str(body, "password").isEmpty()) {
            return error("密码不能为空");
        }
        account.credential = str(body, "password");
        account.plainPassword = "";
        Map<String, Object> result = ok();
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("name", account.name);
        result.put("user", user);
        return result;
    }

    private Map<String, Object> bindPhone(JsonObject body) {
        Account account = find(a -> a.id.equals(str(body, "uid")));
        String phone = str(body, "phone");
        if (account == null) {
            return error("用户不存在");
        }
        if (!codeMatches(phone, str(body, "code"))) {
            return error("验证码错误");
        }
        if (find(a -> a != account && a.phone.equals(phone)) != null) {
            return error("该手机号已绑定其他账号");
        }
        account.phone = phone;
        return ok();
    }

    private Map<String, Object> realName(JsonObject body) {
        Account account = find(a -> a.id.equals(str(body, "uid")));
        if (account == null) {
            return error("用户不存在");
        }
        if (str(body, "name").isEmpty() || !str(body, "id_card").matches("\\d{17}[\\dXx]")) {
            return error("姓名或身份证号码错误");
        }
        account.realName = str(body, "name");
        account.idCard = str(body, "id_card");
        return ok();
    }

    private Map<String, Object> wxBind(JsonObject body) {
        Account account = find(a -> a.id.equals(str(body, "uid")));
        String code = str(body, "code");
        if (account == null) {
            return error("用户不存在");
        }
        if (code.isEmpty()) {
            return error("微信授权失败");
        }
        if (find(a -> a != account && a.wx.equals(code)) != null) {
            return error("该微信已绑定其他账号");
        }
        account.wx = code;
        return ok();
    }

    private Map<String, Object> createOrder(JsonObject body) {
        JsonObject order = body.has("order") && body.get("order").isJsonObject() ? body.getAsJsonObject("order") : new JsonObject();
        JsonObject user = body.has("user") && body.get("user").isJsonObject() ? body.getAsJsonObject("user") : new JsonObject();
        if (find(a -> a.id.equals(str(user, "id"))) == null) {
            return error("用户不存在");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(str(order, "amount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            return error("金额错误");
        }
        String id = "WY" + (1000000 + nextOrder++);
        Map<String, Object> stored = new LinkedHashMap<>();
        stored.put("id", id);
        stored.put("pay_status", "0");
        stored.put("amount", amount.toPlainString());
        stored.put("pay_url", baseUrl() + "pay/" + id);
        orders.put(id, stored);
        Map<String, Object> result = ok();
        result.put("order", new LinkedHashMap<>(stored));
        return result;
    }

    private Map<String, Object> checkOrder(JsonObject body) {
        Map<String, Object> order = orders.get(str(body, "order_id"));
        if (order == null) {
            return error("订单不存在");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", order.get("id"));
        answer.put("pay_status", order.get("pay_status"));
        Map<String, Object> result = ok();
        result.put("order", answer);
        return result;
    }

    // ---- accounts ----

    private interface Match {
        boolean test(Account a);
    }

    private Account find(Match match) {
        for (Account a : accounts) {
            if (match.test(a)) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount(String name, String credential) {
        Account account = new Account();
        account.id = String.valueOf(nextUid++);
        account.name = name;
        account.credential = credential;
        accounts.add(account);
        return account;
    }

    /** An account the server names and gives a password (visitor, phone, WeChat, one-click, channel). */
    private Account generated() {
        String password = UUID.randomUUID().toString().substring(0, 8);
        Account account = newAccount("wy" + nextUid, md5(password));
        account.plainPassword = password;
        return account;
    }

    private Map<String, Object> loggedIn(Account account, boolean created, boolean newToken) {
        if (newToken) {
            account.token = "tk-" + UUID.randomUUID();
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", account.id);
        user.put("token", account.token);
        user.put("name", account.name);
        user.put("password", account.plainPassword);
        user.put("created", created ? "1" : "0");
        Map<String, String> wanted = new LinkedHashMap<>();
        for (String key : new String[]{"*", account.id, account.name}) {
            if (actions.containsKey(key)) {
                wanted.putAll(actions.get(key));
            }
        }
        List<Map<String, String>> actionList = new ArrayList<>();
        for (Map.Entry<String, String> e : wanted.entrySet()) {
            if ((e.getKey().equals("mobile") && !account.phone.isEmpty()) || (e.getKey().equals("real_name") && !account.realName.isEmpty())) {
                continue;
            }
            Map<String, String> action = new LinkedHashMap<>();
            action.put("type", e.getKey());
            action.put("force", e.getValue());
            actionList.add(action);
        }
        Map<String, Object> result = ok();
        result.put("user", user);
        result.put("actions", actionList);
        return result;
    }

    private boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    // ---- helpers ----

    private static Map<String, Object> status(String status, String errmsg) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", status);
        result.put("errmsg", errmsg);
        return result;
    }

    private static Map<String, Object> ok() {
        return status("ok", "");
    }

    private static Map<String, Object> error(String errmsg) {
        return status("error", errmsg);
    }

    private static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** MD5 hex, the way the SDK encodes a password before it sends it (EncryptUtils). */
    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
