package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/** The channel user of a fusion login: its access token and open id. */
public class ReqLoginOauthUser {
    /**
     * The underscored names are the JSON keys. The constructor takes the same values in camel
     * case.
     */
    private final String access_token;
    private final String open_id;
    private final ReqLoginOauthUserExtend extend;

    public ReqLoginOauthUser(String accessToken, String openId, ReqLoginOauthUserExtend extend) {
        this.access_token = accessToken;
        this.open_id = openId;
        this.extend = extend;
    }
}
