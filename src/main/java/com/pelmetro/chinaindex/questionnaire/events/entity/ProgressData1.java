/*
 * Holds the three summary counts of progress management as strings, read through getters only.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import java.io.Serializable;

/**
 * 进度管理的总计（Table1），"-1" 显示为 --
 */
public class ProgressData1 implements Serializable {
    /**
     * Counts stay strings, so any arithmetic must parse them first and handle "-1".
     */
    private String totalCount;
    private String completeCount;
    private String unfinishCount;

    public String getTotalCount() {
        return totalCount;
    }

    public String getCompleteCount() {
        return completeCount;
    }

    public String getUnfinishCount() {
        return unfinishCount;
    }
}
