package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/** Channel account for the fusion login, sent as "oauth": {app:{ch},user:{access_token,open_id,extend},pf}. */
public class ReqLoginOauth {
    /**
     * There are no getters; the fields exist only to be written out as the JSON shown above.
     */
    private final ReqLoginOauthApp app;
    private final ReqLoginOauthUser user;
    private final String pf;

    public ReqLoginOauth(ReqLoginOauthApp app, ReqLoginOauthUser user, String pf) {
        this.app = app;
        this.user = user;
        this.pf = pf;
    }
}
