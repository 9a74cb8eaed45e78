package com.lorlenix.wygamesdk.bean.result.ResultPublic;

/** Every server answer: status "ok" (or "relogin", "redirect", "error") and an error message. */
public class ResultPublicBody {
    /**
     * Shared by every result body; subclasses add only their own payload fields.
     */
    private String status;
    private String errmsg;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
