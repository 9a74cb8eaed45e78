package com.lorlenix.wygamesdk.bean.result.ResultLogin;

/** A step the server asks for after login: type "mobile", "real_name" or "subscribe"; force "1" = mandatory. */
public class ResulLoginActions {
    private String type;
    /**
     * Both fields are strings, so compare force with "1", not as a number.
     */
    private String force;

    public String getType() {
        return type;
    }

    public String getForce() {
        return force;
    }
}
