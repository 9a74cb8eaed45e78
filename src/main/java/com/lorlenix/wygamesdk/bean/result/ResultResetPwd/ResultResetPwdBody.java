package com.lorlenix.wygamesdk.bean.result.ResultResetPwd;

import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;

/** Password reset answer: the account (user.name) whose password was reset. */
public class ResultResetPwdBody extends ResultPublicBody {
    private User user;

    public User getUser() {
        return user;
    }

    /**
     * Only the account name is read from the answer's user object.
     */
    public static class User {
        private String name;

        public String getName() {
            return name;
        }
    }
}
