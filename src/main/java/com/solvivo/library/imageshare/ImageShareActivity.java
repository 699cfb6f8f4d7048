/*
 * Shows an http or https page in an X5 WebView, optionally fetches a JSON list of page templates
 * into a horizontal list, and turns the rendered page into a JPEG that a subclass saves or shares.
 * onCreate runs initData, initView, initWebView, regListener and loadUrl in that order, and a
 * modal progress dialog stays up until both the page load and the template fetch have set their
 * completion flags. Whichever of the two finishes second dismisses the dialog. Save and share
 * clicks start a capture AsyncTask chosen by whether the X5 extension is present and by SDK level.
 * That task writes the file under imageSaveDir, registers it with the media store and passes the
 * path, or null on failure, to savePicture or sharePicture. Picking a template switches the page
 * through JavaScript and changes the target file name, and a file that already exists is handed
 * back without capturing again.
 */
package com.solvivo.library.imageshare;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvivo.library.imageshare.loading.LoadingIndicatorView;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ImageShareActivity extends Activity implements View.OnClickListener,
        BaseRecyclerAdapter.OnItemClickListener {
    // 内嵌h5网页地址
    public static final String INTENT_EXTRA_URL = "url";
    // 模板url，可为空
    public static final String INTENT_EXTRA_TMPL_URL = "tmplUrl";
    // 图片本地保存的文件夹路径
    public static final String INTENT_EXTRA_IMG_SAVE_DIR = "imageSaveDir";

    /**
     * Starts true and is cleared only by the error callbacks, so onPageFinished treats the page as
     * loaded unless a main-frame error came first; retry sets it back to true.
     */
    protected boolean isLoadSuccess = true;// 内嵌页面是否加载成功标志
    protected boolean isTmplLoadSuccess = true;// 模板是否加载成功标志
    /**
     * This flag and isTmplLoadCompleted coordinate the progress dialog: onPageFinished dismisses
     * it only if templates are done, and GetIconsTask dismisses it only if the page is done.
     */
    protected boolean isLoadCompleted = false;// 内嵌页面加载完毕标志
    protected boolean isTmplLoadCompleted = false;// 模板获取完毕标志

    protected String url;
    protected String templateUrl;
    /**
     * imageFileName is a second-resolution timestamp fixed once in initData; imageFilePath is
     * rebuilt from it, e.g. name N with the third template gives imageSaveDir/N_3.jpg, and the
     * capture tasks treat an existing file at that path as already captured.
     */
    protected String imageFilePath, imageFileName;
    protected String imageSaveDir;
    protected FrameLayout fl_wv_parent;
    protected LinearLayout ll_net_error;
    protected LinearLayout ll_template_container;
    protected LinearLayout ll_image_save;
    protected LinearLayout ll_image_share;
    protected WebView wv_content;
    protected RecyclerView rv_templates;
    protected ImageView iv_back;
    protected TextView tv_title;

    protected Dialog progressDialog;
    /**
     * The same list instance is given to the adapter, so GetIconsTask fills it in place and only
     * needs notifyDataSetChanged.
     */
    protected List<TemplateItemList.TemplateItem> templateList;
    protected TemplateRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.is_activity_image_share);

        // initData may start GetIconsTask, whose onPostExecute touches templateList and adapter;
        // it runs on the UI thread after onCreate returns, by which time initView has created
        // both. initView must also run before initWebView, which adds the view to fl_wv_parent,
        // and before loadUrl, which shows progressDialog.
        initData();
        initView();
        initWebView();
        regListener();

        loadUrl();
    }

    protected void initData() {
        url = getIntent().getStringExtra(INTENT_EXTRA_URL);
        templateUrl = getIntent().getStringExtra(INTENT_EXTRA_TMPL_URL);
        // A null or empty url, or one with any other scheme (e.g. a file: URL), finishes the
        // activity, and the rest of initData is skipped.
        if (url == null || "".equals(url) || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            this.finish();
            return;
        }
        imageSaveDir = getIntent().getStringExtra(INTENT_EXTRA_IMG_SAVE_DIR);
        // When no directory is passed, the default is a "solvivo" folder under the public DCIM
        // directory. It is created if missing.
        if (imageSaveDir == null || "".equals(imageSaveDir)) {
            // 创建图片本地保存目录
            imageSaveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                    + File.separator + "solvivo";
        }
        // The directory and any missing parents are created up front so later FileOutputStream
        // calls have somewhere to write.
        File imageSaveDirFile = new File(imageSaveDir);
        if (!imageSaveDirFile.exists())
            imageSaveDirFile.mkdirs();

        // With templates, the first capture targets the _1 file because template 1 is taken as the
        // page's initial state. Without templates, there is nothing to wait for, so
        // isTmplLoadCompleted is set true and onPageFinished alone dismisses the dialog.
        if (hasTemplate()) {
            new GetIconsTask().execute();
            imageFileName = getCharacterAndNumber();
            imageFilePath = imageSaveDir + File.separator + imageFileName + "_1.jpg";
        } else {
            isTmplLoadCompleted = true;
            imageFileName = getCharacterAndNumber();
            imageFilePath = imageSaveDir + File.separator + imageFileName + ".jpg";
        }
    }

    /**
     * 初始化view
     */
    protected void initView() {
        fl_wv_parent = (FrameLayout) findViewById(R.id.fl_webview_parent);
        ll_net_error = (LinearLayout) findViewById(R.id.ll_net_error);
        ll_image_share = (LinearLayout) findViewById(R.id.ll_image_share);
        ll_image_save = (LinearLayout) findViewById(R.id.ll_image_save);

        ll_template_container = (LinearLayout) findViewById(R.id.ll_template_container);
        rv_templates = (RecyclerView) findViewById(R.id.rv_templates);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        // Created here so loadUrl, retry and the tasks can show and dismiss the same dialog
        // instance.
        progressDialog = createLoadingDialog(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_templates.setLayoutManager(layoutManager);

        templateList = new ArrayList<TemplateItemList.TemplateItem>();
        adapter = new TemplateRecyclerAdapter(templateList);
        adapter.setOnItemClickListener(this);
        rv_templates.setAdapter(adapter);
    }

    /**
     * True when a non-empty template URL was passed in the intent; several branches use this to
     * decide whether to wait for or refetch templates.
     */
    protected boolean hasTemplate() {
        return !(templateUrl == null || "".equals(templateUrl));
    }

    protected void initWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This lets the system WebView draw the whole document rather than only the
            // visible part, which the Lollipop draw-based capture depends on. It only takes
            // effect before the WebView is created; an X5 view does not use it.
            android.webkit.WebView.enableSlowWholeDocumentDraw();
        }
        // The WebView is built in code rather than inflated, after the whole-document setting
        // above, and is added to fl_wv_parent filling it; onDestroy later detaches it from that
        // parent.
        wv_content = new WebView(this, null);
        fl_wv_parent.addView(wv_content,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initWebViewSetting();
        wv_content.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap icon) {
            }

            // Every navigation is reloaded in this same view and reported as handled, so links
            // stay inside the activity instead of going to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.e("wahaha", "shouldOverrideUrlLoading " + url);
                webView.loadUrl(url);
                return true;
            }

            // Three outcomes: loaded without templates hides the template bar; loaded with
            // templates shows the bar only if the fetch already succeeded; failed shows the error
            // panel and disables save and share. The dialog closes here only when templates are
            // done, otherwise GetIconsTask closes it.
            @Override
            public void onPageFinished(WebView webView, String url) {
                Log.e("wahaha", "onPageFinished");
                isLoadCompleted = true;
                if (isLoadSuccess && !hasTemplate()) {
                    ll_net_error.setVisibility(View.GONE);
                    if (wv_content != null)
                        wv_content.setVisibility(View.VISIBLE);
                    ll_template_container.setVisibility(View.GONE);
                    ll_image_save.setClickable(true);
                    ll_image_share.setClickable(true);
                } else {
                    if (isLoadSuccess) {
                        ll_net_error.setVisibility(View.GONE);
                        if (wv_content != null)
                            wv_content.setVisibility(View.VISIBLE);
                        if (isTmplLoadCompleted && isTmplLoadSuccess)
                            ll_template_container.setVisibility(View.VISIBLE);
                        ll_image_save.setClickable(true);
                        ll_image_share.setClickable(true);
                    } else {
                        ll_net_error.setVisibility(View.VISIBLE);
                        if (wv_content != null)
                            wv_content.setVisibility(View.INVISIBLE);
                        ll_image_save.setClickable(false);
                        ll_image_share.setClickable(false);
                    }
                }
                if (isTmplLoadCompleted)
                    progressDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    return;
                Log.e("wahaha", "onReceivedError");
                isLoadSuccess = false;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                Log.e("wahaha", "onReceivedError");
                // 只有主页面出错才算加载失败
                if (req.isForMainFrame())
                    isLoadSuccess = false;
            }
        });
        wv_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
            }
        });
        // Without the X5 extension the view falls back to the system engine, and onClick then
        // routes captures to the system-WebView tasks instead of the X5 one.
        if (!isX5Enabled()) {
            Log.e("wahaha", "is X5 disabled");
        }
    }

    /**
     * The extension object is what the X5 capture tasks draw through, so a null here decides the
     * capture path.
     */
    private boolean isX5Enabled() {
        return wv_content.getX5WebViewExtension() != null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    protected void initWebViewSetting() {
        // JavaScript must be on because template switching calls showH5Temp through a javascript:
        // URL.
        WebSettings settings = wv_content.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        // 设置可以支持localStorage等
        settings.setDomStorageEnabled(true);
        // 启用定位
        settings.setGeolocationEnabled(true);

        // cache
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 8 * 1024 * 1024 = 8,388,608 bytes of app cache, stored in the app's cache directory; a
        // failure setting the path is only printed and the rest of the settings stay applied.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        try {
            settings.setAppCachePath(getCacheDir().getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void regListener() {
        ll_net_error.setOnClickListener(this);
        ll_image_share.setOnClickListener(this);
        ll_image_save.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    /**
     * Clearing isLoadCompleted first stops GetIconsTask from dismissing the dialog before this
     * load finishes.
     */
    protected void loadUrl() {
        isLoadCompleted = false;
        progressDialog.show();
        wv_content.loadUrl(url);
    }

    /**
     * The capture tasks take operateType 1 for save and 2 for share, and pass it through to pick
     * savePicture or sharePicture at the end.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_net_error) {
            retry();
        } else if (v.getId() == R.id.ll_image_save) {
            if (isX5Enabled())
                captureX5WebView(1);
            else
                captureWebView(1);
        } else if (v.getId() == R.id.ll_image_share) {
            if (isX5Enabled())
                captureX5WebView(2);
            else
                captureWebView(2);
        } else if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position is zero-based while templates are numbered from 1: position 2 selects template
        // 3 and the file name_3.jpg, so each template gets its own file.
        imageFilePath = imageSaveDir + File.separator + imageFileName + "_" + (position + 1) + ".jpg";
        // The page must define showH5Temp; the call runs in the already-loaded page without
        // reloading it.
        wv_content.loadUrl("javascript:showH5Temp(" + (position + 1) + ")");
    }

    /**
     * Resets both load flags and hides the error panel before reloading; templates are fetched
     * again only if none were loaded before, so a successful earlier fetch is not repeated.
     */
    protected void retry() {
        isLoadCompleted = false;
        isLoadSuccess = true;
        progressDialog.show();
        ll_net_error.setVisibility(View.GONE);
        if (hasTemplate() && templateList.size() == 0) {
            new GetIconsTask().execute();
        }
        // The reload is posted to the WebView with a 300 ms delay rather than called directly.
        wv_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                wv_content.loadUrl(url);
            }
        }, 300);
    }

    /**
     * 分享或保存
     *
     * @param operateType 1为保存 2为分享
     */
    protected void captureWebView(int operateType) {
        // From Lollipop on, the view is drawn directly into a bitmap sized to the whole document;
        // before that, capturePicture records the document as a Picture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            new CaptureWebViewLollipopTask().execute(operateType);
        else
            new CaptureWebViewKitKatTask().execute(operateType);
    }

    protected void captureX5WebView(int operateType) {
        new CaptureX5WebViewSharpTask().execute(operateType);
    }

    /**
     * onPreExecute records the page on the UI thread and doInBackground rasterises it into a
     * bitmap and writes the JPEG, so the WebView is only touched on the UI thread.
     */
    class CaptureWebViewKitKatTask extends AsyncTask<Integer, Void, Boolean> {

        int operateType;
        boolean skip;
        Picture picture;

        @Override
        protected void onPreExecute() {
            Log.e("wahaha", "captureWebViewKitKat");
            File imageFile = new File(imageFilePath);
            // If the file for the current template already exists, no capture happens:
            // doInBackground returns true at once and the existing path is handed on. The dialog
            // is not shown in that case, and onPostExecute still calls dismiss.
            if (imageFile.exists()) {
                skip = true;
                return;
            }
            progressDialog.show();
            picture = wv_content.capturePicture();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            operateType = params[0];
            // The skip return comes before the try, so updateGallary does not run and no second
            // media-store row is added for a reused file.
            if (skip)
                return true;
            boolean result = false;
            try {
                int iw = picture.getWidth(), ih = picture.getHeight();
                // A picture with zero width or height yields false, and the subclass receives
                // null.
                if (iw <= 0 || ih <= 0)
                    return result;
                // RGB_565 uses two bytes per pixel and drops alpha, halving memory compared with
                // ARGB_8888, which matters for tall pages; JPEG quality 100 is used for the write.
                Bitmap returnedBitmap = Bitmap.createBitmap(iw, ih, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(returnedBitmap);
                picture.draw(canvas);
                returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(imageFilePath)));
                result = true;
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the partly written file is deleted so a later attempt is not
                // skipped over a broken image.
                new File(imageFilePath).delete();
                Log.e("wahaha", e.getMessage());
            } catch (FileNotFoundException e) {
                Log.e("wahaha", e.getMessage());
            } finally {
                Log.e("wahaha", "finally");
                // Runs on the background thread after any write attempt; updateGallary itself
                // returns early if no file was produced.
                updateGallary();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // The Boolean result is turned into the file path on success or null on failure,
            // matching the contract of the abstract hooks.
            if (operateType == 1) {
                if (result)
                    savePicture(imageFilePath);
                else
                    savePicture(null);
            } else if (operateType == 2) {
                if (result)
                    sharePicture(imageFilePath);
                else
                    sharePicture(null);
            }
        }
    }

    class CaptureWebViewLollipopTask extends AsyncTask<Integer, Void, Boolean> {

        int operateType;
        boolean skip;
        int width, height;
        Bitmap returnedBitmap;

        @Override
        protected void onPreExecute() {
            File imageFile = new File(imageFilePath);
            if (imageFile.exists()) {
                skip = true;
                return;
            }
            progressDialog.show();
            Log.e("wahaha", "captureWebViewLollipop");
            // Content height is in CSS pixels and is scaled to view pixels and rounded: content
            // height 1001 at scale 1.5 gives (int)(1501.5 + 0.5) = 1502. Width is the view's own
            // width.
            float scale = wv_content.getScale();
            Log.e("wahaha", "scale == " + scale);
            width = wv_content.getWidth();
            height = (int) (wv_content.getContentHeight() * scale + 0.5);
            // The view is drawn here on the UI thread. Only compressing happens in the background.
            if (width > 0 && height > 0) {
                try {
                    returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    wv_content.draw(new Canvas(returnedBitmap));
                } catch (OutOfMemoryError e) {
                    returnedBitmap = null;
                    Log.e("wahaha", e.getMessage());
                }
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            operateType = params[0];
            if (skip)
                return true;
            boolean result = false;
            try {
                if (returnedBitmap == null)
                    return result;
                returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(imageFilePath)));
                result = true;
            } catch (OutOfMemoryError e) {
                new File(imageFilePath).delete();
                Log.e("wahaha", e.getMessage());
            } catch (FileNotFoundException e) {
                Log.e("wahaha", e.getMessage());
            } finally {
                Log.e("wahaha", "finally");
                updateGallary();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (operateType == 1) {
                if (result)
                    savePicture(imageFilePath);
                else
                    savePicture(null);
            } else if (operateType == 2) {
                if (result)
                    sharePicture(imageFilePath);
                else
                    sharePicture(null);
            }
        }
    }

    /**
     * Used only as the fallback started by CaptureX5WebViewSharpTask when that task fails. It does
     * not show the dialog itself; the dialog is still up from the first task and is dismissed here
     * in onPostExecute.
     */
    class CaptureX5WebViewUnsharpTask extends AsyncTask<Integer, Void, Boolean> {

        int operateType;
        boolean skip;
        int width, height;
        Bitmap returnedBitmap;

        @Override
        protected void onPreExecute() {
            File imageFile = new File(imageFilePath);
            if (imageFile.exists()) {
                skip = true;
                return;
            }
            // Sizes come from the X5 content width and height without applying the scale used in
            // the Lollipop task.
            width = wv_content.getContentWidth();
            height = wv_content.getContentHeight();
            // The snapshot is taken here on the UI thread. Only compressing happens in the
            // background.
            if (width > 0 && height > 0) {
                try {
                    returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    // Zero sizes or OutOfMemoryError leave returnedBitmap null, which
                    // doInBackground reports as failure.
                    wv_content.getX5WebViewExtension().snapshotWholePage(new Canvas(returnedBitmap), false, false);
                } catch (OutOfMemoryError e) {
                    returnedBitmap = null;
                    Log.e("wahaha", e.getMessage());
                }
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            operateType = params[0];
            if (skip)
                return true;
            boolean result = false;
            try {
                if (returnedBitmap == null)
                    return result;
                returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(imageFilePath)));
                result = true;
            } catch (OutOfMemoryError e) {
                new File(imageFilePath).delete();
                Log.e("wahaha", e.getMessage());
            } catch (FileNotFoundException e) {
                Log.e("wahaha", e.getMessage());
            } finally {
                Log.e("wahaha", "finally");
                updateGallary();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (operateType == 1) {
                if (result)
                    savePicture(imageFilePath);
                else
                    savePicture(null);
            } else if (operateType == 2) {
                if (result)
                    sharePicture(imageFilePath);
                else
                    sharePicture(null);
            }
        }
    }

    /**
     * Same recording and rasterising as the KitKat task, but through the X5 view, and a failure
     * does not reach the subclass directly.
     */
    class CaptureX5WebViewSharpTask extends AsyncTask<Integer, Void, Boolean> {

        int operateType;
        boolean skip;
        Picture picture;

        @Override
        protected void onPreExecute() {
            File imageFile = new File(imageFilePath);
            if (imageFile.exists()) {
                skip = true;
                return;
            }
            progressDialog.show();
            picture = wv_content.capturePicture();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            operateType = params[0];
            if (skip)
                return true;
            boolean result = false;
            try {
                int iw = picture.getWidth(), ih = picture.getHeight();
                if (iw <= 0 || ih <= 0)
                    return result;
                Bitmap returnedBitmap = Bitmap.createBitmap(iw, ih, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(returnedBitmap);
                picture.draw(canvas);
                returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(imageFilePath)));
                result = true;
            } catch (OutOfMemoryError e) {
                new File(imageFilePath).delete();
                Log.e("wahaha", e.getMessage());
            } catch (FileNotFoundException e) {
                Log.e("wahaha", e.getMessage());
            } finally {
                Log.e("wahaha", "finally");
                updateGallary();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Success, including a skipped capture of an existing file, reports the path; failure
            // keeps the dialog up and starts the snapshot task, which reports the final result,
            // possibly null.
            if (result) {
                progressDialog.dismiss();
                if (operateType == 1) {
                    savePicture(imageFilePath);
                } else if (operateType == 2) {
                    sharePicture(imageFilePath);
                }
            } else {
                // 截图失败时改用整页快照
                new CaptureX5WebViewUnsharpTask().execute(operateType);
            }
        }
    }

    /**
     * @param imagePath 图片保存路径，失败时为null
     */
    protected abstract void savePicture(String imagePath);

    /**
     * @param imagePath 图片保存路径，失败时为null
     */
    protected abstract void sharePicture(String imagePath);

    /**
     * Called from the capture tasks' background threads. It inserts a MediaStore row pointing at
     * the file and broadcasts a media scan for it, so the picture appears in the gallery; each
     * call inserts a new row.
     */
    protected void updateGallary() {
        File imageFile = new File(imageFilePath);
        if (!imageFile.exists())
            return;
        ContentResolver resolver = getContentResolver();
        // 向图库中插入图片
        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // 直接更新图库
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(imageFile));
        sendBroadcast(intent);
    }

    /**
     * Formats the current time as yyyyMMddHHmmss, 14 digits at one-second resolution, used as the
     * base file name.
     */
    protected String getCharacterAndNumber() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        return format.format(curDate);
    }

    /**
     * Fetches the template list for templateUrl and appends it to templateList; its flags gate the
     * template bar and dialog dismissal in onPageFinished.
     */
    class GetIconsTask extends AsyncTask<Void, Void, TemplateItemList> {

        @Override
        protected void onPreExecute() {
            // Clearing both flags before the fetch means onPageFinished neither shows the template
            // bar nor dismisses the dialog while this request is in flight.
            isTmplLoadCompleted = false;
            isTmplLoadSuccess = false;

        }

        @Override
        protected TemplateItemList doInBackground(Void... params) {
            // Any exception, including connection failure, a non-2xx response or a Gson parse
            // error, is printed and leaves itemList null, which onPostExecute treats as no
            // templates.
            TemplateItemList itemList = null;
            try {
                URL httpUrl = new URL(templateUrl);
                HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
                // Only the connect timeout is set, at 5,000 ms; the whole body is read, decoded as
                // UTF-8 and parsed by Gson into TemplateItemList.
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                InputStream inputStream = conn.getInputStream();
                byte[] data = toByteArray(inputStream);
                String result = new String(data, "UTF-8");
                itemList = new Gson().fromJson(result, TemplateItemList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemList;
        }

        @Override
        protected void onPostExecute(TemplateItemList result) {
            isTmplLoadCompleted = true;
            // A null result, a missing result list or an empty one all count as failure, leaving
            // the template bar hidden and the list unchanged.
            if (result == null || result.result == null || result.result.size() <= 0) {
                Log.e("wahaha", "模板获取结果 == 0");
                isTmplLoadSuccess = false;
            } else {
                Log.e("wahaha", "模板获取结果 == " + result.result.size());
                isTmplLoadSuccess = true;
                // Items are appended, not replacing earlier ones; retry refetches only when the
                // list is empty, so entries are not added twice through that path.
                templateList.addAll(result.result);
                adapter.notifyDataSetChanged();
                ll_template_container.setVisibility(View.VISIBLE);
            }
            if (isLoadCompleted)
                progressDialog.dismiss();
        }

        /**
         * Reads in 4,096-byte chunks until read returns -1 and returns everything collected; the
         * stream is not closed here.
         */
        private byte[] toByteArray(InputStream inputStream) throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len = inputStream.read(buffer);

            while (-1 != len) {
                bos.write(buffer, 0, len);
                len = inputStream.read(buffer);
            }
            return bos.toByteArray();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 将键事件交给系统默认处理
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The view is blanked, its history cleared, then removed from its parent before destroy;
     * nulling the field makes the null checks in onPageFinished skip any late callback.
     */
    @Override
    protected void onDestroy() {
        if (wv_content != null) {
            wv_content.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wv_content.clearHistory();
            ((ViewGroup) wv_content.getParent()).removeView(wv_content);
            wv_content.destroy();
            wv_content = null;
        }
        super.onDestroy();
    }

    /**
     * The dialog cannot be cancelled by the back key or an outside touch, so only the load,
     * template and capture code paths can dismiss it.
     */
    protected Dialog createLoadingDialog(Context context) {
        LoadingIndicatorView view = new LoadingIndicatorView(context, null, R.style.Is_LoadingIndicatorView);
        Dialog dialog = new Dialog(context, R.style.Is_NoTitleDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        return dialog;
    }
}
