/*
 * Hosts a full-screen WebView from the tencent smtt SDK, loads the URL passed in the launching
 * Intent, attaches login cookies and app headers, and exposes a JavaScript bridge named app
 * through which page script drives native actions. onCreate reads the extras, starts a ten-second
 * fallback timer for the loading spinner, builds the views and WebView clients, and writes cookies
 * before the first load. Each intercepted request is checked against CreisdataConfig.DOMAINS: an
 * unconfigured host goes to a background logging task and is answered with a bundled error script.
 * When interception is on, URLs that match a bundled asset are served locally. Native results go
 * back to the page by loading javascript: URLs that call functions on a WEB object, and several
 * protected hooks have empty bodies for a subclass to override.
 */
package com.pelmetro.creislib.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelmetro.creislib.ConstantData;
import com.pelmetro.creislib.CreisdataConfig;
import com.pelmetro.creislib.R;
import com.pelmetro.creislib.bean.SelectCityEntity;
import com.pelmetro.creislib.bean.UserInfor;
import com.pelmetro.creislib.share.ShareInfoFromH5;
import com.pelmetro.creislib.share.ShareRealizationForApp;
import com.pelmetro.creislib.util.CreisUtil;
import com.pelmetro.creislib.util.NetWorkUtils;
import com.pelmetro.creislib.util.PermissionUtils;
import com.pelmetro.creislib.util.ScreenUtil;
import com.pelmetro.creislib.util.SharedPreferencesUtils;
import com.pelmetro.creislib.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also handles clicks for the header back text, the error-page reload image and the refresh icon;
 * onClick tells them apart by view id.
 */
public class CreisdataMainActivity extends Activity implements View.OnClickListener {
    /**
     * The page view; the bridge gets the same instance through its constructor, and the
     * javascript: helpers near the end of the class load their calls into it.
     */
    public WebView wView;
    private TextView tv_header_left, tv_header_middle;
    //声明ImageView控件的变量
    private ImageView ivLoading, iv_refresh, errorImage;
    private RelativeLayout errorContainer;
    /**
     * Intent extra key; when true, the native header bar is shown and filled with the page title
     * after each load. startMe never sets it, so in this class only openView with
     * displayBrowserHeader "1" turns it on.
     */
    public static final String IS_USE_WAP_TITLE = "is_use_wap_title";
    private boolean is_use_wap_title = false;
    public static final String WAP_URL = "wap_url";
    private RelativeLayout ll_header;
    /**
     * Current target URL. It starts as the WAP_URL extra and is overwritten by each link the page
     * follows in shouldOverrideUrlLoading; setHeader loads it and setCookie binds cookies to it.
     */
    private String url = "";
    /**
     * Set when a main-frame load fails; while it is true, onPageFinished leaves the error view up.
     * Only a tap on the reload image clears it.
     */
    private boolean errorFlag;
    private String sfytCookie;

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume because the system can clear these flags while the screen is
        // away; IMMERSIVE_STICKY lets a swipe show the bars briefly without dropping the flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creis_activity_main);
        // Without the WAP_URL extra, url stays empty and the title flag stays false;
        // IS_USE_WAP_TITLE is only read when a URL is present.
        if (getIntent() != null && getIntent().hasExtra(WAP_URL)) {
            url = getIntent().getStringExtra(WAP_URL);
            is_use_wap_title = getIntent().getBooleanExtra(IS_USE_WAP_TITLE, false);
        }
        // Assigned before initView and setHeader, which both read it; this replaces the false set
        // at the field declaration.
        shouldInterceptRequest = ConstantData.SHOULD_INTERCEPT_FLAG;
        initData();
        initView();
        // initView must come first because setCookie and setHeader use the WebView; cookies are
        // written before setHeader calls loadUrl so the first request carries them.
        setCookie();
        setHeader();
        setTitleView();
    }

    private void setTitleView() {
        if (is_use_wap_title) {
            ll_header.setVisibility(View.VISIBLE);
        } else {
            ll_header.setVisibility(View.GONE);
        }
    }

    //10秒后关闭加载动画
    private void initData() {
        // One-second ticks are ignored; only onFinish matters, hiding the spinner if the page
        // never reports finishing. closeLoading cancels and nulls this timer, so whichever of page
        // finish and the countdown comes first ends it.
        timer = new CountDownTimer(1000 * 10, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        };
        timer.start();
    }

    /**
     * Picks headers by group name. An empty name loads url with no extra headers. The
     * questionnaire group sends only the app headers. Any other group adds the user's sfut and
     * sfyt values and, when both intercept flags are on, the request-protocol header.
     */
    private void setHeader() {
        Map<String, String> headers = null;
        String groupName = CreisdataConfig.getInstnce().groupName();
        if (TextUtils.isEmpty(groupName)) {
            wView.loadUrl(url);
            return;
        }
        if (ConstantData.GROUPNAME_QUESTIONNAIRE.equals(groupName)) {
            headers = CreisdataConfig.getInstnce().getAppHeader();
        } else {
            headers = CreisdataConfig.getInstnce().getAppHeader();
            UserInfor userInfor = CreisdataConfig.getInstnce().getAppUserInfo();
            if (userInfor != null) {
                headers.put("sfut", userInfor.getSfut_cookie());
                headers.put("sfyt", userInfor.getSfyt());
            }
            // Both this screen's copy of the intercept flag and the global
            // ConstantData.shouldOpenScheme must be true for the protocol header to be added.
            if (shouldInterceptRequest && ConstantData.shouldOpenScheme) {
                headers.put(ConstantData.REQUEST_PROTOCOL_KEY, ConstantData.REQUEST_PROTOCOL_VALUE);
            }
        }
        wView.loadUrl(url, headers);
    }

    /**
     * Public so the bridge's closeLoading can call it; the timer, page finish and load errors call
     * it too. Because the timer is nulled after cancel, repeat calls and onDestroy skip it.
     */
    public void closeLoading() {
        ivLoading.setVisibility(View.GONE);
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Shows the spinner and loads the animated drawable through Glide with disk caching off. It
     * does not restart the timer, so after a reload tap only page finish or an error hides the
     * spinner.
     */
    private void startImageRotate() {
        ivLoading.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.icon_loading).error(R.drawable.icon_loading)
                .fallback(R.drawable.icon_loading).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(ivLoading);
    }

    private CountDownTimer timer;

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        ll_header = (RelativeLayout) findViewById(R.id.ll_header);
        tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);

        errorContainer = (RelativeLayout) findViewById(R.id.rl_top);
        errorImage = (ImageView) findViewById(R.id.iv_reload);
        tv_header_left = (TextView) findViewById(R.id.tv_header_left);
        errorImage.setOnClickListener(this);
        tv_header_left.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        wView = (WebView) findViewById(R.id.web_view);
        ivLoading = (ImageView) findViewById(R.id.ivLoading);
        startImageRotate();
        /**
         * 第一个参数为我们要暴露给Js调用的类，第二个参数是这个类的别名，和js代码里调用的名称相同
         */
        wView.addJavascriptInterface(new RunJavaScript(this, wView), "app");
        wView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1,
                                        String s2, String s3, long l) {
                // A download link is handed to whichever app handles ACTION_VIEW for that URI; the
                // MIME type, user agent and length arguments are not used.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        /**
         * 常用类的功能在WebSettings中都有
         * 支持Js代码
         * 使用广泛视界
         * 允许文件访问
         * 不使用缓存
         */
        WebSettings webSetting = wView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 兼容模式，允许混合内容
            webSetting.setMixedContentMode(2);
        }
        String groupName = CreisdataConfig.getInstnce().groupName();
        if (ConstantData.GROUPNAME_QUESTIONNAIRE.equals(groupName)) {
            // The suffix is appended with no separating space, so the user agent string for the
            // questionnaire group ends in "Questionnaire".
            webSetting.setUserAgent(webSetting.getUserAgentString() + "Questionnaire");
        }
        wView.setWebViewClient(new WebViewClient() {

            // URL-only overload. When the whitelist flag is on, a host outside DOMAINS is answered
            // with the bundled error script. When interception is on, a matching asset under
            // creisdata_resource is served instead. Returning super's result leaves the request on
            // the normal network path.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                checkDomainStatus(url);
                if (shouldInterceptRequest) {
                    if (shouldIntercepterWhiteList && !checkDomainStatus(url)) {
                        return getErrorPageResponse();
                    }
                    // Reached only for allowed hosts; null means no bundled asset matched, so the
                    // network is used.
                    WebResourceResponse response = getWebResourceResponse(url);
                    if (response != null) {
                        return response;
                    }
                    return super.shouldInterceptRequest(view, url);
                } else {
                    if (shouldIntercepterWhiteList && !checkDomainStatus(url)) {
                        return getErrorPageResponse();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            // Request-based overload. It makes the same decisions as the URL-only overload, keyed
            // on the string form of the request URL.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                checkDomainStatus(request.getUrl().toString());
                String url = request.getUrl().toString();
                if (shouldInterceptRequest) {
                    if (shouldIntercepterWhiteList && !checkDomainStatus(url)) {
                        return getErrorPageResponse();
                    }
                    WebResourceResponse response = getWebResourceResponse(url);
                    if (response != null) {
                        return response;
                    }
                    return super.shouldInterceptRequest(view, request);
                } else {
                    if (shouldIntercepterWhiteList && !checkDomainStatus(url)) {
                        return getErrorPageResponse();
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }


            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Runs after every load. The title goes into the header only in title mode, and
                // the spinner is always hidden. The web view replaces the error view only if no
                // main-frame error has been recorded since the last reload tap.
                if (is_use_wap_title && !StringUtils.isNullOrEmpty(webView.getTitle())) {
                    tv_header_middle.setText(webView.getTitle().toString().trim());
                }
                closeLoading();
                if (!errorFlag) {
                    wView.setVisibility(View.VISIBLE);
                    errorContainer.setVisibility(View.GONE);
                    errorImage.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // On API 23 and later it returns at once, because the request-based overload below
                // handles the failure there and the error view would otherwise be set up twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                // Shows the error view and passes the code, description and URL to
                // handleErrorStatus, which logs only when the failing host is not in DOMAINS.
                errorFlag = true;
                closeLoading();
                handleErrorStatus(errorCode, description, failingUrl);
                wView.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                errorImage.setVisibility(View.VISIBLE);
            }


            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // Failures of subresources such as images are ignored; only a main-frame failure
                // swaps in the error view.
                if (request.isForMainFrame()) {
                    errorFlag = true;
                    closeLoading();
                    handleErrorStatus(error.getErrorCode(), (String) error.getDescription(), request.getUrl().toString());
                    wView.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    errorImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, request, webResourceResponse);
                // An HTTP error status only hides the spinner; whatever body the server returned
                // stays on screen.
                closeLoading();
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling abandons the request on any certificate error instead of continuing
                // the load.
                sslErrorHandler.cancel();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every link is taken over: returning true stops the WebView's own navigation, and
                // the page loads only through setHeader, with the app headers, when its host is in
                // DOMAINS. Links to other hosts are logged and not loaded, though url still holds
                // them.
                CreisdataMainActivity.this.url = url;
                if (checkDomainStatus(url)) {
                    setHeader();
                }
                return true;
            }

        });
        wView.setWebChromeClient(new WebChromeClient() {
            /**
             * 拦截Js的alert方法，不弹出提示框
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                isFinishing();
                // Cancelling the result releases the script that is blocked on alert(), and
                // returning true tells the WebView the alert was handled, so it shows nothing
                // itself.
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> s, FileChooserParams fileChooserParams) {
                return true;
            }

            // 隐藏接口
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {

            }
        });
    }

    /**
     * Copied from ConstantData.SHOULD_INTERCEPT_FLAG in onCreate. It enables serving bundled
     * assets and, together with ConstantData.shouldOpenScheme, the protocol header.
     */
    private boolean shouldInterceptRequest = false;
    /**
     * Not reassigned in this class, so the domain whitelist check in both interception overloads
     * is always on.
     */
    private boolean shouldIntercepterWhiteList = true;

    /**
     * Packs the WebView error into string fields; for example, errorCode 5 is stored as "5". The
     * map is sent with the URL only if the failing host is unconfigured.
     */
    private void handleErrorStatus(int errorCode, String errorDesc, String failingUrl) {
        Map<String, String> maps = new HashMap<>();
        maps.put("description", errorDesc);
        maps.put("errorCode", errorCode + "");
        checkDomainStatus(failingUrl, maps);
    }

    private CookieManager cookieManager;
    private String cookieStr;

    /**
     * Writes the sfut and sfyt cookies for the current url, but not for the questionnaire group or
     * an empty group name. Each string has the form name=value;Domain=<domain of url>;Path=/. Both
     * blocks repeat the same steps, and since onCreate calls this on the main thread, the
     * pre-Lollipop sleep blocks that thread.
     */
    private void setCookie() {
        String groupName = CreisdataConfig.getInstnce().groupName();
        if (ConstantData.GROUPNAME_QUESTIONNAIRE.equals(groupName)) {
            return;
        }
        if (TextUtils.isEmpty(groupName)) {
            return;
        }
        UserInfor userInfor = CreisdataConfig.getInstnce().getAppUserInfo();
        if (userInfor != null) {
            cookieStr = "sfut=" + userInfor.getSfut_cookie();
            sfytCookie="sfyt="+userInfor.getSfyt();
        }
        if (!StringUtils.isNullOrEmpty(cookieStr)) {
            CookieSyncManager.createInstance(CreisdataConfig.getInstnce().getApplication());
            // 创建cookie管理实例
            cookieManager = CookieManager.getInstance();
            // 设置允许被接受
            cookieManager.setAcceptCookie(true);
            String domain = StringUtils.getDomain(url);
            // This local variable shadows the field; the field's value is prefixed on the next
            // line through this.cookieStr.
            String cookieStr = "Domain=" + domain + ";Path=/";
            cookieStr = this.cookieStr + ";" + cookieStr;
            cookieManager.setCookie(url, cookieStr);
            // flush persists the cookies on Lollipop and later; older versions use
            // CookieSyncManager.sync followed by a blocking 500 ms sleep.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();// 同步
                SystemClock.sleep(500);
            }
        }
        if (!StringUtils.isNullOrEmpty(sfytCookie)) {
            CookieSyncManager.createInstance(CreisdataConfig.getInstnce().getApplication());
            // 创建cookie管理实例
            cookieManager = CookieManager.getInstance();
            // 设置允许被接受
            cookieManager.setAcceptCookie(true);
            String domain = StringUtils.getDomain(url);
            String cookieStr = "Domain=" + domain + ";Path=/";
            cookieStr = this.sfytCookie + ";" + cookieStr;
            cookieManager.setCookie(url, cookieStr);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();// 同步
                SystemClock.sleep(500);
            }
        }
    }


    /**
     * Opens a new instance of this screen for the URL without the title extra, so its header stays
     * hidden. A null activity or an empty URL only shows a toast.
     */
    public static void startMe(Activity activity, String url) {
        if (activity != null && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(activity, CreisdataMainActivity.class);
            intent.putExtra(WAP_URL, url);
            activity.startActivity(intent);
        } else {
            CreisdataConfig.showToast("地址无效，请稍后重试");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for the bridge's camera, location and audio requests (codes 10061, 10070 and
        // 10071) are passed unchanged to PermissionUtils.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private final class RunJavaScript {
        /**
         * Permission arrays used by the check-then-request helpers at the end of this class.
         */
        private final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};
        public final String[] CAMERA = {Manifest.permission.CAMERA};
        public final String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};

        public RunJavaScript(Activity activity, WebView webView) {
            this.activity = activity;
            this.webView = webView;
        }

        private Activity activity;

        private WebView webView;

        @JavascriptInterface
        public void logoutCreisApp() {
            // Logs out through the config before closing the screen, so the logout takes effect
            // even though the activity is gone.
            CreisdataConfig.getInstnce().logout();
            activity.finish();
        }

        @JavascriptInterface
        public void goBack() {
            // Posted because canGoBack and goBack touch the view; with no history it does nothing.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack(); // goBack()表示返回WebView的上一页面
                    }
                }
            });
        }

        @JavascriptInterface
        public void getLocationInfo() {
            requestGPSPermisssions();
        }

        @JavascriptInterface
        public void sendAppShareInfo(String shareInfo) {
            // An empty payload only shows an error toast on the view's thread.
            if (TextUtils.isEmpty(shareInfo)) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        CreisdataConfig.showToast("分享信息出错，请稍后再试");
                    }
                });
                return;
            }
            try {
                // Malformed JSON throws JsonSyntaxException, which is printed and dropped; a JSON
                // null literal gives null and is ignored too.
                final ShareInfoFromH5 shareInfoFromH5 = new Gson().fromJson(shareInfo, ShareInfoFromH5.class);
                if (shareInfoFromH5 != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            new ShareRealizationForApp().shareDetail(activity, shareInfoFromH5);
                        }
                    });
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void finishBrowser() {
            if (activity == null) {
                return;
            }
            activity.finish();
        }

        @JavascriptInterface
        public void scanQRCode() {
            requestCameraPermisssions();
        }

        @JavascriptInterface
        public void closeLoading() {
            // Posted because the activity's closeLoading changes view visibility; the cast needs
            // the instanceof check because the field is typed as a plain Activity.
            if (null != webView && null != activity && activity instanceof CreisdataMainActivity)
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        ((CreisdataMainActivity) activity).closeLoading();
                    }
                });

        }

        @JavascriptInterface
        public void openLoading() {

        }

        /**
         * 上传图片到服务器
         */
        @JavascriptInterface
        public void uploadImageToServer(String uploadWebUrl) {
            // Forwards to the protected hook, which is empty in this class, so a subclass decides
            // what uploading means.
            CreisdataMainActivity.this.uploadImageToServer(uploadWebUrl);
        }

        @JavascriptInterface
        public void setCreisData(String key, String value) {
            // Stores page data in the WEB_SP_NAME preferences file, which getCreisData and
            // removeCreisKey use as well.
            new SharedPreferencesUtils(activity, SharedPreferencesUtils.WEB_SP_NAME).PreferenceSetString(key, value);
        }

        @JavascriptInterface
        public void getCreisData(String key) {
            // With an empty key, nothing is sent back to the page.
            if (TextUtils.isEmpty(key)) {
                return;
            }
            // Escapes the value so it fits inside the single-quoted JS literal. Backslashes are
            // doubled first so later escapes are not doubled again; for example, a'b becomes a\'b
            // and a line break becomes \n.
            final String value = new SharedPreferencesUtils(activity, SharedPreferencesUtils.WEB_SP_NAME)
                    .PreferenceGetString(key).replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The value reaches the page asynchronously as an argument to
                    // WEB.getCreisData, not as a return value of this method.
                    webView.loadUrl("javascript:WEB.getCreisData('" + value + "')");
                }
            });
        }

        @JavascriptInterface
        public void removeCreisKey(String key) {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            new SharedPreferencesUtils(activity, SharedPreferencesUtils.WEB_SP_NAME).removeKey(key);
        }

        @JavascriptInterface
        public void setRequestedOrientation(int type) {
            // Passes the page's integer straight to ScreenUtil without checking it here.
            ScreenUtil.setRequestedOrientation(activity, type);
        }

        /**
         * 选择城市时调用
         *
         * @param cityInfo
         */
        @JavascriptInterface
        public void selectCityConfirm(String cityInfo) {
            // Hands the chosen city back to the caller of this screen: guid and the city count as
            // a string are returned with RESULT_OK, then the screen closes.
            if (StringUtils.isNullOrEmpty(cityInfo)) {
                return;
            }
            SelectCityEntity entity = new Gson().fromJson(cityInfo, SelectCityEntity.class);
            if (entity == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("guid", entity.guid);
            intent.putExtra("cityNum", entity.cityCount + "");
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        }

        @JavascriptInterface
        public void openView(String url) {
            // Opens the URL in a new screen with its header hidden, the same as openView with
            // displayBrowserHeader "0".
            if (!StringUtils.isNullOrEmpty(url))
                startMe(activity, url);
        }

        @JavascriptInterface
        public void openView(String url, String info) {
            // Defaults to "0", so invalid JSON or a missing key still opens the page with no
            // header. "1" opens it with the native title bar, and any other value opens nothing.
            String displayBrowserHeader = "0";
            try {
                JSONObject jsonObject = new JSONObject(info);
                displayBrowserHeader = jsonObject.getString("displayBrowserHeader");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!StringUtils.isNullOrEmpty(url)) {
                if ("0".equals(displayBrowserHeader)) {
                    startMe(activity, url);
                } else if ("1".equals(displayBrowserHeader)) {
                    activity.startActivity(new Intent(activity, CreisdataMainActivity.class).putExtra
                            (CreisdataMainActivity
                                    .IS_USE_WAP_TITLE, true).putExtra(WAP_URL, url));
                }
            }
        }

        @JavascriptInterface
        public void creisCallTel(String num) {
            if (!TextUtils.isEmpty(num)) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
                activity.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void jumpChatTabActivity() {
            if (activity == null) {
            }
        }

        /**
         * 清除h5缓存
         */
        @JavascriptInterface
        public void clearH5Cache() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Passing true also removes cached files on disk, not only those in memory.
                    webView.clearCache(true);
                }
            });
        }

        /**
         * h5刷新页面
         */
        @JavascriptInterface
        public void reload() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                    webView.clearCache(true);
                }
            });
        }

        /**
         * 清除h5缓存并刷新页面
         */
        @JavascriptInterface
        public void clearH5CacheAndReload() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing before reloading makes the reload fetch from the network rather
                    // than from the removed cache.
                    webView.clearCache(true);
                    webView.reload();
                }
            });
        }


        /**
         * 开始录音
         */
        @JavascriptInterface
        public void startRecording(String fileName) {
            // An empty file name only shows a toast; otherwise recording starts once audio
            // permission is confirmed.
            if (TextUtils.isEmpty(fileName)) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "录音信息错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            getAudioPermission(fileName);

        }


        /**
         * 停止录音
         */
        @JavascriptInterface
        public void stopRecording(String fileName) {
            // Both stop and delete forward to protected hooks that are empty in this class.
            CreisdataMainActivity.this.stopRecording(fileName);
        }

        /**
         * 删除录音
         */
        @JavascriptInterface
        public void deleteRecord(String fileName) {
            CreisdataMainActivity.this.deleteRecord(fileName);
        }

        //询问权限

        private void requestCameraPermisssions() {
            // If camera permission is already held, the app scanner opens straight away; otherwise
            // only the permission request is made here.
            if (!PermissionUtils.checkPermissions(this.activity, CAMERA)) {
                ActivityCompat.requestPermissions(this.activity, CAMERA, 10061);
            } else {
                CreisdataConfig.getInstnce().toAppScanner();
            }
        }

        //询问权限
        public void requestGPSPermisssions() {
            // With location permission already held, the protected getLocationInfo hook runs;
            // otherwise a request is made under code 10070.
            if (!PermissionUtils.checkPermissions(activity, LOCATION)) {
                ActivityCompat.requestPermissions(activity, LOCATION, 10070);
            } else {
                CreisdataMainActivity.this.getLocationInfo();
            }
        }

        private void getAudioPermission(String audioLinkInfo) {
            // With record permission held, the protected startRecording hook gets the file name;
            // otherwise a request is made under code 10071.
            if (!PermissionUtils.checkPermissions(this.activity, RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this.activity, RECORD_AUDIO, 10071);
            } else {
                CreisdataMainActivity.this.startRecording(audioLinkInfo);
            }
        }

        private void sendLocationInfoToJs(String city) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:WEB.setLocation('" + city + "')");
                }
            });
        }
    }

    /**
     * 获取位置信息
     */
    protected void getLocationInfo() {

    }

    /**
     * 上传图片
     *
     * @param uploadWebUrl
     */
    protected void uploadImageToServer(String uploadWebUrl) {

    }

    /**
     * 将图片下载链接传给h5
     *
     * @param uploadWebUrl
     */
    protected void uploadImageDownloadLinkToserver(String uploadWebUrl) {
        // Lets a subclass report an uploaded image link; the link becomes a single-quoted argument
        // to WEB.uploadImageDownloadLinkToserver, and runOnUiThread is needed because loadUrl has
        // to run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wView.loadUrl("javascript:WEB.uploadImageDownloadLinkToserver('" + uploadWebUrl + "')");
            }
        });
    }


    /**
     * 开始录音
     *
     * @param fileName
     */
    protected void startRecording(String fileName) {

    }

    /**
     * 停止录音
     *
     * @param fileName
     */
    protected void stopRecording(String fileName) {

    }

    /**
     * 删除录音
     *
     * @param fileName
     */
    protected void deleteRecord(String fileName) {

    }

    /**
     * 发送录音连接
     *
     * @param audioLinkInfo
     */
    protected void sendAudioRecoder(final String audioLinkInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sends the recording link to the page as a single-quoted string argument.
                wView.loadUrl("javascript:WEB.sendAudioLinkToWap('" + audioLinkInfo + "')");

            }
        });
    }

    /**
     * 录音状态回调
     *
     * @param state
     */
    protected void openAudioRecordingState(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The state is sent as a string; for example, state 2 becomes
                // WEB.openAudioRecordingState('2').
                wView.loadUrl("javascript:WEB.openAudioRecordingState('" + state + "')");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key never closes the screen directly: super is not called, and the page's
        // WEB.goBack takes over, so closing depends on the page calling a bridge method such as
        // finishBrowser.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wView.loadUrl("javascript:WEB.goBack()");
            }
        });
    }

    protected void sendLocationInfoToJs(String xLocation, String yLocation, String cityName) {
        Map<String, String> city = new HashMap<>();
        city.put("xLocation", xLocation);
        city.put("yLocation", yLocation);
        city.put("city", cityName);
        // Builds a flat JSON object; for example, xLocation "1", yLocation "2" and city "c" give
        // {"xLocation":"1","yLocation":"2","city":"c"}, passed as a single-quoted string.
        final String toJson = new Gson().toJson(city);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wView.loadUrl("javascript:WEB.setLocation('" + toJson + "')");
            }
        });
    }

    @Nullable
    private WebResourceResponse getWebResourceResponse(String url) {
        // Maps a URL to a bundled asset using the text after the first "com/" in the whole URL; if
        // that text is js/x.js, the file opened is creisdata_resource/js/x.js.
        Uri uri = Uri.parse(url);
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            int index = url.indexOf("com/");
            if (index != -1) {
                String filePath = "creisdata_resource/";
                index += 4;
                try {
                    String fileName = url.substring(index);
                    // A URL ending right at "com/" leaves an empty name, so nothing is served.
                    if (TextUtils.isEmpty(fileName)) {
                        return null;
                    }
                    InputStream in = getApplicationContext().getAssets().open(filePath + fileName);
                    String mimetype = "";
                    if (fileName.endsWith("js")) {
                        mimetype = "application/x-javascript";
                    } else if (fileName.endsWith("css")) {
                        mimetype = "text/css";
                    } else if (fileName.endsWith("png")) {
                        mimetype = "image/png";
                    } else if (fileName.endsWith("gif")) {
                        mimetype = "image/gif";
                    }
                    // Extensions other than js, css, png and gif get an empty MIME type. A missing
                    // asset throws from open, which is printed and gives null, so the request uses
                    // the network.
                    return new WebResourceResponse(mimetype, "utf-8", in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Serves the bundled error script for every blocked URL, whatever resource type was asked for.
     * If the asset cannot be opened it returns null, which lets the WebView load the request
     * normally.
     */
    private WebResourceResponse getErrorPageResponse() {
        try {
            InputStream in = getApplicationContext().getAssets().open("creisdata_resource/industry/errorPage/error.js");
            return new WebResourceResponse("application/x-javascript", "utf-8", in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its onFinish cannot touch the views of a destroyed activity.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * Matches the URL's host, in lower case, against DOMAINS. An entry ".d.e" matches hosts ending
     * in ".d.e" as well as "d.e" itself. An entry "d.e" matches "d.e" and "a.d.e" but not "xd.e",
     * because a dot is needed before the suffix. A URL with no host never matches.
     */
    private boolean isConfiguredDomain(String url) {
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        for (String domain : CreisdataConfig.DOMAINS) {
            if (TextUtils.isEmpty(domain)) {
                continue;
            }
            String d = domain.toLowerCase(Locale.US);
            if (d.startsWith(".") ? (host.endsWith(d) || host.equals(d.substring(1)))
                    : (host.equals(d) || host.endsWith("." + d))) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty URL counts as allowed. Each unconfigured URL starts its own logging task with an
     * empty info map and returns false.
     */
    private boolean checkDomainStatus(String url) {
        if (!TextUtils.isEmpty(url)) {
            boolean isDomain = isConfiguredDomain(url);
            if (!isDomain) {
                new UploadDomainLogInfo(url, new HashMap<String, String>()).execute();
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Same decision as the one-argument version, but the error details in infoMaps are merged into
     * the log data.
     */
    private boolean checkDomainStatus(String url, Map<String, String> infoMaps) {
        if (!TextUtils.isEmpty(url)) {
            boolean isDomain = isConfiguredDomain(url);
            if (!isDomain) {
                new UploadDomainLogInfo(url, infoMaps).execute();
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Background task that assembles domain log data for a URL whose host is outside DOMAINS; its
     * result is always null.
     */
    private class UploadDomainLogInfo extends AsyncTask<Void, Void, String> {
        private String domainUrl;
        private Map<String, String> mapInfo;

        public UploadDomainLogInfo(String domainUrl, Map<String, String> mapInfo) {
            this.domainUrl = domainUrl;
            this.mapInfo = mapInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                Map<String, String> params = new HashMap<>();
                Gson gson = new Gson();
                // The app header map has the URL, location city, Wi-Fi IP, domain and network type
                // added, then is merged into mapInfo and serialized as jsonData. Any exception,
                // such as one from a missing location, is printed and ignored.
                Map<String, String> header = CreisdataConfig.getInstnce().getAppHeader();
                header.put("domianUrl", domainUrl);
                header.put("locationCity", CreisdataConfig.getInstnce().getAppLocation().city);
                header.put("ipAddress", NetWorkUtils.getWIFIIpAddress());
                header.put("domainName", StringUtils.getDomain(domainUrl));
                header.put("connmode", CreisUtil.getNetWorkType());
                mapInfo.putAll(header);
                params.put("jsonData", gson.toJson(mapInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String realLogId) {
            super.onPostExecute(realLogId);
            if (!isCancelled()) {
                if (CreisdataMainActivity.this.isFinishing()) {
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_header_left) {
            // The header back text steps back through page history and closes the screen only when
            // there is none.
            if (wView.canGoBack()) {
                wView.goBack();
            } else {
                finish();
            }
        } else if (id == R.id.iv_reload) {
            // Clearing the flag first lets onPageFinished show the web view again if the reload
            // succeeds; the spinner is shown without restarting the timer.
            errorFlag = false;
            wView.reload();
            startImageRotate();
        } else if (id == R.id.iv_refresh) {
            wView.reload();
        }
    }
}
