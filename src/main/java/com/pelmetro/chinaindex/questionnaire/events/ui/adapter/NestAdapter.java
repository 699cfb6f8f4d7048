/*
 * Lays out a flat list of matrix options two to a row, each row a pair of CheckedOptionView
 * widgets showing option titles and checked state. Row r shows entries 2r and 2r+1. A missing
 * partner leaves the right widget blank and hidden. getView only reads the options and never
 * writes selections back. The list passed in is kept by reference, so changes made through it
 * appear when the list view next redraws.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndexOption;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.CheckedOptionView;

import java.util.List;

/**
 * 嵌套的试题
 */
public class NestAdapter extends BaseAdapter {

    List<MatrixIndexOption> mMatrixIndexOptions;

    public NestAdapter(List<MatrixIndexOption> matrixIndexOptions){
        this.mMatrixIndexOptions = matrixIndexOptions;
    }

    /**
     * Example: 5 options give (5+1)/2 = 3 rows, and the third row holds only option 4; an empty
     * list gives 0 rows.
     */
    @Override
    public int getCount() {
        // Two options share a row; an odd last option is alone in its row.
        return (mMatrixIndexOptions.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        return mMatrixIndexOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Both widgets are looked up once per inflated row and cached in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nest_listview, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.checkedOptionView1 = (CheckedOptionView) convertView.findViewById(R.id.checkedOptionView1);
            viewHolder.checkedOptionView2 = (CheckedOptionView) convertView.findViewById(R.id.checkedOptionView2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Trace: row 2 of 5 options gives first = 4, and hasSecond = 5 < 5 is false, so the right
        // widget gets empty text, is unchecked and is hidden.
        int first = position * 2;
        boolean hasSecond = first + 1 < mMatrixIndexOptions.size();
        // Every field of both widgets is set on each bind, because a recycled row may still show
        // the previous pair's text or check state.
        viewHolder.checkedOptionView1.setOptionType("normal");
        viewHolder.checkedOptionView2.setOptionType("normal");
        viewHolder.checkedOptionView1.setText(mMatrixIndexOptions.get(first).getOptiontitle());
        viewHolder.checkedOptionView2.setText(hasSecond ? mMatrixIndexOptions.get(first + 1).getOptiontitle() : "");
        viewHolder.checkedOptionView1.setChecked(mMatrixIndexOptions.get(first).getSelected());
        viewHolder.checkedOptionView2.setChecked(hasSecond && mMatrixIndexOptions.get(first + 1).getSelected());
        // INVISIBLE hides the lone row's second widget but keeps its space in the row layout,
        // unlike GONE.
        viewHolder.checkedOptionView2.setVisibility(hasSecond ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    /**
     * Holds the two widgets found at inflation so later binds reuse them.
     */
    static class ViewHolder {
        public CheckedOptionView checkedOptionView1;
        public CheckedOptionView checkedOptionView2;
    }
}
