/*
 * Holds the upload state of one audio recording: the id of the open question it answers, the
 * survey it belongs to and a flag for whether its audio file was uploaded. It is a plain
 * Serializable bean with a getter and setter per field.
 */
package com.pelmetro.chinaindex.questionnaire.entity;

import java.io.Serializable;

/**
 * 类说明：录音上传实体类
 */
public class RecorderInfo implements Serializable{

    private String id;//开放题编号
    private boolean uploadAudioFlag;//音频文件上传状态
    private String surveyId;//问卷编号

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isUploadAudioFlag() {
        return uploadAudioFlag;
    }

    public void setUploadAudioFlag(boolean uploadAudioFlag) {
        this.uploadAudioFlag = uploadAudioFlag;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }
}
