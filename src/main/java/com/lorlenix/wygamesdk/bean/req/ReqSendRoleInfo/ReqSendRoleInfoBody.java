/*
 * Follows the same pattern as the order body: private fields named as JSON keys, getters only,
 * filled by a reflective JSON mapper, so renaming a field breaks the mapping.
 */
package com.lorlenix.wygamesdk.bean.req.ReqSendRoleInfo;

/**
 * Role report as JSON: {role:{server,level,name,id,extend},user:{id}} (the shape
 * RequestUtils.roleInfoParams sends and the H5 page's wyCommitRoleInfo passes).
 */
public class ReqSendRoleInfoBody {
    private Role role;
    private User user;

    public Role getRole() {
        return role;
    }

    public User getUser() {
        return user;
    }

    /**
     * The role level is a string here, not a number.
     */
    public static class Role {
        private String server;
        private String level;
        private String name;
        private String id;
        private String extend;

        public String getServer() {
            return server;
        }

        public String getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getExtend() {
            return extend;
        }
    }

    public static class User {
        private String id;

        public String getId() {
            return id;
        }
    }
}
