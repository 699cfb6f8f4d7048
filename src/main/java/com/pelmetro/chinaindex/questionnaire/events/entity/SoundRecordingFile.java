/*
 * Pairs a recording file's path with its length in seconds, both held as strings. The accessors
 * keep the fields' prefixes.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

/**
 * 录音文件实体类 录音时长一并保存
 *
 */
public class SoundRecordingFile {
    private String iSecond;
    private String sPath;

    public String getiSecond() {
        return iSecond;
    }

    public void setiSecond(String iSecond) {
        this.iSecond = iSecond;
    }

    public String getsPath() {
        return sPath;
    }

    public void setsPath(String sPath) {
        this.sPath = sPath;
    }
}
