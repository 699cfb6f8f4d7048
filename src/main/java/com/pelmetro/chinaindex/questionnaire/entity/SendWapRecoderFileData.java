/*
 * Holds the data sent for one recorded answer: the open question id, the path of its audio file
 * and the recording length. The length is kept as a String. It is a plain Serializable bean with a
 * getter and setter per field.
 */
package com.pelmetro.chinaindex.questionnaire.entity;

import java.io.Serializable;

/**
 * 类说明：录音上传实体类
 */
public class SendWapRecoderFileData implements Serializable{

    private String id;//开放题编号
    private String audioFileUrl;//音频文件路径
    private String audioTimes;//音频录音时长

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAudioFileUrl() {
        return audioFileUrl;
    }

    public void setAudioFileUrl(String audioFileUrl) {
        this.audioFileUrl = audioFileUrl;
    }

    public String getAudioTimes() {
        return audioTimes;
    }

    public void setAudioTimes(String audioTimes) {
        this.audioTimes = audioTimes;
    }
}
