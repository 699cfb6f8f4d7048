/*
 * Gson model of the extracted-sample response: a string status, a failure message, and the list of
 * samples read from the JSON key extractedSampleDatas.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import java.util.List;

/**
 * 提取样本（GetIOSExtractedSampleData）的返回
 */
public class ExtractedSampleDatas {
    // "000" 成功，"001" 失败
    private String success;
    // 失败时的提示
    private String error;
    private List<ExtractedSampleData> extractedSampleDatas;

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public List<ExtractedSampleData> getExtractedSampleDatas() {
        return extractedSampleDatas;
    }
}
