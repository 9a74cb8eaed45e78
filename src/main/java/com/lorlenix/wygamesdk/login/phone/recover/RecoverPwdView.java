package com.lorlenix.wygamesdk.login.phone.recover;

import com.lorlenix.wygamesdk.base.BaseView;

/**
 * 统一行为忘记密码view
 */
public interface RecoverPwdView extends BaseView<RecoverPwdPresenter> {

    /**
     *开始倒计时
     */
    void startCountDown();

    /**
     * 显示重置密码结果
     *
     * @param account  账号
     * @param password 密码
     */
    void showResult(String account, String password);

    /**
     * 获取输入的手机号
     */
    String getPhone();

    /**
     * 获取输入的验证码
     */
    String getCode();

    /**
     * 获取输入的新密码
     */
    String getPassword();

    /**
     * 显示提示信息
     * @param msg 提示信息
     */
    void showMsg(String msg);
}
