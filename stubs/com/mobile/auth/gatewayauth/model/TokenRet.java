// Stand-in for the number-auth SDK's result bean (com.mobile.auth.gatewayauth, not served by any registry).
package com.mobile.auth.gatewayauth.model;

import com.google.gson.Gson;

/** The JSON every TokenResultListener answer carries: a result code, a message and, on login, the token. */
public class TokenRet {
    private String vendorName;
    private String code;
    private String msg;
    private String token;

    public TokenRet(String vendorName, String code, String msg, String token) {
        this.vendorName = vendorName;
        this.code = code;
        this.msg = msg;
        this.token = token;
    }

    public static TokenRet fromJson(String json) {
        return new Gson().fromJson(json, TokenRet.class);
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
