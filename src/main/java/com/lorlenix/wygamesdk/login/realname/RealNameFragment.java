/*
 * Screen where the user enters a real name and an ID card number for real-name verification.
 * onCreateView reads the account and the isCoerce flag from the arguments, and initViews then
 * wires the widgets. The finish button runs submit, which checks the input and sends
 * requestRealName. A response with status "ok" notifies the game's static callback in WyGame and
 * continues through finishRealName, which either opens the user-agreement screen or reports the
 * login result to WyGameHandler. A failure notifies the same callback and shows a toast while the
 * user stays on this screen.
 */
package com.lorlenix.wygamesdk.login.realname;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.bean.result.ResultRealName.ResultRealNameBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import okhttp3.ResponseBody;

public class RealNameFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Account taken from the arguments; it is null when none were given. The close button and the
     * success path both pass this field, not requestRealName's parameter, to finishRealName.
     */
    AccountInfo accountInfo;
    private LinearLayout realNameLayout;
    private EditText nameEdit;
    private EditText idCardEdit;
    private Button finishButton;
    private ImageView closeButton;
    /**
     * Read from the arguments in onCreateView; when true, initViews hides the close button.
     */
    private boolean isCoerce = false;

    /**
     * Needs isCoerce to be read already, which is why onCreateView calls this only after it
     * unpacks the arguments.
     */
    private void initViews(View view) {

        realNameLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("wy_real_name_ll", "id"));
        nameEdit = (EditText) view.findViewById(ResourceUtils.getId("wy_real_name_et", "id"));
        idCardEdit = (EditText) view.findViewById(ResourceUtils.getId("wy_real_id_card_et", "id"));
        finishButton = (Button) view.findViewById(ResourceUtils.getId("wy_finish_btn", "id"));
        closeButton = (ImageView) view.findViewById(ResourceUtils.getId("wy_close_real_name_btn", "id"));
        if (isCoerce) {
            closeButton.setVisibility(View.GONE);
        }
        MarqueTextView.setup(idCardEdit);
        finishButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        ViewUtils.adaptLayout(realNameLayout);
        ViewUtils.adaptView(finishButton);

    }


    /**
     * Sends the request only if both trimmed fields are non-empty and ResourceUtils.isValidIdCard
     * accepts the ID card. Otherwise it toasts the ID-card error and sends nothing, so a name made
     * only of spaces, which trims to "", also fails here.
     */
    private void submit(AccountInfo accountInfo) {

        String idCardStr = getIdCard();
        String nameStr = getRealName();
        //判断身份证是否合理
        if (!TextUtils.isEmpty(idCardStr) && !TextUtils.isEmpty(nameStr) && ResourceUtils.isValidIdCard(idCardStr)) {
            //发送实名认证请求
            requestRealName(idCardStr, nameStr, accountInfo);
        } else {
            showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_please_enter_the_correct_id_card_number", "string")));
        }
    }

    /**
     * Package-private and final, so the anonymous observer below and RealNameObserver can toast
     * through the fragment.
     */
    final void showMsg(String msg) {
        ToastUtils.show(msg);
    }


    /**
     * 提交实名认证
     */
    public void requestRealName(final String idCardStr, final String nameStr, final
    AccountInfo accountInfo) {


        // Handles each outcome of the response. Status "ok" reports success and leaves through
        // finishRealName. Any other status passes the server's errmsg to the callback and the
        // toast. An unparsable body, an exception or a transport error gives the callback the
        // network-error string. In every failure case the user stays on this screen and can submit
        // again.
        RetrofitUtils.getInstance().realName(RequestUtils.getInstance().buildRealNameParams(idCardStr, nameStr, accountInfo), new WyObserver<ResponseBody>("") {

            // The Disposable is dropped here, so this class never disposes the subscription.
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(ResponseBody body) {
                super.onNext(body);
                try {
                    // A null result goes to the network-error branch below instead of the status
                    // check.
                    ResultRealNameBody resultRealName = getBody(ResultRealNameBody.class);
                    // A null status makes the equals call throw, and the catch turns that into the
                    // network-error report. Any status other than exactly "ok", such as "OK",
                    // counts as a failure.
                    if (resultRealName != null) {
                        //status=ok:成功
                        if (resultRealName.getStatus().equals("ok")) {

                            //处理CP回调
                            RealNameInfo realNameInfo = new RealNameInfo(nameStr, idCardStr);
                            // The callback is a static that may be unset. Each outcome checks it
                            // before use, so verification still works when no listener is
                            // registered.
                            if (WyGame.sIResultRealName != null) {
                                WyGame.sIResultRealName.onSuccess(realNameInfo);
                            }


                            RealNameFragment.this.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_real_name_success", "string")));
                            // Passing 0 and 0 turns off the activity transition animation. Done before
                            // finishRealName, which may close the dialog and detach this fragment.
                            getActivity().overridePendingTransition(0, 0);
                            // Reports success with an empty message. What finishRealName does with
                            // it depends on whether the user agreement has already been shown.
                            finishRealName(true, RealNameFragment.this.accountInfo, "");

                        } else {//失败
                            //处理CP回调
                            if (WyGame.sIResultRealName != null) {
                                // The server's errmsg goes unchanged to the callback, the log and
                                // the toast.
                                WyGame.sIResultRealName.onFail(resultRealName.getErrmsg());
                            }

                            LogUtils.log(resultRealName.getErrmsg());
                            RealNameFragment.this.showMsg(resultRealName.getErrmsg());
                        }

                    } else {
                        //处理CP回调
                        if (WyGame.sIResultRealName != null) {
                            WyGame.sIResultRealName.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
                        }

                        RealNameFragment.this.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
                    }

                } catch (Exception e) {
                    //处理CP回调
                    if (WyGame.sIResultRealName != null) {
                        WyGame.sIResultRealName.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
                    }
                    // Every exception in the try lands here, including one thrown by the callback
                    // or by finishRealName after success was already reported.
                    e.printStackTrace();
                    RealNameFragment.this.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                // The callback gets the network-error resource string, while the toast shows a
                // fixed literal instead.
                super.onError(e);
                if (WyGame.sIResultRealName != null) {
                    WyGame.sIResultRealName.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
                }
                Log.e("DDDD", "实名认证错误，请检查");
                ToastUtils.show("实名认证错误，请检查");
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Reads the "wy_user_privacy_is_show" flag, which defaults to false. While it is false, the
     * user-agreement screen opens and success and msg are not passed on from here. Once it is
     * true, the outcome goes straight to WyGameHandler.onLoginResult.
     */
    public void finishRealName(boolean success, AccountInfo accountInfo, String msg) {
        // 1.弹框用户协议以及隐私政策协议
        boolean showPrivacy = SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false);
        if (!showPrivacy) {
            showUserAgreement(accountInfo);
        } else {
            WyGameHandler.onLoginResult(success, accountInfo, msg);
        }
    }

    public void showUserAgreement(AccountInfo accountInfo) {
        // Checks the flag again, so a call made after the agreement was shown does nothing.
        boolean showPrivacy = SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false);
        if (!showPrivacy) {
            Fragment fragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
            // Passes the account under the resource-string key together with isUserPrivacy set to
            // true, then swaps the wy_content_fl container to that screen.
            bundle.putBoolean("isUserPrivacy", true);
            fragment.setArguments(bundle);

            FragmentUtils.replaceFragment(getFragmentManager(), fragment, ResourceUtils.getId(
                    "wy_content_fl", "id"));
        }
    }
    /**
     * the activity created callback
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Closing counts as finishing with success true and the stored account, the same call the
        // success path makes.
        if (v.getId() == ResourceUtils.getId("wy_close_real_name_btn", "id")) {
            finishRealName(true, accountInfo, "");
        } else if (v.getId() == ResourceUtils.getId("wy_finish_btn", "id")) {
            submit(accountInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        View viewRoot = inflater.inflate(ResourceUtils.getId("wy_fragment_real_name", "layout"), container, false);

        viewRoot.setOnTouchListener(this);

        Bundle bundle = getArguments();
        // Without arguments, accountInfo stays null and isCoerce stays false, so the close button
        // is shown.
        if (bundle != null) {
            accountInfo = bundle.getParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")));
            isCoerce = bundle.getBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_is_coerce", "string")));
        }
        initViews(viewRoot);

        return viewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A view receives key events only while focused, so it is made focusable and focused
        // before the back-key listener is set. This is repeated each time the fragment resumes.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming the back release keeps the user from leaving this screen with the
                // back key.
                return KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode;
            }
        });
    }

    /**
     * Trimmed so that leading or trailing spaces neither pass submit's empty check nor reach the
     * request. The view must already be inflated.
     */
    public String getIdCard() {
        return idCardEdit.getText().toString().trim();
    }

    public String getRealName() {
        return nameEdit.getText().toString().trim();
    }

}
