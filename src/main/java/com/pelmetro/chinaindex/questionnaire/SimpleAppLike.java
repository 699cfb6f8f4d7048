/*
 * Application-wide delegate that Tinker runs in place of a normal Application, holding
 * process-wide state in static fields. onBaseContextAttached installs MultiDex and publishes the
 * Application. onCreate then records this instance and the application context, reads the package
 * version, and sets up the image loader and the crash handler. The lazy static getters for the
 * repository, greenDAO session, current user, question properties and trace client all build from
 * sContext, so they expect onCreate to have run. toCreisMainActivity wires an OnNeedAppCallBack to
 * a given Activity and opens the library's web activity.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.model.LocationMode;
import com.pelmetro.chinaindex.questionnaire.events.entity.UserInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoMaster;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.CreisNewActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.LoginActivity;
import com.pelmetro.chinaindex.questionnaire.manager.SolvivoLocationManager;
import com.pelmetro.chinaindex.questionnaire.manager.UtilsVar;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.repository.RepositoryImpl;
import com.pelmetro.chinaindex.questionnaire.utils.Apn;
import com.pelmetro.chinaindex.questionnaire.utils.DatabaseContext;
import com.pelmetro.chinaindex.questionnaire.utils.L;
import com.pelmetro.chinaindex.questionnaire.utils.QuestionPropertyReader;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBOpenHelper;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;
import com.pelmetro.creislib.CreisLibCallBackManager;
import com.pelmetro.creislib.bean.CreisLocationInfo;
import com.pelmetro.creislib.bean.UserInfor;
import com.pelmetro.creislib.listener.OnNeedAppCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.tinkerpatch.sdk.TinkerPatch;
import com.tinkerpatch.sdk.server.callback.ConfigRequestCallback;
import com.tinkerpatch.sdk.server.callback.RollbackCallBack;
import com.tinkerpatch.sdk.server.callback.TinkerPatchRequestCallback;
import com.tinkerpatch.sdk.tinker.callback.ResultCallBack;
import com.tinkerpatch.sdk.tinker.service.TinkerServerResultService;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleAppLike extends DefaultApplicationLike {
    /**
     * Resolves to "Application", the simple name of android.app.Application, not of this class.
     */
    private static final String TAG = Application.class.getSimpleName();
    private static SimpleAppLike mApp;
    private static Context sContext;
    private static Repository sRepository;
    private static LBSTraceClient mClient;
    private static boolean isDownload;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    public static int versionCode;
    public static String versionName;
    private static Map<String, String> mQuestionMap;
    private static UserInfo mUserInfo;
    private static Trace mTrace;
    /**
     * Per-instance, unlike the static state above; built on first request.
     */
    private SolvivoLocationManager mSolvivoLocationManager;
    public SimpleAppLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                         long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Installed during base-context attachment so that classes in secondary dex files resolve
        // before onCreate and anything after it runs.
        MultiDex.install(base);
        // Set here, before onCreate, so that code reading SampleApplicationContext during startup
        // already sees the Application.
        SampleApplicationContext.application = getApplication();
        SampleApplicationContext.context = getApplication();
        SampleApplicationContext.context = getApplication();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mApp and sContext must be set before the calls below, because initImageLoader reads
        // getContext() and every static getter depends on sContext.
        mApp = this;
        sContext = getApplication().getApplicationContext();
        // The download flag starts as false in each new process.
        isDownload = false;
        // If the package lookup fails, versionName stays null and versionCode stays 0.
        getAppVersion();
        initImageLoader();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplication().getApplicationContext());
        initTinker();
    }
    public static SimpleAppLike getApp() {
        return mApp;
    }
    /**
     * The guard is on mClient, not mTrace. A first call with no stored user creates the client but
     * no Trace, and later calls skip the whole block, so mTrace stays null unless setTrace
     * supplies one.
     */
    public static void initTrace() {
        if (mClient == null) {
            mClient = new LBSTraceClient(sContext);
            mClient.setLocationMode(LocationMode.High_Accuracy);
            UserInfo userInfo = getCurrentUser();
            if (userInfo != null) {
                L.i("TraceTest", "initTrace::::::::::::::" + android.os.Process.myPid());
                // The Trace is keyed by Constants.SERVICEID and the current user's id.
                mTrace = new Trace(Constants.SERVICEID, userInfo.getUserid(), true);
            }
        }
    }

    /**
     * Created on first call from the Application and reused by this instance afterwards.
     */
    public SolvivoLocationManager getSolvivoLocationManager() {
        if(mSolvivoLocationManager == null) {
            mSolvivoLocationManager = new SolvivoLocationManager(getApplication());
        }
        return mSolvivoLocationManager;
    }
    private void initImageLoader() {
        // Empty URIs and failed loads both show the launcher icon; images are cached in memory and
        // on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true).build();
        // The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and at 100 files.
        // getContext() here needs the sContext set in onCreate.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                .defaultDisplayImageOptions(options).discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }
    public static Context getContext() {
        return sContext;
    }
    private void getAppVersion() {
        PackageInfo info;
        try {
            // Flag 0 asks for the basic PackageInfo only, which still carries versionName and
            // versionCode.
            info = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once against sContext, so a call before onCreate would pass a null context.
     */
    public static Repository getRepository() {
        if (sRepository == null) {
            sRepository = new RepositoryImpl(sContext);
        }
        return sRepository;
    }
    /**
     * Only the first call uses its context argument; later calls return the cached DaoMaster
     * whatever is passed. The database is opened through DBOpenHelper on a DatabaseContext
     * wrapper.
     */
    public static DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            DatabaseContext databaseContext = new DatabaseContext(context);
            DBOpenHelper helper = new DBOpenHelper(databaseContext);
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL("PRAGMA foreign_keys=ON");
            daoMaster = new DaoMaster(db);

        }
        return daoMaster;
    }
    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            // IdentityScopeType.None means the session keeps no identity cache, so each query
            // builds new entity objects instead of returning earlier instances.
            daoSession = daoMaster.newSession(IdentityScopeType.None);
        }
        return daoSession;
    }
    public static boolean isDownload() {
        return isDownload;
    }
    public static void setDownload(boolean isDownload) {
        SimpleAppLike.isDownload = isDownload;
    }
    /**
     * Loads the users matching the id stored by SharedPrefUtils and caches the first match. An
     * empty result keeps mUserInfo null, so the next call queries again.
     */
    public static UserInfo getCurrentUser() {
        if (mUserInfo == null) {
            List<UserInfo> users = DBUtil.getInstance(sContext).getUserInfos(SharedPrefUtils.getUserId(sContext));
            mUserInfo = (users.size() > 0) ? users.get(0) : null;
        }
        return mUserInfo;
    }
    /**
     * Clears the cache so that the next getCurrentUser call re-reads the database, as logout does.
     */
    public static void resetUserInfo() {
        mUserInfo = null;
    }
    /**
     * Properties are read once through QuestionPropertyReader and reused for the life of the
     * process.
     */
    public static Map<String, String> getQuestionMapProperties() {
        if (mQuestionMap == null) {
            QuestionPropertyReader reader = new QuestionPropertyReader(sContext);
             mQuestionMap = reader.getProperties();
        }
        return mQuestionMap;
    }
    public static DBUtil getDButil() {
        return DBUtil.getInstance(sContext);
    }
    public static LBSTraceClient getClient() {
        return mClient;
    }
    public static void setClient(LBSTraceClient client) {
        mClient = client;
    }
    public static Trace getTrace() {
        return mTrace;
    }
    public static void setTrace(Trace trace) {
        mTrace = trace;
    }
    /**
     * Configures TinkerPatch through its server SDK. It sets no forced fetch at init, patch and
     * dynamic-config checks every 3 hours, channel "default" with the googleplay channel ignored,
     * and patch condition test=1. Patch apply and rollback happen when the screen turns off, with
     * callbacks that only log.
     */
    private void useSample() {
        TinkerPatch.init(this)
                .reflectPatchLibrary()
                .fetchPatchUpdate(false)
                .setFetchPatchIntervalByHours(3)
                .fetchDynamicConfig(new ConfigRequestCallback() {
                    @Override
                    public void onSuccess(HashMap<String, String> hashMap) {

                    }

                    @Override
                    public void onFail(Exception e) {
                    }
                }, false)
                .setFetchDynamicConfigIntervalByHours(3)
                .setAppChannel("default")
                .addIgnoreAppChannel("googleplay")
                .setPatchCondition("test", "1")
                .setPatchRestartOnSrceenOff(true)
                .setPatchResultCallback(new ResultCallBack() {
                    @Override
                    public void onPatchResult(PatchResult patchResult) {
                        Log.i(TAG, "onPatchResult callback here");
                    }
                })
                .setPatchRollbackOnScreenOff(true)
                .setPatchRollBackCallback(new RollbackCallBack() {
                    @Override
                    public void onPatchRollback() {
                        Log.i(TAG, "onPatchRollback callback here");
                    }
                });
    }
    /**
     * TinkerPatch setup from an explicit Builder with the default listener, the default reporters,
     * the server result service, an UpgradePatch and a request callback.
     */
    private void complexSample() {
        TinkerPatch.Builder builder = new TinkerPatch.Builder(this);
        builder.listener(new DefaultPatchListener(getApplication()))
                .loadReporter(new DefaultLoadReporter(getApplication()))
                .patchReporter(new DefaultPatchReporter(getApplication()))
                .resultServiceClass(TinkerServerResultService.class)
                .upgradePatch(new UpgradePatch())
                .patchRequestCallback(new TinkerPatchRequestCallback());

        TinkerPatch.init(builder.build());
    }

    private void initTinker(){

    }

    public void toCreisMainActivity(final Activity activity){
        if(activity==null){
            return;
        }
        CreisLibCallBackManager.getInstance().setAppCallBack(getOnNeedAppCallBackListener(activity));
        Intent intent = new Intent(activity,CreisNewActivity.class);
        intent.putExtra("wap_url",Constants.URL.server("https://mcsis.example") + "/app/");
        activity.startActivity(intent);
    }

    /**
     * Public and static, so each toCreisMainActivity call replaces it, and it keeps a reference to
     * the activity it was built for.
     */
    public static OnNeedAppCallBack onNeedAppCallBack;
    private static OnNeedAppCallBack  getOnNeedAppCallBackListener(final Activity activity){
        onNeedAppCallBack = new OnNeedAppCallBack() {
            @Override
            public void toChatActivity() {
            }

            @Override
            public void toLogin() {
                Intent mIntent = new Intent(activity, LoginActivity.class);
                activity.startActivity(mIntent);
            }

            @Override
            public void sendIMHouseDetailCard(String msgJsonString) {

            }

            // Clears the cached user and the stored login data before starting LoginActivity, so
            // the next getCurrentUser call reloads from scratch.
            @Override
            public void logout() {
                Intent intent =new Intent(activity, LoginActivity.class);
                SimpleAppLike.resetUserInfo();
                SharedPrefUtils.clearUserDateNew(activity);
                activity.startActivity(intent);
            }

            @Override
            public String toAppScanner() {
                return "";
            }

            @Override
            public CreisLocationInfo getAppLocation() {

                // Returns a new object built from the location values held in UtilsVar at the time
                // of the call.
                return new CreisLocationInfo(com.pelmetro.chinaindex.questionnaire.manager.UtilsVar.LOCATION_X,com.pelmetro.chinaindex.questionnaire.manager.UtilsVar.LOCATION_Y,com.pelmetro.chinaindex.questionnaire.manager.UtilsVar.LOCATION_CITY);
            }

            @Override
            public UserInfor getAppUserInfo() {


                // Only the username is filled in, from the stored login data.
                UserInfor userInfor = new UserInfor();
                userInfor.setUsername(SharedPrefUtils.getUserDataNewUserName(SimpleAppLike.getContext()));
                return userInfor;
            }

            @Override
            public boolean isLogin() {
                // Reports logged in regardless of stored state.
                return true;
            }

            @Override
            public boolean shouldInterceptRequest() {
                return false;
            }

            @Override
            public Map<String, Object> appShare() {
                return null;
            }

            @Override
            public String[] getAppDomains() {
                // Returns an empty array, not null.
                return new String[0];
            }

            @Override
            public Map<String, String> getAppHeader() {
                // Only the shared request headers carry the login token; without them an empty map is returned
                Map<String,String> heads = Apn.getHeads();
                if(heads!=null){
                    heads.put("token",SharedPrefUtils.getUserDataNewToken(SimpleAppLike.getContext()));
                }else {
                    heads = new HashMap<>();
                }
                return heads;
            }

            @Override
            public String groupName() {
                return "Questionnaire";
            }

            @Override
            public Application getApplication() {
                // Depends on mApp, which onCreate sets; before that, this call would fail on null.
                SimpleAppLike tinkerApplicationLike = SimpleAppLike.getApp();
                return tinkerApplicationLike.getApplication();
            }
        };
        return onNeedAppCallBack;
    }
}
