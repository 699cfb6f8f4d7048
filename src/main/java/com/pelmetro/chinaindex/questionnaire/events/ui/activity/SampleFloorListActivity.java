/*
 * Reads one building's samples from the local database and shows them in two tabbed lists; both
 * adapters call back here through ShowDialogListener and GotoSurveyActivityListener. loadData is
 * the single refresh path: it runs on creation, on every return from a questionnaire, after each
 * mark and after a successful submit. Marking runs through showDialog, sometimes editTime, and
 * then marked. Submitting collects the unsubmitted marks straight from the database and flags them
 * only after the server accepts them. The status map is built once in onCreate and shared by both
 * adapters and the picker.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.Constants;
import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.action.SamplesAction;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.entity.ResearchStatus;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.UpdataStatusesResult;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.EnableSampleAdapter;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.SampleListAdapter;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.SampleFloorFragment;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.bottompickerdialog.costompicker.ArrayData;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.bottompickerdialog.costompicker.CustomPickerDialog;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.bottompickerdialog.timepicker.TimeDialog;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.DateUtil;
import com.pelmetro.chinaindex.questionnaire.utils.DialogUtil;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The samples of one building (property, land and floor number from SampleFloorFragment). The tab
 * 全部样本 lists the main samples that are not hidden, each with its substitute samples under it
 * (SampleListAdapter); the tab 可执行样本 lists the samples that can still be worked on
 * (DBUtil.getEnableSamples, EnableSampleAdapter). A row's answer button opens the questionnaire for
 * that sample; its sign button marks a research status, stored locally and sent to the server with
 * 提交标记, after which the marks count as submitted.
 */
public class SampleFloorListActivity extends BaseActivity implements ShowDialogListener,
        GotoSurveyActivityListener {

    /**
     * Passed to startActivityForResult; onActivityResult reloads whatever the request code.
     */
    private static final int REQUEST_SURVEY = 100;

    /**
     * These are compared with the description picked in the dialog, not with a stored status
     * value.
     */
    private static final String STATUS_NOT_START = "未开始";
    private static final String STATUS_VISIT_AGAIN = "再次约访";

    private DBUtil mDBUtil;
    private SurveyInfo mSurveyInfo;
    private String floorNumber;
    private String land;
    private String propertyName;

    /**
     * Research status value → description, in the order the status table was stored.
     */
    private LinkedHashMap<String, String> researchStatusMaps = new LinkedHashMap<>();
    private ArrayList<String> researchStatusDescriptions = new ArrayList<>();

    private ExpandableListView sampleExpendList;
    private ListView enableSampleList;
    private TextView tvEmpty;
    private TabLayout tabLayout;

    private SampleListAdapter sampleListAdapter;
    private EnableSampleAdapter enableSampleAdapter;

    private List<ExtractedSampleData> parentSamples = new ArrayList<>();
    private List<ExtractedSampleData> enableSamples = new ArrayList<>();
    private LinkedHashMap<ExtractedSampleData, List<ExtractedSampleData>> sampleMaps = new LinkedHashMap<>();

    @Override
    protected int getContentView() {
        return R.layout.activity_sample_floor_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDBUtil = DBUtil.getInstance(getApplicationContext());
        Intent intent = getIntent();
        floorNumber = intent.getStringExtra(SampleFloorFragment.FLOOR_NUMBER);
        land = intent.getStringExtra(SampleFloorFragment.LAND);
        propertyName = intent.getStringExtra(SampleFloorFragment.PROPERTY_NAME);
        mSurveyInfo = (SurveyInfo) intent.getSerializableExtra(SampleFloorFragment.SURVEY_INFO);
        // A missing land becomes "" so the title reads without it: property "A", land "3", floor
        // "5" gives "A 3-5号楼", while land "" and floor "5号楼" give "A 5号楼".
        if (land == null) {
            land = "";
        }
        String landName = land.equals("") ? "" : land + "-";
        setTitle(propertyName + " " + landName + (floorNumber.contains("号楼") ? floorNumber : floorNumber + "号楼"));

        // The status map must be filled before the picker or the adapters read it, and initView
        // must run before loadData, which fills the adapters and reads the selected tab.
        initResearchStatus();
        initView();
        loadData();
    }

    private void initResearchStatus() {
        for (ResearchStatus researchStatus : mDBUtil.loadAllResearchStatus()) {
            researchStatusMaps.put(researchStatus.getValue(), researchStatus.getDescription());
        }
        // The description list keeps the map's insertion order, so an index picked in the dialog
        // maps back to the same entry.
        researchStatusDescriptions.addAll(researchStatusMaps.values());
    }

    private void initView() {
        tvEmpty = (TextView) findViewById(R.id.tvSampleEmpty);
        sampleExpendList = (ExpandableListView) findViewById(R.id.sampleExpendList);
        enableSampleList = (ListView) findViewById(R.id.enableSampleList);
        Button btnSubmit = (Button) findViewById(R.id.btnSubmitStatus);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitResearchStatus();
            }
        });

        sampleListAdapter = new SampleListAdapter(this, sampleExpendList, mSurveyInfo);
        sampleListAdapter.setShowDialogListener(this);
        sampleListAdapter.setGotoSurveyActivityListener(this);
        sampleExpendList.setAdapter(sampleListAdapter);

        enableSampleAdapter = new EnableSampleAdapter(researchStatusMaps);
        enableSampleAdapter.setShowDialogListener(this);
        enableSampleAdapter.setGotoSurveyActivityListener(this);
        enableSampleList.setAdapter(enableSampleAdapter);

        tabLayout = (TabLayout) findViewById(R.id.sampleTabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("全部样本"));
        tabLayout.addTab(tabLayout.newTab().setText("可执行样本"));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.tabLayout_color));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showCurrentList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Reads this building's samples from the database again and refreshes both lists.
     */
    private void loadData() {
        // Every call re-queries all three lists, so the adapters always show what the database
        // holds after the latest mark or submit.
        long surveyInfoId = mSurveyInfo.getId();
        parentSamples = mDBUtil.getParentExtractedSampleDatas(surveyInfoId, propertyName, floorNumber, land);
        List<ExtractedSampleData> childSamples = mDBUtil.getChildExtractedSampleDatas(surveyInfoId, propertyName, floorNumber, land);
        // groupSamples drops hidden main samples from parentSamples.
        sampleMaps = SamplesAction.groupSamples(parentSamples, childSamples);
        sampleListAdapter.setData(sampleMaps, parentSamples, childSamples, researchStatusMaps);

        enableSamples = mDBUtil.getEnableSamples(surveyInfoId, propertyName, floorNumber, land);
        enableSampleAdapter.setData(enableSamples);
        showCurrentList();
    }

    private void showCurrentList() {
        // getSelectedTabPosition gives -1 when nothing is selected, which is treated like the
        // first tab.
        boolean all = tabLayout.getSelectedTabPosition() <= 0;
        // Emptiness is judged per tab: the grouped map for 全部样本, the enabled list for 可执行样本; the
        // empty text replaces whichever list is hidden.
        boolean empty = all ? sampleMaps.isEmpty() : enableSamples.isEmpty();
        sampleExpendList.setVisibility(all && !empty ? View.VISIBLE : View.GONE);
        enableSampleList.setVisibility(!all && !empty ? View.VISIBLE : View.GONE);
        tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void gotoSurveyActivity(ExtractedSampleData sampleData) {
        Intent intent = new Intent(this, SurveyActivity.class);
        intent.putExtra(Constants.EXTRA_INFO, mSurveyInfo);
        intent.putExtra(Constants.SURVEY_STATUS, Constants.SURVEY_NEW);
        intent.putExtra(Constants.EXTRA_BEGIN_TIME, DateUtil.getCurrentDate());
        intent.putExtra(Constants.SMSID, UUID.randomUUID().toString());
        intent.putExtra("sample", sampleData);
        startActivityForResult(intent, REQUEST_SURVEY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads first, so marks written by the questionnaire show before any status dialog
        // opens.
        loadData();
        // SurveyActivity hands back, under "400", a sample whose respondent did not meet the
        // survey's conditions: its status is asked for at once.
        ExtractedSampleData missed = data == null ? null
                : (ExtractedSampleData) data.getSerializableExtra(Constants.MIS_CONDITION_SAMPLE);
        // The sample is read again from the database by its frame id so the dialog starts from the
        // stored status; a sample no longer found opens no dialog.
        ExtractedSampleData sample = missed == null ? null
                : mDBUtil.getExtractedSampleDataWithSampleId(missed.getSamplesframeid());
        if (sample != null) {
            showDialog(sample, null);
        }
    }

    /**
     * Picks a research status for the sample. 未开始 also clears the marks of a main sample's
     * substitutes (childSamples, or the ones in the database when none are given); 再次约访 asks
     * for the time of the next visit.
     */
    @Override
    public void showDialog(final ExtractedSampleData sampleData, final List<ExtractedSampleData> childSamples) {
        // The picker starts on the sample's current status; an unknown or empty status gives
        // indexOf -1, so Math.max selects the first description instead.
        int[] oriIndexs = {Math.max(0, researchStatusDescriptions.indexOf(
                researchStatusMaps.get(sampleData.getResearchstatus())))};
        List<ArrayData> datas = new ArrayList<>();
        datas.add(new ArrayData(researchStatusDescriptions));
        new CustomPickerDialog(this)
                .setOriIndexs(oriIndexs)
                .build(new CustomPickerDialog.PickerListener() {
                    @Override
                    public void onPick(int... indexs) {
                        // If two statuses share a description, the last one in the map wins; no
                        // match leaves statusValue null.
                        String selectStr = researchStatusDescriptions.get(indexs[0]);
                        String statusValue = null;
                        for (Map.Entry<String, String> entry : researchStatusMaps.entrySet()) {
                            if (selectStr.equals(entry.getValue())) {
                                statusValue = entry.getKey();
                            }
                        }
                        // For 再次约访 nothing is stored yet; the status is written only in the time
                        // picker's callback, together with the chosen time.
                        if (STATUS_VISIT_AGAIN.equals(selectStr)) {
                            editTime(sampleData, statusValue);
                            return;
                        }
                        mDBUtil.updateSignTag(statusValue, Constants.DEFAULT_TIME, sampleData);
                        // A stargetsample of "1" marks a main sample; only then are its
                        // substitutes' marks cleared, after its own status has been stored.
                        if (STATUS_NOT_START.equals(selectStr) && "1".equals(sampleData.getStargetsample())) {
                            List<ExtractedSampleData> children = childSamples != null ? childSamples
                                    : mDBUtil.findChildSample(sampleData.getSamplesframeid());
                            for (ExtractedSampleData child : children) {
                                mDBUtil.clearSignTag(child);
                            }
                        }
                        marked();
                    }
                }, datas).show();
    }

    private void editTime(final ExtractedSampleData sampleData, final String statusValue) {
        // Formatting then parsing drops seconds and milliseconds, so 14:05:37 becomes 14:05 as the
        // picker's starting time.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date now = df.parse(df.format(new Date()));
            new TimeDialog(this).setInitDate(now).build(new TimeDialog.TimeDialogCallback() {
                @Override
                public void onSelectDatetime(Date date) {
                    mDBUtil.updateSignTag(statusValue, df.format(date), sampleData);
                    marked();
                }
            }).show();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each stored mark ends here: a toast, then a full reload so both lists show the new status.
     */
    private void marked() {
        ToastUtil.showShort(this, "标记成功");
        loadData();
    }

    /**
     * The marks of this building that are not yet submitted: tagged main samples and their tagged
     * substitutes.
     */
    private List<ExtractedSampleData> getUnsubmittedMarks() {
        List<ExtractedSampleData> marks = new ArrayList<>();
        for (ExtractedSampleData parent : mDBUtil.getParentExtractedSampleDatas(mSurveyInfo.getId(), propertyName, floorNumber, land)) {
            marks.addAll(mDBUtil.findUnsubmmitTagParentSample(parent.getSamplesframeid()));
            marks.addAll(mDBUtil.findUnsubmmitTagChildSample(parent.getSamplesframeid()));
        }
        return marks;
    }

    private void submitResearchStatus() {
        // The same list that is sent is the one flagged after success, so marks made while the
        // request is pending stay unsubmitted.
        final List<ExtractedSampleData> marks = getUnsubmittedMarks();
        if (marks.isEmpty()) {
            ToastUtil.showShort(this, "没有需要提交的标记");
            return;
        }
        DialogUtil.show(this, "正在提交...");
        SimpleAppLike.getRepository().updateResearchStatus(this, mSurveyInfo.getSurveyid(), marks,
                new Repository.Callback<UpdataStatusesResult>() {
                    @Override
                    public void success(UpdataStatusesResult result) {
                        DialogUtil.dismiss();
                        if (isFinishing()) {
                            return;
                        }
                        // Any code other than "000" shows the server's error, and the marks stay
                        // unsubmitted for the next try.
                        if ("000".equals(result.getSuccess())) {
                            // Only now are the marks flagged as submitted (and the samples they
                            // settle hidden).
                            mDBUtil.submitResearchStatus(marks);
                            ToastUtil.showShort(SampleFloorListActivity.this, "提交成功");
                            loadData();
                        } else {
                            ToastUtil.showShort(SampleFloorListActivity.this, result.getError());
                        }
                    }

                    @Override
                    public void failure(String message) {
                        DialogUtil.dismiss();
                        if (!isFinishing()) {
                            ToastUtil.showShort(SampleFloorListActivity.this, message);
                        }
                    }
                });
    }
}
