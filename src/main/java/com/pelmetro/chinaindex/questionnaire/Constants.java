/*
 * Central constants for the questionnaire app: server hosts and endpoint URLs, string status and
 * type codes, and storage paths. Each endpoint URL is built once, when the nested URL class is
 * first loaded, by passing a fixed host through server(). A questionnaire.server system property
 * must therefore be set before that first access, and later changes to it have no effect. The
 * storage paths are likewise fixed when Constants loads, from the external storage directory at
 * that moment.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.os.Environment;

public class Constants {
	public static final boolean useNewVersion = true;

    /**
     * Endpoint addresses. The interface endpoints hang off BaseUrl() with a leading slash, and the
     * api gateway ones hang off BaseUrlNew() without one.
     */
    public static final class URL {

        /**
         * Hosts passed to server() as defaults. When the questionnaire.server property is set, the
         * old and the new bases both resolve to that one value.
         */
        private static final String OFFICIAL_URL = "https://csis.example";
        private static final String OFFICIAL_URL_NEW = "https://apigateway.cia.example/";
        private static final String TEST_URL = "https://testcsis.example";
        private static final String TEST_URL_NEW = "https://test.apigateway.cia.example/";

        /**
         * The given address, or the survey server that the questionnaire.server setting names.
         */
        public static String server(String given) {
            return System.getProperty("questionnaire.server", given).replaceAll("/+$", "");
        }

        public static String BaseUrl() {
            return server(OFFICIAL_URL);
        }

        public static String BaseUrlNew() {
            // Adds back exactly one slash after server() strips them, so the result ends in a
            // single "/" however many slashes the input had.
            return server(OFFICIAL_URL_NEW) + "/";
        }

        /**
         * Overload that ignores the configured server and returns its argument unchanged.
         */
        public static String BaseUrlNew(String msg) {
            return msg;
        }

        /**
         * These static finals are evaluated once, in declaration order, during URL class
         * initialization; server() is consulted then and never again.
         */
        public static final String APP_CHECK_USER = BaseUrl() + "/interface/AppLoginNew/";
        public static final String APP_UPLOAD_FILE_NEW = BaseUrlNew() + "api/csis-service/csis/1/wxplatform/uploadMediaFile";
        public static final String APP_UPLOAD_PIC_NEW = BaseUrlNew() + "api/csis-service/csis/1/wxplatform/uploadImgFile";
        public static final String APP_CHECK_USER_NEW = BaseUrlNew() + "api/csis-service/service/v2/login/loginByUserNameAndPassword";
        public static final String APP_CHECK_TOKEN = BaseUrlNew() + "api/csis-service/service/v2/login/checktoken";
        public static final String APP_CHECK_OA_NEW = BaseUrlNew() + "api/csis-service/service/v2/login/loginByOaAccount";
        public static final String APP_OA_LOGIN_NEW = BaseUrlNew() + "api/cm-a-std/oa/loginByUserNameAndPassword";
        public static final String SEND_PHONE_CODE = BaseUrlNew() + "api/csis-service/service/v2/login/appsendmobilecode";
        public static final String APP_CHECK_PHONE_EXIST = BaseUrlNew() + "api/csis-service/service/v2/login/getMobileExist";
        public static final String APP_PHONE_CODE_LOGIN = BaseUrlNew() + "api/csis-service/service/v2/login/appvalidmobilebind";
        public static final String APP_CHECK_DYNAMICPWD = BaseUrl() + "/interface/AppCheckDynamicPwd/";

        /**
         * Most interface paths end in "/". UPLOAD_FILE does not, while SURVEY_UPLOAD_PIC, which
         * has the same path, does, so the two strings differ only by that slash.
         */
        public static final String SURVEYS_DETAIL = BaseUrl() + "/interface/GetMySurveys/";
        public static final String GET_RESEARCH_STATUS = BaseUrl() + "/interface/GetResearchStatus/";
        public static final String GET_MYSTERY_STATUS = BaseUrl() + "/interface/GetMysteryStatus/";
        public static final String UPDATE_RESEARCH_STATUS = BaseUrl() + "/interface/UpdateResearchStatus/";
        public static final String EXTRACTED_SAMPLE_DATA = BaseUrl() + "/interface/GetIOSExtractedSampleData/";
        public static final String GET_SAMPLEDATA_DISTRIBUTION = BaseUrl() + "/interface/GetSampleDataDistribution/";
        public static final String GET_ALL_SAMPLE = BaseUrl() + "/interface/GetAllSamples/";
        public static final String GET_SAMPLE_DETAIL = BaseUrl() + "/interface/GetSampleDetail/";
        public static final String GET_SAMPLE_MANAGEMENT_DATA = BaseUrl() + "/interface/SampleManagement/";
        public static final String GET_COMPLETE_DATA = BaseUrl() + "/interface/GetCompleteSamples/";
        public static final String UPDATE_SAMPLE_STATE = BaseUrl() + "/interface/UpdateUserSurveyState/";
        public static final String GET_CHART_DATA = BaseUrl() + "/interface/GetChartsData/";
        public static final String UPLOAD_SAMPLE = BaseUrl() + "/interface/SampleUpload/";
        public static final String GET_NEW_VERSION = BaseUrl() + "/interface/GetAppVersion/";
        public static final String GET_SUMMITED_SURVEY_STATUS = BaseUrl() + "/interface/IsDel/";
        public static final String EXTRACTED_SAMPLE_DATA_TIME = BaseUrl() + "/interface/GetExtractedSampleTime/";
        public static final String UPLOAD_FILE = BaseUrl() + "/interface/PostFiledData";
        public static final String UPLOAD_ERROR = BaseUrl() + "/interface/UploadErrorMessage/";
        public static final String SURVEY_UPLOAD_PIC = BaseUrl() + "/interface/PostFiledData/";
        /**
         * Upload hosts are literal and bypass server(), so the property does not redirect them.
         * The trailing "?" leaves the query string for callers to append.
         */
        public static final String UPLOAD_ARR = "https://img1u.example/upload/filesrv2?";
        public static final String UPLOAD_IMG = "https://img1u.example/upload/pic2?";
    }

    public static final class CONFIG {
        public static final boolean DEBUG = false;
    }

    /**
     * Codes are strings, and values repeat across groups ("1" is HAS_RECORD, LOGIC_TYPE_SKIP,
     * SURVEY_TYPE_SATISFACTION and more), so a value only has meaning against the constants of its
     * own group.
     */
    public static final String HAS_RECORD = "1";
    public static final String UNFINISH = "0";
    public static final String TAG = "TAG";
    public static final String DEFAULT_SUBMMIT_TAG = "0";
    public static final String DEFAULT_TAG_VALUE = "0";
    public static final String DEFAULT_TIME = "0";
    public static final String DIMENSION_MYSTERY = "4";
    public static final String DIMENSION_MYSTERY_NONE = "3";
    public static final String DIMENSION_SATISFACTION_QUESTION = "1";
    public static final String DIMENSION_SATISFACTION_SAMPLE = "2";
    public static final String DIMENSION_SATISFACTION__NONE = "0";
    public static final String LOGIC_TYPE_SKIP = "1";
    public static final String LOGIC_TYPE_SUMMIT = "2";
    public static final String LOGIC_PARAMETERS_QUESTION = "1";
    public static final String LOGIC_PARAMETERS_SAMPLE = "2";
    public static final String LOGIC_ERROR_NOSAMPLE = "4";
    public static final String LOGIC_ERROR_NOLOGIC = "5";
    public static final String LOGIC_ERROR_NOPORT = "6";
    public static final String MISS_CONDITION = "8";
    public static final String MIS_CONDITION_SAMPLE = "400";
    public static final String SURVEY_TYPE_MYSTERY = "2";
    public static final String SURVEY_TYPE_SATISFACTION = "1";
    public static final String LOGIC_TYPE_AND = "1";
    public static final String LOGIC_TYPE_OR = "2";
    public static final String LOGIC_TYPE_OVER = "3";
    public static final String EXTRA_INFO = "Extra_Info";
    public static final String SAMPLE_DATA_DISTRIBUTION = "sampleData_Distributions";
    public static final String ENCODING = "utf-8";
    /**
     * Survey state is held as an int, unlike the string codes around it: 0, 1 and 2.
     */
    public static final int SURVEY_NEW = 0;
    public static final int SURVEY_UNFINISH = 1;
    public static final int SURVEY_CHANGE = 2;
    public static final String ENCRYPT_KEY = "CHANGEME";
    public static final String ONLY_SURVEY = "0";
    public static final String NEED_GPS = "1";
    public static final String MYSTERY_STATUS_NOT_START = "0";
    /**
     * Mystery status codes are signed strings; "-210" and "210" are separate values, so
     * comparisons must include the sign.
     */
    public static final String MYSTERY_STATUS_NOT_SUBMITED = "-210";
    public static final String MYSTERY_STATUS_MANAGER_NOT_THROUGH = "-200";
    public static final String MYSTERY_STATUS_VISIT_AGAIN = "-220";
    public static final String MYSTERY_STATUS_REVISIT = "-230";
    public static final String MYSTERY_STATUS_SUBMITED = "210";
    public static final String MYSTERY_STATUS_MANAGER_THROUGH = "270";
    public static final String MYSTERY_STATUS_SUPERVISOR_THROUGH = "250";
    public static final String SAMPLE_TO_UPLOAD = "1";
    public static final String SORT_NORMAL = "1";
    public static final String SORT_REVERSE = "2";
    public static final String SORT_SHUFFLE = "3";
    public static final String EXTRA_BEGIN_TIME = "Extra_BeginTime";
    /**
     * Numeric service id passed to the Trace constructor in SimpleAppLike.initTrace.
     */
    public static final int SERVICEID = 138514;
    public static final String UNSUMMIT = "1";
    public static final String SUMMITED = "2";
    public static final String SURVEY = "survey";
    public static final String SMSID = "sMsID";
    public static final String SURVEY_STATUS = "Survey_Status";
    /**
     * Each path calls getExternalStorageDirectory once, when Constants loads. CRASH_FILE_PATH sits
     * inside DATABASE_PATH and ends in "/" so that file names can be appended, while the zip paths
     * sit at the storage root.
     */
    public static final String DATABASE_PATH = Environment.getExternalStorageDirectory().toString() + "/中指调查2.0/问卷文件";
    public static final String ROOR_DATABASE_ZIP_PATH = Environment.getExternalStorageDirectory().toString() + "/数据库.zip";
    public static final String CRASH_FILE_PATH = Environment.getExternalStorageDirectory().toString() + "/中指调查2.0/问卷文件/crash/";
    public static final String ROOT_CRASH_ZIP_PATH = Environment.getExternalStorageDirectory().toString() + "/crash.zip";
    public static final String AUDIO_PATH = Environment.getExternalStorageDirectory().toString() + "/中指调查2.0/YYD";
    public static final String AUDIO_SUCCESS_PATH = Environment.getExternalStorageDirectory().toString() + "/中指调查2.0/SuccessAudio";
    public static final String ROOT_AUDIO_ZIP_PATH = Environment.getExternalStorageDirectory().toString() + "/录音.zip";
    public final static String FILE_DOWNLOAD = Environment.getExternalStorageDirectory().toString() + "/版本更新";
    /**
     * PATCH_FILE is PATCH_PATH plus the same file name that ends PATCH_URL, so a download to
     * PATCH_FILE keeps the remote name.
     */
    public static final String PATCH_URL = "http://js.static.example/industry/csis2015/app/patch/patch_signed_7zip.apk";
    public static final String PATCH_PATH = Environment.getExternalStorageDirectory().toString() + "/patch";
    public static final String PATCH_FILE = Environment.getExternalStorageDirectory().toString() + "/patch/patch_signed_7zip.apk";
}
