/*
 * Builds a three-page pager with a tab strip for one survey and keeps a reference to the quality
 * page, so that a result from the detail screen can make it reload. The pager adapter creates the
 * pages, and instantiateItem records the quality fragment each time the pager creates or
 * reattaches it.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.SampleDataFragment;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.SampleProgressFragment;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.SampleQualityFragment;

/**
 * Sample management of one survey: the tabs 样本质量, 样本进度 and 样本数据, each a fragment that gets the
 * survey under "Extra_Info" and its tab index under "position".
 */
public class SampleManageActivity extends BaseActivity {

    /**
     * Request code SampleQualityAdapter uses when it opens SampleDetailActivity from this screen.
     */
    private static final int GET_SAMPLE_DETAIL = 100;

    /**
     * Its length sets the page count, and its order matches the fragments getItem creates for
     * positions 0, 1 and 2.
     */
    private static final String[] TITLE = {"样本质量", "样本进度", "样本数据"};

    private SurveyInfo mSurveyInfo;
    private SampleQualityFragment qualityFragment;

    @Override
    protected int getContentView() {
        return R.layout.activity_sample_manage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same survey object is passed on to every page under the same key.
        mSurveyInfo = (SurveyInfo) getIntent().getSerializableExtra("Extra_Info");
        setTitle("样本管理");

        ViewPager viewPager = (ViewPager) findViewById(R.id.sample_manage_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sample_manage_tabs);
        viewPager.setAdapter(new SampleManagePagerAdapter(getSupportFragmentManager()));
        // A limit of 2 keeps all three pages alive, so the quality fragment stays added while
        // another page is shown.
        viewPager.setOffscreenPageLimit(TITLE.length - 1);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.tabLayout_color));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from a sample's detail, where it may have been approved or excluded: the quality
        // list is fetched again.
        if (requestCode == GET_SAMPLE_DETAIL && resultCode == RESULT_OK && qualityFragment != null
                && qualityFragment.isAdded()) {
            // Reloads the quality list by survey id only when the detail screen reports RESULT_OK
            // and the page is attached.
            qualityFragment.getUploadSample(mSurveyInfo.getSurveyid());
        }
    }

    private class SampleManagePagerAdapter extends FragmentPagerAdapter {

        SampleManagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Any position past 1 gets the data page; getCount keeps positions within 0 to 2.
            if (position == 0) {
                fragment = new SampleQualityFragment();
            } else if (position == 1) {
                fragment = new SampleProgressFragment();
            } else {
                fragment = new SampleDataFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("Extra_Info", mSurveyInfo);
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns a fragment it already holds under its tag without
            // calling getItem, as after a recreation, so the reference is taken here and not in
            // getItem.
            Object item = super.instantiateItem(container, position);
            if (item instanceof SampleQualityFragment) {
                qualityFragment = (SampleQualityFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE[position];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }
}
