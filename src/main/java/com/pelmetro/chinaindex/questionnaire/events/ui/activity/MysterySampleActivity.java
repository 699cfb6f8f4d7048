/*
 * Shows the sample rows of one survey, taken from the "Extra_Info" intent extra, in a
 * pull-to-refresh list, and keeps the local database in step with the server's copy. onCreate
 * builds the list and adapter, then initData fetches the status table if none is stored, and the
 * sample download follows through handler message 0. getSampleDataDistribution merges the server
 * list into the database, reads the stored rows back into reLoadSampleDatas, and posts message 1.
 * The handler then sorts those rows and hands them to the adapter. A pull-to-refresh or a
 * returning activity starts the same download again.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.MysteryStatus;
import com.pelmetro.chinaindex.questionnaire.events.entity.MysteryStatuses;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistribution;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistributions;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.BaseSurveyInfoAdapter;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.MysterySampleAdapter;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as both the adapter's button listener and the swipe layout's refresh listener, so both are
 * wired to this instance in initView.
 */
public class MysterySampleActivity extends BaseActivity implements BaseSurveyInfoAdapter.OnButtonClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = MysterySampleActivity.class.getSimpleName();

    private ListView listview;

    private MysterySampleAdapter mysterySampleAdapter;

    //刷新插件
    private SwipeRefreshLayout swipeRefreshLayout;

    private RelativeLayout rlEmptyHint;
    private SurveyInfo mSurveyInfo;
    /**
     * Rows for this survey as last read from the database, written by the repository callbacks and
     * read by handler message 1.
     */
    private List<SampleDataDistribution> reLoadSampleDatas;

    /**
     * Carries work from the repository callbacks to the looper of the thread that ran onCreate:
     * message 0 starts a sample download and message 1 renders reLoadSampleDatas.
     */
    private Handler myHandler;

    @Override
    protected int getContentView() {
        return R.layout.mystery_sample_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("神秘客样框");
        initView();

        initData();
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        getSampleDataDistribution();
                        break;
                    case 1:
                        // An empty result shows the empty hint and stops the spinner, and the
                        // adapter keeps its previous rows.
                        if (reLoadSampleDatas.size() != 0) {
                            // Collections.sort needs the element type to be Comparable, so row
                            // order comes from SampleDataDistribution's compareTo.
                            Collections.sort(reLoadSampleDatas);
                            mysterySampleAdapter.setData(reLoadSampleDatas);
                            mysterySampleAdapter.notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            rlEmptyHint.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void initView() {
        rlEmptyHint = (RelativeLayout) findViewById(R.id.rlEmptyHint);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.style_color_primary_light),
                getResources().getColor(R.color.style_color_primary), getResources().getColor(R.color.style_color_primary_dark));
        swipeRefreshLayout.setOnRefreshListener(this);

        listview = (ListView) findViewById(R.id.mystery_listview);
        // Every download and database query here is keyed on this survey, so the starting intent
        // must carry it.
        mSurveyInfo = (SurveyInfo) getIntent().getSerializableExtra("Extra_Info");
        mysterySampleAdapter = new MysterySampleAdapter(this, mSurveyInfo);
        mysterySampleAdapter.setOnButtonClickListener(this);

        listview.setAdapter(mysterySampleAdapter);
    }

    /**
     * Both branches end in getSampleDataDistribution: with no stored statuses, getMysteryStatus
     * saves them first and then posts message 0.
     */
    private void initData() {
        if (SimpleAppLike.getDButil().loadAllMysteryStatus().size() == 0) {
            getMysteryStatus();
        } else {
            getSampleDataDistribution();
        }
    }

    public void getMysteryStatus() {
        SimpleAppLike.getRepository().getMysteryStatus(MysterySampleActivity.this, new Repository.Callback<MysteryStatuses>() {
            @Override
            public void success(MysteryStatuses mysteryStatuses) {
                // On "001" only the error is shown and no sample download follows, so the list
                // stays empty until the user refreshes.
                if (mysteryStatuses.getSuccess().equals("001")) {
                    ToastUtil.showShort(MysterySampleActivity.this, mysteryStatuses.getError());
                } else {
                    List<MysteryStatus> list = mysteryStatuses.getResearchStatus();
                    SimpleAppLike.getDButil().saveAllMysteryStatus(list);
                    myHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void failure(String message) {
                if (MysterySampleActivity.this != null && !MysterySampleActivity.this.isFinishing())
                    ToastUtil.showShort(MysterySampleActivity.this, message);
            }
        });
    }

    /**
     * On "000", a survey with stored rows is merged by frame ID: new IDs are added, missing IDs
     * are deleted, and then status changes are copied. A survey with no stored rows has the whole
     * list saved. Either way, the rows are read back and posted as message 1.
     */
    public void getSampleDataDistribution() {
        SimpleAppLike.getRepository().getSampleDataDistribution(this, mSurveyInfo.getSurveyid(), new Repository.Callback<SampleDataDistributions>() {
            @Override
            public void success(SampleDataDistributions sampleDistributions) {
                if (sampleDistributions.getSuccess().equals("000")) {
                    List<SampleDataDistribution> beforeSurveyInformation = SimpleAppLike.getDButil().getDistributeData(mSurveyInfo);
                    // Both helpers compare against this snapshot taken before any change, so rows
                    // just inserted by saveNewSample are never candidates for deletion.
                    if (beforeSurveyInformation.size() != 0) {
                        saveNewSample(beforeSurveyInformation, sampleDistributions.getSampleDataDistribution());
                        deleteOldSample(beforeSurveyInformation, sampleDistributions.getSampleDataDistribution());
                        // The rows are read again here so the update loop below also reaches the
                        // rows just inserted.
                        reLoadSampleDatas = SimpleAppLike.getDButil().getDistributeData(mSurveyInfo);
                        //更新
                        for (SampleDataDistribution sample : sampleDistributions.getSampleDataDistribution()) {
                            for (SampleDataDistribution BeforeSampleDataDistribution : reLoadSampleDatas) {
                                // Sits in the inner loop, so it logs once per stored and server
                                // row pair, not once per server row.
                                Log.i(TAG, "ResearchStatus:  " + sample.getResearchStatus());
                                if (BeforeSampleDataDistribution.getSamplesFrameID().equals(sample.getSamplesFrameID())) {
                                    if (!BeforeSampleDataDistribution.getResearchStatus().equals("-210")
                                            && !BeforeSampleDataDistribution.getResearchStatus().equals(sample.getResearchStatus())) {
                                        SimpleAppLike.getDButil().updateSampleDataDistribution(BeforeSampleDataDistribution, sample);
                                    }
                                }
                            }
                        }
                    } else {
                        // First download: each row is tied to this survey, and a row with status
                        // "-230" and state "1" is stored with status "0".
                        for (SampleDataDistribution sampleDataDistribution : sampleDistributions.getSampleDataDistribution()) {
                            sampleDataDistribution.setSurveyInfo(mSurveyInfo);
                            if (sampleDataDistribution.getResearchStatus().equals("-230") && sampleDataDistribution.getState().equals("1")) {
                                sampleDataDistribution.setResearchStatus("0");
                            }
                        }
                        // Linking happens before saving so the answered-survey links are written
                        // along with the rows.
                        bindAnsweredsurveyIdByRepublicSurvey(sampleDistributions.getSampleDataDistribution());
                        SimpleAppLike.getDButil().saveSampleDataDistribution(sampleDistributions.getSampleDataDistribution());
                    }
                    // Read back after the updates so message 1 shows what the database now holds,
                    // not the raw server list.
                    reLoadSampleDatas = SimpleAppLike.getDButil().getDistributeData(mSurveyInfo);
                    myHandler.sendEmptyMessage(1);
                } else if (sampleDistributions.getSuccess().equals("001")) {
                    ToastUtil.showShort(MysterySampleActivity.this, sampleDistributions.getError());
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void failure(String message) {
                // On a network failure, whatever the database already holds is still shown.
                reLoadSampleDatas = SimpleAppLike.getDButil().getDistributeData(mSurveyInfo);
                myHandler.sendEmptyMessage(1);
                if (MysterySampleActivity.this != null && !MysterySampleActivity.this.isFinishing())
                    ToastUtil.showShort(MysterySampleActivity.this, message);
            }
        });
    }

    /**
     * 根据样框id绑定研究单元
     */
    private void bindAnsweredsurveyIdByRepublicSurvey(List<SampleDataDistribution> sampleDataDistributions) {
        List<AnsweredSurvey> answeredSurveys = SimpleAppLike.getDButil().getAllSurveysBySurveyInfo(mSurveyInfo);
        if (answeredSurveys != null) {
            for (SampleDataDistribution sampleDataDistribution : sampleDataDistributions) {
                // Every match overwrites the last, so if several answered surveys share a frame
                // ID, the last one in the list wins.
                for (AnsweredSurvey answered : answeredSurveys) {
                    if (answered.getSampleFrameId() != null && answered.getSampleFrameId()
                            .equals(sampleDataDistribution.getSamplesFrameID())) {
                        sampleDataDistribution.setAnsweredSurvey(answered);
                    }
                }
            }
        }
    }

    /**
     * Saves only the server rows whose frame ID is not stored yet. For example, stored {A, B} and
     * server {B, C} saves C, tied to this survey and linked to its answered survey. List.contains
     * is linear, so the cost grows with the product of both sizes.
     */
    private void saveNewSample(List<SampleDataDistribution> beforeSurveyInformation, List<SampleDataDistribution> sampleDistributions) {
        List<String> beforeUserCodes = new ArrayList<>();
        for (SampleDataDistribution beforeSampleDataDistribution : beforeSurveyInformation) {
            beforeUserCodes.add(beforeSampleDataDistribution.getSamplesFrameID());
        }
        List<SampleDataDistribution> newSampleDataDistributions = new ArrayList<>();
        for (SampleDataDistribution sampleDataDistribution : sampleDistributions) {
            if (!beforeUserCodes.contains(sampleDataDistribution.getSamplesFrameID())) {
                sampleDataDistribution.setSurveyInfo(mSurveyInfo);
                newSampleDataDistributions.add(sampleDataDistribution);
            }
        }
        if (newSampleDataDistributions.size() != 0) {
            bindAnsweredsurveyIdByRepublicSurvey(newSampleDataDistributions);
            SimpleAppLike.getDButil().saveSampleDataDistribution(newSampleDataDistributions);
        }
    }

    /**
     * This is the reverse of saveNewSample: with stored {A, B} and server {B, C}, A is deleted.
     * Nothing is deleted when every stored ID is still on the server.
     */
    private void deleteOldSample(List<SampleDataDistribution> beforeSurveyInformation, List<SampleDataDistribution> sampleDistributions) {
        List<String> userCodes = new ArrayList<>();
        for (SampleDataDistribution sampleDataDistribution : sampleDistributions) {
            userCodes.add(sampleDataDistribution.getSamplesFrameID());
        }
        List<SampleDataDistribution> deleteSampleDataDistribution = new ArrayList<>();
        for (SampleDataDistribution beforeSampleDataDistribution : beforeSurveyInformation) {
            if (!userCodes.contains(beforeSampleDataDistribution.getSamplesFrameID())) {
                deleteSampleDataDistribution.add(beforeSampleDataDistribution);
            }
        }
        if (deleteSampleDataDistribution.size() != 0) {
            SimpleAppLike.getDButil().deleteOldSampleDataDistribution(deleteSampleDataDistribution);
        }
    }


    @Override
    public void onButtonClick(View view, int position) {
        view.getId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Message 0 downloads again and replaces reLoadSampleDatas before anything is rendered.
        reLoadSampleDatas = SimpleAppLike.getDButil().getDistributeData(mSurveyInfo);
        myHandler.sendEmptyMessage(0);
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped by handler message 1 or by the "001" branch.
        getSampleDataDistribution();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
