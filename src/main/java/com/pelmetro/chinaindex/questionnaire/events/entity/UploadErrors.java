package com.pelmetro.chinaindex.questionnaire.events.entity;

/**
 * 只有 success / error 的返回（UpdateUserSurveyState、UploadErrorMessage）
 */
public class UploadErrors {
    // "000" 成功，"001" 失败
    private String success;
    // 失败时的提示
    private String error;

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
