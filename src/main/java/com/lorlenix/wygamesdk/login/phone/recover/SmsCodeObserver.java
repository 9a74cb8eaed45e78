package com.lorlenix.wygamesdk.login.phone.recover;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

import okhttp3.ResponseBody;

/**
 * Handles the SMS-code response as a named class, matching the observer built inline in
 * RecoverPwdPresenterImpl.sendCode. An ok status starts the view's countdown and shows the sent
 * message, and any other status shows the server's errmsg. A missing body or a parse exception
 * shows the send-error message.
 */
class SmsCodeObserver extends WyObserver<ResponseBody> {
          final RecoverPwdPresenterImpl presenter;

          SmsCodeObserver(RecoverPwdPresenterImpl presenter, String tag) {
               super(tag);
               this.presenter = presenter;
          }

          @Override
          public void onNext(ResponseBody responseBody) {
               super.onNext(responseBody);
               try {
                    ResultSmsCodeBody resultBody = getBody(ResultSmsCodeBody.class);
                    if (null != resultBody) {
                         // A null status throws inside the try and lands in the catch, which gives
                         // the send-error message.
                         if (resultBody.getStatus().equals("ok")) {
                              //开始倒计时
                              presenter.view.startCountDown();
                              presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_sent","string")));
                         } else {
                              LogUtils.debug(resultBody.getErrmsg());
                              presenter.view.showMsg(resultBody.getErrmsg());
                         }
                    } else {
                         presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_send_error","string")));
                    }
               } catch (Exception e) {
                    e.printStackTrace();
                    presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_send_error","string")));
               }
          }

          @Override
          public void onComplete() {
               super.onComplete();
          }

          @Override
          public void onError(Throwable e) {
               // Only super.onError runs, so a transport error shows no message from this class.
               super.onError(e);
          }

          public void onSubscribe(Disposable disposable) {
          }
     }
