/*
 * Rejects a repeated click on the same view id within a given interval.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class ClickFilter {

    /**
     * One shared record for the whole app, so a click on any other view restarts the check.
     */
    private static int lastViewId = -1;
    private static long lastClickTime;

    /**
     * 同一个 id 的控件在 interval 毫秒内再次点击时返回 true（应忽略这次点击）；
     * 点击其他控件或超过间隔时返回 false 并记下这次点击。
     */
    public static synchronized boolean isFastDoubleClick(int viewId, int interval) {
        // elapsedRealtime does not jump when the user changes the wall clock.
        long time = SystemClock.elapsedRealtime();
        // A rejected click does not move lastClickTime: with interval 500, clicks at 1000, 1300
        // and 1600 ms give false, true, false.
        if (viewId == lastViewId && time - lastClickTime < interval) {
            return true;
        }
        lastViewId = viewId;
        lastClickTime = time;
        return false;
    }
}
