/*
 * Gson model of the chart data response: a string status code, an error message used on failure,
 * and the list of chart rows.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import java.util.List;

/**
 * 图表数据（GetChartsData）的返回
 */
public class ChartsDatas {
    // "000" 成功，"001" 失败
    private String success;
    // 失败时的提示
    private String error;
    private List<ChartsData> chartsDatas;

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public List<ChartsData> getChartsDatas() {
        return chartsDatas;
    }
}
