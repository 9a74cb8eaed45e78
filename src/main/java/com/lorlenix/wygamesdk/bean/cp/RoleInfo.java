/*
 * A plain mutable bean with one String field per role attribute and a matching getter and setter.
 * Nothing is checked or converted, so null or empty values pass through exactly as the game sets
 * them.
 */
package com.lorlenix.wygamesdk.bean.cp;

/** Role report from the game; isCreateRole "1" marks a newly created role. */
public class RoleInfo {
    private String uid;
    private String gameServerId;
    private String roleId;
    private String roleLev;
    private String roleName;
    private String extend;
    /**
     * A text flag rather than a boolean; compare it with "1" as a string instead of parsing it,
     * since it may be null or empty.
     */
    private String isCreateRole;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLev() {
        return roleLev;
    }

    public void setRoleLev(String roleLev) {
        this.roleLev = roleLev;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getIsCreateRole() {
        return isCreateRole;
    }

    public void setIsCreateRole(String isCreateRole) {
        this.isCreateRole = isCreateRole;
    }
}
