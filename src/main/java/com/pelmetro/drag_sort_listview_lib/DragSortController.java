/*
 * Turns raw touch events on a DragSortListView into calls to its startDrag, dragTo, stopDrag and
 * cancelDrag. On a down event it hit-tests the row under the finger for its handle view. It sets
 * mDragging only when that test succeeds and the list accepts the drag. Later move, up and cancel
 * events are consumed only while that flag is set, so touches that miss the handle pass through to
 * the list.
 */
package com.pelmetro.drag_sort_listview_lib;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

/**
 * DragSortListView 的触摸控制：按下在某行的拖动把手（dragHandleId）上时开始拖动，移动时更新浮动行，
 * 松手时放下。子类同时提供 FloatViewManager 的方法（浮动行的创建、移动和销毁）。
 * 只支持按下即开始拖动，dragInitMode / removeMode 仅为兼容保留。
 */
public abstract class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    /**
     * Returned when the point is not on a visible drag handle.
     */
    public static final int MISS = -1;

    private final DragSortListView mDslv;
    private final int mDragHandleId;
    private boolean mDragging;

    public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode) {
        mDslv = dslv;
        mDragHandleId = dragHandleId;
    }

    /**
     * 按下事件落在哪一行的拖动把手上；不在把手上时返回 MISS
     */
    public int startDragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    /**
     * Finds the adapter position under the point and maps it to a child through the first visible
     * position. It then locates the handle, which is the whole row when the id is 0, and tests the
     * point against the handle's bounds in list coordinates.
     */
    public int dragHandleHitPosition(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int touchPos = mDslv.pointToPosition(x, y);
        if (touchPos == AdapterView.INVALID_POSITION) {
            return MISS;
        }
        View item = mDslv.getChildAt(touchPos - mDslv.getFirstVisiblePosition());
        if (item == null) {
            return MISS;
        }
        View handle = mDragHandleId == 0 ? item : item.findViewById(mDragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return MISS;
        }
        // 把手在列表中的位置
        int left = 0;
        int top = 0;
        View v = handle;
        // Walks up from the handle to the list, adding each view's left and top minus its own
        // scroll. Example: a handle at (10, 5) inside a row at (0, 200), with no scroll, ends at
        // (10, 205).
        while (v != null && v != mDslv) {
            left += v.getLeft() - v.getScrollX();
            top += v.getTop() - v.getScrollY();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        // The right and bottom edges are exclusive, so a handle 40 wide at left 10 accepts x from
        // 10 to 49.
        if (x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight()) {
            return touchPos;
        }
        return MISS;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int position = startDragPosition(ev);
                // The list may still refuse the drag: it does so when dragging is disabled, when
                // no FloatViewManager is set, or when a float view already exists.
                if (position != MISS && mDslv.startDrag(position, x, y)) {
                    mDragging = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    mDslv.dragTo(x, y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    // Moves the float to the lift-off point before stopping, so the drop target
                    // comes from where the finger left the screen rather than from the last move
                    // event.
                    mDslv.dragTo(x, y);
                    mDslv.stopDrag();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Cancel removes the float view without calling the drop listener, so the
                    // order stays as it was.
                    mDslv.cancelDrag();
                    return true;
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event to the list's normal scrolling and click handling.
        return false;
    }
}
