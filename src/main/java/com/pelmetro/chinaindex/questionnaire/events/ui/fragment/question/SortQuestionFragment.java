/*
 * Shows a ranking question as a drag-and-drop list. A SortOptionsAdapter built from the inherited
 * question holds the order and checked state, and a DivideDragSortController decides where rows
 * may be dragged. When the question has nested sorting problems, a tap hands its row to
 * OptionAction with all set to false, and a reorder reported by the adapter does the same with all
 * set to true. Otherwise a tap just toggles the row. The adapter's sorted options are what the
 * base fragment gets as the chosen answer.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.action.OptionAction;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.SortingProblemNest;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.SortOptionsAdapter;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.DivideDragSortController;
import com.pelmetro.drag_sort_listview_lib.DragSortListView;

import java.util.List;

public class SortQuestionFragment extends ListQuestionBaseFragment implements SortOptionsAdapter.onSortChangedListener {
    private DragSortListView mListview;
    /**
     * This declaration shadows the inherited mAdapter, so code in this class reaches the sort
     * adapter while base-class code keeps its own field.
     */
    private SortOptionsAdapter mAdapter;
    private List<SortingProblemNest> sortingProblemNests;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is read once at creation, and onItemClick calls size() on it, so it must not be
        // null.
        sortingProblemNests = mCQuestion.getSortingProblemNestList();
        // onCreate runs before the fragment builds its views, so the adapter already exists when
        // initViews passes it to the controller and the list.
        mAdapter = new SortOptionsAdapter(getActivity(), mCQuestion);
        mAdapter.setOnSortChangedListener(this);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_question;
    }

    @Override
    protected void initViews(View fragmentRootView) {
        mListview = (DragSortListView) fragmentRootView.findViewById(R.id.dragSortListView);
        mListview.setVisibility(View.VISIBLE);

        // One controller is both the float view manager and the touch listener, so drag start and
        // drag limits come from the same object, while the adapter is the drop listener.
        DivideDragSortController controller = new DivideDragSortController(mListview, mAdapter);
        mListview.setAdapter(mAdapter);
        mListview.setFloatViewManager(controller);
        mListview.setOnTouchListener(controller);
        mListview.setDragEnabled(true);
        mListview.setDropListener(mAdapter);
        mListview.setOnItemClickListener(this);
    }

    @Override
    protected List<Option> getChoicedOptions() {
        return mAdapter.getSoredOptions();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // When checkMaxAnswerNum returns true for this row, the tap is ignored.
        if (mAdapter.checkMaxAnswerNum(position)) {
            return;
        }
        // With nested sorting problems the tap goes through OptionAction with all false; without
        // them it only flips the row's checked state.
        if(sortingProblemNests.size() != 0){
            handleSortSubOptions(position, false);
        }else{
            mAdapter.setChecked(position, !mAdapter.isChecked(position));
        }
    }

    public void handleSortSubOptions(final int position, final boolean all) {
        OptionAction.handleSortSubOptions(getActivity(), mAdapter, position, all, sortingProblemNests, null);
    }

    @Override
    public void sortChanged(final int position) {
        handleSortSubOptions(position, true);
    }

    /**
     * Wraps the word in bold and adds the totals in square brackets inside a colored font tag; for
     * example, ("Rank", "3") gives <strong>Rank</strong><font color="#F5B961">[3]</font>.
     */
    private static String setQuestionTitle(String word,String totals) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("<strong>");
        sBuilder.append(word);
        sBuilder.append("</strong>");
        sBuilder.append("<font color=\"#F5B961\">");
        sBuilder.append("[");
        sBuilder.append(totals);
        sBuilder.append("]");
        sBuilder.append("</font>");
        return sBuilder.toString();
    }


}
