/*
 * Displays the signed-in user's stored profile. intView looks up four text views and fills them
 * with the id, login id, email and permission end time, all read through SharedPrefUtils.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity.settingActivity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.BaseActivity;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;

public class PersonalInfoActivity extends BaseActivity {

    Context context;
    protected TextView tvTitle;
    TextView tv_personal_info_id;
    TextView tv_personal_info_name;
    TextView tv_personal_info_out_permission;
    TextView tv_personal_info_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for the SharedPrefUtils reads in intView.
        context = getApplicationContext();

        setTitle(getString(R.string.title_activity_personal_info));

        intView();
    }

    private void intView() {
        tv_personal_info_id = (TextView) findViewById(R.id.tv_personal_info_id);
        tv_personal_info_name = (TextView) findViewById(R.id.tv_personal_info_name);
        tv_personal_info_out_permission = (TextView) findViewById(R.id.tv_personal_info_out_permission);
        tv_personal_info_email = (TextView) findViewById(R.id.tv_personal_info_email);

        tv_personal_info_id.setText(SharedPrefUtils.getUserId(context));
        // The name field shows the login id; no separate name value is read.
        tv_personal_info_name.setText(SharedPrefUtils.getUserLoginId(context));
        tv_personal_info_email.setText(SharedPrefUtils.getUserEmail(context));
        // Shows the stored end time exactly as SharedPrefUtils returns it, with no formatting
        // here.
        tv_personal_info_out_permission.setText(SharedPrefUtils.getUserPermissionEndTime(context));

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_personal_info;
    }
}
