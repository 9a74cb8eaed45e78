/*
 * Shows one screen that switches between account registration and account login. The mode is set
 * by a login-view flag and an optional prefilled account taken from the fragment arguments. Taps
 * go through onClick to mode switches, the saved-account popup, password visibility, agreement
 * screens, password-recovery screens, or the presenter's input check. The request itself runs when
 * showLoading posts mLoginOperation after a resource-defined delay, and that operation hands the
 * current mode to the presenter. The view callbacks open bind-phone, real-name or privacy
 * fragments in the shared content container, or pass the result to WyGameHandler. onBack takes a
 * register screen that was opened from login back to login mode.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.DefaultItemAnimator;
import android.wanyugame.v7.widget.LinearLayoutManager;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdModelImpl;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdPresenterImpl;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyForgetPwd.ForgetPwdFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;
import com.lorlenix.wygamesdk.view.LoggingInDialog;
import com.lorlenix.wygamesdk.view.RecyclerViewDivider;

import sdk.core.app.config.AppConfig;

/**
 * 万宇账号注册或登录
 *
 */

public class WyAccountRegisterOrLoginFragment extends BaseFragment implements WyAccountView, View.OnClickListener {

    private LinearLayout mLinearLayout;
    private TextView mTvTitle, mTvUserAgreement, mTvRegister, mTvRegisterHint, mTvNoAccount, mTvForgotPassword;
    private Button mBtnRegisterOrLogin;
    EditText mEdtAccount;
    private EditText mEdtPassword;
    private ImageView mIvGame, mIvDropDown,mIvPsdLook;
    private LinearLayout mAccountLl;


    private LoggingInDialog mLoggingInDialog;
    /**
     * Current mode: true shows login and false shows register. onCreate, the mode switches, onBack
     * and onActivityResult all change it, and mLoginOperation reads it when it runs.
     */
    private boolean mIsLoginView = false;
    private AccountLoginPresenter mPresenter;
    private String mAccount; //传入的账号
    private RecyclerView mRvAccount;
    private AccountListAdapter mAccountListAdapter;
    private PopupWindow mPopupWindow;
    private boolean mIsSwitchToLogin = false; //是否进入注册页面后返回到登陆
    private boolean mIsPswVisible = false;//密码是否可见

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as from newInstance, mIsLoginView stays false and the screen opens in
        // register mode.
        if (getArguments() != null) { //获取传递过来的值
            mIsLoginView = getArguments().getBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_is_login_view", "string")));
            mAccount = getArguments().getString(ResourceUtils.getString(ResourceUtils.getId("wy_key_wk_account", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getId("wy_fragment_wk_account_register_or_login", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is taken on each resume so the key listener below receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //表示在按下返回按钮
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) {
                    dismissPopupWindow();
                }

                // Returning false leaves the back event unconsumed, so other back handling still
                // runs after the popup closes.
                return false;
            }
        });
    }

    public static WyAccountRegisterOrLoginFragment newInstance() {
        return new WyAccountRegisterOrLoginFragment();
    }

    private void initViews(View view) {
        mTvTitle = view.findViewById(ResourceUtils.getId("wy_title_tv", "id"));
        mTvUserAgreement = view.findViewById(ResourceUtils.getId("wy_register_hint_user_agreement_tv", "id"));
        mTvRegister = view.findViewById(ResourceUtils.getId("wy_register_account_tv", "id"));
        mTvRegisterHint = view.findViewById(ResourceUtils.getId("wy_register_hint_tv", "id"));
        mTvNoAccount = view.findViewById(ResourceUtils.getId("wy_no_account_tv", "id"));
        mTvForgotPassword = view.findViewById(ResourceUtils.getId("wy_forget_pwd_tv", "id"));
        mBtnRegisterOrLogin = view.findViewById(ResourceUtils.getId("wy_register_or_login_btn", "id"));
        mEdtAccount = view.findViewById(ResourceUtils.getId("wk_account_et", "id"));
        mEdtPassword = view.findViewById(ResourceUtils.getId("wy_pwd_et", "id"));
        mIvDropDown = view.findViewById(ResourceUtils.getId("wy_drop_down_iv", "id"));
        mIvPsdLook=view.findViewById(ResourceUtils.getId("wy_iv_psd_un_look","id"));
        mAccountLl = view.findViewById(ResourceUtils.getId("wy_account_ll", "id"));
        mLinearLayout = view.findViewById(ResourceUtils.getId("wy_fragment_wk_account_register_or_login_ly", "id"));
        mIvGame = view.findViewById(ResourceUtils.getId("wk_game_iv", "id"));

        mTvUserAgreement.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mTvForgotPassword.setOnClickListener(this);
        view.findViewById(ResourceUtils.getId("wy_forget_pwd_contact_customer", "id")).setOnClickListener(this);
        mBtnRegisterOrLogin.setOnClickListener(this);
        mIvDropDown.setOnClickListener(this);
        mIvPsdLook.setOnClickListener(this);

        MarqueTextView.initEditText(mEdtPassword);
        ViewUtils.applyStyle(mLinearLayout);
        ViewUtils.applyClickStyle(mBtnRegisterOrLogin);
        ViewUtils.applyClickStyle(mTvUserAgreement);
        ViewUtils.applyClickStyle(mTvRegister);
        ViewUtils.applyClickStyle(mTvForgotPassword);
        ViewUtils.applyStyle(mTvRegisterHint);
        ViewUtils.applyStyle(mTvNoAccount);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mIsLoginView) {
            showLoginMode();
            // Order matters here. showLoginMode clears the fields and may fill in the first saved
            // account, so the passed-in account is written afterwards and takes its place.
            if (!TextUtils.isEmpty(mAccount)) {
                mEdtAccount.setText(mAccount);
            }
        } else {
            showRegisterMode();
        }
    }

    private void switchToRegister() {
        mIsLoginView = false;
        // Records that register was entered from login, so onBack returns to login mode instead of
        // leaving the fragment.
        mIsSwitchToLogin = true;
        this.showRegisterMode();
    }

    private void showLoginMode() {
        mIsLoginView = true;
        //清空帐号密码
        mEdtAccount.setText("");
        mEdtPassword.setText("");
        // When registration is disabled, the no-account hint and the register link are both
        // hidden.
        if (sdk.core.app.config.AppConfig.registerDisabled) {
            mTvNoAccount.setVisibility(View.GONE);
            mTvRegister.setVisibility(View.GONE);

        } else {
            mTvNoAccount.setVisibility(View.VISIBLE);
            mTvRegister.setVisibility(View.VISIBLE);

        }
        mTvForgotPassword.setVisibility(View.VISIBLE);
        mTvRegisterHint.setVisibility(View.GONE);
        mTvUserAgreement.setVisibility(View.GONE);
        // setText with an int takes a string resource id, so the button label comes from the
        // resources.
        mBtnRegisterOrLogin.setText(ResourceUtils.getId("wy_login", "string"));

        //刷新账户列表(默认填入列表中第一个账号)
        if (AppConfig.accountList != null && AppConfig.accountList.size() > 0) {
            // The drop-down arrow is made visible here only when at least one saved account
            // exists. For example, a list of two accounts shows the arrow and prefills the first
            // one.
            mIvDropDown.setVisibility(View.VISIBLE);
            mEdtAccount.setText(AppConfig.accountList.get(0));
        }
    }

    private void showRegisterMode() {
        //清空帐号密码
        mEdtAccount.setText("");
        mEdtPassword.setText("");

        mTvNoAccount.setVisibility(View.GONE);
        mTvRegister.setVisibility(View.GONE);
        mTvForgotPassword.setVisibility(View.GONE);

        mTvRegisterHint.setVisibility(View.VISIBLE);
        mTvUserAgreement.setVisibility(View.VISIBLE);
        mBtnRegisterOrLogin.setText(ResourceUtils.getId("wy_register", "string"));

        //小三角
        mIvDropDown.setVisibility(View.GONE);
    }

    /**
     * mPresenter must have been set through setPresenter before the submit button is tapped,
     * otherwise this call has no presenter to reach.
     */
    private void submit() {
        mPresenter.checkInputAndSubmit();
    }

    private void openUserAgreement() {
        showUserAgreement();
    }

    private void toggleAccountPopup() {
        // The popup is built once, on first use. Later taps only toggle it and reuse the adapter
        // bound to AppConfig.accountList.
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                float popupDropDown = ResourceUtils.getDimension(ResourceUtils.getId("wy_popup_window_drop_distance", "dimen"));
                mPopupWindow.showAsDropDown(mAccountLl, 0, (int) popupDropDown);
            }
        } else {
            showAccountPopup();
        }
    }

    private void openForgetPwd() {
        Fragment forgetPwdFragment = ForgetPwdFragment.newInstance();
        // Request code 1 matches the check in onActivityResult, which reads the returned
        // login-view flag.
        forgetPwdFragment.setTargetFragment(this, 1);
        FragmentUtils.showFragment(getFragmentManager(), forgetPwdFragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    private void openRecoverPwd() {
        RecoverPwdFragment recoverPwdFragment = RecoverPwdFragment.newInstance();

        RecoverPwdModelImpl recoverPwdModelImpl = new RecoverPwdModelImpl();

        // The presenter is built from the new fragment and a fresh model before the fragment is
        // placed in the shared content container.
        RecoverPwdPresenterImpl recoverPwdPresenterImpl = new RecoverPwdPresenterImpl(recoverPwdFragment, recoverPwdModelImpl);

        FragmentUtils.showFragment(getFragmentManager(), recoverPwdFragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    private void showUserAgreement() {
        UserAgreementFragment userAgreementFragment = UserAgreementFragment.newInstance();
        FragmentUtils.showFragment(getFragmentManager(), userAgreementFragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    private void showAccountPopup() {
        mAccountListAdapter = new AccountListAdapter(sdk.core.app.config.AppConfig.accountList, new AccountListAdapter.AccountItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked position indexes AppConfig.accountList directly, which is the same
                // list the adapter was built with.
                mEdtAccount.setText(sdk.core.app.config.AppConfig.accountList.get(position));
                dismissPopupWindow();
            }
        });
        mRvAccount = new RecyclerView(ResourceUtils.getContext());
        mRvAccount.setBackgroundResource(ResourceUtils.getId("wy_shape_popup_window", "drawable"));
        int padding = (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_rv_padding", "dimen"));
        mRvAccount.setPadding(padding, padding, padding, padding);
        mRvAccount.setLayoutManager(new LinearLayoutManager(ResourceUtils.getContext()));
        mRvAccount.setAdapter(mAccountListAdapter);
        mRvAccount.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewDivider divider = new RecyclerViewDivider(LinearLayoutManager.VERTICAL);
        divider.setSize(1);
        divider.setColor(0xffdddddd);
        mRvAccount.addItemDecoration(divider);
        // The width comes from a dimension resource and the height wraps the list, so the popup
        // grows with the number of saved accounts.
        mPopupWindow = new PopupWindow(mRvAccount, (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_right_common_width", "dimen")), ViewGroup.LayoutParams.WRAP_CONTENT);
        float popupDropDown = ResourceUtils.getDimension(ResourceUtils.getId("wy_popup_window_drop_distance", "dimen"));
        // Drops below the account row, shifted down by a resource-defined distance.
        mPopupWindow.showAsDropDown(mAccountLl, 0, (int) popupDropDown);
    }

    /**
     * Does nothing when the popup was never built or is already hidden, so back handling and
     * onPopupHide can call it at any time.
     */
    final void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void showBindPhone(AccountInfo accountInfo, String action) {
        Fragment askBindPhoneFragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        // The account info and the action travel to the next fragment as arguments under
        // resource-defined keys.
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
        bundle.putString(ResourceUtils.getString(ResourceUtils.getId("wy_real_name_action", "string")), action);
        askBindPhoneFragment.setArguments(bundle);
        FragmentUtils.showFragment(getFragmentManager(), askBindPhoneFragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    @Override
    public void showRealName(AccountInfo accountInfo, boolean force) {
        Fragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
        // force is stored under the key named by the wy_is_coerce string resource.
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_is_coerce", "string")), force);
        realNameFragment.setArguments(bundle);
        FragmentUtils.showFragment(getFragmentManager(), realNameFragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    @Override
    public void setPresenter(AccountLoginPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void handlePrivacyCheck(boolean needsVerification, AccountInfo accountInfo, String action) {
        // The privacy flag in shared preferences defaults to false. Until it is set, every login
        // result first opens the privacy agreement, and needsVerification and action are not
        // forwarded on that path.
        boolean isUserPrivacyShowFlag = SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false);
        if (!isUserPrivacyShowFlag) {
            showPrivacyAgreement(accountInfo);
        } else {
            WyGameHandler.onLoginResult(needsVerification, accountInfo, action);
        }
    }

    /**
     * Checks the flag again, so a direct call does nothing once the agreement has been marked as
     * shown.
     */
    public void showPrivacyAgreement(AccountInfo accountInfo) {
        boolean isUserPrivacyShowFlag = SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false);
        if (!isUserPrivacyShowFlag) {
            UserAgreementFragment userAgreementFragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
            // The isUserPrivacy flag and the account info set this opening apart from the
            // agreement link in register mode, which passes no arguments.
            bundle.putBoolean("isUserPrivacy", true);
            userAgreementFragment.setArguments(bundle);
            FragmentUtils.showFragment(getFragmentManager(), userAgreementFragment, ResourceUtils.getId("wy_content_fl", "id"));
        }
    }

    /**
     * Reads mIsLoginView when it runs, not when it is posted, so a mode change during the delay
     * changes what is submitted.
     */
    private Runnable mLoginOperation = new Runnable() {
        @Override
        public void run() {
            mPresenter.submitLogin(mIsLoginView);
        }
    };


    @Override
    public void showMsg(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
        // Login and register requests start only from this delayed post. Each call schedules one
        // submitLogin run after the integer-resource delay, while the loading dialog is showing.
        handler.postDelayed(mLoginOperation, ResourceUtils.getInteger(ResourceUtils.getId("wy_delayed_login_duration", "integer")));
    }

    @Override
    public void hideLoading() {
        // The local dialog is closed first if it is showing, then the base class hides its own
        // loading dialog.
        if (mLoggingInDialog != null && mLoggingInDialog.isShowing()) {
            mLoggingInDialog.dismiss();
        }
        hideLoadingDialog();
    }

    @Override
    public void onPopupHide() {
        dismissPopupWindow();
    }

    @Override
    public String getAccount() {
        // The input is trimmed: typing user1 with spaces on both sides returns just user1.
        return mEdtAccount.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Trimmed as well, so spaces at either end of a password are never handed on.
        return mEdtPassword.getText().toString().trim();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1, set by openForgetPwd, is used. A missing
        // intent leaves the mode unchanged, and a missing extra yields false, which means register
        // mode. The flag changes without redrawing the screen.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            if (data != null) {
                mIsLoginView = data.getBooleanExtra(ResourceUtils.getString(ResourceUtils.getId("wy_key_is_login_view", "string")), false);
            }
        }
    }

    @Override
    public void onBack() { //重写支持点击返回按钮时相应回退逻辑
        // From login mode the flag is reset and the base back handling runs. From a register
        // screen entered through the register link, back returns to login mode instead. A register
        // screen opened directly leaves through the base handling.
        if (mIsLoginView) {
            mIsLoginView = false;
            super.onBack();
        } else {
            if (mIsSwitchToLogin) {
                mIsSwitchToLogin = false;
                showLoginMode();
            } else {
                super.onBack();
            }
        }
        // The popup is closed in every branch.
        dismissPopupWindow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId("wy_register_hint_user_agreement_tv", "id")) {
            openUserAgreement();
        } else if (v.getId() == ResourceUtils.getId("wy_register_account_tv", "id")) {
            // Also ignores the register link when registration is disabled, even though
            // showLoginMode hides it in that case.
            if (!AppConfig.registerDisabled) {
            switchToRegister();
            }
        } else if (v.getId() == ResourceUtils.getId("wy_forget_pwd_tv", "id")) {
            // The forgot-password link opens password recovery. The contact-customer link opens
            // ForgetPwdFragment with this fragment as the result target.
            openRecoverPwd();
        } else if (v.getId() == ResourceUtils.getId("wy_forget_pwd_contact_customer", "id")) {
            openForgetPwd();
        } else if (v.getId() == ResourceUtils.getId("wy_register_or_login_btn", "id")) {
            submit();
        } else if (v.getId() == ResourceUtils.getId("wy_drop_down_iv", "id")) {
            toggleAccountPopup();
        } else if (v.getId() == ResourceUtils.getId("wy_iv_psd_un_look", "id")) {
            //控制密码可见不可见
            if (!mIsPswVisible) {
                mIvPsdLook.setImageResource(ResourceUtils.getId("wy_iv_psd_look", "drawable"));
                // HideReturnsTransformationMethod shows the password as plain text, and the icon
                // swaps with each state.
                mEdtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mIvPsdLook.setImageResource(ResourceUtils.getId("wy_iv_psd_unlook", "drawable"));
                mEdtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            //切换状态
            mIsPswVisible = !mIsPswVisible;
        }
    }
}
