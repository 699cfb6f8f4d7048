/*
 * Status-only reply with no payload. Nothing assigns its two fields, so both read null unless
 * reflective parsing sets them.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

/**
 * 更新研究状态（UpdateResearchStatus）的返回
 */
public class UpdataStatusesResult {
    // "000" 成功，"001" 失败
    private String success;
    // 失败时的提示
    private String error;

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
