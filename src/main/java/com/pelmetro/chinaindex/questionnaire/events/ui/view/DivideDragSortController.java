/*
 * Customizes drag-sorting in the options list around the row at the adapter's divide position.
 * startDragPosition only lets rows before that position start a drag, and only from a touch to the
 * right of the list's left third. onCreateFloatView records the dragged position, and
 * onDragFloatView uses it to clamp the floating row so it stays on its own side of the divide row.
 * The float view comes from the adapter and is left as is when the drag ends.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.view;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.SortOptionsAdapter;
import com.pelmetro.drag_sort_listview_lib.DragSortController;
import com.pelmetro.drag_sort_listview_lib.DragSortListView;

public class DivideDragSortController extends DragSortController {
   private SortOptionsAdapter myAdapter;
    private DragSortListView mListView;
    /**
     * This is the position of the row being dragged, set in onCreateFloatView and read on every
     * drag move.
     */
    private int mPos;
    /**
     * The value is -1 until the first drag move stores the float view's height.
     */
    private int origHeight = -1;

    public DivideDragSortController(DragSortListView listView, SortOptionsAdapter adapter) {
        super(listView, R.id.drag_handle, 0, 0);
        this.myAdapter = adapter;
        this.mListView = listView;
    }

    @Override
    public int startDragPosition(MotionEvent ev) {
        int res = super.dragHandleHitPosition(ev);
        // A hit on the divide row or any row after it never starts a drag.
        if (res >= myAdapter.getDividePosition()) {//不是可选选项
            return MISS;
        }

        int viewWidth = mListView.getWidth();
        // This uses integer thirds, so on a 900 px wide list a touch must be at x above 300 to
        // start a drag.
        int blockWidth = viewWidth / 3;
        if ((int)ev.getX() > blockWidth) {
            return res;
        }

        return MISS;
    }

    @Override
    public View onCreateFloatView(int position) {
        mPos = position;
        View item = myAdapter.getView(position, null, mListView);
        // 10000 is the top drawable level, so a level-dependent background draws the floating copy
        // in its fully raised state.
        item.getBackground().setLevel(10000);

        return item;
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
        int firstPos = mListView.getFirstVisiblePosition();
        int divHeight = mListView.getDividerHeight();
        int dividePos = myAdapter.getDividePosition();

        if (origHeight == -1) {
            origHeight = floatView.getHeight();
        }

        // The child index is the divide position minus the first visible position, and getChildAt
        // gives null when the divide row is off screen, so the float then moves without limits.
        View first = mListView.getChildAt(dividePos - firstPos);

        if (first != null) {
            // A dragged row at or after the divide position stays below the divide row's bottom
            // plus one divider; for example, a bottom of 500 and a divider of 2 force y to at
            // least 502. An earlier row must keep its whole height above the divide row's top
            // minus one divider.
            if (mPos >= dividePos) {//插入项不能高于被选项
                int limit = first.getBottom() + divHeight;
                if (floatPoint.y < limit) {
                    floatPoint.y = limit;
                }
            } else {//插入项不能低于未选项
                int limit = first.getTop() - divHeight - floatView.getHeight();
                if (floatPoint.y > limit) {
                    floatPoint.y = limit;
                }
            }
        }
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        //do nothing
    }

}
