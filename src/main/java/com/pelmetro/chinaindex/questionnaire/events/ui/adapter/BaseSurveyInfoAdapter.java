/*
 * Generic flat adapter that keeps its own copy of the list passed to setData and lets subclasses
 * draw rows through getItemView. Button clicks inside rows go through AdapterOnClickListener,
 * which remembers a row position and passes the clicked view and that position to the registered
 * OnButtonClickListener.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSurveyInfoAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDataList = new ArrayList<T>();
    protected OnButtonClickListener mListener;

    /**
     * dataList must not be null. The adapter's list is cleared and refilled, so later changes to
     * the caller's list do not show up here.
     */
    public void setData(List<T> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }
    
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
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
    
    public interface OnButtonClickListener {
        void onButtonClick(View view, int position);
    }
    
    public static class AdapterOnClickListener implements View.OnClickListener {

        private int mPosition;
        private OnButtonClickListener mCallbacks;

        public AdapterOnClickListener(OnButtonClickListener listener) {
            mCallbacks = listener;
        }

        /**
         * Must be called whenever a row is bound, because the click reports whatever position was
         * set last.
         */
        public void setPosition(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // With no callback, the click is ignored.
            if (mCallbacks != null) {
                mCallbacks.onButtonClick(v, mPosition);
            }
        }
    }
}
