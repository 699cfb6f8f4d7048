/*
 * Null-safe string helpers; getDomain uses Android's Uri parser to take the host from a URL.
 */
package com.pelmetro.creislib.util;

import android.net.Uri;

public class StringUtils {

    /**
     * 字符串为 null 或长度为 0
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 网址的主机名，如 "https://m.example.com/app/?a=1" 得到 "m.example.com"；无法解析时返回空字符串
     */
    public static String getDomain(String url) {
        if (isNullOrEmpty(url)) {
            return "";
        }
        // Input without a scheme, such as "example.com/a", parses with no host, so it gives "".
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}
