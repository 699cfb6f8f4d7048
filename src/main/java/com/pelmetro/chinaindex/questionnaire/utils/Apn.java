/*
 * Builds a new header map on each call from a fixed app type, the version name, device model, OS
 * release and current network kind, with text values cut down to printable ASCII.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import android.content.Context;
import android.os.Build;

import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.creislib.util.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个请求（接口和 H5 页面）共用的请求头
 */
public class Apn {

    /**
     * 每次返回一个新的可修改的 Map，调用方可以再加入 token 等：
     * appType（固定 csis_android）、appVersion、device（机型）、osVersion（系统版本）、apn（wifi / mobile / none）
     */
    public static Map<String, String> getHeads() {
        Map<String, String> heads = new HashMap<>();
        heads.put("appType", "csis_android");
        heads.put("appVersion", ascii(SimpleAppLike.versionName));
        heads.put("device", ascii(Build.MODEL));
        heads.put("osVersion", ascii(Build.VERSION.RELEASE));
        // Checked at every call, so the header reflects the network at the time of the request.
        heads.put("apn", getApnType(SimpleAppLike.getContext()));
        return heads;
    }

    private static String getApnType(Context context) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            return "none";
        }
        // Any connected network that is not Wi-Fi is reported as mobile.
        return NetWorkUtils.isWifi(context) ? "wifi" : "mobile";
    }

    /**
     * 请求头只能是可见的 ASCII 字符，其它字符去掉；null 变成空字符串
     */
    private static String ascii(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Keeps 0x20 (space) through 0x7e (~) only; e.g. a model name "型号A1" becomes "A1".
            if (c >= 0x20 && c < 0x7f) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
