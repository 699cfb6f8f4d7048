/*
 * Status-only reply: a code and a failure text, both null unless set by reflective parsing.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

/**
 * 已提交问卷是否删除（IsDel）的返回
 */
public class SummitedSurveyDelResult {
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
