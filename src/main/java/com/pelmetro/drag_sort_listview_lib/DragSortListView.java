/*
 * Draws a floating copy of a row over a ListView while that row is dragged. startDrag measures the
 * view from FloatViewManager to the list's inner width and records the source position and the
 * finger's offset within the row. Each dragTo then places the float at the left padding, following
 * the finger vertically, and the manager may adjust that point. dispatchDraw paints the float
 * after the children. A non-null mFloatView is the only marker of an active drag.
 */
package com.pelmetro.drag_sort_listview_lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * 可拖动排序的 ListView。拖动由 DragSortController（作为 OnTouchListener）发起：按住某行的拖动把手时，
 * FloatViewManager 创建的浮动行跟随手指移动；松手时浮动行中点所在的行就是目标位置，
 * 与起始行不同时回调 DropListener.drop(from, to)，由适配器调整数据顺序。
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface FloatViewManager {
        View onCreateFloatView(int position);

        /**
         * @param floatView  浮动行
         * @param floatPoint 浮动行左上角在列表中的位置，可在此修改以限制移动范围
         * @param touchPoint 手指在列表中的位置
         */
        void onDragFloatView(View floatView, Point floatPoint, Point touchPoint);

        void onDestroyFloatView(View floatView);
    }

    private DropListener mDropListener;
    private FloatViewManager mFloatViewManager;
    private boolean mDragEnabled = true;

    /**
     * Non-null exactly while a drag is active; startDrag refuses a second drag until it is
     * cleared.
     */
    private View mFloatView;
    private int mSrcPos = INVALID_POSITION;
    /**
     * Distance from the dragged row's top to the finger, so the float keeps the same grip as the
     * finger moves.
     */
    private int mTouchOffsetY;
    /**
     * Top-left corner of the float, reused on every move; onDragFloatView may change it, and
     * stopDrag and dispatchDraw read the changed value.
     */
    private final Point mFloatLoc = new Point();
    private final Point mTouchLoc = new Point();

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * 从 position 行开始拖动，(x, y) 为手指在列表中的位置
     *
     * @return 是否开始了拖动
     */
    public boolean startDrag(int position, int x, int y) {
        if (!mDragEnabled || mFloatViewManager == null || mFloatView != null) {
            return false;
        }
        View item = getChildAt(position - getFirstVisiblePosition());
        if (item == null) {
            return false;
        }
        View floatView = mFloatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        // Measures the float at the inner width and an unlimited height, then lays it out at the
        // origin. The view itself never moves; dispatchDraw translates the canvas to mFloatLoc
        // instead.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        floatView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
        mFloatView = floatView;
        mSrcPos = position;
        // Example: a finger at y 230 on a row whose top is 200 gives an offset of 30, so the
        // float's top stays 30 above the finger.
        mTouchOffsetY = y - item.getTop();
        ViewParent parent = getParent();
        if (parent != null) {
            // Stops ancestors, such as a scrolling container, from intercepting the gesture while
            // the float follows the finger.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // Places the float at once, so the first frame after the drag starts already draws it
        // under the finger.
        dragTo(x, y);
        return true;
    }

    /**
     * 手指移动到 (x, y)
     */
    public void dragTo(int x, int y) {
        if (mFloatView == null) {
            return;
        }
        mTouchLoc.set(x, y);
        mFloatLoc.set(getPaddingLeft(), y - mTouchOffsetY);
        mFloatViewManager.onDragFloatView(mFloatView, mFloatLoc, mTouchLoc);
        invalidate();
    }

    /**
     * 松手：落到浮动行中点所在的行
     */
    public void stopDrag() {
        if (mFloatView == null) {
            return;
        }
        // Uses the float's vertical centre. Example: a float top of 400 with a height of 80 gives
        // y 440.
        int to = positionAtY(mFloatLoc.y + mFloatView.getHeight() / 2);
        int from = mSrcPos;
        // The drag state is reset before drop is called, so it is already clear if the listener
        // changes the data.
        removeFloatView();
        if (mDropListener != null && to != INVALID_POSITION && to != from) {
            mDropListener.drop(from, to);
        }
    }

    /**
     * 取消拖动，不调整顺序
     */
    public void cancelDrag() {
        if (mFloatView != null) {
            removeFloatView();
        }
    }

    private void removeFloatView() {
        View floatView = mFloatView;
        // Clears the state first, then lets the manager release the view, then redraws without the
        // float.
        mFloatView = null;
        mSrcPos = INVALID_POSITION;
        mFloatViewManager.onDestroyFloatView(floatView);
        invalidate();
    }

    /**
     * 列表中纵坐标 y 所在的行；在第一行之上取第一个可见行，在最后一行之下取最后一个可见行
     */
    private int positionAtY(int y) {
        int count = getChildCount();
        // With no children there is no row to drop on, so stopDrag calls no listener.
        if (count == 0) {
            return INVALID_POSITION;
        }
        int first = getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            // Children are ordered top to bottom, so the first child whose bottom lies below y
            // holds it. Example: bottoms of 100, 200 and 300 with y 150 give first + 1.
            if (y < getChildAt(i).getBottom()) {
                return first + i;
            }
        }
        // A point below every child selects the last visible row, so a drop past the end lands
        // there.
        return first + count - 1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatView != null) {
            // Save and restore keep the translation from shifting anything drawn later on the same
            // canvas.
            canvas.save();
            canvas.translate(mFloatLoc.x, mFloatLoc.y);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }
}
