/*
 * Runs the forgot-password logic between RecoverPwdView and the RecoverPwdContract model. sendCode
 * validates the phone number, asks for an SMS code, and starts the view's countdown on success.
 * submit validates the phone and code, stores them in fields and calls resetPassword.
 * resetPassword checks the password length, encrypts the password and sends the reset. Each
 * response is parsed inside an anonymous WyObserver, which reports through view.showMsg and, on a
 * successful reset, through view.showResult with the plain password the user typed.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import android.text.TextUtils;

import com.lorlenix.wygamesdk.bean.result.ResultResetPwd.ResultResetPwdBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import okhttp3.ResponseBody;

/**
 * 统一行为sdk 忘记密码Presenter
 */

public class RecoverPwdPresenterImpl implements RecoverPwdPresenter {

    /**
     * Set only by submit and read by resetPassword, so resetPassword sends null or earlier values
     * unless submit ran first.
     */
    private String phone;
    private String code;
    /**
     * Package-private so the observer classes in this package can reach presenter.view.
     */
    RecoverPwdView view;
    private RecoverPwdContract model;

    public RecoverPwdPresenterImpl(RecoverPwdView view, RecoverPwdContract model) {
        this.view = view;
        this.model = model;
        // Registers itself with the view, so building the presenter is what lets the fragment's
        // clicks reach it.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    /**
     * 重置密码
     */
    public void resetPassword() {
        final String password = view.getPassword();
        // The length is compared against the wy_pwd_min_length integer resource after the view has
        // trimmed the text. A shorter password stops here before any request is made.
        if (password.length() < ResourceUtils.getInteger(ResourceUtils.getId("wy_pwd_min_length", "integer"))) {
            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_pwd_length", "string")));
            return;
        }
        // Only the encrypted form is sent. The plain password stays captured by the observer so
        // the result screen can show it.
        final String encryptPwd = EncryptUtils.encrypt(password);

        model.resetPassword(phone, code, encryptPwd, new WyObserver<ResponseBody>("") {

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultResetPwdBody resultBody = getBody(ResultResetPwdBody.class);
                    if (null != resultBody) {
                        // A null status throws here and ends in the catch below with the failure
                        // message. An ok status without a user or user name also counts as a
                        // failure.
                        if (resultBody.getStatus().equals("ok")) {//请求成功 返回账号密码
                            if (resultBody.getUser() == null || resultBody.getUser().getName() == null) {//重置失败
                                view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_recover_pwd_fail", "string")));
                                return;
                            }
                            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_recover_pwd_successs", "string")));
                            //切换新布局 显示新账号密码
                            String account = resultBody.getUser().getName();
                            showResetResult(account, password);
                        } else {//请求失败 返回错误信息
                            // For any status other than ok, the server's errmsg is logged and
                            // shown as it stands.
                            LogUtils.debug(resultBody.getErrmsg());
                            view.showMsg(resultBody.getErrmsg());
                        }
                    } else {
                        //弹出重置失败提示
                        view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_recover_pwd_fail", "string")));
                    }
                } catch (Exception e) {
                    // As in sendCode, a parsing exception is printed and shown as a failure.
                    e.printStackTrace();
                    view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_recover_pwd_fail", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Transport errors show the generic failure message after super.onError.
                view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_recover_pwd_fail", "string")));
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            }
        });
    }

    /**
     * 显示重置结果
     *
     * @param account  账号
     * @param password 原始密码
     */
    final void showResetResult(String account, String password) {
        // Package-private and final so the observer classes in this package can call it; it only
        // forwards to view.showResult.
        view.showResult(account, password);
    }

    @Override
    public void sendCode() {
        // Validates the phone number with ResourceUtils.isPhoneNumber before making any request; an invalid
        // number stops here with a message.
        final String phone = view.getPhone();
        if (!ResourceUtils.isPhoneNumber(phone)) {
            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        model.sendCode(phone, new WyObserver<ResponseBody>("") {

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultSmsCodeBody resultBody = getBody(ResultSmsCodeBody.class);
                    if (null != resultBody) {
                        // On ok the countdown starts before the sent message is shown.
                        if (resultBody.getStatus().equals("ok")) {
                            //开始倒计时
                            view.startCountDown();
                            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_sent", "string")));
                        } else {
                            LogUtils.debug(resultBody.getErrmsg());
                            view.showMsg(resultBody.getErrmsg());
                        }
                    } else {
                        view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_send_error", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_send_error", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Unlike in resetPassword, an error here shows no message beyond what
                // super.onError does.
                super.onError(e);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            }
        });
    }

    @Override
    public void submit() {
        // Checks run in order: phone, then code, then password length inside resetPassword. For
        // example, a valid phone with an empty code shows the verification-code prompt and sends
        // nothing.
        phone = view.getPhone();
        if (!ResourceUtils.isPhoneNumber(phone)) {
            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        code = view.getCode();
        if (TextUtils.isEmpty(code)) {
            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_please_enter_verification_code", "string")));
            return;
        }
        resetPassword();
    }

}
