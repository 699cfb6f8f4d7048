/*
 * Process-wide holder for the host app's OnNeedAppCallBack: toMainActivity stores the callback and
 * then opens CreisdataMainActivity, and CreisdataConfig reads callBack on every call to forward
 * its requests.
 */
package com.pelmetro.creislib;

import android.app.Activity;
import android.text.TextUtils;

import com.pelmetro.creislib.activity.CreisdataMainActivity;
import com.pelmetro.creislib.listener.OnNeedAppCallBack;

public class CreisLibCallBackManager {


    private static volatile CreisLibCallBackManager instance;

    private CreisLibCallBackManager() {
    }

    public static CreisLibCallBackManager getInstance() {
        // Double-checked locking; the volatile field makes a thread that sees a non-null instance
        // also see it fully constructed.
        if (instance == null) {
            synchronized (CreisLibCallBackManager.class) {
                if (instance == null) {
                    instance = new CreisLibCallBackManager();
                }
            }
        }
        return instance;
    }

    public OnNeedAppCallBack callBack;


    public void setAppCallBack(OnNeedAppCallBack back) {
        callBack = back;
    }

    public void toMainActivity(Activity activity, String url, OnNeedAppCallBack backCall) {
        // When any argument is missing, including an empty url, nothing is stored and no activity
        // starts.
        if (backCall == null || activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        setAppCallBack(backCall);
        CreisdataMainActivity.startMe(activity, url);
    }

}
