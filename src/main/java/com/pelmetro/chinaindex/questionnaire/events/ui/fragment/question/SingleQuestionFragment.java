/*
 * Handles a single-choice question on top of the shared list question base: tapping an option
 * either opens its nested question or records the option and moves on.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.OptionsNewAdpter;

public class SingleQuestionFragment extends ListQuestionBaseFragment {
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter calls this when it decides the next button should appear, and the callback
        // shows the inherited mBtnNext.
        mAdapter.setNextBtnVisibityInterface(new OptionsNewAdpter.NextBtnVisibityInterface() {
            @Override
            public void showNextBtn() {
                mBtnNext.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The base handler has already run, and a null row view stops here, so nothing is
        // recorded.
        if (null == view) {
            return;
        }
        // An option that carries a nested question goes to the sub-option flow instead of being
        // recorded and advancing.
        if (mAdapter.getOption(position).getNestQuestion() != null) {
            handleSubOptions(position);
        } else {
            mAdapter.addChoicedOption(position);
            handleNext();
        }
    }
}
