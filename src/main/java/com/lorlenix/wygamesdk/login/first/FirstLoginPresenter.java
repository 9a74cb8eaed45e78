/*
 * Handles the visitor, WeChat and re-login entry points, plus what happens after a successful
 * reply. visitorLogin, wxLogin and relogin each read a login type from string resources and call
 * model.login with an observer. handleLoginResult, notifyLoginSuccess and saveLoginResult put the
 * token and account name in AppConfig and store the row through the model. routeLogin then turns
 * the reply's actions into the next page on the view. loadAccountList separately refills the
 * shared AppConfig.accountList.
 */
package com.lorlenix.wygamesdk.login.first;

import android.text.format.DateUtils;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.visitor.ReloginObserver;
import com.lorlenix.wygamesdk.login.visitor.VisitorLoginObserver;
import com.lorlenix.wygamesdk.login.visitor.WeixinLoginObserver;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import sdk.core.app.config.AppConfig;

/**
 * 首页登录Presenter：游客、微信和失效后的重新登录。应答由login.visitor下的三个Observer处理，
 * 成功后回到这里保存账号，再按应答的actions走绑定手机/实名/隐私协议，最后结束登录。
 */
public class FirstLoginPresenter implements BasePresenter {

    private FirstLoginFragment view;
    private FirstLoginModel model;

    public FirstLoginPresenter(FirstLoginFragment view, FirstLoginModel model) {
        this.view = view;
        this.model = model;
        // Registering here makes view and presenter point at each other as soon as the presenter
        // exists.
        this.view.setPresenter(this);
    }

    public static FirstLoginFragment getLoginView(FirstLoginPresenter presenter) {
        return presenter.view;
    }

    @Override
    public void start() {
    }

    /**
     * 本地有游客账号就用它的token续登，没有就注册一个新游客
     */
    public void visitorLogin() {
        // Login types are compared as resource text, so stored rows must hold exactly this string
        // to match.
        String visitorType = ResourceUtils.getString(ResourceUtils.getId("wy_login_type_visitor", "string"));
        // Only the first visitor row that queryAccounts returns is reused; the return after it
        // ensures exactly one request goes out.
        for (AccountInfo info : model.queryAccounts()) {
            if (visitorType.equals(info.getLoginType())) {
                String checkToken = ResourceUtils.getString(ResourceUtils.getId("wy_login_type_check_token", "string"));
                model.login(info.getUid(), info.getToken(), info.getAccount(), info.getPwd(), checkToken, "", new ReloginObserver(this, "", info));
                return;
            }
        }
        // Reached only when no stored row has the visitor type, and that includes an empty table.
        model.login("", "", "", "", visitorType, "", new VisitorLoginObserver(this, ""));
    }

    public void wxLogin(String code) {
        String wxType = ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wx", "string"));
        // WeChat login sends only the type and the code; uid, token, account and password are all
        // empty.
        model.login("", "", "", "", wxType, code, new WeixinLoginObserver(this, ""));
    }

    /**
     * token失效后用保存的账号密码重新登录
     */
    public void relogin(AccountInfo info) {
        String accountType = ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string"));
        // This always uses the wk_account type, whatever login type is stored in info.
        model.login(info.getUid(), info.getToken(), info.getAccount(), info.getPwd(), accountType, "", new ReloginObserver(this, "", info));
    }

    /**
     * 账号页下拉列表用的已保存万宇账号，最近登录的在前
     */
    public void loadAccountList() {
        String accountType = ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string"));
        // Clearing first keeps repeated calls from adding duplicates. Only rows of the account
        // type are added, so visitor and WeChat rows never appear in the list.
        AppConfig.accountList.clear();
        for (AccountInfo info : model.queryAccounts()) {
            if (accountType.equals(info.getLoginType())) {
                AppConfig.accountList.add(info.getAccount());
            }
        }
    }

    /**
     * 新账号：应答里的是明文密码，表里存加密后的
     */
    public void handleLoginResult(AccountInfo accountInfo, ResultLoginBody resultLoginBody) {
        saveAccount(accountInfo, EncryptUtils.encrypt(accountInfo.getPwd()));
        routeLogin(accountInfo, resultLoginBody);
    }

    public void notifyLoginSuccess(AccountInfo accountInfo, ResultLoginBody resultLoginBody) {
        // Same path as handleLoginResult, so the password is stored encrypted.
        handleLoginResult(accountInfo, resultLoginBody);
    }

    /**
     * 已保存的账号换了新token，密码本来就是加密的
     */
    public void saveLoginResult(AccountInfo accountInfo, ResultLoginBody resultLoginBody) {
        // The password is stored as given; encrypting it here would put a twice-encrypted value in
        // the table.
        saveAccount(accountInfo, accountInfo.getPwd());
        routeLogin(accountInfo, resultLoginBody);
    }

    private void saveAccount(AccountInfo accountInfo, String pwd) {
        // These globals are set before the row is written, so AppConfig always holds the token and
        // name from the latest login that reached here.
        AppConfig.token = accountInfo.getToken();
        AppConfig.userName = accountInfo.getAccount();
        model.saveAccount(accountInfo.getUid(), accountInfo.getAccount(), pwd, accountInfo.getToken(), accountInfo.getLoginType(), accountInfo.getPhone());
    }

    /**
     * actions里的mobile/real_name（force为"1"即必须）决定下一页：要绑手机就先去绑手机（可选的绑定在"不再提醒"后
     * 24小时内跳过），否则要实名就去实名，都没有就进隐私协议检查。
     */
    private void routeLogin(AccountInfo accountInfo, ResultLoginBody resultLoginBody) {
        String phone = "";
        String realName = "";
        boolean showPrivacy = false;
        // With null actions, nothing needs binding or real name and showPrivacy stays false, so
        // the flow ends in handlePrivacyCheck.
        if (resultLoginBody.getActions() != null) {
            for (ResulLoginActions action : resultLoginBody.getActions()) {
                // If an action type appears twice, the later entry overwrites the earlier one.
                if (action.getType().equals("subscribe")) {
                    showPrivacy = true;
                } else if (action.getType().equals("mobile")) {
                    phone = action.getForce().equals("1") ? "mobile_must" : "mobile";
                } else if (action.getType().equals("real_name")) {
                    realName = action.getForce().equals("1") ? "real_name_must" : "real_name";
                }
            }
        }
        // This is reset on every login: true only when this reply carried a subscribe action.
        AppConfig.subscribed = showPrivacy;
        // In auto-login mode the game hears of success here, before any bind-phone or real-name
        // page appears.
        if (WyGameHandler.isAutoLogin && WyGameHandler.loginCallback != null) {
            WyGameHandler.loginCallback.onSuccess(new LoginInfo(accountInfo.getUid(), accountInfo.getToken()));
        }
        view.hideLoading();

        // Only optional binding can be muted, and only while the stored time is under 24 hours
        // old. For example, "no remind" ticked 10 hours ago gives 10h < 24h, so the bind is
        // skipped. "mobile_must" is never muted.
        boolean muted = phone.equals("mobile")
                && SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_no_remind_again", "string")), false)
                && System.currentTimeMillis() - SpUtils.getInstance().getLong("key_no_remind_again_time") < DateUtils.DAY_IN_MILLIS;
        if (!phone.equals("") && !muted) {
            // For example, phone "mobile_must" with realName "real_name" passes
            // "mobile_must&real_name", so the bind page also learns that real name is pending.
            view.showBindPhone(accountInfo, realName.equals("") ? phone : phone + "&" + realName);
        } else if (!realName.equals("")) {
            // This is also reached when an optional bind was muted. The flag is true only for
            // "real_name_must".
            view.showRealName(accountInfo, realName.equals("real_name_must"));
        } else {
            // When no bind or real-name page is needed, the privacy check runs with true and an
            // empty string.
            view.handlePrivacyCheck(true, accountInfo, "");
        }
    }
}
