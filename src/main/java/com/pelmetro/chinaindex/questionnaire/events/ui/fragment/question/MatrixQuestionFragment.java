/*
 * Shows a matrix question through its own MatrixQuestionAdapter instead of the inherited option
 * adapter. onCreate fills the adapter from the current question and the survey's matrix sort type,
 * and initViews binds it to a non-clickable list with a transparent selector. Answers come from
 * the adapter's matrix options rather than from item clicks.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.MatrixQuestionAdapter;

import java.util.List;

/**
 * 问题类型：矩阵题
 */
public class MatrixQuestionFragment extends ListQuestionBaseFragment {

    /**
     * Shadows the parent's mListview, so the inherited field stays unset for this fragment.
     */
    private ListView mListview;
    private MatrixQuestionAdapter matrixAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData reads mCQuestion and matrixSortType, which the base onCreate fills from the
        // arguments, so it must run after super.
        initData();
    }

    private void initData() {
        matrixAdapter = new MatrixQuestionAdapter(getActivity(), null);
        matrixAdapter.setData(mCQuestion, matrixSortType);
    }

    @Override
    protected void initViews(View view) {
        mListview = view.findViewById(R.id.listView);

        //设置透明的列表项点击选择效果
        mListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListview.setVisibility(View.VISIBLE);
        mListview.setAdapter(matrixAdapter);
        mListview.setClickable(false);
    }

    @Override
    protected List<Option> getChoicedOptions() {
        return matrixAdapter.getMatrixOption();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_question;
    }

}
