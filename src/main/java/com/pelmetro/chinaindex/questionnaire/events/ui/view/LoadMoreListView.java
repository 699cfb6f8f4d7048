/*
 * A ListView that listens to its own scrolling and, when scrolling comes to rest with the last
 * adapter row visible, sets its loading flag and calls the load-more listener once. The flag stays
 * set until the caller clears it with setLoadingMore(false), so the caller must do that after each
 * page loads or fails, or no later request is made.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑到底部停下时请求加载下一页的 ListView。加载期间（setLoadingMore(true) 到 setLoadingMore(false)）
 * 不再重复请求。
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mIsLoadingMore;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setLoadingMore(boolean loadingMore) {
        mIsLoadingMore = loadingMore;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the change to idle counts, so a fling past the end triggers one request when it
        // stops rather than one per frame.
        if (scrollState != SCROLL_STATE_IDLE || mOnLoadMoreListener == null || mIsLoadingMore) {
            return;
        }
        // With header or footer views ListView wraps the adapter, so this count and
        // getLastVisiblePosition both include them and still compare correctly; a missing or empty
        // adapter gives 0 and never triggers.
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (count > 0 && getLastVisiblePosition() == count - 1) {
            // Set before the callback, so idle events that arrive while the page is loading are
            // ignored even if the listener returns at once.
            mIsLoadingMore = true;
            mOnLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
