/*
 * Settings screen with entries that open personal info, version info and about pages, and a button
 * that asks for confirmation before logging out. onCreateView inflates the layout, and
 * onViewCreated binds the four views and registers the fragment itself as their click listener.
 * onClick dispatches on the view id. Logging out captures the stored login id, clears the user
 * data, posts an event with the string "0", finishes the host activity and opens the login screen
 * with that id as an extra.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.LoginActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.settingActivity.AboutUsActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.settingActivity.PersonalInfoActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.settingActivity.VersionInfoActivity;
import com.pelmetro.chinaindex.questionnaire.utils.EventBusUtils;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = SettingFragment.class.getSimpleName();

    private TextView personal_info;
    private TextView version_info;
    private TextView about_us;
    private Button extLogin;

    public static SettingFragment newInstance(){
        return new SettingFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // initEvent must follow initView, because it registers listeners on the fields that
        // initView assigns.
        initEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    public void initView(View view) {
        personal_info = (TextView)view.findViewById(R.id.personal_info);
        version_info = (TextView) view.findViewById(R.id.version_info);
        about_us = (TextView) view.findViewById(R.id.about_us);
        extLogin = (Button) view.findViewById(R.id.extLogin);
    }

    public void initEvent() {
        personal_info.setOnClickListener(this);
        version_info.setOnClickListener(this);
        about_us.setOnClickListener(this);
        extLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // The three page entries each start their own activity, and the logout button opens a
        // confirmation dialog instead of logging out directly.
        switch (view.getId())
        {
            case R.id.personal_info:
                intent = new Intent(getActivity(), PersonalInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.version_info:
                intent = new Intent(getActivity(), VersionInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.about_us:
                intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.extLogin:
                showExitDialog();
                break;
            default:
                break;
        }
    }

    private void showExitDialog() {
        // The negative button, "仍然注销", performs the logout, and the positive button, "取消操作", only
        // dismisses the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("提示!")
                .setMessage("注销登录后，未联网状态下将无法再次登陆")
                .setNegativeButton("仍然注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }).setPositiveButton("取消操作", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

        // The buttons exist only after show(), so their colors are set on the dialog that show()
        // returned.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.alert_dialog_button_positive_color));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.alert_dialog_button_negative_color));
    }

    private void logout() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // The login id is read before clearUserInfo runs, so the login screen receives it even
        // though the stored data is then erased.
        intent.putExtra("loginid", SharedPrefUtils.getUserLoginId(getActivity()));
        // Clears both the in-memory user info and the stored preferences before notifying EventBus
        // listeners.
        SimpleAppLike.resetUserInfo();
        SharedPrefUtils.clearUserInfo(getActivity());
        new EventBusUtils().postEvent("0");
        // The host activity is finished before the login activity is started from this fragment.
        getActivity().finish();
        startActivity(intent);
    }
}
