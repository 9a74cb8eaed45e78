/*
 * Shows either the user agreement or the privacy policy in one scrolling text view, chosen by the
 * isUserPrivacy argument that onCreateView reads before initViews builds the views. When the
 * matching AppConfig URL is set, a background thread fetches the text through
 * MarqueTextView.parseText and posts it to messageHandler, which sets it on the view. An empty URL
 * or empty result falls back to bundled default text. The single button either records that the
 * privacy policy was shown and completes the login with the passed-in AccountInfo, or returns to
 * the login screen.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.utils.DeviceInfo;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import sdk.core.app.config.AppConfig;

public class UserAgreementFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout rootLayout;
	private TextView titleTv, agreementTitleTv, agreementTv;
	private Button backLoginBtn;
	/**
	 * Only used in privacy mode, where it is forwarded as the logged-in account when the button is
	 * tapped; stays null when no arguments were given.
	 */
	private AccountInfo accountInfo;
	/**
	 * False means agreement mode; only onCreateView changes it, from the arguments.
	 */
	private boolean showPrivacy = false;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the fragment; the fetch threads post here so TextView updates happen on that
	 * thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 carries agreement text and what 1 privacy text; the two branches differ only
			// in which default text replaces a null or empty result.
			switch (msg.what) {
			// 显示文本
			case 0:
				String agreementText = (String) msg.obj;
				if (!TextUtils.isEmpty(agreementText)) {
					// Scrolling movement is set in every branch so long text can scroll inside the
					// TextView.
					agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
					agreementTv.setText(agreementText);
				} else {
					agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
					agreementTv.setText(MarqueTextView.getDefaultText("wy_user_agreement"));
				}
				break;
			// 隐私政策
			case 1:
				String privacyText = (String) msg.obj;
				if (!TextUtils.isEmpty(privacyText)) {
					agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
					agreementTv.setText(privacyText);
				} else {
					agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
					agreementTv.setText(MarqueTextView.getDefaultText("wy_user_privacy"));
				}
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getResId("wy_back_login_btn", "id")) {
			if (showPrivacy) {
				// In privacy mode the button does not go back: it persists the shown flag, then
				// reports a successful login with an empty message.
				SpUtils.getInstance().putBoolean("wy_user_privacy_is_show", true);
				WyGameHandler.onLoginResult(true, accountInfo, "");
			} else {
				returnToLogin();
			}
		}
	}

	public static UserAgreementFragment newInstance() {
		return new UserAgreementFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_user_agreement", "layout"), container, false);

		view.setOnTouchListener(this);

		if (getArguments() != null) {
			// Both values must be read before initViews below, which branches on showPrivacy.
			showPrivacy = getArguments().getBoolean("isUserPrivacy", false);
			// The bundle key is itself looked up from a string resource, so it must match the key
			// the caller used.
			accountInfo = getArguments().getParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")));
		}

		initViews(view);

		return view;
	}

	private void initViews(View view) {
		rootLayout = view.findViewById(ResourceUtils.getResId("wy_root_ll", "id"));
		agreementTitleTv = view.findViewById(ResourceUtils.getResId("wy_user_agreement_title_tv", "id"));
		titleTv = view.findViewById(ResourceUtils.getResId("wy_title_tv", "id"));
		agreementTv = view.findViewById(ResourceUtils.getResId("wy_user_agreement_tv", "id"));
		backLoginBtn = view.findViewById(ResourceUtils.getResId("wy_back_login_btn", "id"));

		backLoginBtn.setOnClickListener(this);

		// 是否是隐私政策
		if (showPrivacy) {
			agreementTitleTv.setText(ResourceUtils.getString(ResourceUtils.getResId("wk_user_privacy", "string")));

			// TextUtils.isEmpty covers both null and empty URLs, which show bundled text without
			// starting a fetch.
			if (TextUtils.isEmpty(AppConfig.privacyUrl)) {
				agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
				agreementTv.setText(MarqueTextView.getDefaultText("wy_user_privacy"));
			} else {
				// Fetching runs off the UI thread; the result returns to messageHandler tagged
				// what 1.
				Thread privacyThread = new Thread(new Runnable() {
					@Override
					public void run() {
						String text = MarqueTextView.parseText(AppConfig.privacyUrl);

						Message msg = new Message();
						msg.what = 1;
						msg.obj = text;
						messageHandler.sendMessage(msg);
					}
				});
				privacyThread.start();
			}
		} else {
			agreementTitleTv.setText(ResourceUtils.getString(ResourceUtils.getResId("wy_user_agreement", "string")));

			if (TextUtils.isEmpty(AppConfig.agreementUrl)) {
				agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
				agreementTv.setText(MarqueTextView.getDefaultText("wy_user_agreement"));
			} else {
				// Same pattern as the privacy fetch, tagged what 0 so the handler applies the
				// agreement fallback.
				Thread agreementThread = new Thread(new Runnable() {
					@Override
					public void run() {
						String text = MarqueTextView.parseText(AppConfig.agreementUrl);

						Message msg = new Message();
						msg.what = 0;
						msg.obj = text;
						messageHandler.sendMessage(msg);
					}
				});
				agreementThread.start();
			}
		}

		// The header shows the app name, while the title text view above names the document.
		titleTv.setText(DeviceInfo.getAppName());

		ViewUtils.applyStyle(rootLayout);
		ViewUtils.applyButtonStyle(backLoginBtn);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
