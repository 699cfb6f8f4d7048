/*
 * Wraps the progress-management reply: a status code, an error message and the progress payload.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

/**
 * 进度管理（SampleManagement）的返回
 */
public class ProgressDatas {
    // "000" 成功，"001" 失败
    private String success;
    // 失败时的提示
    private String error;
    private ProgressData progressDatas;

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    /**
     * Returns the payload as held, whatever the value of success.
     */
    public ProgressData getProgressDatas() {
        return progressDatas;
    }
}
