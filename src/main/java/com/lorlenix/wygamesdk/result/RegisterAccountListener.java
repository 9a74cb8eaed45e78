/*
 * A single callback that receives a LoginInfo through onRegister.
 */
package com.lorlenix.wygamesdk.result;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;

public interface RegisterAccountListener {
    void onRegister(LoginInfo loginInfo);
}
