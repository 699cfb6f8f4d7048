package com.pelmetro.chinaindex.questionnaire;

import android.content.Context;

import com.pelmetro.chinaindex.questionnaire.events.entity.Login;
import com.pelmetro.chinaindex.questionnaire.events.entity.Survey;
import com.pelmetro.chinaindex.questionnaire.events.entity.UserInfo;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import java.util.ArrayList;

/** A repository callback that keeps the answer; await() runs the main looper until it has come. */
final class Reply<T> implements Repository.Callback<T> {
    T value;
    String failure;
    private volatile boolean done;

    @Override
    public void success(T t) {
        value = t;
        done = true;
    }

    @Override
    public void failure(String message) {
        failure = message;
        done = true;
    }

    Reply<T> await() throws Exception {
        AppTestBase.waitUntil(() -> done);
        return this;
    }

    /** The old login as LoginActivity finishes it, for a user who needs no dynamic password. */
    static UserInfo loginOld(Context context, String loginId, String password) throws Exception {
        Reply<Login> login = new Reply<>();
        SimpleAppLike.getRepository().Login(loginId, password, login);
        return keepUser(context, login.await().value, password);
    }

    /** LoginActivity.onLoginResult: the user, with the password typed, into the preferences and the user table. */
    static UserInfo keepUser(Context context, Login login, String password) {
        UserInfo userInfo = login.getUserInfo();
        userInfo.setPassword(password);
        SharedPrefUtils.saveUserInfo(context, userInfo);
        DBUtil.getInstance(context).saveNewUserTemplateSurvey(context, new ArrayList<Survey>());
        SimpleAppLike.resetUserInfo();
        return userInfo;
    }
}
