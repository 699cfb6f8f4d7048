/*
 * Logging facade whose one-argument methods forward to the two-argument ones with tag "fang";
 * those have empty bodies, so nothing is written.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

/**
 * 日志工具类，输出已关闭
 */
public class L {

    private static final String TAG = "fang";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }


    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }


}
