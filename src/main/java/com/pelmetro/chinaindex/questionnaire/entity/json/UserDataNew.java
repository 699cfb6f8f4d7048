/*
 * Gson model of the user block returned by the newer API, holding the session token, name, account
 * type, phone number and captcha-related fields. Setters exist only for the token and the name.
 */
package com.pelmetro.chinaindex.questionnaire.entity.json;

/**
 * 新接口返回的用户数据；验证码相关的 isshowmathcode（"1" 表示需要验证）和 url（验证页面）也在这里
 */
public class UserDataNew {
    private String token;
    private String userName;
    // 1：OA（内部）账号，0：普通账号
    private int userType;
    public String phoneNum;
    public String isshowmathcode;
    public String url;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserType() {
        return userType;
    }
}
