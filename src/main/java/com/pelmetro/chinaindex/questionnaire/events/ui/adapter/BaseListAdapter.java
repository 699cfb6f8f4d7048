/*
 * Base for list and grid adapters backed by one list. Counts and items come from mDataList, which
 * is treated as empty when null. Item ids are the row positions, and getView hands every row to
 * the subclass's getItemView.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView && GridView Adapter抽象
 *
 * @param <T>
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mCtx;
    protected List<T> mDataList;

    public BaseListAdapter(Context ctx, List<T> dataList) {
        mCtx = ctx;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list; getCount already reports zero in that case.
        return mDataList != null ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    abstract View getItemView(int position, View convertView, ViewGroup parent);
}
