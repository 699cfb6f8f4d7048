/*
 * Holds a parsed status response: an error string, a success string, and a list of MysteryStatus
 * entries read from the researchStatus key.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MysteryStatuses {
    private String error;
    /**
     * The JSON key researchStatus is bound through the annotation, so the m-prefixed field name
     * can change without breaking parsing, but the annotation value cannot.
     */
    @SerializedName("researchStatus")
    private List<MysteryStatus> mResearchStatus;
    private String success;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<MysteryStatus> getResearchStatus() {
        return mResearchStatus;
    }

    public void setResearchStatus(List<MysteryStatus> researchStatus) {
        this.mResearchStatus = researchStatus;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }
}
