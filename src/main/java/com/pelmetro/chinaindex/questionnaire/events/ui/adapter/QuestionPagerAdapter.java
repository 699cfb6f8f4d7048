/*
 * Supplies a ViewPager with one QuestionBaseFragment per AnsweredQuestion, each built from the
 * shared survey info and sample frame. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged makes the pager treat all current pages as gone and request them again.
 * update removes cached fragments from a given index to the end so that they are rebuilt from the
 * list. update relies on mViewId, which is set only in instantiateItem, so it has to run after the
 * pager has created at least one page.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question.QuestionBaseFragment;

import java.util.List;

public class QuestionPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = "QuestionPagerAdapter";
    private List<AnsweredQuestion> mAnsweredQuestionList;
    private int mViewId;
    private FragmentManager fm;

    private final SurveyInfo surveyInfo;
    private final ExtractedSampleData samplesFrame;

    public QuestionPagerAdapter(FragmentManager fm, SurveyInfo surveyInfa, ExtractedSampleData samplesFrame, List<AnsweredQuestion> answeredQuestionList) {
        super(fm);
        mAnsweredQuestionList = answeredQuestionList;
        this.fm = fm;
        this.surveyInfo = surveyInfa;
        this.samplesFrame = samplesFrame;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Records the pager's container id, which update needs to rebuild the fragment tags.
        mViewId = container.getId();
        Log.i(TAG, "instantiateItem, positioin is: " + position);
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        return QuestionBaseFragment.newInstance(surveyInfo, samplesFrame, mAnsweredQuestionList.get(position));
    }

    @Override
    public int getCount() {
        return mAnsweredQuestionList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Rebuilds the tag format FragmentPagerAdapter gives its fragments, so container id 5 and item
     * id 3 give "android:switcher:5:3".
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    public void update(int index) {
        FragmentTransaction transaction = fm.beginTransaction();
        // getItemId is not overridden, so the ids are positions; when index is at or past the
        // count, nothing is removed but the empty transaction is still committed.
        for (int i = index; i <= (getCount() - 1); i++) {
            Fragment fragment = fm.findFragmentByTag(makeFragmentName(mViewId, getItemId(i)));
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
        // Runs the removal at once, so the next instantiateItem finds no cached fragment and calls
        // getItem for a fresh one.
        fm.executePendingTransactions();
    }

    /**
     * Returns the adapter's own list; after changing it, callers need notifyDataSetChanged for the
     * pager to follow.
     */
    public List<AnsweredQuestion> getList() {
        return mAnsweredQuestionList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
