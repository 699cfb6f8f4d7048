/*
 * Handles item taps for multiple-choice questions, adding options or toggling nested ones through
 * the shared adapter.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.chinaindex.questionnaire.events.entity.Option;

public class MultipleQuestionFragment extends ListQuestionBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        super.onItemClick(adapterView, view, i, l);
        // When checkMaxAnswerNum returns true for this index, the tap is ignored and the selection
        // stays unchanged.
        if (mAdapter.checkMaxAnswerNum( i)) {
            return;
        }

        Option option = mAdapter.getOption(i);
        // An option with a nested question opens sub-option handling when it is first chosen and
        // clears its selected data when tapped again.
        if (option.getNestQuestion() != null) {
            if (!option.getSelected()) {
                handleSubOptions(i);
            } else {
                mAdapter.clearSelectedData(option);
            }
        } else {
            mAdapter.addChoicedOption(i);
        }
    }

}
