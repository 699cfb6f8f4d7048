/*
 * Builds, without saving it, an AnsweredSurvey record for one completed pass through a survey. The
 * record takes the given start time and SMS id, the current user and the survey. It adds the end
 * time, a status of "0" and GPS coordinates when the survey requires them.
 */
package com.pelmetro.chinaindex.questionnaire.events.action;

import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.manager.UtilsVar;
import com.pelmetro.chinaindex.questionnaire.utils.DateUtil;

/**
 * 类说明：问卷答题信息
 */
public class AnsweredSurveyAction {

    /**
     * 构造surveyBean
     *
     * @param currentSurvey 问卷
     * @param dstart        开始时间
     * @param smsid         任务短信编码
     */
    public static AnsweredSurvey buildAnsweredSurvey(SurveyInfo currentSurvey, String dstart, String smsid) {
        AnsweredSurvey answeredSurvey = new AnsweredSurvey();
        answeredSurvey.setDstart(dstart);
        answeredSurvey.setSmsid(smsid);
        // The end time is read when this method runs, so the record should be built once answering
        // is finished.
        answeredSurvey.setDend(DateUtil.getCurrentDate());
        answeredSurvey.setStatus("0");
        answeredSurvey.setSurveyid(currentSurvey.getSurveyid());
        // Coordinates come from the static LOCATION_X and LOCATION_Y values in UtilsVar as they
        // stand at this moment, and are set only when isNeedGPS is "1"; otherwise they are left
        // unset.
        if ("1".equals(currentSurvey.getIsNeedGPS())) {
            answeredSurvey.setGpsX(UtilsVar.LOCATION_X);
            answeredSurvey.setGpsY(UtilsVar.LOCATION_Y);
        }
        answeredSurvey.setUserInfo(SimpleAppLike.getCurrentUser());
        answeredSurvey.setSurveyInfo(currentSurvey);
        return answeredSurvey;
    }

}
