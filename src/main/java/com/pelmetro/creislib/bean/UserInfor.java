/*
 * Holds user details: the name can only be set, and the two token values can only be read.
 */
package com.pelmetro.creislib.bean;

/**
 * 宿主应用提供的用户信息；sfut、sfyt 用作网页的请求头和 cookie
 */
public class UserInfor {

    private String username;
    private String sfut_cookie;
    private String sfyt;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSfut_cookie() {
        return sfut_cookie;
    }

    public String getSfyt() {
        return sfyt;
    }
}
