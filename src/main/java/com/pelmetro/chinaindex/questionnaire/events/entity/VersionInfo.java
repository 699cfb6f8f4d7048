/*
 * One release entry for the update check. All its fields are text with no setters, so each stays
 * null unless reflective parsing fills it.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

/**
 * 版本信息
 */
public class VersionInfo {
    // 版本号，只含数字和点
    private String version;
    // 下载地址
    private String url;
    // "1" 提示，"2" 普通，"3" 强制更新
    private String isUpdate;
    // 安装包大小
    private String size;
    // 更新说明
    private String note;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A String, so test it with equals against "3", not as a number.
     */
    public String getIsUpdate() {
        return isUpdate;
    }

    public String getSize() {
        return size;
    }

    public String getNote() {
        return note;
    }
}
