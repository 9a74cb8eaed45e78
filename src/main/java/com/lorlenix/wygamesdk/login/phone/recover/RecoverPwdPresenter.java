package com.lorlenix.wygamesdk.login.phone.recover;

import com.lorlenix.wygamesdk.base.BasePresenter;

/**
 * 统一行为sdk 忘记密码Presenter
 */
public interface RecoverPwdPresenter extends BasePresenter {

    /**
     * 获取验证码
     */
    void sendCode();

    /**
     * 提交重置密码信息
     */
    void submit();

}
