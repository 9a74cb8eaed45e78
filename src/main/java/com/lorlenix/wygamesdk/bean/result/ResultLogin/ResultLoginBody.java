/*
 * Parsed answer to a login or register request. On top of the shared status and error message, it
 * carries the signed-in user and the follow-up steps the server asks for. Each is read through a
 * plain getter.
 */
package com.lorlenix.wygamesdk.bean.result.ResultLogin;

import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;

import java.util.List;

/** Login and register answer: the user (created "1" when the account is new) and the follow-up actions. */
public class ResultLoginBody extends ResultPublicBody {
    private User user;
    /**
     * Each entry pairs a step type with whether that step is mandatory.
     */
    private List<ResulLoginActions> actions;

    public User getUser() {
        return user;
    }

    public List<ResulLoginActions> getActions() {
        return actions;
    }

    public static class User {
        private String id;
        private String token;
        private String name;
        private String password;
        private String created;

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public String getName() {
            return name;
        }

        public String getPassword() {
            return password;
        }

        public String getCreated() {
            return created;
        }
    }
}
