/*
 * The list stays null unless parsed; check that it is non-empty before reading the first entry.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import java.util.List;

/**
 * 新版本（GetAppVersion）的返回，只用第一项
 */
public class VersionInfos {
    private List<VersionInfo> versionInfo;

    public List<VersionInfo> getVersionInfo() {
        return versionInfo;
    }
}
