/*
 * A mutable bean filled through setters. Every field is a String, including the amount, so any
 * numeric parsing or formatting happens wherever the values are read. Being Serializable, the
 * whole object can go into a Bundle or Intent extra.
 */
package com.lorlenix.wygamesdk.bean.cp;

import java.io.Serializable;

/** Payment the game asks for: server, item, role, the game's bill number, amount (yuan) and extra info. */
public class PaymentInfo implements Serializable {
    /**
     * The paying account's id is set here alongside the game-supplied fields.
     */
    private String uid;
    private String serverId;
    private String subject;
    private String subjectId;
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String cpBillNo;
    /**
     * Kept as the text the game passed in; nothing here parses or checks it, so an empty or
     * non-numeric value passes through.
     */
    private String orderAmount;
    private String extraInfo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getCpBillNo() {
        return cpBillNo;
    }

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
