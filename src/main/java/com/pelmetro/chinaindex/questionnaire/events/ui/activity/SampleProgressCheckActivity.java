/*
 * Shows the completed samples of one survey, filtered by a condition string, as an expandable
 * list. onCreate reads the survey, the condition and a group title from the Intent and calls
 * getData, which asks the repository for the samples and then either fills the list or shows an
 * empty-state image. The refresh menu action and any return from a child activity call getData
 * again with the same survey id and condition. Every successful load writes into the shared map
 * and group list fields before a new SampleQualityAdapter is built from them.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadSample;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadSamples;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.SampleQualityAdapter;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SampleProgressCheckActivity extends BaseActivity {
    private String conditions;
    private String title;

    @Override
    protected int getContentView() {
        return R.layout.check_sample_progress;
    }

    /**
     * Declared as HashMap but built as a LinkedHashMap, so groups keep insertion order; it is
     * keyed by the title extra, and groupItems names the same keys for the adapter.
     */
    private HashMap<String,List<UploadSample>> uploadSampleMap = new LinkedHashMap<>();
    private List<String> groupItems = new ArrayList<>();
    private SurveyInfo mSurveyInfo;

    private ImageView ivEmptyHint;
    private ExpandableListView expandableListView;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reissues the same query, and the toast appears as soon as getData returns,
        // whatever the repository callback later reports.
        if (item.getItemId() == R.id.action_refresh){
            getData(mSurveyInfo.getSurveyid(), conditions);
            ToastUtil.showShort(this, "刷新成功");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ivEmptyHint = (ImageView) findViewById(R.id.ivEmptyHint);
        expandableListView = (ExpandableListView) findViewById(R.id.sampleProgressExpandList);
        conditions = getIntent().getStringExtra("sConditions");
        title = getIntent().getStringExtra("title");
        // The starting Intent must carry a SurveyInfo under "surveyInfo", because its title and id
        // are used right away. "sConditions" is passed through to the query, and "title" becomes
        // the list's group label.
        mSurveyInfo = (SurveyInfo) getIntent().getSerializableExtra("surveyInfo");
        setTitle(mSurveyInfo.getTitle());
        getData(mSurveyInfo.getSurveyid(), conditions);

    }

    private void getData(String surveyId, String conditions){
        SimpleAppLike.getRepository().getCompleteSamples(this, surveyId, conditions, new Repository.Callback<UploadSamples>() {
            @Override
            public void success(UploadSamples uploadSamples) {
                // The success field picks the branch. "001" shows the server's error text and
                // leaves the views as they are, "000" shows the samples or the empty hint, and any
                // other value shows the empty hint.
                if (uploadSamples.getSuccess().equals("001")){ // 拉取样本进度失败
                    ToastUtil.showShort(SampleProgressCheckActivity.this, uploadSamples.getError());
                }else if (uploadSamples.getSuccess().equals("000")){
                    if (uploadSamples.getUploadSamples().size() == 0){  // 如果当期条件目前完成样本量为0
                        setEmptyTip();
                        return;
                    }

                    groupItems.add(title);
                    // Sorts the list in place by UploadSample's natural order before it is stored,
                    // so the adapter receives it already sorted.
                    Collections.sort(uploadSamples.getUploadSamples());
                    uploadSampleMap.put(title, uploadSamples.getUploadSamples());
                    // A new adapter is built on every successful load from the shared map and
                    // group list, rather than updating the previous one.
                    SampleQualityAdapter adapter = new SampleQualityAdapter(SampleProgressCheckActivity.this, uploadSampleMap, groupItems, mSurveyInfo);
                    expandableListView.setAdapter(adapter);
                    // An earlier empty load may have hidden the list.
                    expandableListView.setVisibility(View.VISIBLE);
                    ivEmptyHint.setVisibility(View.GONE);
                    // The groups are expanded only after setAdapter, since they exist only once an
                    // adapter is set; every group starts open.
                    for (int i=0; i< adapter.getGroupCount(); i++){
                        expandableListView.expandGroup(i);
                    }
                }else { // 服务器失败
                    setEmptyTip();
                }
            }

            // A transport failure changes nothing on screen.
            @Override
            public void failure(String errorMessage) {

            }
        });

    }

    /**
     * 设置当期条件目前完成样本量为0的提示
     */
    private void setEmptyTip(){
        expandableListView.setVisibility(View.GONE);
        ivEmptyHint.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads after any child activity returns, whatever the request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getData(mSurveyInfo.getSurveyid(), conditions);
    }
}
