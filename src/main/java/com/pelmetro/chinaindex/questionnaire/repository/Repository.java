/*
 * Data-access contract for the survey app: login, survey and sample queries, status updates and
 * file uploads. Every method returns void and hands its outcome to a callback. Single results go
 * through Callback, which ends in success or failure. List uploads go through UploadCallback,
 * which can report next several times and then completed, or failure. Older methods take a Context
 * first. The no-Context variants take their inputs positionally or as a Map body and put the
 * callback last.
 */
package com.pelmetro.chinaindex.questionnaire.repository;

import android.content.Context;

import com.pelmetro.chinaindex.questionnaire.entity.json.BaseJson;
import com.pelmetro.chinaindex.questionnaire.entity.json.OaLoginDataBean;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.ChartsDatas;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleDatas;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleTime;
import com.pelmetro.chinaindex.questionnaire.events.entity.Login;
import com.pelmetro.chinaindex.questionnaire.events.entity.MysteryStatuses;
import com.pelmetro.chinaindex.questionnaire.events.entity.ProgressDatas;
import com.pelmetro.chinaindex.questionnaire.events.entity.Questions;
import com.pelmetro.chinaindex.questionnaire.events.entity.ResearchStatuses;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistributions;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDetails;
import com.pelmetro.chinaindex.questionnaire.events.entity.SummitedSurveyDelResult;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfos;
import com.pelmetro.chinaindex.questionnaire.events.entity.UpdataStatusesResult;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadErrors;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadSampleResult;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadSamples;
import com.pelmetro.chinaindex.questionnaire.events.entity.VersionInfos;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface Repository {
    /**
     * failure carries only a message string, so callers never see the underlying exception.
     */
    public  interface Callback<T> {
        void success(T t);
        void failure(String message);
    }
    /**
     * next can fire once per uploaded element before completed; failure ends the sequence with a
     * message.
     */
    public interface UploadCallback<T> {
        void next(T t);
        void completed();
        void failure(String message);
    }


    /**
     * answers arrive already serialized as a single String.
     */
    void submitAnswer(Context context,String answers, Callback<UploadErrors> callback);

    void getAllSamples(Context context, String projectID, Callback<UploadSamples> callback);
    void getCompleteSamples(Context context, String projectID, String state, Callback<UploadSamples> callback);

    void getResearchStatus(Context context,  Callback<ResearchStatuses> callback);

    void getMysteryStatus(Context context,  Callback<MysteryStatuses> callback);

    /**
     * Several sample ids travel together in the single ids String.
     */
    void updateSampleState(Context context, String surveyId, String sampleState, String ids, String userRecord, Callback<UploadErrors> callback);

    void upLoadError(Context context, String error, Callback<UploadErrors> callback);
    
    /**
     * Pairs a list input with UploadCallback so each upload's result can be reported as it
     * arrives.
     */
    void uploadSample(List<AnsweredSurvey> answeredSurveys, UploadCallback<UploadSampleResult> callback);

    void getExtractedSampleData(Context context, String projectId, Callback<ExtractedSampleDatas> callback);
    /**
     * Unlike its neighbours, this call takes no Context and puts projectId first.
     */
    void getExtractedSampleTime( String projectId,Callback<ExtractedSampleTime> callback);
    void getSampleManagement(Context context, String projectId, Callback<ProgressDatas> callback);

    void updateResearchStatus(Context context, String surveyId, List<ExtractedSampleData> extractedSampleDatas, Callback<UpdataStatusesResult> callback);

    void getSampleDetail(Context context, String sampleId, String surveyId, Callback<SampleDetails> callback);

    void getChartsData(Context context, String projectId, String surveydetailId, Callback<ChartsDatas> callback);

    void getSampleDataDistribution(Context context, String projectId, Callback<SampleDataDistributions> callback);
    void getNewVersion(Callback<VersionInfos> callback);
    
    // 获取所有项目列表
    void getSurveyInfos(int page, int count, Callback<SurveyInfos> callback);

    // 根据项目获取Question数据
    void getSurveyQuestions(String userId, SurveyInfo surveyInfo, Callback<Questions> callback);

    void Login(String name, String password, Callback<Login> callback);
    /**
     * The Map-body calls return the generic BaseJson wrapper, so callers must unpack the payload
     * themselves.
     */
    void LoginNew(Map<String,String> body,Callback<BaseJson> callback);
    void getMobileCode(Map<String,String> body,Callback<BaseJson> callback);
    void passportPhoneLogin(Map<String,String> body,Callback<BaseJson> callback);
    void getMobileExist(String mobile,Callback<BaseJson> callback);

    void oaLogin(String account, String password, String dynamicPwd, String imei, final Callback<OaLoginDataBean> callback);

    void getSummitedSurveyDel(String userId, Callback<SummitedSurveyDelResult> callback);

    /**
     * Here the callback comes before the file; uploadFileNew and uploadImgNew put it last.
     */
    void uploadFile(Context context, Callback<String> callback, File file);

    void uploadImg(Context context, Callback<String> callback, File file);
    /**
     * Multi-file upload reuses UploadCallback, one String result per file via next.
     */
    void uploadFiles(Context context, UploadCallback<String> callback, List<File> files);

    /**
     * These take no Context; the New upload variants take the survey id.
     */
    void uploadFileNew(File file,String surveyId,Callback<String> callback);
    void checkOaAccount(String name,Callback<BaseJson> callback);
    void checkToken(String token,Callback<BaseJson> callback);
    /**
     * Unlike the other check calls, this one resolves to a Login result instead of BaseJson.
     */
    void checkDynamicPwd(String name,String password,String dynamicPwd,String tempToken,Callback<Login>callback);
    void uploadImgNew(File file,String surveyId,Callback<String> callback);
}
