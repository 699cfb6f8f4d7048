/*
 * Read-only reply object. Its four fields have no setters and stay null unless reflective parsing
 * fills them.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

/**
 * 上传一份答卷（SampleUpload）的返回；sMsID 为请求里的 sMsID，sampleId 为服务器分配的样本 id
 */
public class UploadSampleResult {
    // "000" 成功，"001" 失败
    private String success;
    // 失败时的提示
    private String error;
    private String sampleId;
    private String sMsID;

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public String getSampleId() {
        return sampleId;
    }

    /**
     * The getter keeps the field's lowercase s prefix, so it is getsMsID rather than getSMsID.
     */
    public String getsMsID() {
        return sMsID;
    }
}
