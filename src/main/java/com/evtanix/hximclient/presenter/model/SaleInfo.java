/*
 * Holds an agent's profile as nine strings. Each string has its own getter and setter, with no
 * checks or conversion, so a field stays null until its setter runs and a getter returns exactly
 * what was last set.
 */
package com.evtanix.hximclient.presenter.model;

/** Profile of a sales or service agent the user chats with. */
public class SaleInfo {

    /**
     * The fields are not final, so one instance can be filled in step by step and changed later.
     * No field depends on another, and none is required.
     */
    private String userid;
    private String avatar;
    private String group;
    private String realname;
    private String remarks;
    private String sockpupper;
    private String sockpupperemarkst;
    private String type;
    private String usersex;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getSockpupper() {
        return sockpupper;
    }

    public void setSockpupper(String sockpupper) {
        this.sockpupper = sockpupper;
    }

    public String getSockpupperemarkst() {
        return sockpupperemarkst;
    }

    public void setSockpupperemarkst(String sockpupperemarkst) {
        this.sockpupperemarkst = sockpupperemarkst;
    }

    /**
     * type is an ordinary string. The class compares it against no fixed set of values.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsersex() {
        return usersex;
    }

    public void setUsersex(String usersex) {
        this.usersex = usersex;
    }
}
