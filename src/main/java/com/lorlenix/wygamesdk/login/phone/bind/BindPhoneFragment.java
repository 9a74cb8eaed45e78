/*
 * Collects a phone number and an SMS code and passes them to a BindPhonePresenter, which validates
 * and sends them and calls back through the BindPhoneView methods. The presenter is injected
 * through setPresenter by BindPhonePresenterImpl's constructor and must be set before any button
 * is tapped. A successful SMS request starts a countdown on the get-code button, which disables
 * the button and later restores its width and style. A successful bind and a tap on close both
 * lead to continueAfterBind. That method chooses forced or skippable real-name verification from
 * the action string, or ends with the privacy check and the login result.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sdk.core.app.config.AppConfig;
import com.lorlenix.wygamesdk.ball.FloatBallSidebarFrameLayout;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class BindPhoneFragment extends BaseFragment
        implements BindPhoneView, View.OnClickListener {

    private ImageView backIcon;
    private BindPhonePresenter presenter;
    private TextView titleText;
    private EditText phoneNumEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button finishButton;
    private View splitLine;
    /**
     * Both fields are read from the arguments in onCreate. accountInfo supplies the uid sent with
     * the bind request, and realNameAction chooses the follow-up page and whether the close button
     * is shown.
     */
    private AccountInfo accountInfo;
    private String realNameAction;
    private ImageView closeButton;
    private LinearLayout bindPhoneLayout;
    private ImageView gameIcon;

    /**
     * 倒计时结束后，恢复获取验证码按钮
     */
    private void resetGetCodeButton(int width) {
        // Restores the width captured in showCountDown before it narrowed the button, then the
        // green background, the white text and the "get again" label. The divider shown during the
        // countdown is hidden again.
        getCodeButton.setEnabled(true);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        params.width = width;
        getCodeButton.setBackground(ResourceUtils.getContext().getResources().
                getDrawable(ResourceUtils.getResId("wy_selector_btn_deep_green", "drawable")));
        ViewUtils.styleButton(getCodeButton);
        getCodeButton.setTextColor(Color.WHITE);
        getCodeButton.requestLayout();
        getCodeButton.setText(ResourceUtils.getString(ResourceUtils
                .getResId("wy_re_get_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }

    private void initViews(View view) {
        titleText = view.findViewById(ResourceUtils.getResId("wy_title_tv", "id"));
        getCodeButton = view.findViewById(ResourceUtils.getResId("wy_get_verification_code_btn", "id"));
        finishButton = view.findViewById(ResourceUtils.getResId("wy_finish_btn", "id"));
        splitLine = view.findViewById(ResourceUtils.getResId("wy_split_line_view", "id"));
        closeButton = view.findViewById(ResourceUtils.getResId("wy_close_bing_phone_iv", "id"));
        phoneNumEdit = view.findViewById(ResourceUtils.getResId("wy_phone_num_et", "id"));
        codeEdit = view.findViewById(ResourceUtils.getResId("wy_verification_code_et", "id"));
        bindPhoneLayout = view.findViewById(ResourceUtils.getResId("wy_fragment_bind_phone_ly", "id"));
        gameIcon = view.findViewById(ResourceUtils.getResId("wk_game_iv", "id"));
        finishButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        MarqueTextView.initEditText(codeEdit);
        // Only the exact value "1" shows the game icon, together with a layout height taken from
        // the common-height dimension. Any other value keeps the layout's default height and icon
        // state.
        if (AppConfig.showGameIcon.equals("1")) {
            bindPhoneLayout.getLayoutParams().height = (int) ResourceUtils.getDimension(ResourceUtils.getResId("wy_fragment_common_height", "dimen"));
            gameIcon.setVisibility(View.VISIBLE);
        }

        // With a forced action such as "mobile_must&real_name_must", the close button is hidden,
        // so binding cannot be skipped from this page. As on the asking page, realNameAction must
        // be non-null here.
        if (realNameAction.contains("mobile_must")) {
            closeButton.setVisibility(View.GONE);
        }

        //回退的箭头
        backIcon = view.findViewById(ResourceUtils.getResId("wy_back_iv", "id"));
        ViewUtils.styleLayout(bindPhoneLayout);
        ViewUtils.styleButton(getCodeButton);
        ViewUtils.styleButton(finishButton);

    }

    public static BindPhoneFragment newInstance() {
        return new BindPhoneFragment();
    }

    //关闭还是绑定都要继续后续的页面跳转
    private void continueAfterBind() {
        // Maps the action to the next step. "mobile_must&real_name" and "mobile&real_name" open
        // real-name verification with isCoerce false, and the two "real_name_must" actions open it
        // with isCoerce true. Any other value, such as null, "" or "mobile_must" alone, ends with
        // checkPrivacyThenLogin.
        if (realNameAction != null && !realNameAction.equals("")) {
            switch (realNameAction) {
                case "mobile_must&real_name"://必须绑定手机号后实名认证
                case "mobile&real_name"://可跳过绑定手机号后实名认证
                    openRealName(accountInfo, false);
                    return;
                case "mobile&real_name_must":
                case "mobile_must&real_name_must":
                    openRealName(accountInfo, true);
                    return;
            }
        }
        checkPrivacyThenLogin(true, accountInfo, "");
    }

    @Override
    public void showCountDown() {
        // The divider appears and the button is disabled, so no second SMS request can start until
        // onFinish enables the button again.
        splitLine.setVisibility(View.VISIBLE);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.BLACK);
        getCodeButton.setBackgroundColor(Color.WHITE);
        getCodeButton.setText(ResourceUtils.getInteger(ResourceUtils.getResId("wy_sms_count_down", "integer")) + "");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        // Keeps the button's original width in a final local so the timer's onFinish can hand it
        // back to resetGetCodeButton.
        final int width = params.width;
        params.width = (int) ResourceUtils.getDimension(ResourceUtils.getResId("wy_btn_count_down_width", "dimen"));
        getCodeButton.requestLayout();
        // Runs for the number of seconds in the wy_sms_count_down integer resource and ticks every
        // second; if the resource held 60, the timer would run 60000 ms.
        final CountDownTimer countDownTimer = new CountDownTimer(ResourceUtils.getInteger(
                ResourceUtils.getResId("wy_sms_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the whole seconds left by integer division; for example, 45300 ms left
                // shows "45".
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
     * Passes the account and isCoerce in the arguments; continueAfterBind chooses true for the
     * "real_name_must" actions.
     */
    public void openRealName(AccountInfo accountInfo, boolean isCoerce) {
        Fragment fragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")), accountInfo);
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_is_coerce", "string")), isCoerce);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, ResourceUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Uses the same privacy gate as the asking page, with one extra step: after the login result,
     * the floating ball sidebar is shown when the static isShowBindPhone flag is set.
     */
    public void checkPrivacyThenLogin(boolean isSuccess, AccountInfo accountInfo, String msg) {
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            openUserAgreement(accountInfo);
        } else {
            WyGameHandler.onLoginResult(isSuccess, accountInfo, msg);
            if (FloatBallSidebarFrameLayout.isShowBindPhone) {
                FloatingMagnetView.showFloatBallSidebar();
            }
        }
    }

    @Override
    public String getPhoneNumber() {
        // The text is trimmed, so leading or trailing spaces do not make the presenter reject an
        // otherwise valid number.
        return phoneNumEdit.getText().toString().trim();
    }

    public void openUserAgreement(AccountInfo accountInfo) {
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            Fragment agreement = UserAgreementFragment.newInstance();
            Bundle args = new Bundle();
            args.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")), accountInfo);
            args.putBoolean("isUserPrivacy", true);
            agreement.setArguments(args);
            FragmentUtils.replaceFragment(getFragmentManager(), agreement, ResourceUtils.getResId("wy_content_fl", "id"));
        }
    }

    @Override
    public String getVerificationCode() {
        // The code is trimmed too, so a code made only of spaces counts as empty in the
        // presenter's check.
        return codeEdit.getText().toString().trim();
    }

    @Override
    public void onBindSuccess() {
        // The static flag is set before navigating away, so any later reader of it sees the bind
        // as done.
        FloatBallSidebarFrameLayout.isShowBindPhoneSuccess = true;
        continueAfterBind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The int overload of setText loads the string resource with this id.
        titleText.setText(ResourceUtils.getResId("wy_bind_phone", "string"));
        // backIcon is looked up in initViews; this check covers a layout without that view, and
        // when the view is present it is always hidden on this page.
        if (backIcon != null) {
            backIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getResId("wy_finish_btn", "id")) {
            // Needs the presenter to be set and accountInfo to be non-null; the phone and code are
            // validated in the presenter, not here.
            presenter.bindPhone(accountInfo.getUid());
        } else if (view.getId() == ResourceUtils.getResId("wy_get_verification_code_btn", "id")) {
            // The presenter validates the number first; the button is disabled only once the
            // server answers "ok".
            presenter.requestVerificationCode();
        } else if (view.getId() == ResourceUtils.getResId("wy_close_bing_phone_iv", "id")) {
            // Closing takes the same follow-up route as a successful bind, only without binding.
            continueAfterBind();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountInfo = getArguments().getParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")));
            realNameAction = getArguments().getString(ResourceUtils.getString(ResourceUtils.getResId("wy_real_name_action", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_bind_phone", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must hold focus for the key listener below to receive events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The release of the back key is consumed, so back does not leave the binding
                // step.
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) {
                    // 监听到返回按钮点击事件
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void showMsg(String msg) {
        // Each presenter message appears as a toast, whether it is a resource string or the
        // server's errmsg.
        ToastUtils.showToast(msg);
    }
}
