/*
 * Login screen for a returning user that shows one saved account, lets the user pick another from
 * a drop-down list and logs in with it. onCreate takes the starting account from the arguments,
 * onCreateView builds the views, and onActivityCreated fills in the account's text and icon. The
 * first tap on the account row asks the presenter to loadAccounts, and its showAccounts callback
 * builds and shows the popup; later taps toggle that popup. The login button shows a loading state
 * and, after a delay, asks the presenter to switch to the current account. The presenter's
 * callbacks then open the bind-phone or real-name screen or report the result to WyGameHandler.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.DefaultItemAnimator;
import android.wanyugame.v7.widget.LinearLayoutManager;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.first.FirstLoginModel;
import com.lorlenix.wygamesdk.login.first.FirstLoginPresenter;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.utils.DeviceInfo;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ImageLoader;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;
import com.lorlenix.wygamesdk.view.LoggingInDialog;
import com.lorlenix.wygamesdk.view.RecyclerViewDivider;

import sdk.core.app.config.AppConfig;

import java.util.List;

/**
 * the type SwitchLoggedinAccountFragment extends BaseFragment
 */
public class SwitchLoggedinAccountFragment extends BaseFragment implements AccountSwitchView, View.OnClickListener {

    private LinearLayout switchLayout;

    private TextView accountText;
    private ImageView accountIcon;
    private TextView otherLoginText;
    private Button loginButton;
    ImageView gameLogo;
    private TextView titleText;
    private LinearLayout rootLayout;

    private RecyclerView accountList;
    private AccountAdapter adapter;
    /**
     * Stays null until the first showAccounts; togglePopup treats null as meaning the list has not
     * been loaded yet.
     */
    private PopupWindow popupWindow;

    /**
     * The account the login button uses. It is set from the arguments in onCreate, then changed by
     * picking or deleting rows.
     */
    private AccountInfo currentAccount;
    /**
     * Arrives through setPresenter and is dereferenced without a null check by loginRunnable,
     * togglePopup and row deletion, so it must be set before the user taps anything.
     */
    private SwitchAccountPresenter presenter;
    private LoggingInDialog loggingDialog;

    public SwitchLoggedinAccountFragment() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    gameLogo.setImageBitmap(bitmap);
                }
            }
        };
    }

    private void initViews(View view) {
        switchLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("wy_switch_account_ll", "id"));
        accountText = (TextView) view.findViewById(ResourceUtils.getId("xx_account_tv", "id"));
        accountIcon = (ImageView) view.findViewById(ResourceUtils.getId("wy_account_type_icon_iv", "id"));
        otherLoginText = (TextView) view.findViewById(ResourceUtils.getId("wy_other_login_way_iv", "id"));

        loginButton = (Button) view.findViewById(ResourceUtils.getId("wy_login_btn", "id"));
        rootLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("wy_fragment_switch_loggedin_account_ly", "id"));
        gameLogo = (ImageView) view.findViewById(ResourceUtils.getId("wk_game_iv", "id"));
        titleText = (TextView) view.findViewById(ResourceUtils.getId("wy_title_tv", "id"));
        switchLayout.setOnClickListener(this);
        otherLoginText.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        titleText.setText(DeviceInfo.getAppName());
        String imageUrl = getConfigValue("wyLogoImUrl", AppConfig.logoImageUrl);
        // An empty URL shows the app name as the title instead of the logo. Otherwise the title is
        // hidden and the logo is loaded from the URL.
        if (TextUtils.isEmpty(imageUrl)) {
            gameLogo.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            ViewUtils.adaptView(titleText);
        } else {
            gameLogo.setVisibility(View.VISIBLE);
            // 设置游戏logo
            titleText.setVisibility(View.GONE);
            ImageLoader.loadImage(imageUrl, gameLogo);
        }

        ViewUtils.adaptLayout(rootLayout);
        ViewUtils.adaptView(accountIcon);
        ViewUtils.adaptView(loginButton);
        ViewUtils.adaptView(otherLoginText);

    }

    /**
     * A non-empty def is returned as it is. Only an empty or null def falls back to the SpUtils
     * value stored under key, and to "" when that is empty too. For example, def "a" gives "a"
     * whatever is stored, while def "" with "b" stored gives "b".
     */
    private String getConfigValue(String key, String def) {
        if (TextUtils.isEmpty(def)) {
            if (!TextUtils.isEmpty(SpUtils.getInstance().getString(key))) {
                def = SpUtils.getInstance().getString(key);
            } else {
                def = "";
            }
        }
        return def;
    }

    /**
     * 发送登陆请求
     */

    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs after the delay and reads currentAccount at that moment, so a row picked during
            // the delay is the one that logs in.
            presenter.switchAccount(currentAccount);
        }
    };

    /**
     * Loading is shown first so it stays visible for the whole delay, which comes from the
     * wy_delayed_login_duration integer resource.
     */
    private void onLoginClick() {
        // 显示加载
        showLoading();
        // 登录账号
        handler.postDelayed(loginRunnable, ResourceUtils.getInteger(ResourceUtils.getId("wy_delayed_login_duration", "integer")));
    }

    /**
     * With no popup yet, it loads the accounts, and the popup appears later when the presenter
     * calls showAccounts. Otherwise it hides or re-shows the existing popup below the account row.
     */
    private void togglePopup() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(switchLayout, 0, (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_popup_window_drop_distance", "dimen")));
            }
        } else {
            presenter.loadAccounts();
        }
    }

    public static SwitchLoggedinAccountFragment newInstance() {
        return new SwitchLoggedinAccountFragment();
    }

    /**
     * Does nothing while currentAccount is null. The text is set before the icon. A login type
     * that matches none of the four resources keeps the previous icon, unlike
     * AccountViewHolder.bind, which falls back to the phone icon.
     */
    private void refreshCurrentAccount() {
        if (currentAccount != null) {

            accountText.setText(currentAccount.getAccount());

            String lastLoginAccountType = currentAccount.getLoginType();
            if (ResourceUtils.getString(ResourceUtils.getId("wy_login_type_visitor", "string")).equals(lastLoginAccountType)) {
                accountIcon.setImageResource(ResourceUtils.getId("wy_iv_visitor_login_small", "drawable"));
            } else if (ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")).equals(lastLoginAccountType)) {
                accountIcon.setImageResource(ResourceUtils.getId("wy_iv_wk_account_login_small", "drawable"));
            } else if (ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wx", "string")).equals(lastLoginAccountType)) {
                accountIcon.setImageResource(ResourceUtils.getId("wy_iv_wx_login_small", "drawable"));
            } else if (ResourceUtils.getString(ResourceUtils.getId("wy_login_type_phone_verification_code", "string")).equals(lastLoginAccountType)) {
                accountIcon.setImageResource(ResourceUtils.getId("wy_iv_phone_login_small", "drawable"));
            } else {
                return;
            }
        }
    }

    // 绑定手机号码
    @Override
    public void onLoginSuccess(AccountInfo accountInfo, String realNameAction) {
        // Presenter callback after a successful switch. It passes the account and the real-name
        // action to the bind-phone screen, which replaces this one in wy_content_fl.
        Fragment targetFragment = new AskBindPhoneFragment();
        Bundle args = new Bundle();

        args.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
        args.putString(ResourceUtils.getString(ResourceUtils.getId("wy_real_name_action", "string")), realNameAction);
        targetFragment.setArguments(args);

        FragmentUtils.replaceFragment(getFragmentManager(), targetFragment, ResourceUtils.getId(
                "wy_content_fl", "id"));
    }

    // 认证界面
    @Override
    public void showAccountState(AccountInfo accountInfo, boolean isCoerce) {
        // Opens the real-name screen with the account. isCoerce goes under the same resource key
        // that RealNameFragment reads, where true hides its close button.
        Fragment fragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_is_coerce", "string")), isCoerce);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    @Override
    public void setPresenter(SwitchAccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAccounts(final List<AccountInfo> accounts) {
        // Each call builds a new adapter, list and popup and shows the popup at once. Because
        // togglePopup calls loadAccounts only while popupWindow is null, taps after the first
        // reuse this popup.
        adapter = new AccountAdapter(accounts, new AccountViewHolder.ItemActionListener() {
            @Override
            public void onItemSelect(int position) {
                // The position indexes the accounts list given to this method.
                currentAccount = accounts.get(position);
                refreshCurrentAccount();
                dismissPopup();
            }

            @Override
            public void onItemDelete(int position) {
                AccountInfo deletedAccount = accounts.get(position);
                // The row leaves the local list here, before the presenter removes it from storage
                // at the end of this method.
                accounts.remove(position);
                adapter.notifyDataSetChanged();
                // 更新当前账号：删掉的是当前选中的账号时，改选列表里第一个；一个不剩时去登录首页
                if (deletedAccount.getUid().equals(currentAccount.getUid())) {
                    if (accounts.size() > 0) {
                        currentAccount = accounts.get(0);
                        refreshCurrentAccount();
                    } else {
                        openFirstLogin();
                    }
                }
                // Runs in every case, including after openFirstLogin has replaced this screen.
                presenter.deleteAccount(deletedAccount.getUid());
            }
        });

        // Built in code with the context from ResourceUtils rather than from a layout, with the
        // same wy_rv_padding on all four sides.
        accountList = new RecyclerView(ResourceUtils.getContext());
        accountList.setBackgroundResource(ResourceUtils.getId("wy_shape_popup_window", "drawable"));
        accountList.setPadding(
                (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_rv_padding", "dimen")),
                (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_rv_padding", "dimen")),
                (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_rv_padding", "dimen")),
                (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_rv_padding", "dimen"))
        );
        accountList.setLayoutManager(new LinearLayoutManager(ResourceUtils.getContext()));
        accountList.setAdapter(adapter);
        accountList.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewDivider dividerItemDecoration = new RecyclerViewDivider(1);
        dividerItemDecoration.setSize(1);
        dividerItemDecoration.setColor(-2236963);
        accountList.addItemDecoration(dividerItemDecoration);
        // The width comes from the wy_right_common_width dimension, and the height wraps the list.
        popupWindow = new PopupWindow(
                accountList,
                (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_right_common_width", "dimen")),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Drops below the account row by the wy_popup_window_drop_distance offset, the same offset
        // togglePopup uses.
        popupWindow.showAsDropDown(switchLayout, 0,
                (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_popup_window_drop_distance", "dimen")));
    }

    @Override
    public void onLoginResult(boolean success, AccountInfo account, String msg) {
        // Forwards the result unchanged to WyGameHandler.onLoginResult.
        WyGameHandler.onLoginResult(success, account, msg);
    }

    @Override
    public void dismissLoading() {
        // The dialog is dismissed only if it exists and is showing; hideLoading is called either
        // way.
        if (loggingDialog != null && loggingDialog.isShowing()) {
            loggingDialog.dismiss();
        }
        hideLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the account views exist when they are filled.
        refreshCurrentAccount();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId("wy_switch_account_ll", "id")) {
            togglePopup();
        }else if (v.getId() == ResourceUtils.getId("wy_other_login_way_iv", "id")) {
            openFirstLogin();
        } else if (v.getId() == ResourceUtils.getId("wy_login_btn", "id")) {
            onLoginClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read here, before onCreateView, so currentAccount is ready when onActivityCreated
            // refreshes the views. With no arguments it stays null and the row stays empty.
            currentAccount = bundle.getParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")));
        }
    }

    /**
     * the view created view
     *
     * @param inflater the inflater
     * @param container the container
     * @param savedInstanceState the saved instance state
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(ResourceUtils.getId("wy_fragment_switch_loggedin_account", "layout"), container, false);
        viewRoot.setOnTouchListener(this);
        initViews(viewRoot);
        return viewRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a popup still showing would stay anchored to an account row whose view is
        // gone.
        dismissPopup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view needs focus to get key events. The listener then consumes the back release, so
        // the back key does not leave this screen.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode;
            }
        });
    }

    public void openFirstLogin(){
        // Opens the first-login screen with isSwitchAccount set. The new FirstLoginPresenter is
        // given the fragment and a model and is not kept here.
        FirstLoginFragment targetFragment = FirstLoginFragment.newInstance();
        Bundle args = new Bundle();
        args.putBoolean("isSwitchAccount", true);
        targetFragment.setArguments(args);
        FirstLoginModel model = new FirstLoginModel();
        new FirstLoginPresenter(targetFragment, model);
        FragmentUtils.replaceFragment(getFragmentManager(), targetFragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * Null-safe, so onDestroyView can call it before any popup exists.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
