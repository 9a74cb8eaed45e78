/*
 * Drives the account login and registration screen for a WyAccountView. checkInputAndSubmit checks
 * the typed account and password and shows loading when all checks pass. submitLogin encrypts the
 * password and calls the model's login or register. Each response observer checks for an "ok"
 * status with a user, then calls handleLoginResult to choose a phone-binding, real-name or privacy
 * step on the view. After that, saveAccountAndLogin stores the token and account name in AppConfig
 * and reports the login to the model. Failures show a message from string resources and hide the
 * loading indicator. The constructor registers the presenter with the view, so the view can call
 * back into it.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.text.TextUtils;
import android.text.format.DateUtils;

import sdk.core.app.config.AppConfig;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import java.util.List;

import okhttp3.ResponseBody;

public class AccountLoginPresenter implements AccountLoginContract {

    /**
     * Package-visible because LoginObserver and RegisterObserver reach the view through
     * presenter.view.
     */
    WyAccountView view;
    private AccountApi model;

    public AccountLoginPresenter(WyAccountView view,AccountApi apiModel){
        this.view = view;
        this.model = apiModel;

        // Registers this presenter with the view, so the view passed in must not be null.
        this.view.setPresenter(this);
    }

    @Override
    public void start(){

    }

    @Override
    public void submitLogin(boolean isLogin) {
        final String account = this.view.getAccount();
        // The password is encrypted once here. The same encrypted value is sent to the server and
        // later placed in AccountInfo and in the saved login.
        final String pwd = EncryptUtils.encrypt(this.view.getPassword());

        if (isLogin){
            // 登录
            this.model.login(account, pwd, new WyObserver<ResponseBody>("") {
                @Override
                public void onComplete() {
                    super.onComplete();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
                    view.hideLoading();
                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    super.onNext(responseBody);
                    try {
                        ResultLoginBody resultLoginBody = this.getBody(ResultLoginBody.class);
                        if (resultLoginBody != null){
                            // A null status makes equals throw a NullPointerException. The catch
                            // below handles it and shows the network-failure message.
                            if (resultLoginBody.getStatus().equals("ok")){
                                if (resultLoginBody.getUser() != null){
                                    AccountInfo accountInfo = new AccountInfo(
                                            resultLoginBody.getUser().getId(),
                                            account,
                                            pwd,
                                            resultLoginBody.getUser().getToken(),
                                            ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")),
                                            "",
                                            System.currentTimeMillis()
                                    );

                                    // 处理登录后的绑定手机和实名认证
                                    handleLoginResult(accountInfo, resultLoginBody);
                                    // This runs after handleLoginResult. So any auto-login
                                    // callback and the view prompts happen before AppConfig.token
                                    // and userName are set.
                                    saveAccountAndLogin(resultLoginBody.getUser().getId(), account, pwd,
                                            resultLoginBody.getUser().getToken(), "");
                                }else {
                                    view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
                                    view.hideLoading();
                                }
                            }else {
                                // On a non-ok status, the server's error text is logged and shown
                                // to the user unchanged.
                                LogUtils.log(resultLoginBody.getErrmsg());
                                view.showMsg(resultLoginBody.getErrmsg());
                                view.hideLoading();
                            }
                        }else {
                            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
                            view.hideLoading();
                        }
                    }catch (Exception e){
                        // Any exception while parsing or handling the body ends in the same
                        // network-failure message as a transport error.
                        e.printStackTrace();
                        view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
                        view.hideLoading();
                    }
                }
            });
        }else {
            // 注册
            this.model.register(account, pwd, new WyObserver<ResponseBody>("") {
                @Override
                public void onComplete() {
                    super.onComplete();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Transport errors during registration show wy_register_fail. A missing user,
                    // a missing body or an exception below shows wy_register_exception instead.
                    view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_register_fail", "string")));
                    view.hideLoading();
                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    super.onNext(responseBody);

                    try {
                        ResultLoginBody resultLoginBody = this.getBody(ResultLoginBody.class);
                        if (resultLoginBody != null){
                            if (resultLoginBody.getStatus().equals("ok")){
                                if (resultLoginBody.getUser() != null){
                                    // 判断是不是新用户
                                    if (resultLoginBody.getUser().getCreated().equals("1")){
                                        // Only a newly created account, with created equal to "1",
                                        // is reported to the fusion layer under "WyAccount". It is
                                        // also passed to the game's register listener, if one is
                                        // set, with its uid and token. An existing account skips
                                        // both steps and goes straight to the login handling
                                        // below.
                                        FusionUtil.getInstance().fusionRegister("WyAccount",resultLoginBody.getUser().getId());
                                        if (WyGame.sRegisterAccountListener != null){
                                            LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(),resultLoginBody.getUser().getToken());
                                            WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                        }
                                    }
                                    // From here on, a successful registration is treated exactly
                                    // like a login: the same AccountInfo, handleLoginResult and
                                    // saveAccountAndLogin run.
                                    AccountInfo accountInfo = new AccountInfo(
                                            resultLoginBody.getUser().getId(),
                                            account,
                                            pwd,
                                            resultLoginBody.getUser().getToken(),
                                            ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")),
                                            "",
                                            System.currentTimeMillis()
                                    );

                                    // 处理登录后的绑定手机和实名认证
                                    handleLoginResult(accountInfo, resultLoginBody);
                                    saveAccountAndLogin(resultLoginBody.getUser().getId(), account, pwd,
                                            resultLoginBody.getUser().getToken(), "");
                                }else {
                                    view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_register_exception", "string")));
                                    view.hideLoading();
                                }
                            }else {
                                // The error text is shown first and logged after, the reverse of
                                // the login branch. The visible result is the same.
                                view.showMsg(resultLoginBody.getErrmsg());
                                view.hideLoading();
                                LogUtils.log(resultLoginBody.getErrmsg());
                            }
                        }else {
                            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_register_exception", "string")));
                            view.hideLoading();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_register_exception", "string")));
                        view.hideLoading();
                    }
                }
            });
        }
    }

    @Override
    public void checkInputAndSubmit(){
        // Checks run in a fixed order: account format, empty password, then minimum length. The
        // first failure shows its message and returns, so the user sees only one message and
        // loading never starts.
        String account = view.getAccount();
        String pwd = view.getPassword();

        if(!ResourceUtils.isAccountValid(account)){
            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_please_enter_correct_account", "string")));
            return;
        }

        if (TextUtils.isEmpty(pwd)){
            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_please_enter_the_pwd", "string")));
            return;
        }

        // The minimum length comes from an integer resource. For example, with a value of 6, a
        // five-character password is rejected with wy_pwd_length.
        int passwordLength = ResourceUtils.getInteger(
                ResourceUtils.getId("wy_pwd_min_length", "integer"));
        if(pwd.length() < passwordLength){
            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_pwd_length", "string")));
            return;
        }

        // Reached only when all three checks pass. This method shows loading but does not submit
        // anything itself.
        view.showLoading();
    }

    /**
     * 处理登录结果
     */
    void handleLoginResult(AccountInfo accountInfo, ResultLoginBody resultLoginBody) {
        // Stays "" unless the server's action list asks for a phone or real-name step. Otherwise
        // it becomes one of the eight keys matched in the switch below.
        String needAction = "";
        List<ResulLoginActions> actions = resultLoginBody.getActions();

        boolean showPrivacy = false;

        // A null or empty action list leaves needAction empty and showPrivacy false. The code then
        // hides loading and goes straight to the privacy check.
        if (actions != null && actions.size() > 0){
            String phone = "";
            String realName = "";
            for (ResulLoginActions action : actions){
                // The "subscribe" check is separate from the mobile / real_name chain, so a
                // subscribe action only sets showPrivacy. A later action of the same type
                // overwrites phone or realName from an earlier one.
                if (action.getType().equals("subscribe")){
                    showPrivacy = true;
                }
                if (action.getType().equals("mobile")){
                    // A force value of "1" selects the "_must" variant. Any other value gives the
                    // optional one.
                    if (action.getForce().equals("1")){
                        phone = "mobile_must";
                    }else {
                        phone = "mobile";
                    }
                }else {
                    if (action.getType().equals("real_name")){
                        if (action.getForce().equals("1")){
                            realName = "real_name_must";
                        }else {
                            realName = "real_name";
                        }
                    }
                }
            }
            // Combining the parts: if both are empty the result is "". If only one is set, that
            // part stands alone. If both are set, they are joined with "&". Example: mobile with
            // force "0" and real_name with force "1" give "mobile&real_name_must", which maps to
            // index 5.
            if (phone.equals("") || realName.equals("")){
                if (phone.equals("") && realName.equals("")){
                    needAction = "";
                }else {
                    needAction = phone + realName;
                }
            }else{
                needAction = phone + "&" + realName;
            }
        }
        // Written on every call, so a response without a subscribe action resets the shared flag
        // to false.
        AppConfig.subscribed = showPrivacy;
        if (WyGameHandler.isAutoLogin){
            // With auto-login on, the game's login callback fires here, before any prompt is shown
            // and before saveAccountAndLogin stores the token.
            notifyLoginSuccess(accountInfo);
        }
        if (!needAction.equals("")){
            // Loading is hidden before any prompt, because most paths below return without
            // reaching the final privacy check.
            view.hideLoading();
            int index;
            // Maps the eight combined keys to indices 0 to 7. Any other string gives -1, which
            // matches no case below and falls through to the privacy check.
            switch (needAction) {
                case "mobile":
                    index = 0;
                    break;
                case "mobile_must":
                    index = 1;
                    break;
                case "real_name":
                    index = 2;
                    break;
                case "real_name_must":
                    index = 3;
                    break;
                case "mobile&real_name":
                    index = 4;
                    break;
                case "mobile&real_name_must":
                    index = 5;
                    break;
                case "mobile_must&real_name":
                    index = 6;
                    break;
                case "mobile_must&real_name_must":
                    index = 7;
                    break;
                default:
                    index = -1;
                    break;
            }
            switch (index){
                case 0:
                    // 如果不提醒
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(
                            ResourceUtils.getId("wy_key_no_remind_again", "string")), false)){
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        // DAY_IN_MILLIS is 24 hours. An optional phone prompt is skipped for a day
                        // after "don't remind again" was chosen. Breaking out leads to the privacy
                        // check.
                        if (System.currentTimeMillis() - time < DateUtils.DAY_IN_MILLIS){
                            break;
                        }
                    }
                    // Reached when "don't remind again" is unset or more than a day has passed.
                    // Returning here means the privacy check is not run on this path.
                    view.showBindPhone(accountInfo, "mobile");
                    return;
                // The forced cases (1, 3, 6 and 7) ignore the "don't remind again" setting and
                // always show their prompt.
                case 1:
                    view.showBindPhone(accountInfo, "mobile_must");
                    return;
                case 2:
                    view.showRealName(accountInfo, false);
                    return;
                case 3:
                    view.showRealName(accountInfo, true);
                    return;
                // Optional phone plus optional real name. Within a day of "don't remind again",
                // the phone step is dropped but the optional real-name prompt still shows.
                // Otherwise the combined prompt is shown.
                case 4:
                    // 如果不提醒
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(
                            ResourceUtils.getId("wy_key_no_remind_again", "string")), false)){
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - time < DateUtils.DAY_IN_MILLIS){
                            view.showRealName(accountInfo, false);
                            return;
                        }
                    }
                    view.showBindPhone(accountInfo, "mobile&real_name");
                    return;
                // The same as case 4, but the real-name step is forced. Within the snooze window,
                // only the forced real-name prompt is shown.
                case 5:
                    // 如果不提醒
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(
                            ResourceUtils.getId("wy_key_no_remind_again", "string")), false)){
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - time < DateUtils.DAY_IN_MILLIS){
                            view.showRealName(accountInfo, true);
                            return;
                        }
                    }
                    view.showBindPhone(accountInfo, "mobile&real_name_must");
                    return;
                case 6:
                    view.showBindPhone(accountInfo, "mobile_must&real_name");
                    return;
                case 7:
                    view.showBindPhone(accountInfo, "mobile_must&real_name_must");
                    return;
            }
        } else {
            // No action was requested, so only loading is hidden before the privacy check.
            view.hideLoading();
        }
        // Reached with no requested action, with an unknown key, or with case 0 inside the one-day
        // snooze window. Every other case returns before this line.
        view.handlePrivacyCheck(true, accountInfo, "");
    }

    /**
     * 保存账号信息
     */
    void saveAccountAndLogin(String userId, String account, String password, String token, String phone) {
        // Sets the shared AppConfig token and user name first, then reports the login with the
        // account login type. In AccountApiImpl2, reportLogin saves these values through
        // AccountDao. The callers shown always pass an empty phone, and the password is the
        // encrypted value.
        AppConfig.token = token;
        AppConfig.userName = account;
        this.model.reportLogin(userId, account, password, token, ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")), phone);
    }

    /**
     * 通知登录成功
     */
    private void notifyLoginSuccess(AccountInfo accountInfo) {
        // Does nothing when no login callback is registered. The game receives only the uid and
        // token from AccountInfo.
        if (WyGameHandler.loginCallback != null){
            LoginInfo loginInfo = new LoginInfo(accountInfo.getUid(), accountInfo.getToken());
            WyGameHandler.loginCallback.onSuccess(loginInfo);
        }
    }
}
