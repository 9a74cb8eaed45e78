/*
 * Builds the JSON request bodies that RetrofitUtils sends. Each builder starts from app(), which
 * holds app_id. Builders for calls made within a login start from session(), which adds uid and
 * token. Some builders take uid and token from their arguments, others from AppConfig. Role and
 * order bodies instead put the token at the top level and the user id in a nested user object. The
 * many alternate names (buildLoginBody, smsRequest, buildRegisterParams and so on) each just
 * forward to one builder, so a change to a body belongs in that builder.
 */
package com.lorlenix.wygamesdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauth;

import sdk.core.app.config.AppConfig;

/**
 * Builds the JSON body of each RetrofitUtils request. Every body carries app_id; calls made
 * inside a session also carry uid and token.
 */
public class RequestUtils {
    /**
     * Volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile RequestUtils sInstance;

    private final Gson gson = new Gson();

    /**
     * Checks once without the lock and once more inside it, so only the first calls pay for
     * synchronization and only one instance is created.
     */
    public static RequestUtils getInstance() {
        if (sInstance == null) {
            synchronized (RequestUtils.class) {
                if (sInstance == null) {
                    sInstance = new RequestUtils();
                }
            }
        }
        return sInstance;
    }

    public static RequestUtils getBuilder() {
        return getInstance();
    }

    /**
     * The base body of every request, with app_id from AppConfig.
     */
    private JsonObject app() {
        JsonObject json = new JsonObject();
        json.addProperty("app_id", AppConfig.appId);
        return json;
    }

    /**
     * For example, uid "42" and token "t" give {"app_id":…,"uid":"42","token":"t"}.
     */
    private JsonObject session(String uid, String token) {
        JsonObject json = app();
        json.addProperty("uid", uid);
        json.addProperty("token", token);
        return json;
    }

    /**
     * Init is the only body here that carries app_secret.
     */
    public String buildInit() {
        JsonObject json = app();
        json.addProperty("app_secret", AppConfig.appSecret);
        json.addProperty("sdk_version", ResourceUtils.sdkVersion);
        // The OAID is whatever DeviceInfo has saved, "" when there is none.
        json.addProperty("oaid", DeviceInfo.getOaid());
        return json.toString();
    }

    public String buildApl() {
        JsonObject json = app();
        json.addProperty("oaid", DeviceInfo.getOaid());
        return json.toString();
    }

    /**
     * @param code     WeChat auth code (login type weixin)
     * @param smsCode  SMS code for phone (login type mobile)
     * @param fastToken one-click login token (login type fast)
     * @param oauth    channel account (fusion login), or null
     */
    public String buildLogin(String uid, String token, String account, String password, String loginType, String code,
                             String phone, String smsCode, String fastToken, ReqLoginOauth oauth) {
        // Every field is added whatever the login type; only oauth is left out when it is null.
        JsonObject json = session(uid, token);
        json.addProperty("account", account);
        json.addProperty("password", password);
        json.addProperty("type", loginType);
        json.addProperty("code", code);
        json.addProperty("phone", phone);
        json.addProperty("sms_code", smsCode);
        json.addProperty("fast_token", fastToken);
        if (oauth != null) {
            // toJsonTree nests the channel account as a JSON object, not as a string.
            json.add("oauth", gson.toJsonTree(oauth));
        }
        return json.toString();
    }

    public String buildLoginBody(String uid, String token, String account, String password, String loginType, String code,
                                 String phone, String smsCode, String fastToken, ReqLoginOauth oauth) {
        // Forwards to buildLogin unchanged.
        return buildLogin(uid, token, account, password, loginType, code, phone, smsCode, fastToken, oauth);
    }

    public String buildLoginParams(String uid, String token, String account, String password, String loginType, String code,
                                   String phone, String smsCode, String fastToken, ReqLoginOauth oauth) {
        // Forwards to buildLogin unchanged.
        return buildLogin(uid, token, account, password, loginType, code, phone, smsCode, fastToken, oauth);
    }

    public String createLoginBody(String uid, String token, String account, String password, String loginType, String code,
                                  String phone, String smsCode, String fastToken, ReqLoginOauth oauth) {
        // Forwards to buildLogin unchanged.
        return buildLogin(uid, token, account, password, loginType, code, phone, smsCode, fastToken, oauth);
    }

    public String loginRequest(String uid, String token, String account, String password, String loginType, String code,
                               String phone, String smsCode, String fastToken, ReqLoginOauth oauth) {
        // Forwards to buildLogin unchanged.
        return buildLogin(uid, token, account, password, loginType, code, phone, smsCode, fastToken, oauth);
    }

    /** @param purpose login, bind or forget (strings wy_verification_code_*) */
    public String buildSmsCode(String phone, String purpose) {
        // No uid or token: SMS codes are requested before a session exists.
        JsonObject json = app();
        json.addProperty("phone", phone);
        json.addProperty("purpose", purpose);
        return json.toString();
    }

    public String smsRequest(String phone, String purpose) {
        // Forwards to buildSmsCode.
        return buildSmsCode(phone, purpose);
    }

    public String buildSmsCodeRequest(String phone, String purpose) {
        return buildSmsCode(phone, purpose);
    }

    public String buildRegister(String account, String password) {
        // Registration precedes any session, so only app_id goes with the account and password.
        JsonObject json = app();
        json.addProperty("account", account);
        json.addProperty("password", password);
        return json.toString();
    }

    public String buildRegisterBody(String account, String password) {
        return buildRegister(account, password);
    }

    public String buildRegisterParams(String account, String password) {
        return buildRegister(account, password);
    }

    public String buildCheckOrder(String orderId) {
        // Uses the current session from AppConfig, so it is meant for after login.
        JsonObject json = session(AppConfig.uid, AppConfig.token);
        json.addProperty("order_id", orderId);
        return json.toString();
    }

    public String buildCheckOrderBody(String orderId) {
        return buildCheckOrder(orderId);
    }

    public String buildCheckOrderParams(String orderId) {
        return buildCheckOrder(orderId);
    }

    /** Shape of ReqSendRoleInfoBody: {role:{server,level,name,id,extend},user:{id}}. */
    public String roleInfoParams(RoleInfo info) {
        // Top-level token but no top-level uid; the user id goes in the nested user object
        // instead.
        JsonObject json = app();
        json.addProperty("token", AppConfig.token);
        JsonObject role = new JsonObject();
        role.addProperty("server", info.getGameServerId());
        role.addProperty("level", info.getRoleLev());
        role.addProperty("name", info.getRoleName());
        role.addProperty("id", info.getRoleId());
        role.addProperty("extend", info.getExtend());
        role.addProperty("is_create", info.getIsCreateRole());
        json.add("role", role);
        JsonObject user = new JsonObject();
        // The role's own uid is used when it is set; for example, an empty info uid with
        // AppConfig.uid "42" gives user.id "42".
        user.addProperty("id", TextUtils.isEmpty(info.getUid()) ? AppConfig.uid : info.getUid());
        json.add("user", user);
        return json.toString();
    }

    /** @param password the new password, already encoded */
    public String buildRecoverPwd(String phone, String code, String password) {
        JsonObject json = app();
        json.addProperty("phone", phone);
        json.addProperty("code", code);
        json.addProperty("password", password);
        return json.toString();
    }

    public String buildBindPhoneRequest(String uid, String phone, String code) {
        // The uid comes from the caller while the token comes from AppConfig.
        JsonObject json = session(uid, AppConfig.token);
        json.addProperty("phone", phone);
        json.addProperty("code", code);
        return json.toString();
    }

    public String buildRealNameParams(String idCard, String name, AccountInfo info) {
        // With no AccountInfo, the body falls back to the current session in AppConfig.
        JsonObject json = info != null ? session(info.getUid(), info.getToken()) : session(AppConfig.uid, AppConfig.token);
        json.addProperty("id_card", idCard);
        json.addProperty("name", name);
        return json.toString();
    }

    public String buildWxBindRequest(String code) {
        JsonObject json = session(AppConfig.uid, AppConfig.token);
        json.addProperty("code", code);
        return json.toString();
    }

    /** Shape of ReqCreateOrderBody: {order:{server,item,item_id,role_id,role_level,role_name,cp_order_id,amount,cp_extra_info},user:{id}}. */
    public String buildOrder(String pf, PaymentInfo info) {
        // Same layout as the role body: app_id, token and pf at the top, with order and user
        // nested.
        JsonObject json = app();
        json.addProperty("token", AppConfig.token);
        json.addProperty("pf", pf);
        JsonObject order = new JsonObject();
        order.addProperty("server", info.getServerId());
        order.addProperty("item", info.getSubject());
        order.addProperty("item_id", info.getSubjectId());
        order.addProperty("role_id", info.getRoleId());
        order.addProperty("role_level", info.getRoleLevel());
        order.addProperty("role_name", info.getRoleName());
        order.addProperty("cp_order_id", info.getCpBillNo());
        order.addProperty("amount", info.getOrderAmount());
        order.addProperty("cp_extra_info", info.getExtraInfo());
        json.add("order", order);
        JsonObject user = new JsonObject();
        // Falls back to AppConfig.uid when the payment info has no uid, as in roleInfoParams.
        user.addProperty("id", TextUtils.isEmpty(info.getUid()) ? AppConfig.uid : info.getUid());
        json.add("user", user);
        return json.toString();
    }

    public String buildTestReport(String title, String content) {
        // Sent within the current session in AppConfig.
        JsonObject json = session(AppConfig.uid, AppConfig.token);
        json.addProperty("title", title);
        json.addProperty("content", content);
        return json.toString();
    }

    public String buildEvent(String type, String sn, String orderId, String payAmount, String account) {
        // Event fields are added as passed; DeviceInfo.reportEvent sends this body through
        // RetrofitUtils.
        JsonObject json = session(AppConfig.uid, AppConfig.token);
        json.addProperty("type", type);
        json.addProperty("sn", sn);
        json.addProperty("order_id", orderId);
        json.addProperty("pay_amount", payAmount);
        json.addProperty("account", account);
        return json.toString();
    }
}
