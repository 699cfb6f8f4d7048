/*
 * Runs one questionnaire session as a paged screen. onCreate reads the launch intent, builds a
 * QuestionManager from it and, unless building fails, sets up the progress bar, the ViewPager and
 * optional audio recording and GPS capture. Each answered page goes to the manager through
 * NextInteractionListener. The manager's listener callbacks implemented here then swap the shared
 * list of shown questions, move the pager, update progress or route to the submit, disqualify or
 * error dialogs. Recording state is kept in step with RecorderService across onPause and onResume
 * by a broadcast receiver that is registered and unregistered in those two callbacks.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.Constants;
import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.action.QuestionManager;
import com.pelmetro.chinaindex.questionnaire.events.entity.Answer;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.QuestionPagerAdapter;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question.QuestionBaseFragment;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.FixedSpeedScroller;
import com.pelmetro.chinaindex.questionnaire.manager.UtilsVar;
import com.pelmetro.chinaindex.questionnaire.utils.DateUtil;
import com.pelmetro.chinaindex.questionnaire.utils.DialogUtil;
import com.pelmetro.chinaindex.questionnaire.utils.L;
import com.pelmetro.creislib.util.NetWorkUtils;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.chinaindex.questionnaire.utils.UploadHelp;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;
import com.pelmetro.chinaindex.questionnaire.utils.recorder.Recorder;
import com.pelmetro.chinaindex.questionnaire.utils.recorder.RecorderService;
import com.pelmetro.chinaindex.questionnaire.utils.recorder.RecorderUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the pager's page listener, the fragments' answer callback, the recorder's state
 * listener, the upload listener and the manager's question listener, so all of those callbacks
 * meet in this one activity.
 */
public class SurveyActivity extends BaseActivity implements ViewPager.OnPageChangeListener, QuestionBaseFragment.NextInteractionListener, RecorderUtils.OnStateChangedListener, UploadHelp.UploadingListener, QuestionManager.NextQuestionListener {

    private static final String TAG = SurveyActivity.class.getSimpleName();

    /**
     * Result code returned to the caller after saving, uploading or disqualifying; finishDialog
     * also attaches the sample to it.
     */
    public static final int RESULT_SUCCESS = 100;

    private static final int GPS_PERMISSION_CODE = 1000;

    private static final int RECORD_AUDIO_REQUEST_CODE = 0x2;

    /**
     * Read from the "Survey_Status" extra, with 0 when absent; Constants.SURVEY_UNFINISH marks a
     * resumed survey, which changes the starting page and whether RESULT_SUCCESS is set on save.
     */
    private int mSurveyStatus;

    private ViewPager mViewPager;
    private TextView mTvProgress;
    private ProgressBar mProgressBar;
    private QuestionPagerAdapter mPagerAdapter;

    private List<Question> mQuestionList;
    /**
     * The same list object is handed to QuestionPagerAdapter, so it is only ever refilled with
     * clear and addAll and never reassigned; otherwise the adapter would keep showing the old
     * list.
     */
    private List<AnsweredQuestion> mShowQuestions;

    /**
     * mCurrentIndex follows onPageSelected, and mLastIndex records the page that was current
     * before the last forward or backward change.
     */
    private int mCurrentIndex, mLastIndex;
    private SurveyInfo mSurveyInfo;
    /**
     * Stays null until the first answer is handled; isDirty depends on this to decide whether
     * leaving needs the save-to-unfinished dialog.
     */
    private AnsweredSurvey mASurveyInfo;

    private String mLastQuestionId;
    // 答题开始时间
    private String mBeginTime;

    private RecorderUtils mRecorder;
    private RecorderReceiver mReceiver;

    private String smsId;

    private Question mCQuestion;

    /**
     * Cleared by the no-logic and no-sample dialogs; when false, views and recording are not set
     * up.
     */
    private boolean haveNext = true;


    private QuestionManager mQuestionManager;

    private EditText etTag;

    private ExtractedSampleData extractedSampleData;

    /**
     * True only when the survey asks for recording ("1") and setup went ahead; every lifecycle
     * recorder call checks it, because mRecorder exists only in that case.
     */
    private boolean haveRecorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        initDatas();
        // A null manager means building failed and a dialog is already closing the activity, so
        // views, recording and GPS are skipped.
        if (mQuestionManager != null) showViewAccordingToState();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mSurveyStatus = intent.getIntExtra("Survey_Status", 0);
        mBeginTime = intent.getStringExtra("Extra_BeginTime");
        smsId = intent.getStringExtra("sMsID");
        extractedSampleData = (ExtractedSampleData) intent.getSerializableExtra("sample");
    }

    private void initDatas() {
        SurveyInfo surveyInfo = null;
        AnsweredSurvey answeredSurvey = null;
        // The "Extra_Info" extra holds either a SurveyInfo or an AnsweredSurvey; a failed cast to
        // SurveyInfo falls into the catch, which treats it as an AnsweredSurvey and reloads its
        // stored copy from the database.
        try {
            surveyInfo = (SurveyInfo) getIntent()
                    .getSerializableExtra("Extra_Info");
        } catch (Exception e) {
            answeredSurvey = SimpleAppLike.getDButil().getAnsweredSurvey((AnsweredSurvey) getIntent().getSerializableExtra("Extra_Info"));
        }
        mShowQuestions = new ArrayList<>();

        mQuestionManager = new QuestionManager.Builder(this.getApplicationContext())
                .surveyInfo(surveyInfo)
                .answeredSurvey(answeredSurvey)
                .surveyStatus(mSurveyStatus)
                .smsId(smsId)
                .beginTime(mBeginTime)
                .extractedSampleData(extractedSampleData)
                .setErrorListener(this)
                .build();
        // build() returns null after reporting "4" (no sample); the dialog it opened finishes the activity.
        if (mQuestionManager == null) return;

        mSurveyInfo = mQuestionManager.getSurveyInfo();
        extractedSampleData = mQuestionManager.getExtractedSampleData();
        setTitle(mSurveyInfo.getTitle());

    }

    private void showViewAccordingToState() {
        // The error dialogs may already have cleared haveNext while the manager was being built,
        // so recording is enabled only when the normal path is still open.
        haveRecorder = haveNext && "1".equals(mSurveyInfo.getSoundRecordingStatus());
        if (haveNext) {
            initViews();
            // startRecording only creates the recorder and receiver; recording actually starts or
            // resumes in onResume.
            if (haveRecorder) {
                startRecording();
            }
        }
        if ("1".equals(mSurveyInfo.getIsNeedGPS())) {
            // Without the fine location permission it is requested, and doNext finishes the
            // activity if it is denied or reads the location if it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,}, GPS_PERMISSION_CODE);
            } else {
                getLocation();
            }
        }
    }

    private void getLocation() {
        // The coordinates are written only once an answered survey is held, and are saved to the
        // database straight away.
        if (mASurveyInfo != null) {
            mASurveyInfo.setGpsX(UtilsVar.LOCATION_X);
            mASurveyInfo.setGpsY(UtilsVar.LOCATION_Y);
            DBUtil.getInstance(SimpleAppLike.getContext()).updateCurrentAnseredSurvey(mASurveyInfo);
        }

    }

    private void startRecording() {
        mRecorder = new RecorderUtils(SimpleAppLike.getContext(), mQuestionManager.getSmsId());
        mRecorder.setOnStateChangedListener(this);
        mReceiver = new RecorderReceiver();
    }


    public void setLastQuestionId() {
        // Precondition: mQuestionList is non-empty; the last question's id is what
        // getLastQuestionId reports back.
        mLastQuestionId = mQuestionList.get(mQuestionList.size() - 1).getQuestionid();
    }

    @Override
    public String getLastQuestionId() {
        return mLastQuestionId;
    }

    private void initViews() {

        mTvProgress = (TextView) findViewById(R.id.tvProgress);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

        setProgressBar();
        setViewPager();
    }

    private void setProgressBar() {
        int size = mQuestionList.size();
        // The bar's maximum is the number of the last question, so progress is expressed as
        // question numbers rather than page counts.
        mProgressBar.setMax(Integer.valueOf(mQuestionList.get(size - 1).getNum()));
        // 假如当前显示题目为第一题
        if (mShowQuestions.size() <= 1) {
            updateProgress(0);
        } else {
            updateProgress(Integer.parseInt(mShowQuestions.get(mShowQuestions.size() - 1).getQuestion().getNum()));
        }
    }

    private void setViewPager() {

        mViewPager = (ViewPager) findViewById(R.id.vp_question);
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setOnPageChangeListener(this);
        mPagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), mSurveyInfo, extractedSampleData, mShowQuestions);
        mViewPager.setAdapter(mPagerAdapter);
        // A resumed survey opens on its last shown question so answering continues where it
        // stopped; a new one starts at page 0.
        if (mSurveyStatus == Constants.SURVEY_UNFINISH) {
            mCurrentIndex = mShowQuestions.size() - 1;
        } else {
            mCurrentIndex = 0;
        }
        mLastIndex = mCurrentIndex;
        // Syncs the manager to the starting page and keeps the question it returns, which later
        // progress updates read.
        mCQuestion = mQuestionManager.resetCurrentIndex(mLastIndex);
        // 假如是开始答题，则进度条不更新，让进度0,0%显示
        if (mSurveyStatus == Constants.SURVEY_UNFINISH) {
            updateProgress(Integer.parseInt(mCQuestion.getNum()));
        }
        mViewPager.setCurrentItem(mLastIndex);
        setViewPagerScrollSpeed();
    }

    private void setViewPagerScrollSpeed() {
        try {
            Field mField;
            // Replaces the pager's private mScroller field by reflection so that page changes use
            // FixedSpeedScroller with a duration value of 500; if the field cannot be found or
            // set, the error is logged and the default scroller stays.
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(mViewPager.getContext());
            mField.set(mViewPager, mScroller);
            mScroller.setmDuration(500);
        } catch (Exception e) {
            L.e("", "e = " + e);
        }
    }

    /**
     * 保存当前题目和回答内容(多媒体)
     *
     * @param bundle
     */
    @Override
    public void NextInteractionListener(Bundle bundle) {
        // A null bundle, which the simple overload passes, gives a null answer list.
        List<Answer> answerlist = getAnswersFromBundle(bundle);

        // The manager is reset to the page the user is on before the answers are applied, so they
        // are attached to the visible question even after a backward swipe.
        mCQuestion = mQuestionManager.resetCurrentIndex(mCurrentIndex);
        mQuestionManager.handleChange(answerlist);
        // The answered survey is taken from the manager only once, after the first answer; from
        // then on isDirty is true.
        if (mASurveyInfo == null) {
            mASurveyInfo = mQuestionManager.getAnsweredSurvey();

        }
    }

    /**
     * 保存当前题目和回答内容(简单)
     */
    @Override
    public void NextInteractionListener() {
        NextInteractionListener(null);
    }

    @Override
    public void surveyComplete(String flag) {
        int i = -1;
        // Maps the manager's flag to an action: "2" submits, "3" disqualifies, "4" reports a
        // missing sample, "5" reports a missing logic jump, and any other flag does nothing.
        switch (flag) {
            case "2":
                i = 2;
                break;
            case "3":
                i = 3;
                break;
            case "4":
                i = 1;
                break;
            case "5":
                i = 0;
                break;
        }
        switch (i) {
            case 2:
                //答到此题提交
                updateProgress(mProgressBar.getMax());
                summitSurvey();
                break;
            case 3:
                //已无样本,无问题时完结
                finishSurvey();
                break;
            case 0:
                //逻辑跳转题设置错误
                showHasNoLogicDialog();
                break;
            case -1:
                break;
            case 1:
                showHasNoSampleDialog();
        }
    }

    @Override
    public void questionsChange(Map<String, List<Question>> map) {
        // The question list sits under key "0" in the map; the progress bar exists only after
        // initViews, so before that only the list and last id are refreshed.
        mQuestionList = map.get("0");
        setLastQuestionId();
        if (mProgressBar != null) {
            mProgressBar.setMax(Integer.valueOf(mQuestionList.get(mQuestionList.size() - 1).getNum()));
            updateProgress(Integer.parseInt(mCQuestion.getNum()));
        }


    }

    @Override
    public void answerQuestionsChange(List<AnsweredQuestion> data, boolean isNext) {

        if (mViewPager != null) {
            //显示下一道题
            if (isNext) {
                // Going forward, the adapter is told about the next page before the shown list is
                // replaced with the new data.
                mPagerAdapter.update(mCurrentIndex + 1);
                mLastIndex = mCurrentIndex;
                mShowQuestions.clear();
                mShowQuestions.addAll(data);
            } else {
                mShowQuestions.clear();
                mShowQuestions.addAll(data);
                // Otherwise the list is replaced first, progress is set from the current question
                // and the pager jumps to the page after the current one, for example from index 3
                // to 4.
                updateProgress(Integer.parseInt(mCQuestion.getNum()));
                mLastIndex = mCurrentIndex + 1;
                mPagerAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(mLastIndex);
            }
        } else {
            // With no pager yet, only the shared list is filled, ready for setViewPager to read
            // its size.
            mShowQuestions.clear();
            mShowQuestions.addAll(data);

        }
    }


    /**
     * 从Bundle中取出Answer
     *
     * @param bundle QuestionFragment回传的bundle
     * @return List<Answer>
     */
    private List<Answer> getAnswersFromBundle(Bundle bundle) {
        List<Answer> answerlist = null;
        /**
         * 当前回答问卷情况
         */
        if (bundle != null) {
            ArrayList alanswerlist = bundle.getParcelableArrayList("answerlist");
            if (alanswerlist != null && alanswerlist.size() > 0) {
                // The first element of the "answerlist" parcelable list is itself cast to the
                // whole List<Answer>; a missing or empty list leaves the result null.
                answerlist = (List<Answer>) alanswerlist.get(0);
            }
            ArrayList lalquestionlist = bundle.getParcelableArrayList("questionlist");
            if (lalquestionlist != null) {
                Question question = (Question) lalquestionlist.get(0);
            }
        }
        return answerlist;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the selected page is tracked; it becomes the index that NextInteractionListener
        // resets the manager to.
        mCurrentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    private void summitSurvey() {
        // The prompt shows whether the device is on Wi-Fi so the user can decide between uploading
        // now and saving for later.
        AlertDialog.Builder builder = DialogUtil.dialogBuilder(this, "提示", "您已完成本次问卷，感谢您的帮助与支持，是否对该问卷进行提交？\n (当前网络状态:" + (NetWorkUtils.isWifi(this) ? "WIFI" : "非WIFI") + ")");
        builder.setPositiveButton("确认提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 提交之前先停止录音
                DialogUtil.show(SurveyActivity.this, "正在上传...");
                updateEndTime();
                // The recorder is stopped before upload only if recording is on and the survey has
                // no recording URL yet.
                if (haveRecorder && ("".equals(mASurveyInfo.getRecordingurl()) || mASurveyInfo.getRecordingurl() == null)) {
                    mRecorder.stopRecording();
                }
                UploadHelp uploader = UploadHelp.getInstance(SurveyActivity.this);
                uploader.setOnUploadingListener(SurveyActivity.this);
                // The outcome arrives through UploadingSuccess or UploadingError, which close the
                // progress dialog shown above.
                uploader.upLoadAnsweredSurveys(mASurveyInfo);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNeutralButton("保存到待上传列表", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateEndTime();
                // Saving for later stores status "1" on the survey and, when a sample is linked,
                // on that sample as well, then finishes without uploading.
                SimpleAppLike.getDButil().updateStauts(mASurveyInfo, "1", "");
                if (extractedSampleData != null) {
                    SimpleAppLike.getDButil().updataSubmmitSurvey("1", extractedSampleData);
                }
                DialogUtil.dismiss();
                if (mSurveyStatus == Constants.SURVEY_UNFINISH) {
                    setResult(RESULT_SUCCESS);
                }

                finish();
            }
        });
        AlertDialog submitDialog = builder.create();

        submitDialog.show();
    }

    @Override
    public void UploadingSuccess(List<AnsweredSurvey> unfinishSurveyList) {
        DialogUtil.dismiss();

        // Precondition: the list is non-empty; the activity closes only if the stored status of
        // the first survey is "2", otherwise it just removes the progress dialog and stays open.
        if ("2".equals(DBUtil.getInstance(this).getAnsweredSurvey(unfinishSurveyList.get(0)).getStatus())) {
            ToastUtil.showShort(this, "上传成功");
            setResult(RESULT_SUCCESS);
            finish();
        }

    }

    @Override
    public void UploadingError(Bundle data) {
        // After the error toast, the fallback dialog offers to store the survey with the same
        // status "1" path as saving for later.
        ToastUtil.showShort(this, data.getString("error"));
        DialogUtil.dismiss();

        showUnSubmitDialog();
    }


    /**
     * 更新进度
     *
     * @param progress
     */
    private void updateProgress(int progress) {
        mProgressBar.setProgress(progress);
        // Float division keeps a fraction before the cast truncates it, for example 1 of 3 becomes
        // 33%; integer division would show 0% until the end.
        int curr = (int) ((float) mProgressBar.getProgress() / mProgressBar.getMax() * 100);
        mTvProgress.setText(curr + "%");
    }


    /**
     * @MethodName : updateEndTime
     * @Description : 更新答题结束时间
     */
    private void updateEndTime() {
        // Precondition: mASurveyInfo is non-null; the end time is stamped on the object and stored
        // in the database.
        mASurveyInfo.setDend(DateUtil.getCurrentDate());
        SimpleAppLike.getDButil().updateEndTime(mASurveyInfo);
    }


    public void showUnFinishDialog() {

        View v = LayoutInflater.from(this).inflate(R.layout.layout_tag_edit, null);
        etTag = (EditText) v.findViewById(R.id.et_tag);

        // An existing tag is shown in the edit box with the cursor placed after it.
        if (!TextUtils.isEmpty(mASurveyInfo.getTag())) {
            etTag.setText(mASurveyInfo.getTag());
            etTag.setSelection(etTag.getText().length());
        }

        AlertDialog.Builder builder = DialogUtil.dialogBuilder(this, "提示", "问卷将保存到未完成");
        builder.setView(v);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveAnsweredSurvey();
            }
        }).setNegativeButton("取消", null).create().show();


    }

    private void saveAnsweredSurvey() {
        updateEndTime();

        // A blank or whitespace-only tag leaves the stored tag unchanged rather than clearing it.
        String tag = etTag.getText().toString().trim();
        if (!TextUtils.isEmpty(tag)) {
            SimpleAppLike.getDButil().updateTag(mASurveyInfo, tag);
        }

        if (mSurveyStatus == Constants.SURVEY_UNFINISH) {
            setResult(RESULT_SUCCESS);
        }
        finish();
    }


    /**
     * @MethodName : showUnSubmitDialog
     * @Description : 显示无法提交的对话框
     */
    private void showUnSubmitDialog() {
        // Confirming stores the survey for later upload and finishes; cancelling only closes the
        // dialog and stays on the survey.
        DialogUtil.dialogBuilder(this, "提示", "问卷上传失败，将保存到待上传").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateEndTime();
                SimpleAppLike.getDButil().updateStauts(mASurveyInfo, "1", "");
                if (extractedSampleData != null) {
                    SimpleAppLike.getDButil().updataSubmmitSurvey("1", extractedSampleData);
                }
                DialogUtil.dismiss();
                if (mSurveyStatus == Constants.SURVEY_UNFINISH) {
                    setResult(RESULT_SUCCESS);
                }
                finish();
            }
        }).setNegativeButton("取消", null).create()

                .show();
    }

    private void finishSurvey() {
        finishDialog();
    }


    private void finishDialog() {

        AlertDialog.Builder builder = DialogUtil.dialogBuilder(this, "提示", "非常抱歉，您不符合本次调研的要求，感谢您的参与");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Disqualification deletes the answered survey and returns the sample to the
                // caller under key "400"; the dialog cannot be cancelled, so this confirm is the
                // only way out.
                SimpleAppLike.getDButil().deleteSingleAnsweredSurvey(mASurveyInfo);
                Intent i = new Intent();
                Bundle b = new Bundle();
                b.putSerializable("400", extractedSampleData);
                i.putExtras(b);
                setResult(SurveyActivity.RESULT_SUCCESS, i);
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    private void showHasNoLogicDialog() {
        // Clearing both flags stops later recorder lifecycle calls and view setup; the activity
        // finishes on confirm.
        haveRecorder = false;
        haveNext = false;

        AlertDialog.Builder builder = DialogUtil.dialogBuilder(this, "提示", "没有对应的逻辑跳转题，请通知访员检查题目设置");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showSurveyRefreshDialog() {
        AlertDialog.Builder builder = DialogUtil.dialogBuilder(this, "提示", "");
        // Shows when the unfinished survey was started next to the survey's publish time as a
        // warning; confirming only closes the dialog.
        builder.setMessage("此未完成问卷答题时间" + mASurveyInfo.getDstart() + "\n此未完成问卷更新时间" + mSurveyInfo.getPublishtime() + "\n如果继续答题可能出现问题，请知悉。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    private void showHasNoSampleDialog() {
        // Same handling as the no-logic dialog: recorder and views are turned off and confirming
        // finishes.
        haveRecorder = false;
        haveNext = false;

        AlertDialog.Builder builder = DialogUtil.dialogBuilder(this, "提示", "未完成问卷没有关联样框，请提取和下载样框");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The survey counts as changed once any answer has been handled, since that is the only place
     * mASurveyInfo is set.
     */
    private boolean isDirty() {
        // 是否有改变过问卷
        return mASurveyInfo != null;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_survey;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed here and handled by handleExit.
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    private void handleExit() {
        // With nothing answered the activity closes directly, stopping the recorder if one is in
        // use; otherwise the user is asked to save it as unfinished.
        if (!isDirty()) {
            if (haveRecorder) {
                Log.i("recorder", "handleExit,mRecorder.stopRecording();");
                mRecorder.stopRecording();
            }
            finish();
        } else {
            showUnFinishDialog();
        }
    }

    // 跳回上一页
    @Override
    public void setLastItem() {
        int current = mViewPager.getCurrentItem();
        // On the first page nothing happens.
        if (current > 0) {
            mViewPager.setCurrentItem(current - 1);
        }
    }

    //录音回调
    @Override
    public void onStateChanged(int state) {

        Log.i("recorder", "onStateChanged =====" + state);
    }

    @Override
    public void onError(int error) {
        L.i(TAG, "onError =====" + error);
        // From Marshmallow onward the missing audio permission is requested at runtime; older
        // versions can only send the user to the app's system settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermission();
        } else {
            settingDialog();
        }
    }

    private void settingDialog() {
        DialogUtil.dialogBuilder(this, "提示", "您的录音权限没有打开，点击确定去设置").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getAppDetailSettingIntent();
            }
        }).create().show();
    }

    private void getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        // NEW_TASK is added so the settings screen opens as its own task; Gingerbread and later
        // use the app details action, Froyo and earlier the settings app's InstalledAppDetails
        // class.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    private void getPermission() {
        // The request is made only if the permission is still missing; the answer comes back
        // through doNext.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO,}, RECORD_AUDIO_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        switch (requestCode) {
            case RECORD_AUDIO_REQUEST_CODE:
                // Audio denial closes the survey, since recording is required for it; for GPS, a
                // grant reads the location and a denial also closes the survey.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(this, "没有获取录音权限！");
                    finish();
                }
                break;
            case GPS_PERMISSION_CODE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else {
                    ToastUtil.showShort(this, "没有获取位置权限");
                    finish();
                }
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (haveRecorder) {
            if (mRecorder.state() != Recorder.STATE_RECORDING) {
                Log.i("recorder", "onPause,mRecorder.stopRecording();");
                mRecorder.stopRecording();
            }
            // Unregistering here balances the registration in onResume.
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }

            // If the service is still recording, it is asked to pause while the screen is hidden.
            if (RecorderService.isRecording()) {
                Intent intent = new Intent(this, RecorderService.class);
                intent.putExtra(RecorderService.ACTION_TYPE, RecorderService.ACTION_PAUSE);
                startService(intent);
            }


        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (haveRecorder) {
            // When the recorder cannot sync with the service it is reset before resuming.
            if (!mRecorder.syncStateWithService()) {
                mRecorder.reset();
            }

            //重新注册一个广播接收器
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(RecorderService.RECORDER_BROADCAST);
            registerReceiver(mReceiver, iFilter);

            // A running service is asked to resume; otherwise this is where recording first starts
            // after startRecording set things up.
            if (RecorderService.isRecording()) {
                Intent intent = new Intent(this, RecorderService.class);
                intent.putExtra(RecorderService.ACTION_TYPE, RecorderService.ACTION_RESUME);
                startService(intent);
            } else {
                Log.i("recorder", "onResume,!sRecorderService.isRecording()==mRecorder.startRecording();");
                mRecorder.startRecording();
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (haveRecorder) {
            // A recording still in progress when the activity is destroyed is stopped through
            // RecorderService.
            if (mRecorder.state() == Recorder.STATE_RECORDING) {
                Log.i("recorder", "onDestroy,mRecorder.stopRecording();");
                RecorderService.stopRecording(this);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    private class RecorderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An is-recording extra sets the state to recording or idle; otherwise an error code,
            // 0 when absent, is passed to the recorder.
            if (intent.hasExtra(RecorderService.EXTRA_IS_RECORDING)) {
                boolean recoding = intent.getBooleanExtra(RecorderService.EXTRA_IS_RECORDING, false);
                mRecorder.setState(recoding ?
                        Recorder.STATE_RECORDING : Recorder.STATE_IDLE);
            } else if (intent.hasExtra(RecorderService.EXTRA_ERROR_CODE)) {
                int errorcode = intent.getIntExtra(RecorderService.EXTRA_ERROR_CODE, 0);
                mRecorder.setError(errorcode);
            }
        }
    }

}
