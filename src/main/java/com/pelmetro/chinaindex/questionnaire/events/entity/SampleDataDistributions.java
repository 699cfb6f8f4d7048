/*
 * Wraps one sample-delivery response that Gson reads. It holds the records listed under the JSON
 * key samples, together with error, success and totalCount kept as text. The three unannotated
 * fields map to JSON keys spelled like the field names.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 样本配送返回接口实体类
 *
 */
public class SampleDataDistributions implements Serializable {
    private String error;
    /** 此处为数据库表生成的实体类文件 */
    @SerializedName("samples")
    private List<SampleDataDistribution> sampleDataDistribution;
    private String success;
    private String totalCount;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Returns the list object itself, or null if the JSON had no samples key.
     */
    public List<SampleDataDistribution> getSampleDataDistribution() {
        return sampleDataDistribution;
    }

    public void setSampleDataDistribution(List<SampleDataDistribution> sampleDataDistribution) {
        this.sampleDataDistribution = sampleDataDistribution;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
