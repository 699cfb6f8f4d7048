/*
 * Downloads the extracted samples of one survey and shows them as tabs, one per property name,
 * each page being a SampleFloorFragment with that property's floor counts. onCreate calls
 * initData, which fetches the research-status table if none is stored and then asks the server for
 * its extraction time. That time decides whether the cached samples are shown or downloaded again.
 * getExtractedSampleData flattens the rows, links answered surveys, clears old rows when the
 * delete flag is set, saves, records the time, and calls refreshView, which rebuilds the tabs from
 * the database. The refresh menu item forces that delete-and-download path.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.action.SamplesAction;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleDatas;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleTime;
import com.pelmetro.chinaindex.questionnaire.events.entity.ResearchStatus;
import com.pelmetro.chinaindex.questionnaire.events.entity.ResearchStatuses;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.UserInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.SampleFloorFragment;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class SampleFloorActivity extends BaseActivity {

    private static final String TAG = SampleFloorActivity.class.getSimpleName();

    /**
     * These are the bundle keys getItem uses to pass a page's floor counts, property name and
     * survey to its fragment.
     */
    public static final String SURVEY_INFO = "surveyInfo";
    public static final String PROPERTY_NAME = "propertyName";
    public static final String FLOOR_COUNT = "floorCountDatas";
    public static final String EXTRACTED_SAPLEED_DATAS = "extractedSampleDatas";


    /**
     * There is one entry per tab, and getItem indexes into this list while TITLE is an array copy
     * of it. Both are replaced together in refreshView so the page count and the titles agree.
     */
    private List<String> propertyNames = new ArrayList<>();
    private DBUtil mDBUtil;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * This stays null until refreshView finds at least one property name, and the adapter is
     * attached only in that case.
     */
    private String[] TITLE;

    private TabPageIndicatorAdapter adapter;

    /**
     * A static progress dialog: show replaces the reference with a new dialog and dismiss clears
     * it.
     */
    private static ProgressDialog pDialog;

    private RelativeLayout rlEmptyHint;

    private SurveyInfo mSurveyInfo;
    //判断当前页是否已经点过删除按钮
    private boolean delete;
    private UserInfo userInfo;
    /**
     * The database copy of the survey for the current user: the extraction-time check and the
     * answered-survey lookup read it, while sample queries use mSurveyInfo from the intent.
     */
    private SurveyInfo surveyInfo;
    // The server's new extraction time, stored only once the samples of that time are saved.
    private String extractedTime;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sample_floor;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            // Any other item does nothing, but the event is still reported as handled.
            deleteAndReLoadData();
        }
        return true;
    }

    /**
     * The flag is consumed in bindAnsweredsurveyIdByRefreshSample. If the download fails before
     * that point, the flag stays set for the next download.
     */
    private void deleteAndReLoadData() {
        delete = true;
        getExtractedSampleData(mSurveyInfo.getSurveyid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDBUtil = DBUtil.getInstance(getApplicationContext());
        mSurveyInfo = (SurveyInfo) getIntent().getSerializableExtra("Extra_Info");
        setTitle("楼盘");
        initView();
        initData();
        userInfo = SimpleAppLike.getCurrentUser();
        surveyInfo = mDBUtil.getSurveyInfoById(mSurveyInfo.getSurveyid(), userInfo);

    }


    private void initData() {
        // Either branch reaches getExtractedSampleTime; when no statuses are stored,
        // getResearchStatus saves them first.
        if (mDBUtil.loadAllResearchStatus().size() == 0) {
            getResearchStatus();
        } else {
            getExtractedSampleTime();
        }
    }

    private void initView() {
        rlEmptyHint = (RelativeLayout) findViewById(R.id.rlEmptyHint);
        adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    }

    /**
     * 填充视图
     */

    public void refreshView() {
        // With no property names, only the empty hint is shown and any tabs already attached are
        // left as they are.
        propertyNames = mDBUtil.getPropertyNames(mSurveyInfo);
        if (propertyNames == null || propertyNames.size() == 0) {
            rlEmptyHint.setVisibility(View.VISIBLE);
        } else {
            rlEmptyHint.setVisibility(View.GONE);
            TITLE = propertyNames.toArray(new String[propertyNames.size()]);
            adapter.notifyDataSetChanged();
            viewPager.setAdapter(adapter);
            // Keeps one page on each side of the current one alive.
            viewPager.setOffscreenPageLimit(1);
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.tabLayout_color));
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            viewPager.setCurrentItem(0);
        }
    }

    private void getExtractedSampleTime() {
        SimpleAppLike.getRepository().getExtractedSampleTime(mSurveyInfo.getSurveyid(), new Repository.Callback<ExtractedSampleTime>() {
            @Override
            public void success(ExtractedSampleTime extractedSampleTime) {
                // Only the error is shown; no progress dialog is open at this point, because only
                // getExtractedSampleData opens one.
                if (extractedSampleTime.getSuccess().equals("001")) {
                    ToastUtil.showShort(SampleFloorActivity.this, extractedSampleTime.getError());
                } else {
                    if (extractedSampleTime.getSuccess().equals("000")) {

                        // An empty stored time means the first download, with nothing to delete. A
                        // different server time re-downloads with deletion, and the new time is
                        // stored once the download is saved. An equal time just shows the cached
                        // data.
                        String beforExtractedtime = surveyInfo.getExtractedtime();
                        if (beforExtractedtime.equals("")) {
                            extractedTime = extractedSampleTime.getTime();
                            getExtractedSampleData(mSurveyInfo.getSurveyid());
                        } else if (!beforExtractedtime.equals(extractedSampleTime.getTime())) {
                            extractedTime = extractedSampleTime.getTime();
                            deleteAndReLoadData();
                        } else {
                            dismiss();
                            refreshView();
                        }
                    }
                }
            }

            @Override
            public void failure(String message) {
                // Even when the time check fails, the tabs are built from whatever samples are
                // stored.
                if (SampleFloorActivity.this != null && !SampleFloorActivity.this.isFinishing())
                    ToastUtil.showShort(SampleFloorActivity.this, message);
                dismiss();
                refreshView();
            }
        });
    }

    public void getResearchStatus() {
        SimpleAppLike.getRepository().getResearchStatus(SampleFloorActivity.this, new Repository.Callback<ResearchStatuses>() {
            @Override
            public void success(ResearchStatuses researchStatuses) {
                if (researchStatuses.getSuccess().equals("001")) {
                    ToastUtil.showShort(SampleFloorActivity.this, researchStatuses.getError());
                } else {
                    List<ResearchStatus> list = researchStatuses.getResearchStatus();
                    mDBUtil.saveAllResearchStatus(list);
                    // Statuses are saved before the time check, so this path continues exactly as
                    // the cached one does.
                    getExtractedSampleTime();
                }
            }

            @Override
            public void failure(String message) {
                if (SampleFloorActivity.this != null && !SampleFloorActivity.this.isFinishing())
                    ToastUtil.showShort(SampleFloorActivity.this, message);
                // Unlike a failed time check, no tabs are built here.
                dismiss();
            }
        });
    }

    public void getExtractedSampleData(String surveyid) {
        // The dialog cannot be cancelled, so the screen stays blocked until a success or failure
        // callback dismisses it.
        show(this, "数据正在下载中，请稍后...");
        SimpleAppLike.getRepository().getExtractedSampleData(SampleFloorActivity.this, surveyid, new Repository.Callback<ExtractedSampleDatas>() {
            @Override
            public void success(ExtractedSampleDatas extractedSampleDatas) {
                if (extractedSampleDatas.getSuccess().equals("000")) {
                    // The saved list holds each top-level row plus, for rows whose Stargetsample
                    // is "1", their children. For example, two rows where one has "1" and three
                    // children gives five saved rows.
                    List<ExtractedSampleData> exsampleDatas = SamplesAction.insertTagsWithConditions(extractedSampleDatas.getExtractedSampleDatas(),SampleFloorActivity.this);
                    List<ExtractedSampleData> exsampleDatas1 = new ArrayList<>();
                    exsampleDatas1.addAll(exsampleDatas);
                    for (ExtractedSampleData sampleData : exsampleDatas) {
                        if(sampleData.getStargetsample().equals("1")){
                            for (ExtractedSampleData sampleData1_child : sampleData.getChildrens())
                                exsampleDatas1.add(sampleData1_child);
                        }
                    }
                    bindAnsweredsurveyIdByRefreshSample(exsampleDatas1);
                    setDefaultReseachStatus(exsampleDatas1);
                    mDBUtil.saveExtractedSampleDatas(exsampleDatas1);
                    // A failed or "001" download leaves the stored time unchanged, so the next
                    // time check downloads again.
                    if (extractedTime != null)
                        mDBUtil.updateExtractTime(surveyInfo, extractedTime);
                    dismiss();
                    refreshView();
                } else if (extractedSampleDatas.getSuccess().equals("001")) {
                    ToastUtil.showShort(SampleFloorActivity.this, extractedSampleDatas.getError());
                    dismiss();
                }
            }


            /**
             * 设置默认的研究状态
             * 默认为待研究，但是如果为4、5、6、7、8、50则状态不变
             * @param extractedSampleDatas extractedSampleDatas
             */
            private void setDefaultReseachStatus(List<ExtractedSampleData> extractedSampleDatas) {
                // For example, status "3" becomes "0" while "5" is kept.
                for(ExtractedSampleData extractedSampleData:extractedSampleDatas){
                    if(!extractedSampleData.getResearchstatus().equals("4")&&!extractedSampleData.getResearchstatus().equals("5")
                            &&!extractedSampleData.getResearchstatus().equals("6")
                            &&!extractedSampleData.getResearchstatus().equals("7")
                            &&!extractedSampleData.getResearchstatus().equals("8")
                            &&!extractedSampleData.getResearchstatus().equals("50")){
                        extractedSampleData.setResearchstatus("0");
                    }
                }
            }

            @Override
            public void failure(String message) {
                if (SampleFloorActivity.this != null && !SampleFloorActivity.this.isFinishing())
                    ToastUtil.showShort(SampleFloorActivity.this, message);
                dismiss();
            }
        });
    }

    /**
     * 根据样框id绑定研究单元
     */
    private void bindAnsweredsurveyIdByRefreshSample(List<ExtractedSampleData> exsampleDatas) {
        // Each row is tied to the intent's survey whether or not it matches an answered survey.
        // The deletion below runs after linking but before the caller saves the new rows.
        List<AnsweredSurvey> answeredSurveys = mDBUtil.getSurveysBySurveyInfo(surveyInfo);
        for (ExtractedSampleData sampleData : exsampleDatas) {
            if (answeredSurveys != null) {
                for (AnsweredSurvey answered : answeredSurveys) {
                    if (answered.getSampleFrameId() != null
                            && answered.getSampleFrameId().equals(sampleData.getSamplesframeid())) {
                        sampleData.setAnsweredSurvey(answered);
                    }
                }
            }
            sampleData.setSurveyInfo(mSurveyInfo);
        }
        if (delete)
            mDBUtil.deleteExtractedSampleDataBySurveyinfo_id("" + mSurveyInfo.getId());
        delete = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each call builds a new dialog and stores it in the static field.
     */
    private void show(Activity activity, String message) {
        pDialog = new ProgressDialog(activity);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage(message);
        pDialog.show();
    }

    /**
     * Does nothing when no dialog is showing, so failure and cached paths can call it without
     * checking.
     */
    private void dismiss() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Pages are removed when the adapter is set again, so each reload builds them anew with the
     * floor counts stored then.
     */
    class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Floor counts are queried from the database each time a page is created, not when
            // refreshView runs.
            Fragment fragment = new SampleFloorFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(FLOOR_COUNT, (ArrayList) mDBUtil.getFloorCount(mSurveyInfo, propertyNames.get(position)));
            bundle.putSerializable(PROPERTY_NAME, propertyNames.get(position));
            bundle.putSerializable(SURVEY_INFO, mSurveyInfo);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo wraps the index into TITLE: with three titles, position 4 gives TITLE[1].
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }

    }
}
