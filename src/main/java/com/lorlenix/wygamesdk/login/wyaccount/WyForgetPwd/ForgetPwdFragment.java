/*
 * Shows a fixed page with the customer-service QQ from AppConfig and a single button. Pressing the
 * button calls returnToLogin, which sends a result straight to the target fragment's
 * onActivityResult and then closes this page. The fragment must be opened with a target fragment
 * set, because returnToLogin calls getTargetFragment without a check.
 */
package com.lorlenix.wygamesdk.login.wyaccount.WyForgetPwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import sdk.core.app.config.AppConfig;

/**
 * 忘记密码：没有绑定手机的账号只能联系客服找回，这里显示客服QQ；返回时告诉账号页切到登录模式。
 */
public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener {

    public static ForgetPwdFragment newInstance() {
        return new ForgetPwdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getId("wy_fragment_forget_pwd", "layout"), container, false);
        view.setOnTouchListener(this);

        LinearLayout rootLayout = view.findViewById(ResourceUtils.getId("wy_forget_pwd_ll", "id"));
        TextView customerQqTv = view.findViewById(ResourceUtils.getId("wy_customer_qq_tv", "id"));
        Button returnLoginBtn = view.findViewById(ResourceUtils.getId("wy_return_login_btn", "id"));

        // The text is the resource label, a full-width colon, then AppConfig.customerQq; if that
        // value is null, the page shows "null".
        customerQqTv.setText(ResourceUtils.getString(ResourceUtils.getId("wy_contact_customer_q", "string")) + "：" + AppConfig.customerQq);
        returnLoginBtn.setOnClickListener(this);

        ViewUtils.adaptLayout(rootLayout);
        ViewUtils.adaptView(returnLoginBtn);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the return button has this listener; the id check keeps any other view from
        // triggering the return.
        if (v.getId() == ResourceUtils.getId("wy_return_login_btn", "id")) {
            returnToLogin();
        }
    }

    @Override
    public void returnToLogin() {
        Intent data = new Intent();
        data.putExtra(ResourceUtils.getString(ResourceUtils.getId("wy_key_is_login_view", "string")), true);
        // The target's onActivityResult is called directly with the request code given when the
        // target was set. No activity takes part, and the result is delivered before closeFragment
        // runs.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        closeFragment();
    }
}
