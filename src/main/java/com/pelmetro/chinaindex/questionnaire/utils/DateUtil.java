/*
 * Formats the current time as a fixed-pattern string and turns a second count into hour, minute
 * and second text.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss（答题开始/结束时间、选项作答时间，与实体中排序时的解析格式一致）
     */
    public static String getCurrentDate() {
        // A new formatter per call because SimpleDateFormat is not thread-safe; the fixed locale
        // keeps the output independent of device settings.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * 秒数转为时长文字，例如 3725 秒为 "1小时2分5秒"，90 秒为 "1分30秒"
     */
    public static String formatSecond(Double second) {
        if (second == null) {
            return "0秒";
        }
        // Rounded to whole seconds first, e.g. 89.5 gives 90 and "1分30秒"; once hours show, minutes
        // always appear, so 3605 gives "1小时0分5秒".
        long total = Math.round(second);
        long hours = total / 3600;
        long minutes = total % 3600 / 60;
        long seconds = total % 60;
        if (hours > 0) {
            return hours + "小时" + minutes + "分" + seconds + "秒";
        } else if (minutes > 0) {
            return minutes + "分" + seconds + "秒";
        }
        return seconds + "秒";
    }
}
