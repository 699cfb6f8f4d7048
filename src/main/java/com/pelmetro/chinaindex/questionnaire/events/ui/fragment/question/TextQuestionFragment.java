/*
 * Gives a text question the shared question layout with no view setup, and getChoicedOptions
 * returns null rather than an empty list, so callers must handle null.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question;

import android.view.View;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;

import java.util.List;

public class TextQuestionFragment extends QuestionBaseFragment {
    @Override
    public int getLayout() {
        return R.layout.fragment_question;
    }

    @Override
    protected void initViews(View fragmentRootView) {

    }

    @Override
    protected List<Option> getChoicedOptions() {
        return null;
    }
}
