/*
 * Implements Repository by turning each call into one HTTP request and passing the outcome to the
 * caller's Callback or UploadCallback. Most methods share one shape: gather parameters into a map,
 * build a fresh HttpManager with Apn headers, a base URL and a connect timeout, then send a GET or
 * POST, mapping onError to failure and onNext to success. Many of these maps are built from stored
 * values: the login id and password come from SharedPrefUtils and are DES-encrypted, while the
 * user id and OA token from the same store are sent as they are. Upload methods wrap files in
 * OkHttp multipart parts and hand the raw response body back as a string. The only shared state is
 * the Context and Gson kept at construction, so calls are independent, but the credential-based
 * calls need SharedPrefUtils to already hold the user's login data.
 */
package com.pelmetro.chinaindex.questionnaire.repository;

import android.content.Context;

import com.example.administrator.rx_retrofit.retrofit_rx.HttpManager;
import com.example.administrator.rx_retrofit.retrofit_rx.base.BaseSubscriber;
import com.pelmetro.chinaindex.questionnaire.Constants;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.entity.json.BaseJson;
import com.pelmetro.chinaindex.questionnaire.entity.json.OaLoginDataBean;
import com.pelmetro.chinaindex.questionnaire.events.entity.Answer;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnswerData;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredQuestion;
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
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleStatus;
import com.pelmetro.chinaindex.questionnaire.events.entity.SoundRecordingFile;
import com.pelmetro.chinaindex.questionnaire.events.entity.SummitedSurveyDelResult;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfos;
import com.pelmetro.chinaindex.questionnaire.events.entity.UpdataStatusesResult;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadErrors;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadSampleResult;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadSamples;
import com.pelmetro.chinaindex.questionnaire.events.entity.VersionInfos;
import com.pelmetro.chinaindex.questionnaire.utils.Apn;
import com.pelmetro.chinaindex.questionnaire.utils.DES;
import com.pelmetro.creislib.util.IMEIUtil;
import com.pelmetro.chinaindex.questionnaire.utils.L;
import com.pelmetro.chinaindex.questionnaire.utils.ParamsUtils;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;
import com.pelmetro.chinaindex.questionnaire.utils.recorder.UploadRecorderFileUtil;
import com.pelmetro.creislib.util.StringUtils;
import com.google.gson.Gson;

import datetime.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * None of the Repository methods returns data; each starts its request and reports through the
 * callback it was given. A new HttpManager is built per call, so builder settings such as timeouts
 * or base URL never carry over from one method to another.
 */
public class RepositoryImpl implements Repository {


    /**
     * Log tag for the L calls in uploadSample, uploadFile and uploadFiles.
     */
    private static final String TAG = "RepositoryImpl";
    /**
     * Passed to every HttpManager.Builder and BaseSubscriber, and used to read stored credentials
     * in the methods that take no Context argument. Methods that do take a Context read
     * preferences from that argument but still build their requests with this one.
     */
    private Context mContext;
    private Gson mGson;

    public RepositoryImpl(Context context) {
        mContext = context;
        mGson = new Gson();
    }

    /*
     * 手机号第三方登陆
     * */
    @Override
    public void passportPhoneLogin(Map<String, String> map, final Callback<BaseJson> callback) {
        // mobile and vcode are put even when the map lacks them, so a missing key becomes a null
        // value handed to ParamsUtils. The imei is read here from the application Context held by
        // SimpleAppLike, not from mContext.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", map.get("mobile"));
        params.put("vcode", map.get("vcode"));
        params.put("imei", IMEIUtil.getImei(SimpleAppLike.getContext()));

        String gt = map.get("gt");
        String challenge = map.get("challenge");
        String validate = map.get("validate");

        // gt, challenge and validate are optional. Each is added only when non-null and non-empty,
        // so the query omits the key rather than sending a blank value. For example, a map with
        // gt="" and challenge="c1" yields a query with challenge but no gt.
        if (!StringUtils.isNullOrEmpty(gt)) {
            params.put("gt", gt);
        }

        if (!StringUtils.isNullOrEmpty(challenge)) {
            params.put("challenge", challenge);
        }

        if (!StringUtils.isNullOrEmpty(validate)) {
            params.put("validate", validate);
        }

        // All three phone-related calls use the newer base URL from BaseUrlNew and a 30 second
        // connect timeout. ParamsUtils.createRequestUrl folds the params into the GET URL, so
        // nothing is sent in a body.
        String url = Constants.URL.APP_PHONE_CODE_LOGIN;
        new HttpManager.Builder(mContext).addHeader(Apn.getHeads()).baseUrl(Constants.URL.BaseUrlNew()).connectTimeout(30).addLog(true).build()
                .executeGet(ParamsUtils.createRequestUrl(url, params), new HttpManager.ResponseCallBack<BaseJson>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the exception's message reaches the caller. The exception type and
                        // stack trace are dropped, and the message may be null.
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(BaseJson data) {
                        // The parsed BaseJson is passed on without inspection. A server-side error
                        // code inside it still arrives through success, so callers must check its
                        // fields.
                        callback.success(data);
                    }
                });
    }

    /*
     *   发送验证码
     * */
    @Override
    public void getMobileCode(Map<String, String> map, final Callback<BaseJson> callback) {
        // Unlike passportPhoneLogin, mobile itself is optional here. It is added only when
        // non-empty, alongside the same three optional keys.
        Map<String, String> params = new HashMap<String, String>();

        String mobile = map.get("mobile");
        String gt = map.get("gt");
        String challenge = map.get("challenge");
        String validate = map.get("validate");
        String sendVoice = map.get("sendvoice");

        if (!StringUtils.isNullOrEmpty(mobile)) {
            params.put("mobile", mobile);
        }
        if (!StringUtils.isNullOrEmpty(gt)) {
            params.put("gt", gt);
        }
        if (!StringUtils.isNullOrEmpty(challenge)) {
            params.put("challenge", challenge);
        }
        if (!StringUtils.isNullOrEmpty(validate)) {
            params.put("validate", validate);
        }
        // sendvoice is always put, even when the map has no "sendvoice" key, so its value may be
        // null when it reaches ParamsUtils.
        params.put("sendvoice", sendVoice);

        String url = Constants.URL.SEND_PHONE_CODE;
        new HttpManager.Builder(mContext).addHeader(Apn.getHeads()).baseUrl(Constants.URL.BaseUrlNew()).connectTimeout(30).addLog(true).build()
                .executeGet(ParamsUtils.createRequestUrl(url, params), new HttpManager.ResponseCallBack<BaseJson>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(BaseJson data) {
                        callback.success(data);
                    }
                });

    }

    /*
     *
     * 判断手机号是否存在
     * */
    @Override
    public void getMobileExist(String mobile, final Callback<BaseJson> callback) {

        // The mobile argument is put without any emptiness check, so a null or empty number is
        // sent as given.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        String url = Constants.URL.APP_CHECK_PHONE_EXIST;
        new HttpManager.Builder(mContext).addHeader(Apn.getHeads()).baseUrl(Constants.URL.BaseUrlNew()).connectTimeout(30).addLog(true).build()
                .executeGet(ParamsUtils.createRequestUrl(url, params), new HttpManager.ResponseCallBack<BaseJson>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(BaseJson data) {
                        callback.success(data);
                    }
                });
    }

    /**
     * Credential login against the older base URL from BaseUrl. Both fields are DES-encrypted and
     * sent as a form POST, unlike LoginNew, which sends plain values in a GET query.
     */
    @Override
    public void Login(String name, String password, final Callback<Login> callback) {
        String url = Constants.URL.APP_CHECK_USER;
        // LinkedHashMap keeps loginId ahead of pwd whenever ParamsUtils iterates the map. The
        // HashMap used by the GET methods gives no fixed order.
        Map<String, String> params = new LinkedHashMap<>();
        // Both values are encrypted before either is put. If either encryption throws, the map
        // stays empty, the exception is only printed, and the POST is still sent without
        // credentials.
        try {
            String loginId = DES.encryptDES(name, "YOUR_DES_KEY");
            String pwd = DES.encryptDES(password, "YOUR_DES_KEY");
            params.put("loginId", loginId);
            params.put("pwd", pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // createRequestParams is called twice with the same url and map. One result goes to the
        // builder through addParameters and the other to executePost as the request parameters.
        // The same pattern repeats in every form POST below.
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<Login>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(Login login) {
                        callback.success(login);
                    }
                });
    }

    @Override
    public void checkToken(String token, final Callback<BaseJson> callback) {
        String url = Constants.URL.APP_CHECK_TOKEN;
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        // The connect timeout is 3 seconds, far shorter than the 30 used by the login calls, so an
        // unreachable server surfaces as failure quickly.
        new HttpManager.Builder(mContext).addHeader(Apn.getHeads()).baseUrl(Constants.URL.BaseUrlNew()).connectTimeout(3).addLog(true).build()
                .executeGet(ParamsUtils.createRequestUrl(url, params), new HttpManager.ResponseCallBack<BaseJson>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(BaseJson data) {
                        callback.success(data);
                    }
                });
    }

    @Override
    public void uploadFileNew(File file, String surveyId, final Callback<String> callback) {
        // surveyId travels in the URL query built by createRequestUrlObJect, while the file itself
        // goes in the multipart body sent by upload().
        String url = Constants.URL.APP_UPLOAD_FILE_NEW;
        Map<String, Object> params = new HashMap<>();
        params.put("surveyId", surveyId);
        upload(callback, file, ParamsUtils.createRequestUrlObJect(url, params));

    }

    @Override
    public void uploadImgNew(File file, String surveyId, Callback<String> callback) {
        String url = Constants.URL.APP_UPLOAD_PIC_NEW;
        Map<String, Object> params = new HashMap<>();
        params.put("surveyId", surveyId);
        // useShortUrl is put as a Boolean rather than a String, which is why this map and the one
        // in uploadFileNew are typed Map<String, Object>.
        params.put("useShortUrl", false);
        upload(callback, file, ParamsUtils.createRequestUrlObJect(url, params));
    }

    /**
     * Shared multipart sender for uploadFileNew and uploadImgNew. The url argument already carries
     * its query string, and the file goes under form field "file" together with a second part
     * holding the plain file name.
     */
    private void upload(final Callback<String> callback, File file, String url) {

        // The 150 second connect timeout is the largest connect timeout in this class.
        HttpManager httpManager =
                new HttpManager.Builder(mContext)
                        .baseUrl(Constants.URL.BaseUrlNew())
                        .addHeader(Apn.getHeads())
                        .connectTimeout(150)
                        .addLog(true)
                        .build();

        // The whole file becomes the body of the "file" part. It carries the multipart/form-data
        // media type with a UTF-8 charset.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data; charset=utf-8"), file);
        MultipartBody.Part part = null;

        try {
            // The file name is URL-encoded as UTF-8 before going into the part header, so
            // non-ASCII names are carried as escapes. For example, 报告.mp3 becomes
            // %E6%8A%A5%E5%91%8A.mp3. UTF-8 is always available in Java, so the catch cannot
            // normally run; if it did, part would stay null and be passed on.
            part = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.getName(), "utf-8"), body);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Unlike the part header above, this second part carries the file name unencoded. In the
        // example above it would be 报告.mp3 as is.
        String name = file.getName();

        RequestBody des = RequestBody.create(MediaType.parse("multipart/form-data; charset=utf-8"), name);

        // uploadFlie is the library method's own spelling. The BaseSubscriber is bound to
        // mContext.
        httpManager.uploadFlie(url, des,part, new BaseSubscriber<ResponseBody>(mContext) {
            @Override
            public void onError(com.example.administrator.rx_retrofit.retrofit_rx.exception.Throwable e) {

                // This onError receives the library's own Throwable type from its exception
                // package, not java.lang.Throwable as the ResponseCallBack handlers do.
                callback.failure(e.getMessage());
            }

            @Override
            public void onNext(ResponseBody s ) {

                try {
                    // The whole response body is read into memory and decoded with the platform
                    // default charset, which is UTF-8 on Android.
                    String ret = new String(s.bytes());

                    // The result is classified by a case-sensitive substring test. Any reply
                    // containing "error" anywhere goes to failure with the full text as its
                    // message. Everything else, including an empty body, goes to success.
                    if (ret.contains("error")) {
                        callback.failure(ret);
                    } else {
                        callback.success(ret);
                    }

                } catch (IOException e) {
                    // A failure while reading the body is reported through failure as well, so
                    // each path ends in exactly one callback call.
                    callback.failure(e.getMessage());
                }
            }
        });
    }

    @Override
    public void checkOaAccount(String name, final Callback<BaseJson> callback) {
        // Checks an OA user name against the newer base URL. The name is sent unencrypted in the
        // GET query with a 5 second connect timeout.
        String url = Constants.URL.APP_CHECK_OA_NEW;
        Map<String, String> params = new HashMap<String, String>();

        params.put("userName", name);

        new HttpManager.Builder(mContext).addHeader(Apn.getHeads()).baseUrl(Constants.URL.BaseUrlNew()).connectTimeout(5).addLog(true).build()
                .executeGet(ParamsUtils.createRequestUrl(url, params), new HttpManager.ResponseCallBack<BaseJson>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(BaseJson data) {

                        callback.success(data);
                    }
                });
    }

    @Override
    public void oaLogin(String name, String password, String dynamicPwd, String imei, final Callback<OaLoginDataBean> callback) {


        String url = Constants.URL.APP_OA_LOGIN_NEW;


        // userName and password are first packed into one JSON object, such as
        // {"userName":"a","password":"b"} with keys in HashMap order. That object is encrypted as
        // a single value with encryptDESNew under its own key.
        Map<String, String> userNameMap = new HashMap<>();
        userNameMap.put("userName", name);
        userNameMap.put("password", password);

        // userName starts as "", so if encryption throws, the request still goes out with an empty
        // userName.
        String userName = "";
        try {
            userName = DES.encryptDESNew(new Gson().toJson(userNameMap), "YOUR_OA_DES_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The encrypted JSON replaces the plain user name under the userName key. The password
        // never appears as a separate parameter. Unlike passportPhoneLogin, the imei here comes
        // from the caller.
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("userName", userName);
            params.put("dynamicPwd", dynamicPwd);
            params.put("imei", imei);

        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpManager httpManager = new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrlNew()).addHeader(Apn.getHeads()).connectTimeout(30).addLog(true).build();

        // This call sends the raw params map through executePostByBodyAppJson, with no ParamsUtils
        // processing and no addParameters on the builder.
        httpManager.executePostByBodyAppJson(url, params, new HttpManager.ResponseCallBack<OaLoginDataBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                callback.failure(e.getMessage());
            }

            @Override
            public void onNext(OaLoginDataBean loginStatus) {

                callback.success(loginStatus);
            }
        });
    }

    /*
     * 获取新版登陆
     * */
    @Override
    public void LoginNew(Map<String, String> mapUser, final Callback<BaseJson> callback) {
        // Newer login: userName and password from mapUser are put unencrypted and sent in a GET
        // query to the newer base URL, plus the same optional gt/challenge/validate keys as the
        // phone calls.
        String url = Constants.URL.APP_CHECK_USER_NEW;
        Map<String, String> params = new HashMap<String, String>();

        // Both keys are put even if absent from mapUser, so a missing entry is sent as a null
        // value.
        params.put("userName", mapUser.get("userName"));
        params.put("password", mapUser.get("password"));

        String gt = mapUser.get("gt");
        String challenge = mapUser.get("challenge");
        String validate = mapUser.get("validate");

        if (!StringUtils.isNullOrEmpty(gt)) {
            params.put("gt", gt);
        }
        if (!StringUtils.isNullOrEmpty(challenge)) {
            params.put("challenge", challenge);
        }
        if (!StringUtils.isNullOrEmpty(validate)) {
            params.put("validate", validate);
        }
        new HttpManager.Builder(mContext).addHeader(Apn.getHeads()).baseUrl(Constants.URL.BaseUrlNew()).connectTimeout(30).addLog(true).build()
                .executeGet(ParamsUtils.createRequestUrl(url, params), new HttpManager.ResponseCallBack<BaseJson>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(BaseJson data) {
                        callback.success(data);
                    }
                });
    }

    @Override
    public void checkDynamicPwd(String name, String password, String dynamicPwd, String tempToken, final Callback<Login> callback) {

        // Second step of the encrypted login. It posts the same encrypted loginId and pwd as
        // Login, plus the dynamic password and temporary token in plain form.
        String url = Constants.URL.APP_CHECK_DYNAMICPWD;
        Map<String, String> params = new LinkedHashMap<>();
        // All four puts come after both encryptions, so a failure in either leaves out dynamicPwd
        // and tempToken too, and the POST carries no parameters.
        try {
            String loginId = DES.encryptDES(name, "YOUR_DES_KEY");
            String pwd = DES.encryptDES(password, "YOUR_DES_KEY");
            params.put("loginId", loginId);
            params.put("pwd", pwd);
            params.put("dynamicPwd", dynamicPwd);
            params.put("tempToken", tempToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<Login>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(Login login) {
                        callback.success(login);
                    }
                });
    }

    @Override
    public void getNewVersion(final Callback<VersionInfos> callback) {
        String url = Constants.URL.GET_NEW_VERSION;
        Map<String, String> params = new LinkedHashMap<>();
        // The only parameter is the fixed app type string, so the request does not depend on any
        // stored user data.
        params.put("sAppType", "csis_android");
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<VersionInfos>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(VersionInfos versionInfos) {
                        callback.success(versionInfos);
                    }
                });

    }

    @Override
    public void getSummitedSurveyDel(String userId, final Callback<SummitedSurveyDelResult> callback) {

        String url = Constants.URL.GET_SUMMITED_SURVEY_STATUS;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            // Only userId is sent, encrypted with the same DES key as the login fields. If
            // encryption throws, the POST carries no parameters.
            params.put("userId", DES.encryptDES(userId, "YOUR_DES_KEY"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<SummitedSurveyDelResult>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(SummitedSurveyDelResult summitedSurveyDelResult) {
                        callback.success(summitedSurveyDelResult);
                    }
                });
    }

    @Override
    public void getSurveyInfos(int index, int size, final Callback<SurveyInfos> callback) {
        String url = Constants.URL.SURVEYS_DETAIL;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            // All four stored values are read and both encryptions run before any put. Any
            // exception therefore leaves the map empty. userId and oa_token are sent as stored;
            // only loginId and pwd are encrypted.
            String userId = SharedPrefUtils.getUserId(mContext);
            String userLoginId = SharedPrefUtils.getUserLoginId(mContext);
            String userPassWord = SharedPrefUtils.getUserPassWord(mContext);
            String userOaToken = SharedPrefUtils.getUserOaToken(mContext);
            String loginId = DES.encryptDES(userLoginId, "YOUR_DES_KEY");
            String pwd = DES.encryptDES(userPassWord, "YOUR_DES_KEY");
            params.put("loginId", loginId);
            params.put("pwd", pwd);
            params.put("userId", userId);
            // Paging values are sent as decimal strings. For example, index 2 and size 20 become
            // pageIndex "2" and pageSize "20". ParamsUtils receives them in put order, since the
            // map is linked.
            params.put("pageSize", size + "");
            params.put("pageIndex", index + "");
            params.put("skey", "");
            params.put("oa_token", userOaToken);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is the same encrypted-credential form POST used by the later survey and sample
        // methods, with a 30 second connect timeout against BaseUrl.
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<SurveyInfos>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(SurveyInfos surveyInfos) {
                        callback.success(surveyInfos);
                    }
                });
    }

    /**
     * 获取具体问卷的内容
     *
     * @param userId
     * @param callback
     */
    @Override
    public void getSurveyQuestions(String userId, SurveyInfo surveyInfo, final Callback<Questions> callback) {
        // The question list is fetched from the URL stored on surveyInfo, with no extra
        // parameters, so surveyInfo must be non-null. The userId argument plays no part in the
        // request.
        String surveyjsonurl = surveyInfo.getSurveyjsonurl();

        // executeGet receives that URL as is, with BaseUrl set on the builder.
        new HttpManager.Builder(mContext).addHeader(Apn.getHeads()).baseUrl(Constants.URL.BaseUrl()).connectTimeout(30).addLog(true).build()
                .executeGet(surveyjsonurl, new HttpManager.ResponseCallBack<Questions>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(Questions questions) {
                        callback.success(questions);
                    }
                });
    }

    /**
     * 上传数据
     *
     * @param callback
     */
    @Override
    public void uploadSample(List<AnsweredSurvey> answeredSurveys, UploadCallback<UploadSampleResult> callback) {

        // Builds one parameter map per answered survey into listParam, then sends the whole batch
        // in a single POST. Results arrive through UploadCallback's next, failure and completed
        // methods.
        String url = Constants.URL.UPLOAD_SAMPLE;
        List<Map<String, String>> listParam = new ArrayList<>();
        for (int i = 0; i < answeredSurveys.size(); i++) {
            AnsweredSurvey answeredSurvey = answeredSurveys.get(i);
            // frameId defaults to "", so it is never null even when the survey has no sample frame
            // id.
            String sampleFrameId = "";
            if (StringUtil.isNotEmpty(answeredSurvey.getSampleFrameId())) {
                sampleFrameId = answeredSurvey.getSampleFrameId();
            }
            Map<String, String> params = new LinkedHashMap<>();
            List<AnsweredQuestion> answerquestions = answeredSurvey.getAnswerquestions();
            List<AnswerData> answerDatas = new ArrayList<>();
            // Every Answer of every AnsweredQuestion becomes one flat AnswerData entry.
            // getAnswerquestions and getAnswers must return non-null lists, or the loop throws
            // before the request is sent.
            for (AnsweredQuestion answeredQuestion : answerquestions) {
                List<Answer> answers = answeredQuestion.getAnswers();
                for (Answer answer : answers) {
                    AnswerData data = new AnswerData();

                    // The question id is chosen in order: matrix index id, then nested question
                    // id, then the parent question's id. For example, an answer under question 12
                    // with no matrix index and nested id "57" gets iQuestionID "57". With both
                    // null it gets "12".
                    if (answer.getMatrixindexid() != null) {
                        data.setiQuestionID(answer.getMatrixindexid());
                    } else if (answer.getNestquestionid() != null) {
                        data.setiQuestionID(answer.getNestquestionid());
                    } else {
                        data.setiQuestionID(String.valueOf(answeredQuestion.getQuestionid()));
                    }
                    // Option id, open text, sort, image path, add time and parent option id are
                    // copied straight from the Answer with no conversion.
                    data.setiAnswers(answer.getOptionid());
                    data.setsAnswersNote(answer.getOpenanswer());
                    data.setiSort(answer.getSort());
                    data.setsImgSrc(answer.getImgPath());
                    data.setdAddTime(answer.getAddtime());
                    data.setiParentID(answer.getParentoptionid());
                    answerDatas.add(data);
                }
            }
            // A new Gson is created for each survey. The answers are serialised as a JSON array,
            // and an empty answer list gives "[]".
            Gson gson = new Gson();
            String iAnswersJson = gson.toJson(answerDatas);

            // The recording list always holds exactly one entry, built from the survey's recording
            // seconds and URL, even when those fields are unset.
            List<SoundRecordingFile> soundRecordingFiles = new ArrayList<>();
            SoundRecordingFile soundRecordingFile = new SoundRecordingFile();
            soundRecordingFile.setiSecond(answeredSurvey.getRecordingSecond());
            soundRecordingFile.setsPath(answeredSurvey.getRecordingurl());
            soundRecordingFiles.add(soundRecordingFile);
            String soundRecordingFilesJson = gson.toJson(soundRecordingFiles);
            // Credentials are read from preferences and re-encrypted for every survey in the batch
            // rather than once before the loop.
            try {

                String loginName = SharedPrefUtils.getUserLoginId(mContext);
                String psw = SharedPrefUtils.getUserPassWord(mContext);

                String loginId = DES.encryptDES(loginName, "YOUR_DES_KEY");
                String pwd = DES.encryptDES(psw, "YOUR_DES_KEY");
                String userId = SharedPrefUtils.getUserId(mContext);
                String oaToken = SharedPrefUtils.getUserOaToken(mContext);
                String surveyId = String.valueOf(answeredSurvey.getSurveyid());
                String dstart = answeredSurvey.getDstart();
                String imeis = answeredSurvey.getSmsid();
                String dEnd = answeredSurvey.getDend();

                params.put("loginId", loginId);
                params.put("pwd", pwd);
                params.put("userId", userId);
                params.put("oa_token", oaToken);
                params.put("surveyId", surveyId);
                params.put("dStart", dstart);
                params.put("dEnd", dEnd);
                params.put("answerData", iAnswersJson);
                params.put("soundRecordingFiles", soundRecordingFilesJson);
                params.put("frameId", sampleFrameId);
                params.put("sMsID", imeis);
                // Coordinates are sent only when both are non-empty. A position with just one axis
                // filled sends neither key.
                if (!StringUtils.isNullOrEmpty(answeredSurvey.getGpsX()) && !StringUtils.isNullOrEmpty(answeredSurvey.getGpsY())) {
                    params.put("gpsX", answeredSurvey.getGpsX());
                    params.put("gpsY", answeredSurvey.getGpsY());
                }
                // The map is added only if everything in this try succeeds. A survey whose
                // encryption or lookup throws is left out of the batch while the others are still
                // sent. For example, three surveys with the second failing post a list of two.
                listParam.add(ParamsUtils.createRequestParams(url, params));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // No addParameters call is made here, because the body is the list of per-survey maps
        // passed to the List overload of executePost.
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).connectTimeout(30).addLog(true).build()
                .executePost(url, listParam, new HttpManager.ResponseCallBack<UploadSampleResult>()

                {
                    @Override
                    public void onStart() {
                        L.i(TAG, "上传: onStart");
                    }

                    // completed is signalled from both onCompleted and onError, so the caller
                    // learns the batch has ended whether it succeeds or fails.
                    @Override
                    public void onCompleted() {
                        L.i(TAG, "上传: onCompleted" + Thread.currentThread().getName());
                        callback.completed();
                    }

                    // On failure the error is also reported to the server through
                    // upLoadError(String), before the caller's failure and completed callbacks
                    // run.
                    @Override
                    public void onError(Throwable e) {
                        // The reported text is the endpoint path followed by the exception
                        // message. For example, a "timeout" message yields the upload URL constant
                        // immediately followed by "timeout".
                        upLoadError(url + e.getMessage());
                        L.i(TAG, "上传: onError" + Thread.currentThread().getName() + e.getMessage());
                        callback.failure(e.getMessage());
                        callback.completed();
                    }

                    @Override
                    public void onNext(UploadSampleResult uploadSampleResult) {
                        // Each parsed UploadSampleResult is forwarded through next rather than
                        // success, matching UploadCallback's streaming shape.
                        L.i(TAG, "上传: onNext" + Thread.currentThread().getName());
                        callback.next(uploadSampleResult);
                    }
                });

    }

    /**
     * 获取可提取样本时间
     *
     * @param surveyId
     * @param callback
     */
    @Override
    public void getExtractedSampleTime(String surveyId, final Callback<ExtractedSampleTime> callback) {
        // Posts the encrypted credentials plus surveyId, with credentials read from mContext's
        // preferences.
        String url = Constants.URL.EXTRACTED_SAMPLE_DATA_TIME;
        Map<String, String> params = new LinkedHashMap<>();

        // As elsewhere, an exception in any read or encryption skips every put, and the request
        // still goes out with no parameters.
        try {
            String loginName = SharedPrefUtils.getUserLoginId(mContext);
            String psw = SharedPrefUtils.getUserPassWord(mContext);

            String loginId = DES.encryptDES(loginName, "YOUR_DES_KEY");
            String pwd = DES.encryptDES(psw, "YOUR_DES_KEY");

            String userId = SharedPrefUtils.getUserId(mContext);
            String oaToken = SharedPrefUtils.getUserOaToken(mContext);
            params.put("loginId", loginId);
            params.put("pwd", pwd);
            params.put("userId", userId);
            params.put("surveyId", surveyId);
            params.put("oa_token", oaToken);
        } catch (Exception e) {
            e.printStackTrace();
        }


        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<ExtractedSampleTime>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(ExtractedSampleTime extractedSampleTime) {

                        callback.success(extractedSampleTime);
                    }
                });
    }

    /**
     * @param surveyId
     * @param callback
     */
    @Override
    public void getExtractedSampleData(Context context, String surveyId, final Callback<ExtractedSampleDatas> callback) {

        // Unlike the methods above, preferences are read from the context argument, while the
        // HttpManager is still built with mContext.
        long oldTime = System.currentTimeMillis();
        String url = Constants.URL.EXTRACTED_SAMPLE_DATA;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            String loginName = SharedPrefUtils.getUserLoginId(context);
            String psw = SharedPrefUtils.getUserPassWord(context);

            String loginId = DES.encryptDES(loginName, "YOUR_DES_KEY");
            String pwd = DES.encryptDES(psw, "YOUR_DES_KEY");
            String userId = SharedPrefUtils.getUserId(context);
            String oaToken = SharedPrefUtils.getUserOaToken(context);

            params.put("loginId", loginId);
            params.put("pwd", pwd);
            params.put("userId", userId);
            params.put("oa_token", oaToken);
            params.put("surveyId", surveyId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is the only method that sets read and write timeouts, 60 seconds each alongside a
        // 60 second connect timeout. All other calls set only a connect timeout.
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).readTimeout(60).writeTimeout(60).connectTimeout(60).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<ExtractedSampleDatas>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(ExtractedSampleDatas data) {

                        callback.success(data);
                    }
                });


    }

    /**
     * 获取样本数据类型和百分比
     *
     * @param surveyId
     * @param callback
     */
    @Override
    public void getSampleDataDistribution(Context context, String surveyId, final Callback<SampleDataDistributions> callback) {

        // Same encrypted-credential POST with surveyId, reading preferences from the context
        // argument.
        String url = Constants.URL.GET_SAMPLEDATA_DISTRIBUTION;
        Map<String, String> params = new LinkedHashMap<>();

        try {
            String loginName = SharedPrefUtils.getUserLoginId(context);
            String psw = SharedPrefUtils.getUserPassWord(context);

            String loginId = DES.encryptDES(loginName, "YOUR_DES_KEY");
            String pwd = DES.encryptDES(psw, "YOUR_DES_KEY");
            String userId = SharedPrefUtils.getUserId(context);
            String oaToken = SharedPrefUtils.getUserOaToken(context);

            params.put("loginId", loginId);
            params.put("pwd", pwd);
            params.put("userId", userId);
            params.put("oa_token", oaToken);
            params.put("surveyId", surveyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<SampleDataDistributions>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(SampleDataDistributions sampleDataDistributions) {

                        callback.success(sampleDataDistributions);
                    }
                });
    }

    /**
     * 获取研究状态
     *
     * @param context
     * @param callback
     */
    @Override
    public void getResearchStatus(Context context, final Callback<ResearchStatuses> callback) {
        // Sends only the credential fields, without a surveyId.
        String url = Constants.URL.GET_RESEARCH_STATUS;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            String userId = SharedPrefUtils.getUserId(context);
            String loginName = SharedPrefUtils.getUserLoginId(context);
            String psw = SharedPrefUtils.getUserPassWord(context);
            String oaToken = SharedPrefUtils.getUserOaToken(context);

            String loginId = DES.encryptDES(loginName, "YOUR_DES_KEY");
            String pwd = DES.encryptDES(psw, "YOUR_DES_KEY");

            params.put("loginId", loginId);
            params.put("pwd", pwd);
            params.put("userId", userId);
            params.put("oa_token", oaToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<ResearchStatuses>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(ResearchStatuses researchStatuses) {

                        callback.success(researchStatuses);
                    }
                });
    }

    /**
     * 获取神秘人状态
     *
     * @param context
     * @param callback
     */
    @Override
    public void getMysteryStatus(Context context, final Callback<MysteryStatuses> callback) {
        // Same credential-only POST as getResearchStatus, aimed at the mystery status endpoint.
        String url = Constants.URL.GET_MYSTERY_STATUS;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            String userId = SharedPrefUtils.getUserId(context);
            String loginName = SharedPrefUtils.getUserLoginId(context);
            String psw = SharedPrefUtils.getUserPassWord(context);
            String oaToken = SharedPrefUtils.getUserOaToken(context);

            String loginId = DES.encryptDES(loginName, "YOUR_DES_KEY");
            String pwd = DES.encryptDES(psw, "YOUR_DES_KEY");

            params.put("loginId", loginId);
            params.put("pwd", pwd);
            params.put("userId", userId);
            params.put("oa_token", oaToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<MysteryStatuses>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(MysteryStatuses executionStatuses) {

                        callback.success(executionStatuses);
                    }
                });
    }

    /**
     * 更新研究状态
     *
     * @param context
     * @param surveyId
     * @param data
     * @param callback
     */
    @Override
    public void updateResearchStatus(Context context, String surveyId, List<ExtractedSampleData> data, final Callback<UpdataStatusesResult> callback) {

        // Converts the caller's sample rows into status entries and posts them as one JSON string
        // under "data", together with the credentials and surveyId.
        String url = Constants.URL.UPDATE_RESEARCH_STATUS;
        List<SampleStatus> sampleStatuses = new ArrayList<>();

        // Each ExtractedSampleData contributes only its frame id, next visit time and research
        // status. A null list throws here, before any request is made.
        for (ExtractedSampleData extractedSampleData : data) {
            SampleStatus status = new SampleStatus();
            status.setFrameId(extractedSampleData.getSamplesframeid());
            status.setNextVisitTime(extractedSampleData.getNextvisittime());
            status.setStatus(extractedSampleData.getResearchstatus());
            sampleStatuses.add(status);
        }
        // An empty input list serialises to "[]", so the server still receives a well-formed but
        // empty data array.
        String dataJson = new Gson().toJson(sampleStatuses);
        Map<String, String> params = new LinkedHashMap<>();
        try {
            String userId = SharedPrefUtils.getUserId(context);
            String loginName = SharedPrefUtils.getUserLoginId(context);
            String psw = SharedPrefUtils.getUserPassWord(context);
            String oaToken = SharedPrefUtils.getUserOaToken(context);

            String loginId = DES.encryptDES(loginName, "YOUR_DES_KEY");
            String pwd = DES.encryptDES(psw, "YOUR_DES_KEY");

            params.put("loginId", loginId);
            params.put("pwd", pwd);
            params.put("userId", userId);
            params.put("oa_token", oaToken);
            params.put("surveyId", surveyId);
            params.put("data", dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<UpdataStatusesResult>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(UpdataStatusesResult result) {

                        callback.success(result);
                    }
                });

    }

    /**
     * 获取所有样本进度管理
     *
     * @param context
     * @param surveyId
     * @param callback
     */
    @Override
    public void getAllSamples(Context context, String surveyId, final Callback<UploadSamples> callback) {
        // Same credential POST plus surveyId, returning the full sample list.
        String url = Constants.URL.GET_ALL_SAMPLE;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            String loginName = SharedPrefUtils.getUserLoginId(context);
            String psw = SharedPrefUtils.getUserPassWord(context);

            String loginId = DES.encryptDES(loginName, "YOUR_DES_KEY");
            String pwd = DES.encryptDES(psw, "YOUR_DES_KEY");
            String userId = SharedPrefUtils.getUserId(context);
            String oaToken = SharedPrefUtils.getUserOaToken(context);

            params.put("loginId", loginId);
            params.put("pwd", pwd);
            params.put("userId", userId);
            params.put("oa_token", oaToken);
            params.put("surveyId", surveyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<UploadSamples>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(UploadSamples samples) {

                        callback.success(samples);
                    }
                });

    }

    /**
     * 查看样本详情
     *
     * @param context
     * @param callback
     */
    @Override
    public void getSampleDetail(Context context, String sampleId, String surveyId, final Callback<SampleDetails> callback) {

        // Credentials, sampleId and surveyId are collected before the URL is chosen. The order of
        // the puts is what the linked map keeps.
        Map<String, String> params = new LinkedHashMap<>();
        try {
            String loginName = SharedPrefUtils.getUserLoginId(context);
            String psw = SharedPrefUtils.getUserPassWord(context);

            String loginId = DES.encryptDES(loginName, "YOUR_DES_KEY");
            String pwd = DES.encryptDES(psw, "YOUR_DES_KEY");
            String userId = SharedPrefUtils.getUserId(context);
            String oaToken = SharedPrefUtils.getUserOaToken(context);

            params.put("loginId", loginId);
            params.put("pwd", pwd);
            params.put("userId", userId);
            params.put("oa_token", oaToken);
            params.put("sampleId", sampleId);
            params.put("surveyId", surveyId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same POST pattern, with the endpoint constant taken after the parameters are built.
        String url = Constants.URL.GET_SAMPLE_DETAIL;
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<SampleDetails>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(SampleDetails data) {

                        callback.success(data);
                    }
                });

    }

    /**
     * 进度管理
     *
     * @param context
     * @param callback
     */
    @Override
    public void getSampleManagement(Context context, String surveyId, final Callback<ProgressDatas> callback) {

        // Same credential-and-surveyId parameters as getAllSamples, sent to the sample management
        // endpoint.
        Map<String, String> params = new LinkedHashMap<>();
        try {
            String loginName = SharedPrefUtils.getUserLoginId(context);
            String psw = SharedPrefUtils.getUserPassWord(context);

            String loginId = DES.encryptDES(loginName, "YOUR_DES_KEY");
            String pwd = DES.encryptDES(psw, "YOUR_DES_KEY");
            String userId = SharedPrefUtils.getUserId(context);
            String oaToken = SharedPrefUtils.getUserOaToken(context);

            params.put("loginId", loginId);
            params.put("pwd", pwd);
            params.put("userId", userId);
            params.put("oa_token", oaToken);
            params.put("surveyId", surveyId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = Constants.URL.GET_SAMPLE_MANAGEMENT_DATA;
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<ProgressDatas>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(ProgressDatas data) {

                        callback.success(data);
                    }
                });

    }

    /**
     * 完成样本管理
     *
     * @param context
     * @param surveyId
     * @param callback
     */
    @Override
    public void getCompleteSamples(Context context, String surveyId, String sConditions, final Callback<UploadSamples> callback) {

        // Credential POST that also carries a caller-supplied filter string.
        Map<String, String> params = new LinkedHashMap<>();
        try {
            String loginName = SharedPrefUtils.getUserLoginId(context);
            String psw = SharedPrefUtils.getUserPassWord(context);

            String loginId = DES.encryptDES(loginName, "YOUR_DES_KEY");
            String pwd = DES.encryptDES(psw, "YOUR_DES_KEY");
            String userId = SharedPrefUtils.getUserId(context);
            String oaToken = SharedPrefUtils.getUserOaToken(context);

            params.put("loginId", loginId);
            params.put("pwd", pwd);
            params.put("userId", userId);
            params.put("oa_token", oaToken);
            params.put("surveyId", surveyId);
            // sConditions is passed through exactly as given. No parsing or validation happens
            // here.
            params.put("sConditions", sConditions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = Constants.URL.GET_COMPLETE_DATA;
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<UploadSamples>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(UploadSamples samples) {

                        callback.success(samples);
                    }
                });

    }

    /**
     * 修改样本状态
     *
     * @param context
     * @param surveyId
     * @param sampleState
     * @param callback
     */
    @Override
    public void updateSampleState(Context context, String surveyId, String sampleState, String ids, String userRecord, final Callback<UploadErrors> callback) {

        // The credentials are joined by three caller-supplied strings that are forwarded
        // unchanged.
        Map<String, String> params = new LinkedHashMap<>();
        try {
            String loginName = SharedPrefUtils.getUserLoginId(context);
            String psw = SharedPrefUtils.getUserPassWord(context);


            String loginId = DES.encryptDES(loginName, "YOUR_DES_KEY");
            String pwd = DES.encryptDES(psw, "YOUR_DES_KEY");
            String userId = SharedPrefUtils.getUserId(context);
            String oaToken = SharedPrefUtils.getUserOaToken(context);

            params.put("loginId", loginId);
            params.put("pwd", pwd);
            params.put("userId", userId);
            params.put("oa_token", oaToken);
            params.put("surveyId", surveyId);
            // sampleState, ids and userRecord are sent as iSampleState, iIDs and iUserRecord. Any
            // multi-id format in ids is whatever the caller built.
            params.put("iSampleState", sampleState);
            params.put("iIDs", ids);
            params.put("iUserRecord", userRecord);
            // sReson is always sent as an empty string.
            params.put("sReson", "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = Constants.URL.UPDATE_SAMPLE_STATE;
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<UploadErrors>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(UploadErrors uploadErrors) {

                        callback.success(uploadErrors);
                    }
                });
    }

    /**
     * 获取图表数据
     * <p>
     * surveydetailid 问题通用 id
     *
     * @param context
     * @param surveyId
     * @param surveydetailId
     * @param callback
     */
    @Override
    public void getChartsData(Context context, String surveyId, String surveydetailId, final Callback<ChartsDatas> callback) {

        // Credential POST for chart data about one question of a survey.
        Map<String, String> params = new LinkedHashMap<>();
        try {
            String loginName = SharedPrefUtils.getUserLoginId(context);
            String psw = SharedPrefUtils.getUserPassWord(context);

            String loginId = DES.encryptDES(loginName, "YOUR_DES_KEY");
            String pwd = DES.encryptDES(psw, "YOUR_DES_KEY");
            String userId = SharedPrefUtils.getUserId(context);
            String oaToken = SharedPrefUtils.getUserOaToken(context);

            params.put("loginId", loginId);
            params.put("pwd", pwd);
            params.put("userId", userId);
            params.put("oa_token", oaToken);
            params.put("surveyId", surveyId);
            // The surveydetailId argument is sent under the key iQuestionID.
            params.put("iQuestionID", surveydetailId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = Constants.URL.GET_CHART_DATA;
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<ChartsDatas>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(ChartsDatas s) {

                        callback.success(s);
                    }
                });

    }

    /**
     * 封装文件上传  文件上传一
     *
     * @param context
     * @param callback
     * @param file
     */
    @Override
    public void uploadFile(Context context, final Callback<String> callback, File file) {

        // Builds an absolute upload URL on a separate upload host. The token is computed from the
        // stored userId and a fixed key pair, and the userId also goes into the uid query value.
        String userId = SharedPrefUtils.getUserId(context);

        // The resulting URL has the shape
        // <server>/upload/filesrv2?i=&city=&channel=yjy.diaocha&t=<token>&uid=<userId>&isflash=y.
        // The userId is appended without URL encoding.
        StringBuilder stringBuilder = new StringBuilder(Constants.URL.server("https://img-upload.example") + "/upload/filesrv2?i=&city=");
        stringBuilder.append("&channel=yjy.diaocha").append("&t=").
                append(UploadRecorderFileUtil.CreateToken(userId, "YOUR_FILE_TOKEN_KEY", "YOUR_FILE_TOKEN_SECRET"))
                .append("&uid=").append(userId).append("&isflash=y");

        String url = stringBuilder.toString();
        // The file is sent as application/octet-stream under form field "amr". This differs from
        // the multipart/form-data part built in upload().
        RequestBody body1 = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        L.d(TAG, "file.getName()===" + file.getName());
        // the upload token is masked before logging
        L.d(TAG, "url====" + url.replaceAll("&t=[^&]*", "&t=***"));
        MultipartBody.Part part = null;
        try {
            // As in upload(), the name in the part header is UTF-8 URL-encoded, and the catch
            // leaves part null only if encoding were unsupported.
            part = MultipartBody.Part.createFormData("amr", URLEncoder.encode(file.getName(), "utf-8"), body1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The description part is a fixed text, the same for every file.
        RequestBody des = RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), "hello, 这是文件描述");
        // The builder's base URL is a separate host, but uploadFlie is given the full absolute URL
        // built above.
        HttpManager httpManager = new HttpManager.Builder(mContext).baseUrl(Constants.URL.server("http://img-upload-base.example")).addHeader(Apn.getHeads()).connectTimeout(30).addLog(true).build();
        httpManager.uploadFlie(url, des, part, new BaseSubscriber<ResponseBody>(mContext) {
            @Override
            public void onError(com.example.administrator.rx_retrofit.retrofit_rx.exception.Throwable e) {
                L.d(TAG, "onError===" + e.getMessage());
                callback.failure(e.getMessage());
            }

            @Override
            public void onNext(ResponseBody s) {

                try {
                    // Unlike upload() and uploadImg, there is no "error" substring check here. Any
                    // readable body is passed to success as the recording URL.
                    String soundUrl = new String(s.bytes());

                    L.d(TAG, "onNext===" + soundUrl);

                    callback.success(soundUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.failure(e.getMessage());
                }
            }

            // Completion only defers to BaseSubscriber. The single-result Callback has no
            // completion hook, so nothing more is reported.
            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }

    /**
     * 封装图片文件上传  图片文件上传 三
     *
     * @param context
     * @param callback
     * @param file
     */
    @Override
    public void uploadImg(Context context, Repository.Callback<String> callback, File file) {

        // The URL follows the same scheme as uploadFile, but uses the pic2 path and a different
        // key pair for the token.
        String userId = SharedPrefUtils.getUserId(context);

        // The token is appended right after "t=", and the query already holds isflash, channel and
        // an empty city.
        StringBuilder stringBuilder = new StringBuilder(Constants.URL.server("https://img-upload.example") + "/upload/pic2?isflash=y&channel=yjy.diaocha&city=&t=");
        stringBuilder.append(UploadRecorderFileUtil.CreateToken(userId, "YOUR_PIC_TOKEN_KEY", "YOUR_PIC_TOKEN_SECRET"))
                .append("&uid=").append(userId);

        String url = stringBuilder.toString();

        // The file and mContext are handed to HttpManager.uploadImgAfterCompress, so how the image
        // is prepared and sent is decided inside that library method.
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).connectTimeout(30).addLog(true).build()
                .uploadImgAfterCompress(mContext, url, file, new BaseSubscriber<ResponseBody>(mContext) {
                    @Override
                    public void onError(com.example.administrator.rx_retrofit.retrofit_rx.exception.Throwable e) {

                        callback.failure(e.getMessage());
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {


                        try {
                            String imgUrl = new String(responseBody.bytes());

                            // Same rule as upload(): any reply containing the case-sensitive
                            // substring "error" is a failure carrying the full text. Anything else
                            // is a success carrying the image URL.
                            if (imgUrl.contains("error")) {
                                callback.failure(imgUrl);
                            } else {
                                callback.success(imgUrl);
                            }

                        } catch (IOException e) {
                            callback.failure(e.getMessage());
                        }
                    }
                });
    }

    /**
     * 封装文件上传  文件上传二
     *
     * @param callback
     * @param list
     */
    @Override
    public void uploadFiles(Context context, UploadCallback<String> callback, List<File> list) {
        // Batch version of uploadFile. All files go in one request, and results stream back
        // through UploadCallback.
        String userId = SharedPrefUtils.getUserId(context);

        StringBuilder stringBuilder = new StringBuilder(Constants.URL.server("https://img-upload.example") + "/upload/filesrv2??i=&city=");
        stringBuilder.append("&channel=yjy.diaocha").append("&t=").
                append(UploadRecorderFileUtil.CreateToken(userId, "YOUR_FILE_TOKEN_KEY", "YOUR_FILE_TOKEN_SECRET"))
                .append("&uid=").append(userId).append("&isflash=y");
        String url = stringBuilder.toString();


        // One part is built per file, all under the same field name "amr". An empty list still
        // sends a request with no file parts.
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (File file : list) {
            RequestBody body1 = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            // Unlike uploadFile, the part's file name is not URL-encoded, so it is placed in the
            // header as is.
            MultipartBody.Part part = MultipartBody.Part.createFormData("amr", file.getName(), body1);
            parts.add(part);
        }

        // This uses the same upload base host as uploadFile, with a 30 second connect timeout for
        // the whole batch.
        HttpManager httpManager = new HttpManager.Builder(mContext).baseUrl(Constants.URL.server("http://img-upload-base.example")).addHeader(Apn.getHeads()).connectTimeout(30).addLog(true).build();
        httpManager.uploadFlie(url, parts, new BaseSubscriber<ResponseBody>(mContext) {
            @Override
            public void onError(com.example.administrator.rx_retrofit.retrofit_rx.exception.Throwable e) {
                L.d(TAG, "onError===" + e.getMessage());
                callback.failure(e.getMessage());
                // completed follows failure so the caller gets an end signal on the error path
                // too, matching onCompleted below.
                callback.completed();
            }

            @Override
            public void onNext(ResponseBody s) {

                // If reading the body throws, soundUrl stays null and next(null) is still called,
                // so UploadCallback.next must accept null.
                String soundUrl = null;
                try {
                    soundUrl = new String(s.bytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                L.d(TAG, "onNext===" + soundUrl);
                callback.next(soundUrl);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                L.d(TAG, "onCompleted===");
                // completed is called after the library's own completion handling, so the caller
                // learns the batch has ended only once BaseSubscriber is done.
                callback.completed();
            }
        });
    }

    @Override
    public void upLoadError(Context context, String errorMessage, final Callback<UploadErrors> callback) {

        // Posts a free-text error report. The message is wrapped by ParamsUtils under
        // jsonParameter and sent to the error endpoint on BaseUrl.
        String url = Constants.URL.UPLOAD_ERROR;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            // errorMessage is put as given. A null message becomes a null parameter value.
            params.put("jsonParameter", errorMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpManager.Builder(mContext).baseUrl(Constants.URL.BaseUrl()).addHeader(Apn.getHeads()).addParameters(ParamsUtils.createRequestParams(url, params)).connectTimeout(30).addLog(true).build()
                .executePost(url, ParamsUtils.createRequestParams(url, params), new HttpManager.ResponseCallBack<UploadErrors>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        callback.failure(error.getMessage());
                    }

                    @Override
                    public void onNext(UploadErrors uploadErrors) {

                        callback.success(uploadErrors);
                    }


                });
    }

    /**
     * Helper used by uploadSample's onError. It sends the report through the application-wide
     * Repository from SimpleAppLike rather than through this instance, so it works even when the
     * repository has been swapped.
     */
    public void upLoadError(String errorMessage) {
        // The report is fire-and-forget. Neither the success nor the failure handler below reports
        // its outcome anywhere.
        Repository netRepository = SimpleAppLike.getRepository();
        netRepository.upLoadError(mContext, errorMessage, new Callback<UploadErrors>() {
            @Override
            public void success(UploadErrors uploadErrors) {
                if (uploadErrors.getSuccess().equals("000")) {

                } else {

                }
            }

            @Override
            public void failure(String Message) {

            }
        });
    }

    @Override
    public void submitAnswer(Context context, String surveyId, Callback<UploadErrors> callback) {

    }
}
