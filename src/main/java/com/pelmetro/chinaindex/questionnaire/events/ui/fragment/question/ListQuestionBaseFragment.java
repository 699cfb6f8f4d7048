/*
 * Base for list-style question fragments. It builds an option adapter from the current question,
 * binds it to the layout's list view, and routes nested-option handling back into the shared
 * handleNext flow. Subclasses override onItemClick to change the selection, and getChoicedOptions
 * reads what the adapter reports as chosen.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.action.OptionAction;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.OptionsNewAdpter;
import com.pelmetro.chinaindex.questionnaire.utils.QuestionType;

import java.util.List;

public class ListQuestionBaseFragment extends QuestionBaseFragment
        implements AdapterView.OnItemClickListener{

    private static final String TAG = "ListQuestionBaseFragment";
    protected OptionsNewAdpter mAdapter;
    protected ListView mListview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Matrix grade and matrix right/wrong questions skip the adapter, leaving mAdapter null;
        // MatrixQuestionFragment builds its own adapter instead.
        if (QuestionType.isMatrixGrade(mAQuestion.getQuestion())
                || QuestionType.isMatrixRightWrong(mAQuestion.getQuestion())) return;

        mAdapter = new OptionsNewAdpter(getActivity(), mCQuestion);
        mAdapter.setData(mCQuestion.getOptions());
    }

    @Override
    protected void initViews(View view) {
        mListview = view.findViewById(R.id.listView);
        mListview.setVisibility(View.VISIBLE);

        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(this);
    }

    protected void handleSubOptions(int index) {
        // OptionAction gets the adapter and tapped index; when it signals the next question,
        // handleNext validates and submits this question.
        OptionAction.handleSubOptions(getActivity(), mCQuestion, mAdapter, index, false, new OptionAction.NextQuestionListener() {
            @Override
            public void nextQuestion() {
                handleNext();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only logs; subclasses call this and then change the selection themselves.
        Log.i(TAG, "onItemClick");
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_question;
    }

    @Override
    protected List<Option> getChoicedOptions() {
        List<Option> choicedOption = mAdapter.getChoicedOption();
        // A null result makes handleNext send the question itself instead of built answers.
        if (choicedOption == null) return null;

        String msg = "";
        for (Option option : choicedOption) {
            msg += option.getOptiontitle() + ",";
        }
        return mAdapter.getChoicedOption();
    }
}
