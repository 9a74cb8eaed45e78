package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/** The channel of a fusion login. */
public class ReqLoginOauthApp {
    private final String ch;

    /**
     * The value is written under the key "ch" exactly as given.
     */
    public ReqLoginOauthApp(String ch) {
        this.ch = ch;
    }
}
