/*
 * Connects PhoneLoginView to PhoneLoginModel. The constructor registers itself on the view. Each
 * button action validates input read from the view, calls the model, and parses the ResponseBody
 * inside an anonymous WyObserver. A successful login builds an AccountInfo. handleLoginActions
 * then picks the phone-binding screen, the real-name screen or the final result. After that,
 * loginWithPhone writes the token and name into AppConfig and saves the account through the model.
 * The code also writes the static AppConfig.subscribed and reads a no-remind flag and time from
 * SpUtils.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import sdk.core.app.config.AppConfig;

import java.util.List;

import okhttp3.ResponseBody;

public class PhoneLoginPresenterImpl implements PhoneLoginPresenter {
    private PhoneLoginModel model;
    private PhoneLoginView view;

    public PhoneLoginPresenterImpl(PhoneLoginView view, PhoneLoginModel model) {
        this.model = model;
        this.view = view;
        // Both fields are assigned first, so anything the view calls back already finds model and
        // view set.
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    /**
     * Folds the server actions into one string. Each "mobile" or "real_name" action contributes
     * its own name, with "_must" appended when force is "1". A "subscribe" action only sets
     * isSubscribe. A repeated type overwrites the earlier one, and other types are ignored.
     * Example: mobile with force "0" plus real_name with force "1" gives "mobile&real_name_must".
     * A single action gives its name alone, and neither gives "".
     */
    private void handleLoginActions(final AccountInfo accountInfo, ResultLoginBody body) {
        List<ResulLoginActions> actions = body.getActions();
        String actionType = "";
        boolean isSubscribe = false;
        if (actions != null && actions.size() > 0) {
            String mobileAction = "";
            String realNameAction = "";
            for (ResulLoginActions action : actions) {
                if (action.getType().equals("subscribe")) {
                    isSubscribe = true;
                }
                if (action.getType().equals("mobile")) {
                    mobileAction = action.getForce().equals("1") ? "mobile_must" : "mobile";
                } else if (action.getType().equals("real_name")) {
                    realNameAction = action.getForce().equals("1") ? "real_name_must" : "real_name";
                }
            }
            if (!mobileAction.equals("") && !realNameAction.equals("")) {
                actionType = mobileAction + "&" + realNameAction;
            } else if (!(mobileAction.equals("") && realNameAction.equals(""))) {
                actionType = mobileAction + realNameAction;
            }
        }

        // In auto-login the game's callback fires here, before any follow-up screen opens.
        if (WyGameHandler.isAutoLogin) {
            notifyLoginSuccess(accountInfo);
        }

        // Set on every successful login, so it is false when no subscribe action came back.
        AppConfig.subscribed = isSubscribe;
        //mobile:绑定手机;real_name:实名认证;_must:强制;subscribe:是否已关注;
        if (!actionType.equals("")) {
            switch (actionType) {
                // Skips the binding prompt when the user chose not to be reminded within the last
                // 24 hours (86,400,000 ms). The break leads to handleLoginResult. Example: the box
                // ticked 3 hours ago means no prompt; 25 hours ago means the prompt shows again.
                case "mobile":
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_no_remind_again", "string")), false)) {
                        // The time key is a literal, while the flag key comes from a string
                        // resource.
                        long timestamp = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - timestamp < 24 * 60 * 60 * 1000) {
                            break;
                        }
                    }
                    view.openAskBindPhone(accountInfo, "mobile");
                    return;
                case "real_name":
                    view.openRealName(accountInfo, false);
                    return;
                // Inside the no-remind window the binding step is skipped, but the optional
                // real-name screen still opens.
                case "mobile&real_name":
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_no_remind_again", "string")), false)) {
                        long timestamp = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - timestamp < 24 * 60 * 60 * 1000) {
                            view.openRealName(accountInfo, false);
                            return;
                        }
                    }
                    view.openAskBindPhone(accountInfo, "mobile&real_name");
                    return;
                // Same window check, but the real-name screen that follows is forced.
                case "mobile&real_name_must":
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_no_remind_again", "string")), false)) {
                        long timestamp = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - timestamp < 24 * 60 * 60 * 1000) {
                            view.openRealName(accountInfo, true);
                            return;
                        }
                    }
                    view.openAskBindPhone(accountInfo, "mobile&real_name_must");
                    return;
                // Forced binding ignores the no-remind setting.
                case "mobile_must":
                    view.openAskBindPhone(accountInfo, "mobile_must");
                    return;
                case "mobile_must&real_name_must":
                    view.openAskBindPhone(accountInfo, "mobile_must&real_name_must");
                    return;
                case "real_name_must":
                    view.openRealName(accountInfo, true);
                    return;
                case "mobile_must&real_name":
                    view.openAskBindPhone(accountInfo, "mobile_must&real_name");
                    return;
                default:
                    break;
            }
        }
        // Reached when there is no action, or for plain "mobile" inside the no-remind window.
        view.handleLoginResult(true, accountInfo, "");
    }

    /**
     * Runs after handleLoginActions, so follow-up screens are added before the token and name
     * reach AppConfig. The account is saved with the password encrypted and the phone-code login
     * type.
     */
    private void loginWithPhone(String uid, String name, String pwd, String token, String phone) {

        AppConfig.token=token;
        AppConfig.userName=name;
        model.fusionLogin(uid,name,EncryptUtils.encrypt(pwd),token,
                ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_type_phone_verification_code", "string")),phone);

    }

    /**
     * Static package-level accessor that VerificationCodeObserver uses to reach the view.
     */
    static PhoneLoginView getView(PhoneLoginPresenterImpl presenter) {
        return presenter.view;
    }

    /**
     * Does nothing when no login callback is registered. Only uid and token are passed to the
     * game.
     */
    private void notifyLoginSuccess(AccountInfo accountInfo) {
        if (WyGameHandler.loginCallback != null) {
            LoginInfo loginInfo = new LoginInfo(accountInfo.getUid(), accountInfo.getToken());
            WyGameHandler.loginCallback.onSuccess(loginInfo);
        }
    }

    /**
     * Checks only isPhoneNumber, with no separate empty check as in login. A server "ok" starts
     * the countdown and shows the sent message. Any other status logs and shows the server's
     * errmsg. A null body or an exception shows the generic send error. Because the countdown
     * starts only on "ok", a failed request leaves the button enabled.
     */
    @Override
    public void sendVerificationCode() {
        final String phone = view.getPhoneNum();
        if (!ResourceUtils.isPhoneNumber(phone)) {
            view.showMsg(ResourceUtils.getString(ResourceUtils.getResourceId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        model.sendVerificationCode(phone, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultSmsCodeBody json = getBody(ResultSmsCodeBody.class);
                    if (json != null) {
                        if (json.getStatus().equals("ok")) {
                            view.startCountDown();
                            view.showMsg(ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_sent", "string")));
                        } else {
                            LogUtils.logError(json.getErrmsg());
                            view.showMsg(json.getErrmsg());
                        }
                    } else {
                        view.showMsg(ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_send_error", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_send_error", "string")));
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * Checks in order: empty phone, phone format, then empty code. The first failure shows its
     * message and returns, so no request is sent. Phone problems go through showTip and the code
     * problem through showMsg; both show a toast in the fragment.
     */
    @Override
    public void login() {
        final String phone = view.getPhoneNum();
        if (TextUtils.isEmpty(phone)) {
            view.showTip(ResourceUtils.getString(ResourceUtils.getResourceId("wy_phone_number_can_not_be_empty", "string")));
            return;
        }
        if (!ResourceUtils.isPhoneNumber(phone)) {
            view.showTip(ResourceUtils.getString(ResourceUtils.getResourceId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        String verifyCode = view.getVerifyCode();
        if (TextUtils.isEmpty(verifyCode)) {
            view.showMsg(ResourceUtils.getString(ResourceUtils.getResourceId("wy_please_enter_verification_code", "string")));
            return;
        }

        model.login(phone, verifyCode, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultLoginBody result = getBody(ResultLoginBody.class);
                    if (result != null) {
                        if (result.getStatus().equals("ok")) {
                            if (result.getUser() != null) {
                                // A created value of "1" marks a new account. It is reported to
                                // FusionUtil as a "mobile" registration and, when a listener is
                                // set, to the register listener with uid and token.
                                if (result.getUser().getCreated().equals("1")) {
                                    FusionUtil.getInstance().fusionRegister("mobile", result.getUser().getId());
                                    if(WyGame.sRegisterAccountListener != null){
                                    	LoginInfo loginInfo = new LoginInfo(result.getUser().getId(), result.getUser().getToken());
                                    	WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                    }
                                }
                                // The sixth argument is empty, and the current time is stored with
                                // the account.
                                AccountInfo accountInfo = new AccountInfo(result.getUser().getId(), result.getUser().getName(),
                                        result.getUser().getPassword(), result.getUser().getToken(),
                                        ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_type_phone_verification_code", "string")), "", System.currentTimeMillis());
                                // Must run before loginWithPhone; the auto-login callback and any
                                // follow-up screen happen before the account is saved.
                                handleLoginActions(accountInfo, result);

                                loginWithPhone(result.getUser().getId(),result.getUser().getName(),result.getUser().getPassword(),result.getUser().getToken(),phone);
                            } else {
                                // Status "ok" without a user object is treated as a failure and
                                // gets the network message.
                                view.showMsg(ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_fail_please_check_network", "string")));
                            }
                        } else {
                            LogUtils.logError(result.getErrmsg());
                            view.showMsg(result.getErrmsg());
                        }
                    } else {
                        view.showMsg(ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_fail_please_check_network", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_fail_please_check_network", "string")));
                }

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }
}
