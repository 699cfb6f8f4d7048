/*
 * Converts dp to pixels by delegating to DisplayUtil.dip2px, so both round the same way.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        return DisplayUtil.dip2px(context, dpValue);
    }
}
