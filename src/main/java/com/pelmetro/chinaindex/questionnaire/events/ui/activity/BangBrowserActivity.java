/*
 * Runs a web verification inside a WebView and returns its outcome. Both the navigation hook and
 * the page-start hook pass every new URL to checkVerifyResult. That method finishes the activity
 * once all three query values appear, and a flag makes the result fire only once.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmetro.chinaindex.questionnaire.R;

/**
 * 滑动（安全）验证页面：打开 "wapUrl" 的验证网页，验证通过后网页跳转到带 gt、challenge、validate 参数的地址，
 * 这三个值作为结果（RESULT_OK）返回给登录页面
 */
public class BangBrowserActivity extends BaseActivity {

    private WebView mWebView;
    /**
     * Set once the result is delivered; any URL seen after that is swallowed instead of loaded.
     */
    private boolean isVerified = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_bang_browser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.bang_browser_title));

        mWebView = (WebView) findViewById(R.id.bang_web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the result URL itself, so that
                // page never renders.
                return checkVerifyResult(url) || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Checked here too, so a URL that never passes through shouldOverrideUrlLoading is
                // still caught; the return value is ignored.
                checkVerifyResult(url);
            }
        });

        String wapUrl = getIntent().getStringExtra("wapUrl");
        // With no address the view stays blank, and going back leaves the default cancelled
        // result.
        if (!TextUtils.isEmpty(wapUrl)) {
            mWebView.loadUrl(wapUrl);
        }
    }

    /**
     * 地址带齐 gt、challenge、validate 时验证通过：返回这三个值并关闭页面
     */
    private boolean checkVerifyResult(String url) {
        if (isVerified) {
            return true;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // getQueryParameter throws on opaque URIs such as mailto:x, so they are rejected first.
        if (!uri.isHierarchical()) {
            return false;
        }
        String gt = uri.getQueryParameter("gt");
        String challenge = uri.getQueryParameter("challenge");
        String validate = uri.getQueryParameter("validate");
        // gt and challenge may be empty but must be present, while validate must be non-empty. For
        // example, ?gt=&challenge=c&validate=v passes and ?gt=g&challenge=c&validate= does not.
        if (gt == null || challenge == null || TextUtils.isEmpty(validate)) {
            return false;
        }
        isVerified = true;
        Intent data = new Intent();
        data.putExtra("gt", gt);
        data.putExtra("challenge", challenge);
        data.putExtra("validate", validate);
        setResult(RESULT_OK, data);
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
