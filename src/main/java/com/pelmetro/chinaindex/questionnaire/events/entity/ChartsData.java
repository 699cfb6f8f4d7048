/*
 * Gson model for one chart row. All three values are kept as strings, so any numeric use needs
 * parsing first.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

/**
 * 图表数据的一项：分组名、样本数和平均分（可为 null）
 */
public class ChartsData {
    private String groupName;
    private String count;
    private String avg;

    public String getGroupName() {
        return groupName;
    }

    public String getCount() {
        return count;
    }

    public String getAvg() {
        return avg;
    }
}
