/*
 * A WebView from the X5 SDK whose two constructors both apply the same settings: JavaScript, DOM
 * storage and fit-to-width layout.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 应用内浏览器用的X5 WebView，创建时打开网页需要的设置（JS、本地存储、适应屏幕宽度）
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
        initSettings();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode honor the page's viewport tag and zoom out so wider
        // pages fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
