/*
 * onMeasure measures the visible children, splits them into lines and stores the lines with their
 * heights in mLines and mLineHeights. onLayout places children from those stored lines, so it
 * depends on the latest measure pass. Gone children take no place in any line. Fill mode widens
 * children only at layout time, by remeasuring them at an exact width.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换行。
 * fillLine 为 true 时，每行（最后一行除外）剩余的宽度平均分给该行的子控件，使行两端对齐。
 */
public class FlowLayout extends ViewGroup {

    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    private boolean mFillLine;
    /**
     * Filled by onMeasure and read by onLayout; both lists have one entry per line, in the same
     * order.
     */
    private final List<List<View>> mLines = new ArrayList<>();
    private final List<Integer> mLineHeights = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        mHorizontalSpacing = horizontalSpacing;
        requestLayout();
    }

    public void setVerticalSpacing(int verticalSpacing) {
        mVerticalSpacing = verticalSpacing;
        requestLayout();
    }

    public void setFillLine(boolean fillLine) {
        mFillLine = fillLine;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every child fits on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        mLines.clear();
        mLineHeights.clear();
        List<View> line = new ArrayList<>();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild takes the padding off the parent's spec.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // With 100 px free, 10 px spacing and widths 40, 40 and 30, the line grows to 40 and
            // then 90; 90 + 10 + 30 = 130 exceeds 100, so the third child starts a new line of
            // width 30.
            int needed = line.isEmpty() ? childWidth : lineWidth + mHorizontalSpacing + childWidth;
            // A child wider than the free width still goes onto an empty line alone, so it
            // overflows rather than being dropped.
            if (!line.isEmpty() && needed > maxLineWidth) {
                mLines.add(line);
                mLineHeights.add(lineHeight);
                usedWidth = Math.max(usedWidth, lineWidth);
                line = new ArrayList<>();
                lineWidth = childWidth;
                lineHeight = child.getMeasuredHeight();
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            }
            line.add(child);
        }
        if (!line.isEmpty()) {
            mLines.add(line);
            mLineHeights.add(lineHeight);
            usedWidth = Math.max(usedWidth, lineWidth);
        }

        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < mLineHeights.size(); i++) {
            // Spacing goes between lines only, not above the first.
            height += mLineHeights.get(i) + (i > 0 ? mVerticalSpacing : 0);
        }
        // EXACTLY keeps the given width; otherwise the width is the widest line plus padding,
        // capped by an AT_MOST limit.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxLineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        for (int i = 0; i < mLines.size(); i++) {
            List<View> line = mLines.get(i);
            int lineHeight = mLineHeights.get(i);
            int lineWidth = (line.size() - 1) * mHorizontalSpacing;
            for (View child : line) {
                lineWidth += child.getMeasuredWidth();
            }
            // 最后一行不拉伸
            int extra = 0;
            if (mFillLine && i < mLines.size() - 1 && maxLineWidth > lineWidth) {
                // Integer division leaves the remainder at the right end: with 100 px free, a 90
                // px line of 3 children gives each child 3 px and 1 px stays empty.
                extra = (maxLineWidth - lineWidth) / line.size();
            }
            int left = getPaddingLeft();
            for (View child : line) {
                int childWidth = child.getMeasuredWidth() + extra;
                if (extra > 0) {
                    // Remeasured at the widened width with its height kept, so the child fills its
                    // new bounds.
                    child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
                // Shorter children are centred vertically within the line.
                int childTop = top + (lineHeight - child.getMeasuredHeight()) / 2;
                child.layout(left, childTop, left + childWidth, childTop + child.getMeasuredHeight());
                left += childWidth + mHorizontalSpacing;
            }
            top += lineHeight + mVerticalSpacing;
        }
    }
}
