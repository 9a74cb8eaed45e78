/*
 * Shows the forgot-password screen and acts as the RecoverPwdView for the presenter. Clicks on the
 * code and finish buttons go to the presenter's sendCode and submit. Those read the inputs back
 * through the getters and answer with showMsg, startCountDown or showResult. showResult swaps the
 * input layouts for the account and password rows. The return button then replaces this fragment
 * with the login fragment, passing that account. The presenter is known only after setPresenter,
 * so it must be wired before any click.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.login.wyaccount.AccountApiImpl;
import com.lorlenix.wygamesdk.login.wyaccount.AccountLoginPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * 忘记密码
 */
public class RecoverPwdFragment extends BaseFragment implements RecoverPwdView, View.OnClickListener {

    /**
     * Phone number from the arguments. It is read in onCreate and copied into the phone field in
     * onActivityCreated, once the views exist.
     */
    private String phoneNum;
    private LinearLayout rootLayout;//根布局
    private LinearLayout enterPhoneLayout;//输入手机号布局
    private LinearLayout enterPwdLayout;//输入密码布局
    private LinearLayout enterCodeLayout;//输入验证码布局
    private ImageView passwordToggleIcon;//密文显示/隐藏切换图标
    private EditText passwordEdit;
    private LinearLayout accountLayout;//统一行为账号布局
    private LinearLayout passwordLayout;//统一行为密码布局
    private Button returnLoginButton;//返回登录按钮
    private Button finishButton;//完成按钮
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;//获取验证码按钮
    private View splitLine;//分割线
    private TextView accountText;
    private TextView passwordText;


    /**
     * Null until showResult runs; navigateToLogin passes it on as it stands.
     */
    private String account;//显示重置密码结果时的账号

    private RecoverPwdPresenter presenter;

    /**
     * Starts false to match the masked input. Each click on the toggle icon flips it after
     * swapping the icon and the transformation.
     */
    private boolean passwordVisible = false;//密码是否为明文


    /**
     * 恢复获取验证码按钮初始显示状态
     */
    private void resetGetCodeButton(final int width) {
        // Reverses each change startCountDown makes. It re-enables the button, restores the width
        // saved before the countdown, and sets the deep-green drawable, white text and the re-get
        // label. It also hides the split line, and adaptView is applied again after the background
        // is replaced.
        getCodeButton.setEnabled(true);
        ((LinearLayout.LayoutParams) getCodeButton.getLayoutParams()).width = width;
        getCodeButton.setBackground(ResourceUtils.getContext().getResources().getDrawable(ResourceUtils.getId("wy_selector_btn_deep_green", "drawable")));
        ViewUtils.adaptView(getCodeButton);
        getCodeButton.setTextColor(Color.WHITE);
        getCodeButton.requestLayout();
        getCodeButton.setText(ResourceUtils.getString(ResourceUtils.getId("wy_re_get_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }

    /**
     * Resolves every view by resource name through ResourceUtils.getId rather than generated
     * constants. It then registers this fragment as click listener for the four views that onClick
     * tests for.
     */
    private void bindViews(View view) {
        rootLayout = view.findViewById(ResourceUtils.getId("wy_revocer_pwd_ll", "id"));
        TextView titleTextView = view.findViewById(ResourceUtils.getId("wy_title_tv", "id"));
        enterPhoneLayout = view.findViewById(ResourceUtils.getId("wy_enter_phone_num_ll", "id"));
        enterPwdLayout = view.findViewById(ResourceUtils.getId("wy_enter_pwd_ll", "id"));
        enterCodeLayout = view.findViewById(ResourceUtils.getId("wy_enter_verification_code_ll", "id"));
        accountLayout = view.findViewById(ResourceUtils.getId("wy_account_ll", "id"));
        passwordLayout = view.findViewById(ResourceUtils.getId("wy_wy_password_ll", "id"));
        passwordToggleIcon = view.findViewById(ResourceUtils.getId("wy_iv_psd_un_look", "id"));
        passwordEdit = view.findViewById(ResourceUtils.getId("wy_pwd_et", "id"));
        returnLoginButton = view.findViewById(ResourceUtils.getId("wy_return_login_btn", "id"));
        finishButton = view.findViewById(ResourceUtils.getId("wy_finish_btn", "id"));
        phoneEdit = view.findViewById(ResourceUtils.getId("wy_phone_num_et", "id"));
        codeEdit = view.findViewById(ResourceUtils.getId("wy_verification_code_et", "id"));
        getCodeButton = view.findViewById(ResourceUtils.getId("wy_get_verification_code_btn", "id"));
        splitLine = view.findViewById(ResourceUtils.getId("wy_split_line_view", "id"));
        accountText = view.findViewById(ResourceUtils.getId("wy_account_tv", "id"));
        passwordText = view.findViewById(ResourceUtils.getId("wy_password_tv", "id"));

        returnLoginButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        passwordToggleIcon.setOnClickListener(this);

        //使输入框跑马灯效果生效
        MarqueTextView.setupEditText(passwordEdit);
        MarqueTextView.setupEditText(codeEdit);

        ViewUtils.adaptLayout(rootLayout);
        ViewUtils.adaptView(getCodeButton);
        ViewUtils.adaptView(finishButton);
        ViewUtils.adaptView(returnLoginButton);
    }

    /**
     * 获取实例
     */
    public static RecoverPwdFragment newInstance() {
        return new RecoverPwdFragment();
    }

    /**
     * 跳转到统一行为登陆/注册界面
     */
    private void navigateToLogin() {
        //跳转到统一行为登录界面
        WyAccountRegisterOrLoginFragment frag = WyAccountRegisterOrLoginFragment.newInstance();
        // The login fragment's arguments use keys looked up as string resources. They carry the
        // login-view flag set to true and the account from showResult, which stays null if no
        // reset has succeeded.
        Bundle bundle = new Bundle();
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_is_login_view", "string")), true);
        bundle.putString(ResourceUtils.getString(ResourceUtils.getId("wy_key_wk_account", "string")), account);
        frag.setArguments(bundle);

        AccountApiImpl api = new AccountApiImpl();
        AccountLoginPresenter loginPresenter = new AccountLoginPresenter(frag, api);

        FragmentUtils.replaceFragment(getFragmentManager(), frag, ResourceUtils.getId("wy_content_fl", "id"));
    }

    /**
     * 开始倒计时
     */
    @Override
    public void startCountDown() {
        // Puts the button into its countdown look: disabled so no second code request can start
        // from it, black text on white, and the split line shown.
        splitLine.setVisibility(View.VISIBLE);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.BLACK);
        getCodeButton.setBackgroundColor(Color.WHITE);
        // The count comes from the wy_sms_count_down integer resource, the same value that sets
        // the timer's length below.
        getCodeButton.setText(ResourceUtils.getInteger(ResourceUtils.getId("wy_sms_count_down", "integer")) + "");
        // The current width is saved before the countdown width is set, so onFinish can hand it to
        // resetGetCodeButton.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        final int width = layoutParams.width;
        layoutParams.width = (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_btn_count_down_width", "dimen"));
        getCodeButton.requestLayout();
        // Runs for count × 1000 ms, ticking each second. For example, with a count of 60 the total
        // is 60000 ms, and a tick at 59400 ms left shows 59 because the integer division drops the
        // remainder.
        CountDownTimer countDownTimer = new CountDownTimer(ResourceUtils.getInteger(ResourceUtils.getId("wy_sms_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                resetGetCodeButton(width);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void setPresenter(RecoverPwdPresenter presenter) {
        // Called from the RecoverPwdPresenterImpl constructor. onClick dereferences this field, so
        // it must be set before any click arrives.
        this.presenter = presenter;
    }

    @Override
    public void showResult(String account, String password) {
        // The account is kept for navigateToLogin. The input layouts and finish button are hidden
        // and the result rows and return button shown, so the same view switches from form to
        // result.
        this.account = account;
        finishButton.setVisibility(View.GONE);
        enterPhoneLayout.setVisibility(View.GONE);
        enterPwdLayout.setVisibility(View.GONE);
        enterCodeLayout.setVisibility(View.GONE);

        accountLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        returnLoginButton.setVisibility(View.VISIBLE);

        accountText.setText(account);
        passwordText.setText(password);
    }

    @Override
    public String getPhone() {
        return phoneEdit.getText().toString().trim();
    }

    @Override
    public String getCode() {
        // Trimmed, so a code made only of spaces reaches submit as empty and is rejected there.
        return codeEdit.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Trimmed before the length check in resetPassword, so leading and trailing spaces count
        // neither toward the minimum nor toward the password that is sent.
        return passwordEdit.getText().toString().trim();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has bound phoneEdit, so the prefilled number can be written. An
        // empty or missing number leaves the field as it is.
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneEdit.setText(phoneNum);
        }
    }

    @Override
    public void onClick(View v) {
        // The ids come from ResourceUtils.getId at run time and are not constants, so they are
        // compared in an if-else chain rather than a switch.
        if (v.getId() == ResourceUtils.getId("wy_finish_btn", "id")) {
            //重置密码
            presenter.submit();
        } else if (v.getId() == ResourceUtils.getId("wy_return_login_btn", "id")) {
            //返回登录
            navigateToLogin();
        } else if (v.getId() == ResourceUtils.getId("wy_get_verification_code_btn", "id")) {
            //获取验证码
            presenter.sendCode();
        } else if (v.getId() == ResourceUtils.getId("wy_iv_psd_un_look", "id")) {
            //切换密文显示/隐藏
            if (!passwordVisible) {//显示明文
                // Swapping the transformation method shows or masks the text. The flag flips only
                // after the swap, so it records the new state.
                passwordToggleIcon.setImageResource(ResourceUtils.getId("wy_iv_psd_look", "drawable"));
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {//显示密文
                passwordToggleIcon.setImageResource(ResourceUtils.getId("wy_iv_psd_unlook", "drawable"));
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            passwordVisible = !passwordVisible;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Only the phone number is read from the arguments; without arguments phoneNum stays
            // null.
            phoneNum = getArguments().getString(ResourceUtils.getString(ResourceUtils.getId("wy_key_phone_num", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated by resource name. The fragment is set as the root's touch listener before the
        // views are bound.
        final View view = inflater.inflate(ResourceUtils.getId("wy_fragment_recover_pwd", "layout"), container, false);
        view.setOnTouchListener(this);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root must be focusable and focused for its key listener to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the back key's release on this view by returning true. The press and
                // every other key return false and pass on.
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void closeFragment() {
        getFragmentManager().popBackStack();
    }

    /**
     * 显示提示信息
     *
     * @param msg 提示信息字符串
     */
    @Override
    public void showMsg(String msg) {
        ToastUtils.show(msg);
    }

}
