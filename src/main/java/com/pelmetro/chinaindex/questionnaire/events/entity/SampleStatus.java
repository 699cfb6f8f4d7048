/*
 * Carries one sample's status and next visit time, tied to frameId, for upload. It is a plain bean
 * with no serialization annotations, so all three values are strings under their field names.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

/**
 * 上传样本状态；nextVisitTime：下次来访时间
 *
 */
public class SampleStatus {
    private String nextVisitTime;
    private String frameId;
    private String status;

    public String getNextVisitTime() {
        return nextVisitTime;
    }

    public void setNextVisitTime(String nextVisitTime) {
        this.nextVisitTime = nextVisitTime;
    }

    public String getFrameId() {
        return frameId;
    }

    public void setFrameId(String frameId) {
        this.frameId = frameId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
