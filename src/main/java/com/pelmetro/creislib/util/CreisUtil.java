/*
 * Static helpers for environment checks: getNetWorkType labels the active network using the
 * application from CreisdataConfig.getInstnce(), and checkSDCardPresent reports whether external
 * storage is mounted.
 */
package com.pelmetro.creislib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.pelmetro.creislib.CreisdataConfig;

public class CreisUtil {
    public static String getNetWorkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) CreisdataConfig.getInstnce().getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager)
            return "";

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A missing or unavailable network gives ""; any connected type other than wifi, such as
        // mobile, gets the second label.
        if (info != null && info.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else {
                return "流量";
            }
        } else {
            return "";
        }
    }


    public static boolean checkSDCardPresent() {
        // Only MEDIA_MOUNTED counts, so a read-only mount gives false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
