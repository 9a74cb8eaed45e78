package com.lorlenix.wygamesdk.login.phone.recover;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultResetPwd.ResultResetPwdBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

import okhttp3.ResponseBody;

/**
 * Handles the reset-password response the same way as the observer built inside
 * RecoverPwdPresenterImpl.resetPassword, but as a named class holding the presenter and a
 * password. It parses the body with getBody. On an ok status with a user name, it shows success
 * and calls presenter.showResetResult. Every other outcome, including a parse exception or a
 * transport error, ends in a message through presenter.view.
 */
class ResetPasswordObserver extends WyObserver<ResponseBody> {

          final RecoverPwdPresenterImpl presenter;
          /**
           * Shown unchanged on the result screen through showResetResult.
           */
          final  String password;

          /**
           * The tag goes straight to the WyObserver constructor.
           */
          ResetPasswordObserver(RecoverPwdPresenterImpl presenter, String tag, String password) {
               super(tag);
               this.presenter = presenter;
               this.password = password;
          }

          @Override
          public void onNext(ResponseBody responseBody) {
               super.onNext(responseBody);
               try {
                    ResultResetPwdBody resultBody = getBody(ResultResetPwdBody.class);
                    if (null != resultBody) {
                         if (resultBody.getStatus().equals("ok")) {//请求成功 返回账号密码
                              // An ok status with no user or no user name is treated as a failed
                              // reset.
                              if (resultBody.getUser() == null || resultBody.getUser().getName() == null) {//重置失败
                                   presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_recover_pwd_fail","string")));
                                   return;
                              }
                              presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_recover_pwd_successs","string")));
                              //切换新布局 显示新账号密码
                              String account = resultBody.getUser().getName();
                              presenter. showResetResult(account, password);
                         } else {//请求失败 返回错误信息
                              // For a status other than ok, the server's errmsg is logged and
                              // shown unchanged.
                              LogUtils.debug(resultBody.getErrmsg());
                              presenter.view.showMsg(resultBody.getErrmsg());
                         }
                    } else {
                         //弹出重置失败提示
                         presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_recover_pwd_fail","string")));
                    }
               } catch (Exception e) {
                    // Parsing exceptions are printed and shown as a failed reset.
                    e.printStackTrace();
                    presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_recover_pwd_fail","string")));
               }
          }

          @Override
          public void onComplete() {
               super.onComplete();
          }

          @Override
          public void onError(Throwable e) {
               super.onError(e);
               // Transport errors show the generic failure message after super.onError.
               presenter.view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_recover_pwd_fail","string")));
          }

          public void onSubscribe(Disposable disposable) {
          }
     }
