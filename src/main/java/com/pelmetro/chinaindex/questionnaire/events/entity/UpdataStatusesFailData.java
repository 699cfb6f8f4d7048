/*
 * A plain holder for one failed status update, carrying the status, frame id, next visit time and
 * error text as strings, with no checks or behavior beyond its getters and setters.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

public class UpdataStatusesFailData {
    private String status;
    private String frameId;
    private String nextVisitTime;
    private String error;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFrameId() {
        return frameId;
    }

    public void setFrameId(String frameId) {
        this.frameId = frameId;
    }

    public String getNextVisitTime() {
        return nextVisitTime;
    }

    public void setNextVisitTime(String nextVisitTime) {
        this.nextVisitTime = nextVisitTime;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
