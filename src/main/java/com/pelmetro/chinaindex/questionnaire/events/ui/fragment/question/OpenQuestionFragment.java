/*
 * Records a tapped list item as chosen through the adapter; everything else comes from the list
 * base.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question;

import android.view.View;
import android.widget.AdapterView;

public class OpenQuestionFragment extends ListQuestionBaseFragment {

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        super.onItemClick(adapterView, view, i, l);
        mAdapter.addChoicedOption(i);
    }
}
