/*
 * Wraps the sample-detail reply. The answer list has no setter, so it is null unless reflective
 * parsing filled it; check success first.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import java.util.List;

/**
 * 样本详情（GetSampleDetail）的返回
 */
public class SampleDetails {
    // "000" 成功，"001" 失败
    private String success;
    // 失败时的提示
    private String error;
    private List<SampleDetail> sampleAnswers;

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public List<SampleDetail> getSampleAnswers() {
        return sampleAnswers;
    }
}
