/*
 * An immutable value set once in the constructor. With no getters, its fields are read only when
 * the object is serialized, so their names are the JSON keys.
 */
package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/** Optional profile of the channel user. */
public class ReqLoginOauthUserExtend {
    private final String nickname;
    private final String avatar;
    private final String gender;
    private final String extra;

    public ReqLoginOauthUserExtend(String nickname, String avatar, String gender, String extra) {
        this.nickname = nickname;
        this.avatar = avatar;
        this.gender = gender;
        this.extra = extra;
    }
}
