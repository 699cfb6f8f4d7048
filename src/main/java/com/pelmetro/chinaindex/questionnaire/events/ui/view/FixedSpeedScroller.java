/*
 * Scrolls over mDuration milliseconds, 500 unless setmDuration changes it, whatever duration the
 * caller passes to startScroll.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * 固定时长的 Scroller，替换 ViewPager 的 mScroller 后，每次翻页都用 mDuration 毫秒
 */
public class FixedSpeedScroller extends Scroller {

    private int mDuration = 500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    /**
     * Takes effect from the next startScroll on.
     */
    public void setmDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
