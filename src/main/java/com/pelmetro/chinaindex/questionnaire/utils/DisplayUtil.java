/*
 * Converts dp to pixels from the screen density, and builds rounded-rectangle backgrounds and
 * pressed-state selectors in code.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 尺寸换算和代码生成的背景
 */
public class DisplayUtil {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds half up for positive values: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 圆角矩形背景：填充色、1px 边框色和圆角半径（px）
     */
    public static GradientDrawable createDrawable(int color, int strokeColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setStroke(1, strokeColor);
        // The radius is in pixels, so dp values must go through dip2px first.
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * 按下时显示 pressed，其余状态显示 normal
     */
    public static Drawable createSelector(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The empty state set matches every state, and the first matching entry wins, so this
        // entry must come after the pressed one.
        selector.addState(new int[]{}, normal);
        return selector;
    }
}
