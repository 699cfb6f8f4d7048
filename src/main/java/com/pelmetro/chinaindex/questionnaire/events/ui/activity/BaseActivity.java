/*
 * Base for the app's screens. onCreate asks the subclass for a layout and either nests it under a
 * toolbar container or sets it directly. The toolbar becomes the support action bar with an up
 * arrow, and onOptionsItemSelected turns that arrow into back navigation. Subclasses must call
 * super.onCreate before touching views, because the layout is set there.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.pelmetro.chinaindex.questionnaire.R;

/**
 * 所有页面的基类。getContentView() 给出页面布局：canSurpportActionBar() 为 true 时布局放在一个作为
 * ActionBar 的 Toolbar 下面（标题跟随 setTitle，左上角返回键等同于返回），为 false 时只显示布局本身。
 * getContentView() 返回 0 时由子类自己 setContentView，也就没有 Toolbar。
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    protected abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getContentView();
        // A zero id skips all layout work, so mToolbar stays null and getToolbar returns null.
        if (layoutId == 0) {
            return;
        }
        // Called during the base onCreate, so an override must not rely on fields that the
        // subclass's onCreate sets after super.
        if (canSurpportActionBar()) {
            setContentView(R.layout.activity_base);
            mToolbar = (Toolbar) findViewById(R.id.base_toolbar);
            // Inflating into base_content keeps the toolbar above the page, and the page's root
            // takes its layout params from base_content.
            getLayoutInflater().inflate(layoutId, (ViewGroup) findViewById(R.id.base_content), true);
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            setContentView(layoutId);
        }
    }

    /**
     * 是否显示标题栏（Toolbar），默认显示
     */
    public boolean canSurpportActionBar() {
        return true;
    }

    /**
     * 标题栏，没有标题栏时为 null。页面（及其 Fragment）的菜单就在它上面
     */
    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * 问卷的最后一题 id，由问卷页面重写
     */
    public String getLastQuestionId() {
        return null;
    }

    /**
     * 回到上一题，由问卷页面重写
     */
    public void setLastItem() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
