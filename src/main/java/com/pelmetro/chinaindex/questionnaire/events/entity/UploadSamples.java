/*
 * Wraps the sample-progress list. With no setter, uploadSamples is null unless reflective parsing
 * filled it, so check success and null before iterating.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import java.util.List;

/**
 * 样本进度（GetAllSamples / GetCompleteSamples）的返回
 */
public class UploadSamples {
    // "000" 成功，"001" 失败
    private String success;
    // 失败时的提示
    private String error;
    private List<UploadSample> uploadSamples;

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public List<UploadSample> getUploadSamples() {
        return uploadSamples;
    }
}
