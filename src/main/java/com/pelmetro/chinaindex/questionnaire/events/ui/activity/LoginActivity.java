/*
 * Runs the old form's two-step sign-in beside the new-login fragment and switches which of the two
 * is visible. onCreate adds the fragment and binds the old form, and only then registers for bus
 * events, which switch forms; onDestroy unregisters. oldLogin sends the first or the second
 * request depending on mTempToken. onLoginResult then either fills mTempToken to start the second
 * step or, on final success, saves the user and moves on. showNewLogin clears mTempToken, so going
 * back to the new form always restarts the old form from the password step.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.Login;
import com.pelmetro.chinaindex.questionnaire.events.entity.Survey;
import com.pelmetro.chinaindex.questionnaire.events.entity.UserInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.LoginNewFragment;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.DialogUtil;
import com.pelmetro.chinaindex.questionnaire.utils.EventBusUtils;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 登录页面：默认是新版登录（LoginNewFragment，登录后进入网页首页）；事件 "1"（旧版登录）显示旧版登录表单，
 * 事件 "0" 回到新版登录。旧版登录（需要时再输入动态密码）成功后保存用户信息，进入问卷首页 MainActivity。
 * 上次用旧版登录的用户直接看到旧版登录表单；注销时带来的 "loginid" 填入旧版登录的账号。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so onLoginEvent only
     * arrives while the views it toggles are bound.
     */
    private EventBusUtils mEventBusUtils = new EventBusUtils();

    private View fl_login_new;
    private View sv_old_login;
    private EditText et_old_login_username;
    private EditText et_old_login_password;
    private LinearLayout ll_old_login_dynamic;
    private EditText et_old_login_dynamic_pwd;

    /** 需要动态密码时旧版登录返回的临时凭证，没有时为 null */
    private String mTempToken;

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    public boolean canSurpportActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String loginId = getIntent().getStringExtra("loginid");
        // After a recreation the fragment manager restores the fragment itself; adding it only on
        // a first creation keeps a single LoginNewFragment under its tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_login_new, LoginNewFragment.newInstance(loginId), LoginNewFragment.TAG)
                    .commit();
        }

        fl_login_new = findViewById(R.id.fl_login_new);
        sv_old_login = findViewById(R.id.sv_old_login);
        et_old_login_username = (EditText) findViewById(R.id.et_old_login_username);
        et_old_login_password = (EditText) findViewById(R.id.et_old_login_password);
        ll_old_login_dynamic = (LinearLayout) findViewById(R.id.ll_old_login_dynamic);
        et_old_login_dynamic_pwd = (EditText) findViewById(R.id.et_old_login_dynamic_pwd);
        Button btn_old_login = (Button) findViewById(R.id.btn_old_login);
        btn_old_login.setOnClickListener(this);

        // The same "loginid" extra goes both to the new-login fragment and to the old form's
        // account field; null leaves the field empty.
        et_old_login_username.setText(loginId);

        // The saved flag only picks the starting form; the new-login fragment is added either way
        // and is merely hidden.
        if (SharedPrefUtils.getUserDataNewUserIsOldVersion(this)) {
            showOldLogin();
        } else {
            showNewLogin();
        }
        mEventBusUtils.register(this);
    }

    @Override
    protected void onDestroy() {
        mEventBusUtils.unregister(this);
        super.onDestroy();
    }

    /**
     * "1"：切换到旧版登录；"0"：回到新版登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(String event) {
        if ("1".equals(event)) {
            showOldLogin();
        } else if ("0".equals(event)) {
            showNewLogin();
        }
    }

    private void showOldLogin() {
        fl_login_new.setVisibility(View.GONE);
        sv_old_login.setVisibility(View.VISIBLE);
    }

    private void showNewLogin() {
        // Hiding the dynamic field also drops the temporary token, so a later old login starts
        // again with account and password only.
        hideDynamicPwd();
        sv_old_login.setVisibility(View.GONE);
        fl_login_new.setVisibility(View.VISIBLE);
    }

    private void showDynamicPwd(String tempToken) {
        mTempToken = tempToken;
        // Clears any code typed for an earlier token before the new one is asked for.
        et_old_login_dynamic_pwd.setText("");
        ll_old_login_dynamic.setVisibility(View.VISIBLE);
        et_old_login_dynamic_pwd.requestFocus();
    }

    private void hideDynamicPwd() {
        mTempToken = null;
        ll_old_login_dynamic.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // 旧版登录时返回键回到新版登录
        if (sv_old_login.getVisibility() == View.VISIBLE) {
            showNewLogin();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_old_login) {
            oldLogin();
        }
    }

    /**
     * 旧版登录：先校验账号密码，需要动态密码时再带临时凭证校验动态密码
     */
    private void oldLogin() {
        // The account is trimmed but the password is sent exactly as typed, spaces included, and
        // the same string is later saved with the user info.
        final String loginId = et_old_login_username.getText().toString().trim();
        final String password = et_old_login_password.getText().toString();
        if (TextUtils.isEmpty(loginId)) {
            ToastUtil.showShort(this, "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(this, "请输入密码");
            return;
        }
        Repository.Callback<Login> callback = new Repository.Callback<Login>() {
            @Override
            public void success(Login login) {
                DialogUtil.dismiss();
                // The reply can come back while the screen is closing; the progress dialog is
                // dismissed either way, but no toast or navigation follows.
                if (!isFinishing()) {
                    onLoginResult(login, password);
                }
            }

            @Override
            public void failure(String message) {
                DialogUtil.dismiss();
                if (!isFinishing()) {
                    ToastUtil.showShort(LoginActivity.this,
                            TextUtils.isEmpty(message) ? getString(R.string.login_fail) : message);
                }
            }
        };
        // Without a token this is the first step; with one, the same account and password go again
        // together with the code and the token, and the reply reaches the same callback and
        // onLoginResult.
        if (mTempToken == null) {
            DialogUtil.show(this, getString(R.string.login_progressbar_msg));
            SimpleAppLike.getRepository().Login(loginId, password, callback);
        } else {
            String dynamicPwd = et_old_login_dynamic_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(dynamicPwd)) {
                ToastUtil.showShort(this, "请输入动态密码");
                return;
            }
            DialogUtil.show(this, getString(R.string.login_progressbar_msg));
            SimpleAppLike.getRepository().checkDynamicPwd(loginId, password, dynamicPwd, mTempToken, callback);
        }
    }

    private void onLoginResult(Login login, String password) {
        // Only a success code of "000" counts; a null reply or any other code shows the server's
        // error text, or the generic failure text when that error is empty.
        if (login == null || !"000".equals(login.getSuccess())) {
            ToastUtil.showShort(this, login != null && !TextUtils.isEmpty(login.getError())
                    ? login.getError() : getString(R.string.login_fail));
            return;
        }
        // A "1" here means the password passed but a dynamic code is still needed: the token is
        // kept and the form waits for a second tap on the same button.
        if ("1".equals(login.getIsNeedDynamicPwd())) {
            showDynamicPwd(login.getTempToken());
            ToastUtil.showShort(this, "请输入动态密码");
            return;
        }
        UserInfo userInfo = login.getUserInfo();
        if (userInfo == null) {
            ToastUtil.showShort(this, getString(R.string.login_fail));
            return;
        }
        // The password typed on this screen is put into the user info before it is saved.
        userInfo.setPassword(password);
        SharedPrefUtils.saveUserInfo(this, userInfo);
        // 用户表中没有这个用户时按刚保存的用户信息建一行（SimpleAppLike.getCurrentUser 读它）
        DBUtil.getInstance(this).saveNewUserTemplateSurvey(this, new ArrayList<Survey>());
        // Runs after saving, so the app re-reads the user just stored.
        SimpleAppLike.resetUserInfo();

        ToastUtil.showShort(this, getString(R.string.login_success));
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen, so back from MainActivity does not return to it.
        finish();
    }
}
