/*
 * Hosts an X5-kernel web view that shows either an HTML string or a URL passed in the Intent.
 * onCreate reads the extras; initViews then chooses one of two title bars and finds the views, and
 * initData seeds load_url from the url extra. registerListener wires the clicks, the page and
 * chrome clients and the radio group, and only after that is content loaded. Navigations pass
 * through shouldOverrideUrlLoading, which dials phone links, hands non-web schemes to other apps
 * and reloads http(s) links through loadUrl with extra headers. load_url and firstIn are shared
 * between those clients and loadUrl, and the lifecycle methods pause, resume and destroy the web
 * view.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.MyWebView;
import com.pelmetro.chinaindex.questionnaire.utils.Apn;
import com.pelmetro.creislib.util.StringUtils;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;

/**
 * 使用腾讯X5内核的SDK
 *
 */
public class SolviVoBrowserActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_dynamic_title;
    private int[] checkedIds;
    private boolean[] checked;
    private MyWebView wv_content;
    private ProgressBar progressBar;
    private LinearLayout ll_btn_back;
    private ImageView title_iv_right,title_iv_refresh,title_iv_left;
    private RelativeLayout rl_dynamic_title,ll_new_title;
    private ImageView iv_new_back;
    /**
     * Set from the SDK version string on each loadUrl call, to choose the overload that carries
     * headers.
     */
    private int sysVersion;
    /**
     * Message code that mHandler matches in order to destroy the web view from the main thread.
     */
    private final int WV_DESTROY = 0x0083;
    private RadioGroup rg;
    private String from,url,htmlData, type;
    private boolean useWapTitle = false;
    /**
     * Holds the last URL, either requested through shouldOverrideUrlLoading or reported by
     * onPageFinished. A navigation to this same URL is left to the web view.
     */
    private String load_url = "";
    /**
     * isDestory turns on the delayed destroy in onPause. destoryOk becomes true once onDestroy has
     * destroyed the web view, and the delayed task checks it before destroying.
     */
    private Boolean isDestory = false,destoryOk = false;
    private String urlKnowledge;
    private String right1Type = "";
    private String firstUrl = "";
    /**
     * Stays true until the first onPageFinished; while it is true, loadUrl records each requested
     * URL in firstUrl.
     */
    private Boolean firstIn = true;
    private boolean isTitleGone = false;//判断是否需要显示新的标题栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.solvivo_browser);
        // Read before initViews, which uses it to choose the title bar: true shows ll_new_title
        // with its finish button, and false shows rl_dynamic_title.
        isTitleGone = getIntent().getBooleanExtra("hidetitle",false);
        fetchIntents();
        initViews();
        initData();
        registerListener();

        // Inline HTML takes precedence over the url extra; the url extra is loaded through display
        // only when htmlData is null or empty.
        if(!StringUtils.isNullOrEmpty(htmlData)){
            diaplayHtml(htmlData);
        } else {
            display(url);
        }
    }

    private void fetchIntents() {
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        url = intent.getStringExtra("url");
        htmlData = intent.getStringExtra("htmlData");
        type = intent.getStringExtra("type");
        useWapTitle = intent.getBooleanExtra("useWapTitle", false);
    }


    /**
     * Empty override, so a result from a child activity never changes the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected int getContentView() {
        return 0;
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        wv_content = (MyWebView)findViewById(R.id.wv_content);
        // Falls back to a new MyWebView when the layout has none, so the later calls always have
        // an instance.
        if (wv_content == null) {
            wv_content = new MyWebView(this);
        }
        wv_content.requestFocusFromTouch();
        wv_content.setDownloadListener(new MyWebViewDownLoadListener());

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        ll_btn_back = (LinearLayout) findViewById(R.id.ll_btn_back);
        title_iv_right = (ImageView) findViewById(R.id.title_iv_right);
        title_iv_refresh = (ImageView) findViewById(R.id.title_iv_refresh);
        rl_dynamic_title = (RelativeLayout) findViewById(R.id.rl_dynamic_title);
        ll_new_title = (RelativeLayout) findViewById(R.id.ll_new_title);
        iv_new_back = (ImageView) findViewById(R.id.iv_new_back);
        iv_new_back.setOnClickListener(this);
        if(isTitleGone){
            rl_dynamic_title.setVisibility(View.GONE);
            ll_new_title.setVisibility(View.VISIBLE);
        }else{
            rl_dynamic_title.setVisibility(View.VISIBLE);
            ll_new_title.setVisibility(View.GONE);
        }
        title_iv_left = (ImageView) findViewById(R.id.title_iv_left);
        rg = (RadioGroup) findViewById(R.id.rg);
        tv_dynamic_title =  (TextView) findViewById(R.id.tv_dynamic_title);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        load_url = url;
        checked = new boolean[]{false, true, false};
        checkedIds = new int[]{4, 5, 6};

    }


    /**
     * 初始化监听器
     */
    private void registerListener() {

        ll_btn_back.setOnClickListener(this);
        title_iv_right.setOnClickListener(this);

        title_iv_refresh.setOnClickListener(this);
        wv_content.requestFocus();
        // Download links are handed to whichever app handles ACTION_VIEW for the URL.
        wv_content.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });
        wv_content.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(firstIn){
                    firstIn = false;
                }

                // Records the URL of the finished page, so a later navigation to that same URL
                // returns false in shouldOverrideUrlLoading.
                load_url = url;

                if ("chat".equals(right1Type)) {
                    right1Type = "";
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL equal to load_url is left to the web view to load (false). Any other URL
                // is recorded first and then routed by scheme below.
                if(!StringUtils.isNullOrEmpty(load_url)&&load_url.equals(url)){
                    return false;
                }else{
                    load_url = url;
                }
                if (url.startsWith("tel:")) { // 点击拨打电话
                    // Example: tel:123转45 becomes tel:123,45, so the dialer receives a comma
                    // before the extension digits. ACTION_DIAL only opens the dialer and does not
                    // place the call.
                    url = url.replace("转", ",");
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;

                }else if (url.startsWith("wtai:")) {
                    Uri uri = Uri.parse(url.replace("wtai://wp/mc;", "tel:"));
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(it);
                    return true;
                }else if (url.startsWith("http:") || url.startsWith("https:")) {

                    // http(s) links go through display and loadUrl so the extra headers and the
                    // Referer are sent. Returning true stops the web view from also loading the
                    // link itself.
                    display(url);

                } else {
                    // 其他应用的启动
                    try{
                        // Other schemes open in whatever app claims them. If none does,
                        // startActivity throws and the exception is only printed, while returning
                        // true still keeps the web view from loading the URL.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
                return true;
            }
        });
        wv_content.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning false leaves the alert to the web view's default handling.
                return false;
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Example: a value of 40 makes the bar visible at 40, and 100 hides it until the
                // next load reports progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The dynatic button reloads the url extra and the knowlege button loads
                // urlKnowledge. Both go through display, which loads only when
                // StringUtils.isNullOrEmpty is false.
                switch (checkedId){
                    case R.id.dynatic:
                        display(url);
                        break;
                    case R.id.knowlege:
                        display(urlKnowledge);
                        break;
                }
            }
        });
        title_iv_left.setOnClickListener(this);
    }


    @Override
    protected void  onResume() {
        super.onResume();
        // The web view's own resume and pause are only called from Honeycomb onward.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wv_content.onResume();
        }
        wv_content.getUrl();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wv_content.onPause();
        }
        // When isDestory is set, a background thread waits 500 ms. If onDestroy has not yet
        // destroyed the web view by then, it posts WV_DESTROY so that mHandler destroys it on the
        // main thread.
        if (isDestory) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        if (destoryOk != null && destoryOk == false) {
                            mHandler.sendEmptyMessage(WV_DESTROY);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        // The whole decor view content, web view included, is detached from the window before
        // destroy() is called on the web view.
        ViewGroup parent = (ViewGroup)getWindow().getDecorView();
        parent.removeAllViews();
        if (wv_content != null) {
            wv_content.destroy();
            // Tells the delayed task from onPause that the web view is already destroyed.
            destoryOk = true;
        }
    }

    /**
     * Created during construction with no Looper argument, so it is bound to the main thread's
     * looper and destroy() runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WV_DESTROY) {
                if (wv_content != null) {
                    wv_content.destroy();
                }
            }

        }

    };

    /**
     * 链接跳转
     */
    private void display(String url) {

        if(!StringUtils.isNullOrEmpty(url)){
            loadUrl(url);
        }
    }

    /**
     * 加载服务器返回的html数据
     */
    private void diaplayHtml(String data) {

        // With a base URL the data is taken as it is, not URL-encoded, so '#', '%' and non-ASCII
        // text show as written.
        wv_content.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }


    /**
     * 加载url页面
     *
     */
    private void loadUrl(String url) {
        // Build.VERSION.SDK is the version as a string. Above Froyo, the URL is loaded with the
        // map from Apn.getHeads() plus a Referer set to the web view's current URL.
        sysVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
        if (sysVersion > Build.VERSION_CODES.FROYO) {
            Map<String, String> heads = Apn.getHeads();
            heads.put("Referer",wv_content.getUrl());
            wv_content.loadUrl(url,heads);
        } else {
            wv_content.loadUrl(url);
        }

        // While no page has finished, each requested URL overwrites firstUrl, so it ends up as the
        // last URL asked for before the first page completed.
        if(firstIn){
            firstUrl = url;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_btn_back:
                //网页回退
                if (wv_content.canGoBack()) {
                    wv_content.goBack();
                }
                break;
            // The alternate title bar's back button closes the activity instead.
            case R.id.iv_new_back:
                finish();
                break;
        }

    }

    /**
     * Performs the same ACTION_VIEW hand-off as the download lambda in registerListener.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

}
