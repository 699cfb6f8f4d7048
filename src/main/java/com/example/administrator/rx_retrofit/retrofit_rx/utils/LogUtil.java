/*
 * Debug logging to logcat under one tag, switched off for the whole process by a static flag, with
 * long messages split into chunks.
 */
package com.example.administrator.rx_retrofit.retrofit_rx.utils;

import android.util.Log;

/**
 * 网络层日志，init(false) 后不再输出
 */
public class LogUtil {
    private static final String TAG = "RXH";
    // logcat 单条日志的长度上限，超出的分段输出
    private static final int MAX_LENGTH = 3000;
    private static boolean isDebug = true;

    public static void init(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        if (!isDebug || msg == null) {
            return;
        }
        // For example, a 7000-character message logs as three entries of 3000, 3000 and 1000
        // characters; an empty message logs nothing.
        for (int start = 0; start < msg.length(); start += MAX_LENGTH) {
            Log.d(TAG, msg.substring(start, Math.min(msg.length(), start + MAX_LENGTH)));
        }
    }
}
