/*
 * Hosts the four tab fragments in one container and switches them from the TabLayout. Each switch,
 * whether from the listener or from replaceFragment, ends in showTab. In one transaction showTab
 * hides the other fragments and either shows the kept fragment or puts a new one in its place,
 * then titles the screen after the tab. onCreate opens the survey tab first and then starts the
 * version check.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.NewSurveysFragment;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.SettingFragment;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.UnFinishedFragment;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.UnuploadedFragment;
import com.pelmetro.chinaindex.questionnaire.utils.UpdateUtil;

/**
 * 问卷首页（旧版登录之后）：问卷、未完成、待上传、设置四个标签页，菜单在标题栏上。
 * 问卷和设置页面一直保留；未完成和待上传每次选中时重新建立，显示期间新答的问卷。
 * 打开时检查新版本。
 */
public class MainActivity extends BaseActivity {

    /**
     * Positions match the order the tabs are added in onCreate and are also the number in each
     * fragment's tag, such as "main_tab_2".
     */
    private static final int TAB_SURVEY = 0;
    private static final int TAB_UNFINISHED = 1;
    private static final int TAB_UNUPLOADED = 2;
    private static final int TAB_SETTING = 3;

    private TabLayout mTabLayout;

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        mTabLayout = (TabLayout) findViewById(R.id.main_tab_layout);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.tab_survey_title));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.tab_unfinished_title));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.tab_unuploaded_title));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.tab_setting_title));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener is attached after the tabs are added, so the first tab's initial selection
        // fires nothing; this call puts its fragment on screen.
        showTab(TAB_SURVEY);

        new UpdateUtil(this, false).getNewVersion();
    }

    /**
     * 切换到标题为 tabTitle 的标签页
     */
    public void replaceFragment(String tabTitle) {
        // Compares the tab's displayed text exactly; a title matching no tab changes nothing.
        // Selecting reaches showTab through the listener, while reselecting the current tab does
        // nothing because onTabReselected is empty.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null && tab.getText() != null && tab.getText().toString().equals(tabTitle)) {
                tab.select();
                return;
            }
        }
    }

    private void showTab(int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Example: going from tab 0 to tab 1 hides 0 and any 3, removes an old 1 and adds a fresh
        // 1; going back to 0 hides that 1 and shows the kept 0 again.
        for (int i = 0; i <= TAB_SETTING; i++) {
            Fragment fragment = fm.findFragmentByTag(tag(i));
            if (fragment == null) {
                continue;
            }
            if (i == position && (i == TAB_UNFINISHED || i == TAB_UNUPLOADED)) {
                ft.remove(fragment);
            } else if (i != position) {
                ft.hide(fragment);
            }
        }
        Fragment current = fm.findFragmentByTag(tag(position));
        // The removal above and this add share one transaction, so the fresh fragment takes over
        // the tag of the removed one.
        if (current == null || position == TAB_UNFINISHED || position == TAB_UNUPLOADED) {
            ft.add(R.id.main_container, newFragment(position), tag(position));
        } else {
            ft.show(current);
        }
        ft.commit();
        setTitle(mTabLayout.getTabAt(position).getText());
    }

    private static String tag(int position) {
        return "main_tab_" + position;
    }

    /**
     * Any position other than 1, 2 or 3 yields the survey fragment.
     */
    private static Fragment newFragment(int position) {
        switch (position) {
            case TAB_UNFINISHED:
                return UnFinishedFragment.newInstance();
            case TAB_UNUPLOADED:
                return UnuploadedFragment.newInstance();
            case TAB_SETTING:
                return SettingFragment.newInstance();
            default:
                return NewSurveysFragment.newInstance();
        }
    }
}
