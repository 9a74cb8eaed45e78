/*
 * Offers a logged-in account the choice to bind a phone number or to continue without one. The
 * account and an action string are read from the arguments in onCreate. An action containing
 * "mobile_must" skips the choice and puts BindPhoneFragment in place of this page while its view
 * is still being built. Otherwise the bind button opens that page, and the continue button leads
 * to real-name verification, the privacy agreement or the final login result. The "do not remind
 * again" toggle lives in noRemindChecked, is reset when the activity is created, and is saved to
 * preferences in onDestroy, with a timestamp when it is set.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class AskBindPhoneFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout bindPhoneLayout;
    private ImageView noRemindIcon;
    private TextView bindPhoneButton;
    private TextView continueLoginButton;
    private LinearLayout noRemindLayout;
    /**
     * Only toggleNoRemind flips this flag; onDestroy persists whatever value it holds when the
     * fragment goes away.
     */
    private boolean noRemindChecked = false;
    private AccountInfo accountInfo;
    /**
     * Action code from the arguments, such as "mobile&real_name_must"; it decides whether binding
     * is forced and whether real-name verification follows.
     */
    private String realNameAction;

    private void initViews(View view) {

        bindPhoneLayout = view.findViewById(ResourceUtils.getResId("wy_bind_phone_rl", "id"));
        noRemindIcon = view.findViewById(ResourceUtils.getResId("wy_no_remind_again_iv", "id"));
        bindPhoneButton = view.findViewById(ResourceUtils.getResId("wy_bind_phone_btn", "id"));
        continueLoginButton = view.findViewById(ResourceUtils.getResId("wy_continue_login_btn", "id"));
        noRemindLayout = view.findViewById(ResourceUtils.getResId("wy_no_remind_again_ll", "id"));
        bindPhoneButton.setOnClickListener(this);
        continueLoginButton.setOnClickListener(this);
        noRemindLayout.setOnClickListener(this);
        // realNameAction must be non-null here, so the arguments must carry the action string. Any
        // action containing "mobile_must", such as "mobile_must&real_name", goes straight to the
        // bind page without waiting for a choice.
        if (realNameAction.contains("mobile_must")) {
            openBindPhone();
        }
        ViewUtils.styleLayout(bindPhoneLayout);
        ViewUtils.styleButton(continueLoginButton);
        ViewUtils.styleButton(bindPhoneButton);

    }

    /**
     * Hands the same account and action to BindPhoneFragment, so that page can pick the same
     * follow-up step after binding or closing.
     */
    private void openBindPhone() {
        BindPhoneFragment fragment = BindPhoneFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")), accountInfo);
        bundle.putString(ResourceUtils.getString(ResourceUtils.getResId("wy_real_name_action", "string")), realNameAction);
        fragment.setArguments(bundle);
        // The presenter's constructor registers itself on the fragment through setPresenter, so
        // the local variable need not be kept; the fragment's field holds the reference.
        BindPhoneModelImpl model = new BindPhoneModelImpl();
        BindPhonePresenterImpl presenter = new BindPhonePresenterImpl(fragment,model);
        // Shows the bind page in the shared content container in place of the current one.
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, ResourceUtils.getResId("wy_content_fl", "id"));
    }

    /**
     * Flips the flag and swaps the checkbox image together, so the icon matches noRemindChecked
     * after each tap.
     */
    private void toggleNoRemind() {
        if (noRemindChecked) {
            noRemindChecked = false;
            noRemindIcon.setImageResource(ResourceUtils.getResId("wy_iv_unselected", "drawable"));
        } else {
            noRemindChecked = true;
            noRemindIcon.setImageResource(ResourceUtils.getResId("wy_iv_selected", "drawable"));
        }
    }

    private void continueLogin() {
        // Only two actions lead to real-name verification here: "mobile&real_name" opens it with
        // isCoerce false, and "mobile&real_name_must" opens it with isCoerce true. Any other
        // value, including null or "", falls through to checkPrivacyThenLogin.
        if (realNameAction != null && !realNameAction.equals("")) {
            switch (realNameAction){
                case "mobile&real_name"://可跳过绑定手机号后实名认证
                    openRealName(accountInfo, false);
                    return;
                case "mobile&real_name_must":
                    openRealName(accountInfo, true);
                    return;
            }
        }
        checkPrivacyThenLogin(true, accountInfo, "");
    }

    /**
     * Builds RealNameFragment arguments from the account and the isCoerce flag chosen by the
     * caller, which is true for the "_must" real-name action.
     */
    public void openRealName(AccountInfo accountInfo, boolean isCoerce) {
        Fragment fragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")), accountInfo);
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_is_coerce", "string")), isCoerce);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, ResourceUtils.getResId("wy_content_fl", "id"));
    }

    /**
     * Reads the literal preference key "wy_user_privacy_is_show", defaulting to false. While it is
     * false, the user agreement is opened instead and no login result is reported from here. Once
     * it is true, the login result goes straight to WyGameHandler.
     */
    public void checkPrivacyThenLogin(boolean isSuccess, AccountInfo accountInfo, String msg) {
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            openUserAgreement(accountInfo);
        } else {
            WyGameHandler.onLoginResult(isSuccess, accountInfo, msg);
        }
    }

    public void openUserAgreement(AccountInfo accountInfo) {
        // Repeats the same preference check, so a direct call after the flag became true does
        // nothing.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resets the toggle and its icon each time the activity is created, so the page starts
        // unchecked whatever value was saved before.
        noRemindChecked = false;
        noRemindIcon.setImageResource(ResourceUtils.getResId("wy_iv_unselected", "drawable"));
    }

    @Override
    public void onClick(View view) {
        // Resource ids come from ResourceUtils at run time rather than as compile-time constants,
        // so an if/else chain is used instead of a switch.
        if (view.getId() == ResourceUtils.getResId("wy_bind_phone_btn", "id")) {
            openBindPhone();
        } else if (view.getId() == ResourceUtils.getResId("wy_continue_login_btn", "id")) {
            continueLogin();
        } else if (view.getId() == ResourceUtils.getResId("wy_no_remind_again_ll", "id")) {
            toggleNoRemind();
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
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_ask_bind_phone", "layout"), container, false);
        // This class itself implements only OnClickListener, so the touch handling registered here
        // comes from BaseFragment.
        view.setOnTouchListener(this);
        // initViews may already have replaced this page when the action contains "mobile_must",
        // yet the inflated view is still returned.
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the toggle under a resource-named key on every destroy, so leaving with it
        // unchecked overwrites an earlier true with false.
        SpUtils.getInstance().putBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_key_no_remind_again", "string")), noRemindChecked);
        if (noRemindChecked) {
            // The time is stored only when the toggle is on, and under a literal key, so an
            // unchecked exit leaves any earlier timestamp in place.
            SpUtils.getInstance().put("key_no_remind_again_time", System.currentTimeMillis());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must hold focus to receive key events, so it is made focusable and focused
        // each time the page resumes.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the release of the back key while this view has focus, so back does not
                // leave this page. All other keys, and the press of the back key, return false and
                // go on to other handlers.
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) {
                    // 监听到返回按钮点击事件
                    return true;
                }
                return false;
            }
        });
    }
}
