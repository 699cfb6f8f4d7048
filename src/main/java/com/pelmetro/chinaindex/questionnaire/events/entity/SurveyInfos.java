/*
 * Holds the my-surveys reply with two lists, survey entries and role entries. Neither has a
 * setter, so both stay null unless reflective parsing fills them; check before iterating.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import java.util.List;

/**
 * 我的问卷（GetMySurveys）的返回
 */
public class SurveyInfos {
    // "000" 成功，"001" 失败
    private String success;
    // 失败时的提示
    private String error;
    private List<SurveyInfo> surveys;
    private List<SurveysRole> surveysRole;

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public List<SurveyInfo> getSurveys() {
        return surveys;
    }

    public List<SurveysRole> getSurveysRole() {
        return surveysRole;
    }
}
