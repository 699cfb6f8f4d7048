/*
 * Holds the parsed research-status reply. Nothing in the class assigns its fields, so each getter
 * returns null unless reflective parsing filled it.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import java.util.List;

/**
 * 研究状态（GetResearchStatus）的返回
 */
public class ResearchStatuses {
    // "000" 成功，"001" 失败
    private String success;
    // 失败时的提示
    private String error;
    private List<ResearchStatus> researchStatus;

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public List<ResearchStatus> getResearchStatus() {
        return researchStatus;
    }
}
