/*
 * Shows the first page of the login popup and turns each button into a login path. Visitor login
 * and wx-code login go through the presenter, account and phone login swap in their own fragments
 * with presenters, wx authorization goes out through the WeChat SDK, and one-click login is handed
 * to OneClickUtils. The presenter calls back into the public methods here to show an error, a
 * relogin prompt, phone binding, real-name or the privacy page. A finished login ends in
 * WyGameHandler.onLoginResult. The wx code comes back through SpUtils and is taken once in
 * onResume.
 */
package com.lorlenix.wygamesdk.login.first;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.fast.OneClickUtils;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginFragment;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginModelImpl;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginPresenterImpl;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.AccountApiImpl;
import com.lorlenix.wygamesdk.login.wyaccount.AccountLoginPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.DeviceInfo;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * 登录弹窗的首页：游客、万宇账号、手机、微信和（运营商环境可用时的）一键登录。
 * 从切换账号页进来时（参数"isSwitchAccount"）多一个返回。
 */
public class FirstLoginFragment extends BaseFragment implements BaseView<FirstLoginPresenter>, View.OnClickListener {

    /**
     * 微信授权是不是这里发起的；WXEntryActivity据此决定把code用于登录还是绑定
     */
    public static boolean isWxLogin = false;
    /**
     * WXEntryActivity把登录用的code存在SpUtils的这个key下，回到这里时取出登录
     */
    public static final String wxCodeKey = "wy_wx_login_code";

    /**
     * Set through setPresenter and used without a null check by clicks, onResume and the relogin
     * prompt, so it must be set before the page is shown.
     */
    private FirstLoginPresenter mPresenter;
    /**
     * Read once in onCreate; when true, the back button shows and closes this page.
     */
    private boolean mIsSwitchAccount = false;
    /**
     * Cleared when a visitor login starts, so an earlier failure message doesn't linger.
     */
    private TextView mTvError;

    public static FirstLoginFragment newInstance() {
        return new FirstLoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments or a missing key leave this false, which hides the back button.
            mIsSwitchAccount = getArguments().getBoolean("isSwitchAccount", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getId("wy_fragment_first_login", "layout"), container, false);
        view.setOnTouchListener(this);

        LinearLayout rootLayout = view.findViewById(ResourceUtils.getId("wy_fragment_first_login_ly", "id"));
        TextView backTv = view.findViewById(ResourceUtils.getId("wy_back_tv", "id"));
        TextView titleTv = view.findViewById(ResourceUtils.getId("wy_title_tv", "id"));
        mTvError = view.findViewById(ResourceUtils.getId("wy_error_tv", "id"));
        Button fastBtn = view.findViewById(ResourceUtils.getId("wy_fast_login_btn", "id"));
        Button visitorBtn = view.findViewById(ResourceUtils.getId("wy_visitor_login_btn", "id"));
        Button accountBtn = view.findViewById(ResourceUtils.getId("wy_account_login_btn", "id"));
        Button phoneBtn = view.findViewById(ResourceUtils.getId("wy_phone_login_btn", "id"));
        Button wxBtn = view.findViewById(ResourceUtils.getId("wy_wx_login_btn", "id"));

        titleTv.setText(DeviceInfo.getAppName());
        backTv.setVisibility(mIsSwitchAccount ? View.VISIBLE : View.GONE);
        // 一键登录只在运营商环境检查通过后出现
        fastBtn.setVisibility(OneClickUtils.getInstance().tokenSucceeded ? View.VISIBLE : View.GONE);

        backTv.setOnClickListener(this);
        fastBtn.setOnClickListener(this);
        visitorBtn.setOnClickListener(this);
        accountBtn.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);
        wxBtn.setOnClickListener(this);

        ViewUtils.adaptLayout(rootLayout);
        ViewUtils.adaptView(fastBtn);
        ViewUtils.adaptView(visitorBtn);
        ViewUtils.adaptView(accountBtn);
        ViewUtils.adaptView(phoneBtn);
        ViewUtils.adaptView(wxBtn);
        return view;
    }

    /**
     * 从微信授权回来时，WXEntryActivity已把code存好：取出（只用一次）并登录
     */
    @Override
    public void onResume() {
        super.onResume();
        // Example: after authorizing in the wx app the activity resumes and the stored code is
        // non-empty. The code is cleared at once so a later resume can't reuse it, then loading
        // shows and the presenter logs in with it.
        String code = SpUtils.getInstance().getString(wxCodeKey);
        if (!TextUtils.isEmpty(code)) {
            SpUtils.getInstance().putString(wxCodeKey, "");
            showLoadingDialog();
            mPresenter.wxLogin(code);
        }
    }

    @Override
    public void setPresenter(FirstLoginPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Only the visitor path hides the error and shows loading here before calling the
        // presenter.
        if (v.getId() == ResourceUtils.getId("wy_visitor_login_btn", "id")) {
            mTvError.setVisibility(View.GONE);
            showLoadingDialog();
            mPresenter.visitorLogin();
        } else if (v.getId() == ResourceUtils.getId("wy_account_login_btn", "id")) {
            openAccountLogin();
        } else if (v.getId() == ResourceUtils.getId("wy_phone_login_btn", "id")) {
            // The presenter is attached before the phone page replaces this one in wy_content_fl.
            PhoneLoginFragment phoneLoginFragment = PhoneLoginFragment.newInstance();
            new PhoneLoginPresenterImpl(phoneLoginFragment, new PhoneLoginModelImpl());
            FragmentUtils.replaceFragment(getFragmentManager(), phoneLoginFragment, ResourceUtils.getId("wy_content_fl", "id"));
        } else if (v.getId() == ResourceUtils.getId("wy_wx_login_btn", "id")) {
            sendWxAuth();
        } else if (v.getId() == ResourceUtils.getId("wy_fast_login_btn", "id")) {
            // The fast button is visible only if tokenSucceeded was true when this view was
            // created.
            OneClickUtils.getInstance().startLogin(getActivity(), this);
        } else if (v.getId() == ResourceUtils.getId("wy_back_tv", "id")) {
            closeFragment();
        }
    }

    private void openAccountLogin() {
        // The saved account list is loaded before the account page is created and shown.
        mPresenter.loadAccountList();
        WyAccountRegisterOrLoginFragment accountFragment = WyAccountRegisterOrLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        // The flag is stored under a key read from a string resource, and the account page reads
        // it by the same key.
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_is_login_view", "string")), true);
        accountFragment.setArguments(bundle);
        new AccountLoginPresenter(accountFragment, new AccountApiImpl());
        FragmentUtils.replaceFragment(getFragmentManager(), accountFragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    private void sendWxAuth() {
        IWXAPI wxApi = WyGameHandler.getWxApi();
        // When the API is missing or the app isn't installed, only a toast shows; the method
        // returns before isWxLogin is set and before any request goes out.
        if (wxApi == null || !wxApi.isWXAppInstalled()) {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getId("wy_no_install_wx", "string")));
            return;
        }
        // Set before sendReq because the code returns in another activity, which uses this flag to
        // decide between login and binding.
        isWxLogin = true;
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo is the authorization scope requested; the state value "wy_login" is sent
        // back unchanged with the response.
        req.scope = "snsapi_userinfo";
        req.state = "wy_login";
        wxApi.sendReq(req);
    }

    /**
     * 登录失败的原因显示在按钮上方
     */
    public void showError(String msg) {
        // The message stays visible until a new visitor login hides it.
        mTvError.setText(msg);
        mTvError.setVisibility(View.VISIBLE);
    }

    /**
     * 保存的游客token已失效：问玩家是否用保存的账号密码重新登录
     */
    public void showReloginDialog(final AccountInfo accountInfo) {
        // Hides the loading dialog of the failed attempt before the prompt appears.
        hideLoading();
        new AlertDialog.Builder(getActivity())
                .setMessage(ResourceUtils.getString(ResourceUtils.getId("wy_relogin_hint", "string")))
                .setPositiveButton(ResourceUtils.getString(ResourceUtils.getId("wy_game_confirm", "string")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoadingDialog();
                        // Confirm retries with the saved credentials; cancel only closes the
                        // prompt, leaving this page open with no login result sent.
                        mPresenter.relogin(accountInfo);
                    }
                })
                .setNegativeButton(ResourceUtils.getString(ResourceUtils.getId("wy_game_cancel", "string")), null)
                .show();
    }

    public void onLoginResult(boolean success, AccountInfo accountInfo, String msg) {
        // Loading is hidden first; WyGameHandler then handles the result and closes the popup.
        hideLoading();
        WyGameHandler.onLoginResult(success, accountInfo, msg);
    }

    public void showBindPhone(AccountInfo accountInfo, String action) {
        // Replaces this page with the ask-to-bind page. action is passed under
        // wy_real_name_action; LoginViewDialogFrame passes "" under the same key for a bind with
        // no real-name step after it.
        Fragment askBindPhoneFragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
        bundle.putString(ResourceUtils.getString(ResourceUtils.getId("wy_real_name_action", "string")), action);
        askBindPhoneFragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), askBindPhoneFragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    public void showRealName(AccountInfo accountInfo, boolean force) {
        // Replaces this page with the real-name page for this account; force is passed through
        // under wy_is_coerce.
        Fragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_is_coerce", "string")), force);
        realNameFragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), realNameFragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    /**
     * 隐私政策还没同意过就先显示它，同意后由它结束登录；否则直接结束登录
     */
    public void handlePrivacyCheck(boolean success, AccountInfo accountInfo, String action) {
        // The preference defaults to false, so on a device where it was never saved, the agreement
        // page always comes first.
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            UserAgreementFragment userAgreementFragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            // The agreement page gets the account so it can finish the login itself once the
            // player agrees.
            bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
            bundle.putBoolean("isUserPrivacy", true);
            userAgreementFragment.setArguments(bundle);
            FragmentUtils.replaceFragment(getFragmentManager(), userAgreementFragment, ResourceUtils.getId("wy_content_fl", "id"));
        } else {
            // action is passed as the msg argument of onLoginResult.
            WyGameHandler.onLoginResult(success, accountInfo, action);
        }
    }
}
