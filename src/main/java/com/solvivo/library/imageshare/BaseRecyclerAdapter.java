/*
 * Generic RecyclerView adapter base. It inflates the subclass's single layout for every item and
 * passes binding to bindData with the item at that position. Clicks go through the overridable
 * onItemClick to an optional listener. Each ViewHolder caches child views by id, so repeated
 * getView calls on a holder skip findViewById.
 */
package com.solvivo.library.imageshare;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView 适配器基类：子类给出条目布局并绑定数据，条目点击交给 OnItemClickListener
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {

    /**
     * Kept as the same list object that was passed in; changes made to it appear on screen only
     * after a notify call.
     */
    protected List<T> mData;
    private OnItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(List<T> data) {
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * 条目布局
     */
    protected abstract int getItemLayoutId();

    /**
     * 绑定条目数据
     */
    protected abstract void bindData(ViewHolder holder, int position, T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // passed only so the layout's params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        bindData(holder, position, mData.get(position));
        // Sets a new listener on every bind, replacing the one left from the item this holder
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position when the click happens, not when the item was bound, because
                // items may have moved since. NO_POSITION means the holder no longer maps to an
                // item, and the click is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClick(v, adapterPosition);
                }
            }
        });
    }

    /**
     * 条目被点击；子类可先更新自身状态再调用 super 通知监听
     */
    protected void onItemClick(View view, int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter built with null shows nothing instead of
        // failing.
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Keyed by view id, one cache per holder.
         */
        private final SparseArray<View> mViews = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            // Unchecked cast: asking for the wrong view type fails with a ClassCastException where
            // the caller assigns the result.
            return (V) view;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
