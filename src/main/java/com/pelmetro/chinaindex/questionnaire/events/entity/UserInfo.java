/*
 * Serializable record of one interviewer's account: a local row id, the server user id and login
 * name, contact details, the permission window and a token. Every field is a nullable String or
 * Long with a plain getter and setter. The full constructor sets all twelve fields in declaration
 * order, and the one-argument constructor sets only the id.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import java.io.Serializable;

/**
 * The logged-in interviewer, one row per user id. SurveyInfo, SurveysRole and AnsweredSurvey point
 * at it through userinfo_id. It is also the userInfo object of the old login answer, so Gson reads
 * the plain field names as JSON keys.
 */
public class UserInfo implements Serializable {

    /**
     * Local key, distinct from the server-side userid; it is null until set.
     */
    private Long id;
    /**
     * 用户id
     */
    private String userid;
    /**
     * 登录名
     */
    private String loginid;
    /**
     * Held exactly as the setter or constructor receives it; this class does no encoding.
     */
    private String password;
    private String mobile;
    private String email;
    private String city;
    private String company;
    /**
     * 权限开始时间
     */
    private String permissionstart;
    /**
     * 权限结束时间
     */
    private String permissionend;
    /**
     * Text in whatever format the source supplies; this class never parses it.
     */
    private String addtime;
    /**
     * Token string kept with the user; nothing here checks or refreshes it.
     */
    private String oatoken;

    /**
     * Leaves every field null; the setters fill it afterwards.
     */
    public UserInfo() {
    }

    /**
     * Builds an object that carries only the key, with every other field null.
     */
    public UserInfo(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the field order exactly. Swapping two adjacent String arguments
     * still compiles but stores the wrong values, for example a mobile number in email.
     */
    public UserInfo(Long id, String userid, String loginid, String password, String mobile, String email, String city,
                    String company, String permissionstart, String permissionend, String addtime, String oatoken) {
        this.id = id;
        this.userid = userid;
        this.loginid = loginid;
        this.password = password;
        this.mobile = mobile;
        this.email = email;
        this.city = city;
        this.company = company;
        this.permissionstart = permissionstart;
        this.permissionend = permissionend;
        this.addtime = addtime;
        this.oatoken = oatoken;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getLoginid() {
        return loginid;
    }

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPermissionstart() {
        return permissionstart;
    }

    public void setPermissionstart(String permissionstart) {
        this.permissionstart = permissionstart;
    }

    public String getPermissionend() {
        return permissionend;
    }

    public void setPermissionend(String permissionend) {
        this.permissionend = permissionend;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getOatoken() {
        return oatoken;
    }

    public void setOatoken(String oatoken) {
        this.oatoken = oatoken;
    }
}
