/*
 * Holds the reply of a login request: a status code, an error text, the dynamic-password flag with
 * its temporary token, and the user info, all read through getters only.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

/**
 * 旧版登录（AppLoginNew / AppCheckDynamicPwd）的返回。
 * isNeedDynamicPwd 为 "1" 时需要输入动态密码，再带 tempToken 调用 AppCheckDynamicPwd。
 */
public class Login {
    // "000" 成功，"001" 失败
    private String success;
    // 失败时的提示
    private String error;
    private String isNeedDynamicPwd;
    /**
     * Send this back with the dynamic password in the follow-up check.
     */
    private String tempToken;
    private UserInfo userInfo;

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public String getIsNeedDynamicPwd() {
        return isNeedDynamicPwd;
    }

    public String getTempToken() {
        return tempToken;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
