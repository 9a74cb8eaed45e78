/*
 * Drives the account-switch screen: it loads saved accounts into the view, deletes them by uid,
 * and logs in again with a chosen account's stored name and password. A good response updates the
 * account's uid and token, publishes token, user name and the subscription flag to AppConfig, and
 * saves the account. It then picks the follow-up the view shows from the response's action list.
 * The constructor registers the presenter with the view, and every result goes back through
 * AccountSwitchView calls.
 */
package com.lorlenix.wygamesdk.login.second.select;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import java.util.List;

import sdk.core.app.config.AppConfig;
import okhttp3.ResponseBody;

public class AccountSwitchPresenter implements SwitchAccountPresenter {

    /**
     * Package-private so that LoginResponseObserver in this package can reach the view directly.
     */
    AccountSwitchView view;
    private SwitchAccountPresenter.AccountModel accountStore;

    public AccountSwitchPresenter(AccountSwitchView view, SwitchAccountPresenter.AccountModel accountStore) {
        this.view = view;
        this.accountStore = accountStore;
        // Registers this presenter with the view, so the view can call loadAccounts, switchAccount
        // or deleteAccount.
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void deleteAccount(String uid) {
        accountStore.deleteAccount(uid);
    }

    @Override
    public void switchAccount(AccountInfo info) {
        // The stored token is put into AppConfig before the request is sent, and on success
        // handleLoginBody overwrites it with the token the server returns.
        AppConfig.token = info.getToken();
        // The login type here is the string resource wy_login_type_wk_account, whatever type is
        // stored on the account.
        login(info,ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account","string")));
    }

    @Override
    public void loadAccounts() {
        view.showAccounts(accountStore.queryAccounts());
    }

    private void login(final AccountInfo info, String loginType) {

        accountStore.login(info.getAccount(), info.getPwd(),loginType, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody response) {
                // getBody takes only the target class, so it reads from what the base observer
                // kept in super.onNext(response), and that call has to stay first.
                super.onNext(response);
                try {
                    //此处处理结果
                    ResultLoginBody body = getBody(ResultLoginBody.class);
                    if (null != body) {
                        // A status other than "ok" shows the server's errmsg and hides loading,
                        // but this branch sends no onLoginResult.
                        if (!body.getStatus().equals("ok")) {
                            //请求不成功的话
                            view.showMsg(body.getErrmsg());
                            view.dismissLoading();
                            LogUtils.log(body.getErrmsg());
                        } else {
                            if (null != body.getUser()) {
                                //请求成功
                                info.setUid(body.getUser().getId());
                                info.setToken(body.getUser().getToken());
                                // The phone is cleared before handleLoginBody saves the account,
                                // so the saved row has an empty phone.
                                info.setPhone("");
                                handleLoginBody(info,body);
                            } else {
                                view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network","string")));
                                view.dismissLoading();
                            }
                        }
                    } else {
                        view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network","string")));
                        view.dismissLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while parsing or handling the body, including one thrown from
                    // handleLoginBody, is reported as a failed login with a null account.
                    view.onLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getId("wy_login_fail","string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network","string")));
                view.dismissLoading();
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });


    }

    /**
     * Package-private so LoginResponseObserver can call it. It expects info to already carry the
     * uid and token from the server response.
     */
    void handleLoginBody(AccountInfo info, ResultLoginBody body) {
        view.dismissLoading();
        AppConfig.token = info.getToken();

        AppConfig.userName = info.getAccount();

        accountStore.saveAccount(info);

        String forceType = "";
        boolean isSubscribed = false;//是否订阅
        //通过登陆接口返回的list来判断将要展示的登陆提示弹窗的内容
        List<ResulLoginActions> actions = body.getActions();
        // Each action's type and force flag build up two labels. A later action of the same type
        // overwrites an earlier one, and force "1" adds the _must suffix. Example: mobile with
        // force "0" plus real_name with force "1" gives forceType "mobile&real_name_must".
        if (null != actions && actions.size() > 0) {
            String mobileAction = "";
            String realNameAction = "";
            for (ResulLoginActions action : actions) {
                if (action.getType().equals("subscribe")) {
                    isSubscribed = true;
                }
                if (action.getType().equals("mobile")) {
                    if (action.getForce().equals("1")) {
                        mobileAction = "mobile_must";
                    } else {
                        mobileAction = "mobile";
                    }
                } else if (action.getType().equals("real_name")) {
                    if (action.getForce().equals("1")) {
                        realNameAction = "real_name_must";
                    } else {
                        realNameAction = "real_name";
                    }
                }
            }
            // The mobile label always comes first when the two are joined, so the switch below
            // covers every combination with eight cases.
            if (!mobileAction.equals("") && !realNameAction.equals("")) {
                forceType = mobileAction + "&" + realNameAction;
            } else if (!mobileAction.equals("") && realNameAction.equals("")) {
                forceType = mobileAction;
            } else if (mobileAction.equals("") && !realNameAction.equals("")) {
                forceType = realNameAction;
            }
        }

        // Subscribed is true when any action has type subscribe, and it is set to false when none
        // does or the list is null or empty.
        AppConfig.subscribed = isSubscribed;

        // With auto-login on, the game's callback is notified before any prompt is chosen, so it
        // fires even when the view then shows a prompt.
        if (WyGameHandler.isAutoLogin) {
            notifyLoginSuccess(info);
        }

        //此处是用来表示是否展示登陆提示弹窗
        if (!forceType.equals("")) {
            switch (forceType) {
                case "mobile":
                    // The optional mobile prompt is skipped when the no-remind flag is set and the
                    // saved time is under 60*60*24*1000 = 86,400,000 ms old. In that case the
                    // login completes directly.
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_no_remind_again", "string")), false)) {
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if ((System.currentTimeMillis() - time) < (60 * 60 * 24 * 1000)) {
                            view.onLoginResult(true, info, "");
                            return;
                        }
                    }
                    view.onLoginSuccess(info,"mobile");
                    break;
                case "real_name":
                    // isCoerce false marks the real-name step as optional, and the _must variant
                    // passes true.
                    view.showAccountState(info,false);
                    break;
                case "mobile_must":
                    view.onLoginSuccess(info,"mobile_must");
                    break;
                case "real_name_must":
                    view.showAccountState(info,true);
                    break;
                case "mobile&real_name":
                    // When the optional mobile prompt is suppressed, only the real-name step
                    // remains, so the view goes to showAccountState with that step's own force
                    // flag.
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_no_remind_again", "string")), false)) {
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if ((System.currentTimeMillis() - time) < (60 * 60 * 24 * 1000)) {
                            view.showAccountState(info,false);
                            return;
                        }
                    }
                    view.onLoginSuccess(info,"mobile&real_name");
                    break;
                case "mobile_must&real_name":
                    view.onLoginSuccess(info,"mobile_must&real_name");
                    break;
                case "mobile&real_name_must":
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_no_remind_again", "string")), false)) {
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if ((System.currentTimeMillis() - time) < (60 * 60 * 24 * 1000)) {
                            view.showAccountState(info,true);
                            return;
                        }
                    }
                    view.onLoginSuccess(info,"mobile&real_name_must");
                    break;
                case "mobile_must&real_name_must":
                    view.onLoginSuccess(info,"mobile_must&real_name_must");
                    break;
                // The builder above yields only the eight listed strings, so this branch treats
                // any other value as a plain successful login.
                default:
                    view.onLoginResult(true, info, "");
                    break;
            }
        } else {
            // Having no mobile or real-name action, including a null or empty list, ends in a
            // plain successful login.
            view.onLoginResult(true, info, "");
        }
    }

    /**
     * Does nothing when no login callback is registered. Otherwise it hands the game the new uid
     * and token.
     */
    private void notifyLoginSuccess(AccountInfo info) {
        if (null != WyGameHandler.loginCallback) {
            LoginInfo loginInfo = new LoginInfo(info.getUid(), info.getToken());
            WyGameHandler.loginCallback.onSuccess(loginInfo);
        }
    }
}
