/*
 * Answers connectivity questions from the system ConnectivityManager and WifiManager. Both boolean
 * checks go through getActiveNetworkInfo, which returns null for a null context or a missing
 * service, so each check reports false instead of throwing. The IP lookup takes no parameter and
 * gets its context from the CreisdataConfig singleton, so it returns an empty string until that
 * singleton holds an Application.
 */
package com.pelmetro.creislib.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelmetro.creislib.CreisdataConfig;

/**
 * 网络状态工具（网络层、问卷和 H5 页面共用）
 */
public class NetWorkUtils {

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前连接的是否为 WIFI
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A connected mobile network gives false here even though isNetworkConnected gives true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * WIFI 下本机的 IP 地址，如 "192.168.1.10"；取不到时返回空字符串
     */
    public static String getWIFIIpAddress() {
        Application application = CreisdataConfig.getInstnce().getApplication();
        if (application == null) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }
        // 低字节在前
        int ip = wifiInfo.getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }
}
