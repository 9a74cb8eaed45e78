/*
 * Builds the login popup by inflating a full-screen layout into the activity's content view and
 * placing one first page in it, chosen by mode. Mode "1" opens the switch page for the first saved
 * account when any exist. Modes "2" and "4" open phone binding or real-name for the signed-in
 * account and turn off the game callback. Any other mode opens the first login page. show must run
 * before onRemove, which uses the activity and container that show stored.
 */
package com.lorlenix.wygamesdk.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.first.FirstLoginModel;
import com.lorlenix.wygamesdk.login.first.FirstLoginPresenter;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhoneModelImpl;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhonePresenterImpl;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.second.select.AccountStoreModel;
import com.lorlenix.wygamesdk.login.second.select.AccountSwitchPresenter;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.List;

import sdk.core.app.config.AppConfig;

/**
 * 登录弹窗：在游戏Activity的内容上盖一层全屏容器wy_content_fl，登录的各个页面都放进这个容器。
 * 弹窗的结果最后都走WyGameHandler.onLoginResult，由它调用onRemove关掉弹窗。
 * mode: "0" 登录首页；"1" 切换/重新登录，本地有账号时先显示已登录账号；"2" 绑定手机；"4" 实名认证。
 */
public class LoginViewDialogFrame {

    /**
     * 弹窗是否开着；WyGameHandler打开前置true，onLoginResult最后置false
     */
    public static boolean isShowing = false;
    /**
     * 为false时onLoginResult不回调游戏的登录结果（只恢复为true），用于不是登录的弹窗（绑定手机、实名）
     */
    public static boolean callbackEnabled = true;

    /**
     * Both are set by show, and onRemove dereferences both.
     */
    private Activity mActivity;
    private View mContainer;

    /**
     * Returns a new instance on each call, so the instance that showed the popup is the one that
     * must remove it.
     */
    public static LoginViewDialogFrame get() {
        return new LoginViewDialogFrame();
    }

    public void show(Activity activity, String mode) {
        mActivity = activity;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Passing content as parent with attachToRoot false keeps the layout params from the XML;
        // the next line attaches the view.
        mContainer = LayoutInflater.from(activity).inflate(ResourceUtils.getId("wy_dialog_login_frame", "layout"), content, false);
        content.addView(mContainer);

        Fragment fragment;
        switch (mode) {
            case "1":
                // Only the first account in the list is shown; with none saved, the first login
                // page opens instead.
                List<AccountInfo> accounts = new AccountStoreModel().queryAccounts();
                if (accounts.size() > 0) {
                    SwitchLoggedinAccountFragment switchFragment = SwitchLoggedinAccountFragment.newInstance();
                    switchFragment.setArguments(accountArgs(accounts.get(0)));
                    new AccountSwitchPresenter(switchFragment, new AccountStoreModel());
                    fragment = switchFragment;
                } else {
                    fragment = firstLogin();
                }
                break;
            case "2":
                callbackEnabled = false;
                BindPhoneFragment bindPhoneFragment = new BindPhoneFragment();
                // The account comes from the current AppConfig session, not from the saved table.
                Bundle bindArgs = accountArgs(currentAccount());
                // Bound from the ball's sidebar: no real-name step follows.
                bindArgs.putString(ResourceUtils.getString(ResourceUtils.getId("wy_real_name_action", "string")), "");
                bindPhoneFragment.setArguments(bindArgs);
                new BindPhonePresenterImpl(bindPhoneFragment, new BindPhoneModelImpl());
                fragment = bindPhoneFragment;
                break;
            case "4":
                callbackEnabled = false;
                fragment = new RealNameFragment();
                fragment.setArguments(accountArgs(currentAccount()));
                break;
            default:
                fragment = firstLogin();
                break;
        }
        // The chosen page goes into wy_content_fl, inside the container inflated above.
        FragmentUtils.replaceFragment(activity.getFragmentManager(), fragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    /**
     * 清掉弹窗里的所有页面，再把容器从Activity上拿掉
     */
    public void onRemove() {
        // Pops every back-stack entry the login pages added, so no page is left attached once the
        // container is removed.
        mActivity.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ((ViewGroup) mContainer.getParent()).removeView(mContainer);
    }

    private FirstLoginFragment firstLogin() {
        FirstLoginFragment firstLoginFragment = FirstLoginFragment.newInstance();
        new FirstLoginPresenter(firstLoginFragment, new FirstLoginModel());
        return firstLoginFragment;
    }

    /**
     * 已登录的当前账号
     */
    private AccountInfo currentAccount() {
        // Built from the AppConfig session; password, login type and phone are empty, and the time
        // is the current moment.
        return new AccountInfo(AppConfig.uid, AppConfig.userName, "", AppConfig.token, "", "", System.currentTimeMillis());
    }

    private Bundle accountArgs(AccountInfo accountInfo) {
        Bundle bundle = new Bundle();
        // The key is read from a string resource, so the receiving fragments must read it from the
        // same resource.
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
        return bundle;
    }
}
