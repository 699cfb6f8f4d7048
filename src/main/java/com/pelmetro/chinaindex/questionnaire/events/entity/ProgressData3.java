package com.pelmetro.chinaindex.questionnaire.events.entity;

import java.io.Serializable;

/**
 * 进度管理的列（Table3）：index 为 ProgressData2 的 JSON 键名，如 sPropertyName
 */
public class ProgressData3 implements Serializable {
    private String index;

    public String getIndex() {
        return index;
    }
}
