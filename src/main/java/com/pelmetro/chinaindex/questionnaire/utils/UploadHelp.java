/*
 * Uploads a batch of answered surveys: first any photos or sound recordings they need, then the
 * survey data, updating the local database with the server's results. Surveys are split into three
 * groups that start in parallel. Every asynchronous callback posts a message to one Handler, whose
 * code keeps the shared counters and decides when a group may move to its next step. A batch ends
 * when the number of surveys reported as handled reaches the batch size; the listener then
 * receives every handled survey, while errors are passed to it separately as they occur.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelmetro.chinaindex.questionnaire.Constants;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.Answer;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistribution;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadSampleResult;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;
import com.pelmetro.chinaindex.questionnaire.utils.recorder.RecorderUtils;

import datetime.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadHelp {
    private static final String TAG = UploadHelp.class.getSimpleName();

    /**
     * Message codes carried in arg1 and dispatched by the handler; the values must stay distinct.
     */
    private static final int RECORDERFILE_UPLOAD_COMPLETE = 0;
    private static final int SURVEY_UPLOAD_COMPLETED = 1;
    private static final int SURVEY_UPLOAD_ERROR = 2;

    private static final int IMG_UPLOAD_SUCCESS = 3;
    private static final int IMG_UPLOAD_FAILED = 4;


    private final Context mContext;
    private final DBUtil mDBUtil;
    /**
     * Shared instance; getInstance keeps the context from its first call, while the public
     * constructor can still make separate instances.
     */
    private static UploadHelp mUploadHelp;
    private UploadingListener mUploadingListener;



    /**
     * Batch counters, all cleared by reset(): surveys in the batch and surveys handled, recordings
     * expected and handled, images expected, uploaded and failed.
     */
    private int mSurveySize = 0, mAllFileSize = 0, mHandledFileSize = 0, mHandledSurveySize = 0, mAllImgSize = 0, mUSuccessImgSize = 0, mUFailedImgSize = 0;
    /**
     * Surveys reported as handled in the current batch, passed to UploadingSuccess at the end.
     */
    private List<AnsweredSurvey> mHandledAnsweredSurveys;

    public static UploadHelp getInstance(Context context) {
        if (mUploadHelp == null) {
            mUploadHelp = new UploadHelp(context);
        }
        return mUploadHelp;
    }

    public UploadHelp(Context context) {
        mContext = context;
        mDBUtil = DBUtil.getInstance(mContext);
    }

    /**
     * Must be set before uploading, because the callbacks and the handler call the listener
     * without checking it.
     */
    public void setOnUploadingListener(UploadingListener listener){
        mUploadingListener = listener;
    }

    /**
     * Runs after every image result but acts only when successes plus failures equal the total.
     * For example, with 3 images and results 2 ok and 1 failed, it reports "图片上传失败1" and the
     * batch's surveys are not uploaded: they end the batch as failed.
     */
    private void checkUploadedImg(ArrayList<AnsweredSurvey> answeredSurveys) {
        if (mUSuccessImgSize + mUFailedImgSize == mAllImgSize) {
            if (mUFailedImgSize == 0) {
                uploadSurvey(answeredSurveys);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("error", "图片上传失败" + mUFailedImgSize);
                mUploadingListener.UploadingError(bundle);
                sendMessage(SURVEY_UPLOAD_COMPLETED, answeredSurveys, null);
            }
        }
    }

    /**
     * Wraps one survey in a list so it goes through the same batch logic.
     */
    public void upLoadAnsweredSurveys(AnsweredSurvey answeredSurvey) {
        List<AnsweredSurvey> answeredSurveys = new ArrayList<>();
        answeredSurveys.add(answeredSurvey);
        upLoadAnsweredSurveys(answeredSurveys);
    }
    public void upLoadAnsweredSurveys(List<AnsweredSurvey> answeredSurveys) {
        // reset() also zeroes mSurveySize, so the batch size has to be assigned after it.
        reset();
        mSurveySize = answeredSurveys.size();
        ArrayList<AnsweredSurvey> mMysterys = new ArrayList<>();
        ArrayList<AnsweredSurvey> mHasRecords = new ArrayList<>();
        ArrayList<AnsweredSurvey> mSurveys = new ArrayList<>();
        for (int i = 0; i < answeredSurveys.size(); i++) {
            AnsweredSurvey survey = answeredSurveys.get(i);
            // Each survey goes into exactly one group: the mystery type wins over having a
            // recording, and surveys matching neither go straight to the data upload.
            if (StringUtil.isNotEmpty(survey.getSurveyInfo().getSurveyType()) && survey.getSurveyInfo().getSurveyType().equals(Constants.SURVEY_TYPE_MYSTERY)) {
                //获取神秘顾客的拍照并且上传
                mMysterys.add(survey);
            } else if (StringUtil.isNotEmpty(survey.getSurveyInfo().getSoundRecordingStatus()) && survey.getSurveyInfo().getSoundRecordingStatus().equals(Constants.HAS_RECORD)) {
                //上传录音
                mHasRecords.add(survey);
            } else {
                mSurveys.add(survey);
            }

        }

        // The groups run independently, and the batch ends only when their handled counts add up.
        // For example, 2 mystery, 1 recorded and 2 plain surveys give mSurveySize 5. The plain
        // upload reports 2, the recording step reports 1 uploaded plus 0 failed, the mystery step
        // reports 2, and the fifth handled survey triggers UploadingSuccess.
        if(mMysterys.size()>0){
            uploadMySteryAnsweredSurvey(mMysterys);
        }

        if(mHasRecords.size()>0){
            uploadHasRecordAnsweredSurvey(mHasRecords);
        }

        if(mSurveys.size()>0){
            uploadSurvey(mSurveys);
        }
    }

    private void reset(){
        mSurveySize = 0;
        mHandledSurveySize = 0;
        mAllFileSize = 0;
        mHandledFileSize = 0;
        mAllImgSize = 0;
        mUSuccessImgSize = 0;
        mUFailedImgSize = 0;
        mHandledAnsweredSurveys = new ArrayList<>();
    }
    /**
     * next() runs for each server result and updates the database. completed() counts the whole
     * list as handled regardless of the individual results, and failure() only forwards an error
     * without counting anything.
     */
    private void uploadSurvey(final ArrayList<AnsweredSurvey> onlySurveyList) {
        SimpleAppLike.getRepository().uploadSample(onlySurveyList, new Repository.UploadCallback<UploadSampleResult>() {
            @Override
            public void completed() {
                sendMessage(SURVEY_UPLOAD_COMPLETED, onlySurveyList, null);
            }

            @Override
            public void next(UploadSampleResult uploadSampleResult) {
                // "000" in the success field marks an accepted survey; any other value forwards
                // the server's error text.
                if (uploadSampleResult.getSuccess().equals("000")) {
                    AnsweredSurvey answeredSurvey = null;
                    List<AnsweredSurvey> answeredSurveys = mDBUtil.getAnsweredSurveyBySmsId(uploadSampleResult.getsMsID());
                    // Several local surveys can share one smsId. The one whose id also appears in
                    // this batch is chosen, and if more than one does, the last match in loop
                    // order wins.
                    if (answeredSurveys.size() > 1) {
                        for (AnsweredSurvey survey : onlySurveyList) {
                            for (AnsweredSurvey as : answeredSurveys) {
                                if (survey.getId().equals(as.getId())) {
                                    answeredSurvey = as;
                                }
                            }
                        }
                    } else if (answeredSurveys.size() > 0) {
                        answeredSurvey = answeredSurveys.get(0);
                    }
                    // An accepted survey updates up to four records: the survey's status and
                    // smsId, the upload total, the extracted sample row if there is one, and the
                    // sample distribution row, which gets the submitted status, the upload time
                    // and the server's sample id.
                    if (answeredSurvey != null) {
                        //更新当前的数据状态
                        mDBUtil.updateStauts(answeredSurvey, Constants.SUMMITED, uploadSampleResult.getsMsID());
                        //更新上传总的数量
                        mDBUtil.updateUploadTotalCount(mContext, answeredSurvey);
                        //更新提取样本数据表的状态
                        ExtractedSampleData sampleData = mDBUtil.getExtractedSampleDataFromDB(answeredSurvey);
                        if (sampleData != null) {
                            mDBUtil.updataSubmmitSurvey(uploadSampleResult.getSampleId(), sampleData);
                        }
                        SampleDataDistribution distribution = mDBUtil.getSampleDistributionFromDB(answeredSurvey);
                        if (distribution != null) {
                            distribution.setResearchStatus(Constants.MYSTERY_STATUS_SUBMITED);
                            distribution.setUploadTime(DateUtil.getCurrentDate());
                            distribution.setSampleID(uploadSampleResult.getSampleId());
                            mDBUtil.updateSampleDataDistribution(distribution);
                        }
                    } else {
                        // No local survey matched the smsId, so only an error is reported here;
                        // counting is left to completed().
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "smsId未知");
                        bundle.putSerializable("answeredSurvey", answeredSurvey);
                        sendMessage(SURVEY_UPLOAD_ERROR, onlySurveyList, bundle);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", uploadSampleResult.getError());
                    sendMessage(SURVEY_UPLOAD_ERROR, onlySurveyList, bundle);
                }
            }

            @Override
            public void failure(String errorMsg) {
                Bundle bundle = new Bundle();
                bundle.putString("error", errorMsg);
                sendMessage(SURVEY_UPLOAD_ERROR, onlySurveyList, bundle);
            }
        });
    }

    /**
     * 上传有录音
     */
    private void uploadHasRecordAnsweredSurvey(final ArrayList<AnsweredSurvey> hasRecordList) {
         // Each branch below posts one RECORDERFILE_UPLOAD_COMPLETE per survey in this list, so
         // the handler can compare its count with this total.
         mAllFileSize = hasRecordList.size();
        for (final AnsweredSurvey answeredSurvey :hasRecordList) {
            AnsweredSurvey survey = mDBUtil.getAnsweredSurvey(answeredSurvey);
            // A recording URL already in the database means the file was sent earlier, so it is
            // not uploaded again.
            if (StringUtil.isEmpty(survey.getRecordingurl())) {// 录音尚未上传
                final RecorderUtils mRecorder = new RecorderUtils(SimpleAppLike.getContext(), answeredSurvey.getSmsid());
                List<File> inputCollection = mRecorder.getAllPartFiles();
                // The recording's part files are joined into one file named after the sample name,
                // or "temp-recording" when the name is empty, plus the recorder's file type.
                final File destinationFile = mRecorder.getInputCollection(inputCollection, true, StringUtil.isNotEmpty(answeredSurvey.getSampleName()) ? (answeredSurvey.getSampleName() + mRecorder.getFileType()) : ("temp-recording" + mRecorder.getFileType()));
                // A file that is null, missing or over 10 MiB (10,485,760 bytes) skips the upload.
                if (destinationFile != null && destinationFile.exists() && destinationFile.length() <= 1024 * 1024 * 10 )  {// 存在录音文件

                    SimpleAppLike.getRepository().uploadFile(mContext, new Repository.Callback<String>() {
                        @Override
                        public void success(String record) {
                            // A null reply, or one containing "error", is reported at once. The
                            // recording URL stays empty, so the handler later counts this survey
                            // as failed.
                            if (record == null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("error", "网络连接问题 ");
                                bundle.putSerializable("answeredSurvey", answeredSurvey);
                                mUploadingListener.UploadingError(bundle);
                            } else if (record.contains("error")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("error", record.replace("error", ""));
                                bundle.putSerializable("answeredSurvey", answeredSurvey);
                                mUploadingListener.UploadingError(bundle);
                            } else {
                                answeredSurvey.setRecordingurl(record);
                                // The value from getFileSecond is divided by 1000 with integer
                                // truncation; for example 65432 becomes 65.
                                int seconds = mRecorder.getFileSecond(destinationFile, mContext) / 1000;
                                answeredSurvey.setRecordingSecond("" + seconds);
                                mDBUtil.updateEndTime(answeredSurvey);
                            }
                            sendMessage(RECORDERFILE_UPLOAD_COMPLETE,hasRecordList,null);
                        }

                        @Override
                        public void failure(String errorMsg) {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "网络连接问题");
                            bundle.putSerializable("answeredSurvey", answeredSurvey);
                            mUploadingListener.UploadingError(bundle);
                            // The handler's recording case ignores this error bundle; only the
                            // count matters there.
                            sendMessage(RECORDERFILE_UPLOAD_COMPLETE,hasRecordList,bundle);
                        }
                    }, destinationFile);
                } else {//不存在录音文件或文件过大
                    // A non-empty URL is saved even though no file was sent, so the handler treats
                    // this survey as ready and uploads its data.
                    answeredSurvey.setRecordingurl("httpABCDE"); //用于代表录音缺失
                    mDBUtil.updateEndTime(answeredSurvey);
                    sendMessage(RECORDERFILE_UPLOAD_COMPLETE,hasRecordList,null);
                }
            } else {// 录音已上传
                sendMessage(RECORDERFILE_UPLOAD_COMPLETE,hasRecordList,null);
            }
        }
    }

    /**
     * Puts the message code in arg1, and the survey list plus the optional error bundle in the
     * data, then posts it to mHandler, so the counting in handleMessage runs on the handler's
     * thread.
     */
    private void sendMessage(int i, ArrayList<AnsweredSurvey> answeredSurveys,Bundle bundle) {
        Message message = new Message();
        message.arg1 = i;
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("answeredSurveys",answeredSurveys);
        bundle2.putBundle("error",bundle);
        message.setData(bundle2);
        mHandler.sendMessage(message);
    }

    private void uploadMySteryAnsweredSurvey(final ArrayList<AnsweredSurvey> mysterys) {
        //对于有照片的答案 dbhelper
        List<Answer> mysteryCustomerAnswers = new ArrayList<>();
        // Only answers to picture questions that have a local image (imgSrc) and no uploaded path
        // (imgPath) are collected, so photos sent in an earlier attempt are not sent again.
        if (mysterys.size() > 0) {//有问卷时，收集其中待上传的照片答案
            for (AnsweredSurvey mysteryAnsweredSurvey1 : mysterys) {
                List<AnsweredQuestion> mysteryAnsweredQuestion1 = mDBUtil.getAnsweredQuestions(mysteryAnsweredSurvey1);//根据问卷获得问题
                for (AnsweredQuestion mysteryQuestion1 : mysteryAnsweredQuestion1) {//遍历每一个问题
                    Question question = mDBUtil.getQuestionFromDB(mysteryQuestion1);
                    if (QuestionType.isPicture(question) || QuestionType.isMysteryMarkPicture(question)) {
                        List<Answer> mysteryAnswers = mDBUtil.getAnswersFromDB(mysteryQuestion1);//根据问题获得答案
                        if (mysteryAnswers != null && mysteryAnswers.size() > 0) {
                            for (Answer mysteryAnswer1 : mysteryAnswers) {//遍历每一个答案
                                if (mysteryAnswer1.getImgSrc() != null && mysteryAnswer1.getImgPath() == null) {//有拍照的地址，且未上传过
                                    mysteryCustomerAnswers.add(mysteryAnswer1);
                                }
                            }
                        }
                    }
                }
            }
        }
        // All image uploads start at once. Each result is posted to the handler, and
        // checkUploadedImg uploads the surveys only after the last result arrives with no
        // failures.
        mAllImgSize = mysteryCustomerAnswers.size();
        if (mAllImgSize != 0) {
            for (final Answer answer : mysteryCustomerAnswers) {
                File file = new File(answer.getImgSrc());
                SimpleAppLike.getRepository().uploadImg(mContext, new Repository.Callback<String>() {
                    @Override
                    public void success(String picUrl) {
                        mDBUtil.updatePictureUrl(answer, picUrl);
                        sendMessage(IMG_UPLOAD_SUCCESS, mysterys, null);
                    }

                    @Override
                    public void failure(String errorMsg) {
                        sendMessage(IMG_UPLOAD_FAILED, mysterys, null);
                    }
                }, file);
            }
        } else {//没有图片就跳过
            // With no pending photos, the mystery surveys go straight to the data upload.
            uploadSurvey(mysterys);
        }

    }


    /**
     * UploadingSuccess is called once per batch with all handled surveys. UploadingError may be
     * called many times, with the message under "error" and sometimes the survey under
     * "answeredSurvey".
     */
    public interface UploadingListener {
        void UploadingSuccess(List<AnsweredSurvey> answeredSurveys);

        void UploadingError(Bundle bundle);
    }

    /**
     * Made with the no-argument Handler constructor, so it runs on the looper of the thread that
     * built this object and handles one message at a time.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            int i = message.arg1;


            ArrayList<AnsweredSurvey> answeredSurveys = (ArrayList<AnsweredSurvey>) message.getData().getSerializable("answeredSurveys");
            switch (i) {
                case RECORDERFILE_UPLOAD_COMPLETE:
                    mHandledFileSize++;
                    // When every recording is handled, each survey is reread from the database and
                    // only those with a non-empty recording URL are uploaded; the others end the
                    // batch as failed.
                    if (mHandledFileSize == mAllFileSize) {
                        ArrayList<AnsweredSurvey> uploadSurveys = new ArrayList<>();
                        ArrayList<AnsweredSurvey> failedSurveys = new ArrayList<>();
                        for (AnsweredSurvey answeredSurvey : answeredSurveys) {
                            AnsweredSurvey survey = mDBUtil.getAnsweredSurvey(answeredSurvey);
                            if(StringUtil.isNotEmpty(survey.getRecordingurl())){
                                uploadSurveys.add(survey);
                            } else {
                                failedSurveys.add(survey);
                            }
                        }
                        if (uploadSurveys.size() > 0) {
                            uploadSurvey(uploadSurveys);
                        }
                        UploadHelp.this.sendMessage(SURVEY_UPLOAD_COMPLETED, failedSurveys, null);
                    }

                    break;
                case SURVEY_UPLOAD_COMPLETED:
                    // Lists are counted by their size, so an empty failed list posted by the
                    // recording case adds nothing.
                    mHandledSurveySize += answeredSurveys.size();
                    mHandledAnsweredSurveys.addAll(answeredSurveys);
                    if (mHandledSurveySize == mSurveySize) {
                        mUploadingListener.UploadingSuccess(mHandledAnsweredSurveys);
                    }
                    break;
                case SURVEY_UPLOAD_ERROR:
                    // Errors are only forwarded; they do not add to any handled count.
                    Bundle bundle = message.getData().getBundle("error");
                    bundle.getString("error");
                    mUploadingListener.UploadingError(bundle);
                    break;
                case IMG_UPLOAD_SUCCESS:
                    // Both image cases count one result and let checkUploadedImg decide whether
                    // the whole set is done.
                    mUSuccessImgSize = mUSuccessImgSize + 1;
                    checkUploadedImg(answeredSurveys);

                    break;
                case IMG_UPLOAD_FAILED:
                    mUFailedImgSize = mUFailedImgSize + 1;
                    checkUploadedImg(answeredSurveys);
                    break;
            }
        }
    };
}
