/*
 * Extends BasePresenter with two submit actions; submitLogin takes an isLogin flag.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.wygamesdk.base.BasePresenter;

/**
 * 帐号登录/注册Presenter接口
 */
public interface AccountLoginContract extends BasePresenter {
    void submitLogin(boolean isLogin);

    void checkInputAndSubmit();
}
