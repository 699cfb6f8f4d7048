/*
 * Switches an activity between landscape and portrait only when its current configuration is the
 * opposite one, which avoids a redundant orientation request.
 */
package com.pelmetro.creislib.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class ScreenUtil {

    public static void setRequestedOrientation(Activity activity, int requestedOrientation) {
        if (activity == null) return;
        // Only plain LANDSCAPE and PORTRAIT requests are acted on, and any other value such as a
        // sensor or reverse mode does nothing. A current orientation that already matches, or is
        // undefined, also leaves the activity untouched.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //横屏
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            //竖屏
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
}
