package com.lorlenix.wygamesdk.bean.cp;

/**
 * Login result handed to the game: uid and token, and the follow-up actions the server asked for
 * (e.g. "mobile", "real_name_must", joined with "&").
 */
public class LoginInfo {
    private final String uid;
    private final String token;
    private final String action;

    public LoginInfo(String uid, String token) {
        // The two-argument form means the server asked for no follow-up actions: action is the
        // empty string, not null.
        this(uid, token, "");
    }

    public LoginInfo(String uid, String token, String action) {
        this.uid = uid;
        this.token = token;
        this.action = action;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getAction() {
        return action;
    }
}
