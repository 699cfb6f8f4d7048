/*
 * getContentView supplies the layout id to BaseActivity, and onCreate only sets the screen title.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity.settingActivity;

import android.os.Bundle;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.BaseActivity;

public class AboutUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_activity_about_us));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_about_us;
    }
}
