/*
 * Runs the phone-number plus SMS-code login screen as a legacy Android Fragment. It inflates its
 * layout, binds the inputs and both buttons, and sends clicks to the presenter received through
 * setPresenter. That presenter reads the inputs back and drives the screen through the
 * PhoneLoginView methods. The presenter must be set before any click, because onClick calls it
 * directly. A phone number passed in the arguments is read in onCreate and copied into the input
 * in onActivityCreated, after onCreateView has bound the views. Follow-up screens are all added
 * into the wy_content_fl container.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class PhoneLoginFragment extends BaseFragment implements PhoneLoginView, View.OnClickListener {

    private EditText phoneNumEt;
    private EditText verificationCodeEt;
    private Button loginButton;
    private LinearLayout phoneLoginLayout;
    private Button getCodeButton;
    private View splitLineView;

    /**
     * Prefill number from the arguments. It stays null when there are no arguments or the key is
     * absent, and the input is then left empty.
     */
    private String phoneNum;

    private PhoneLoginPresenter presenter;

    /**
     * Restores the code button when the countdown ends. It re-enables the button, puts back the
     * width that startCountDown saved, re-applies the green drawable and button style, and hides
     * the split line. The label becomes the "get again" text instead of the first label.
     * requestLayout is needed because only a field of the existing params object changes, and the
     * view does not re-measure on its own.
     */
    private void resetGetCodeButton(int width) {
        getCodeButton.setEnabled(true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        layoutParams.width = width;
        getCodeButton.setBackground(ResourceUtils.getContext().getResources().getDrawable(ResourceUtils.getResourceId("wy_selector_btn_deep_green", "drawable")));
        ViewUtils.applyButtonStyle(getCodeButton);
        getCodeButton.setTextColor(Color.WHITE);
        getCodeButton.requestLayout();
        getCodeButton.setText(ResourceUtils.getString(ResourceUtils.getResourceId("wy_re_get_verification_code", "string")));
        splitLineView.setVisibility(View.GONE);
    }

    private void initViews(View rootView) {
        phoneNumEt = rootView.findViewById(ResourceUtils.getResourceId("wy_phone_num_et", "id"));
        verificationCodeEt = rootView.findViewById(ResourceUtils.getResourceId("wy_verification_code_et", "id"));
        loginButton = rootView.findViewById(ResourceUtils.getResourceId("wy_login_btn", "id"));
        phoneLoginLayout = rootView.findViewById(ResourceUtils.getResourceId("wy_fragment_phone_login_ly", "id"));
        getCodeButton = rootView.findViewById(ResourceUtils.getResourceId("wy_get_verification_code_btn", "id"));
        splitLineView = rootView.findViewById(ResourceUtils.getResourceId("wy_split_line_view", "id"));


        MarqueTextView.setupEditText(verificationCodeEt);

        // Both buttons share this listener; onClick tells them apart by resource id.
        loginButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        ViewUtils.applyLayoutStyle(phoneLoginLayout);
        ViewUtils.applyButtonStyle(getCodeButton);
        ViewUtils.applyButtonStyle(loginButton);
    }

    public static PhoneLoginFragment newInstance() {
        return new PhoneLoginFragment();
    }


    @Override
    public void setPresenter(PhoneLoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Called by the presenter only after the server accepts the SMS request. It turns the button
     * into a disabled black-on-white counter with a fixed narrower width. The original width is
     * kept in a local that the timer's onFinish captures to restore it. Example: if
     * wy_sms_count_down were 60, the timer runs for 60000 ms and ticks every 1000 ms. A tick at
     * 59400 ms shows "59", because the integer division truncates.
     */
    @Override
    public void startCountDown() {
        splitLineView.setVisibility(View.VISIBLE);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.BLACK);
        getCodeButton.setBackgroundColor(Color.WHITE);
        // Shows the full count right away, so the label changes before the timer has ticked.
        getCodeButton.setText(ResourceUtils.getInteger(ResourceUtils.getResourceId("wy_sms_count_down", "integer"))+"");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        // Read before the width is overwritten on the next line; otherwise onFinish would restore
        // the countdown width.
        int width = layoutParams.width;
        layoutParams.width = (int) ResourceUtils.getDimension(ResourceUtils.getResourceId("wy_btn_count_down_width", "dimen"));
        getCodeButton.requestLayout();
        CountDownTimer countDownTimer = new CountDownTimer(ResourceUtils.getInteger(ResourceUtils.getResourceId("wy_sms_count_down", "integer")) * 1000, 1000) {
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

    /**
     * The presenter calls this with success once no follow-up screen is needed. If the stored flag
     * wy_user_privacy_is_show is already true, the result goes straight to WyGameHandler.
     * Otherwise only info is used: isSuccess and msg are dropped and the user agreement screen
     * opens instead.
     */
    @Override
    public void handleLoginResult(final boolean isSuccess, final AccountInfo info, final String msg) {
        if (SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            WyGameHandler.onLoginResult(isSuccess, info, msg);
            return;
        }
        showUserPrivacy(info);

    }

    @Override
    public String getPhoneNum() {
        // Trimmed, so surrounding spaces do not fail the presenter's empty and format checks.
        return phoneNumEt.getText().toString().trim();
    }

    @Override
    public void showTip(String tip) {
        ToastUtils.showToast(tip);
    }

    @Override
    public void showMsg(String message) {
        ToastUtils.showToast(message);
    }

    /**
     * Opens the real-name screen with the account and isCoerce, under keys read from string
     * resources. The presenter passes true for the forced "_must" cases.
     */
    @Override
    public void openRealName(AccountInfo accountInfo, boolean isCoerce) {
        Fragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_account_info", "string")), accountInfo);
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getResourceId("wy_is_coerce", "string")), isCoerce);
        realNameFragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), realNameFragment, ResourceUtils.getResourceId("wy_content_fl", "id"));
    }

    /**
     * Passes the combined action string, for example "mobile&real_name_must", so the binding
     * screen receives the whole action string the presenter built.
     */
    @Override
    public void openAskBindPhone(AccountInfo accountInfo, String actionType) {
        Fragment fragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_account_info", "string")), accountInfo);
        bundle.putString(ResourceUtils.getString(ResourceUtils.getResourceId("wy_real_name_action", "string")), actionType);
        fragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResourceUtils.getResourceId("wy_content_fl", "id"));
    }

    /**
     * Checks the flag again, so a direct call after the agreement was already shown adds nothing.
     */
    public void showUserPrivacy(AccountInfo info) {
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            Fragment userProtocolFragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_account_info", "string")), info);
            bundle.putBoolean("isUserPrivacy", true); //是否跳显示隐私政策
            userProtocolFragment.setArguments(bundle);
            FragmentUtils.addFragment(getFragmentManager(), userProtocolFragment, ResourceUtils.getResourceId("wy_content_fl", "id"));
        }
    }

    @Override
    public String getVerifyCode() {
        return verificationCodeEt.getText().toString().trim();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has bound phoneNumEt. TextUtils.isEmpty also covers the null
        // left by onCreate when there are no arguments.
        if(!TextUtils.isEmpty(phoneNum)) phoneNumEt.setText(phoneNum);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime through ResourceUtils and compared on every click.
        if (v.getId() == ResourceUtils.getResourceId("wy_login_btn", "id")) {
            presenter.login();
        } else if (v.getId() == ResourceUtils.getResourceId("wy_get_verification_code_btn", "id")) {
            presenter.sendVerificationCode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments != null) {
            // The argument key is itself a string resource, so sender and receiver must use the
            // same wy_key_phone_num value.
            phoneNum = arguments.getString(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_phone_num", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getResourceId("wy_fragment_phone_login", "layout"), container, false);
        // Compiles only because BaseFragment supplies View.OnTouchListener; this class does not
        // declare it.
        rootView.setOnTouchListener(this);
        initViews(rootView);
        return rootView;
    }
}
