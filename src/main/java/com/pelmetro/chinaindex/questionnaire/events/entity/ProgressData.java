/*
 * Wraps a progress response whose JSON carries three arrays, Table1, Table2 and Table3, which Gson
 * maps onto lists of ProgressData1, ProgressData2 and ProgressData3. The class only holds these
 * lists, and a list stays null when its key is absent.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProgressData implements Serializable{
    /**
     * The getters return these lists directly, so a caller that changes a returned list also
     * changes the list this object holds.
     */
    @SerializedName("Table1")
    private List<ProgressData1> progressData1;
    @SerializedName("Table2")
    private List<ProgressData2> progressData2;
    @SerializedName("Table3")
    private List<ProgressData3> progressData3;

    public List<ProgressData1> getProgressData1() {
        return progressData1;
    }

    public void setProgressData1(List<ProgressData1> progressData1) {
        this.progressData1 = progressData1;
    }

    public List<ProgressData2> getProgressData2() {
        return progressData2;
    }

    public void setProgressData2(List<ProgressData2> progressData2) {
        this.progressData2 = progressData2;
    }

    public List<ProgressData3> getProgressData3() {
        return progressData3;
    }

    public void setProgressData3(List<ProgressData3> progressData3) {
        this.progressData3 = progressData3;
    }
}
