/*
 * Gson model of the sample-extraction time response: a string status, a failure message, and the
 * time value kept exactly as the server sent it.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

/**
 * 样本提取时间（GetExtractedSampleTime）的返回；time 变化时重新下载样本
 */
public class ExtractedSampleTime {
    // "000" 成功，"001" 失败
    private String success;
    // 失败时的提示
    private String error;
    private String time;

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public String getTime() {
        return time;
    }
}
