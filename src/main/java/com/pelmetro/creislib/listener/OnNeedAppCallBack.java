/*
 * Contract the host app implements to give the library its Application, login state, location,
 * request headers, domains and sharing hooks; CreisdataConfig forwards to it with null-safe
 * fallbacks.
 */
package com.pelmetro.creislib.listener;

import android.app.Application;

import com.pelmetro.creislib.bean.CreisLocationInfo;
import com.pelmetro.creislib.bean.UserInfor;

import java.util.Map;

public interface OnNeedAppCallBack {

    Application getApplication();

    boolean isLogin();

    void toLogin();

    void logout();

    CreisLocationInfo getAppLocation();

    Map<String, String> getAppHeader();

    boolean shouldInterceptRequest();

    String[] getAppDomains();

    String toAppScanner();

    Map<String, Object> appShare();

    void toChatActivity();

    void sendIMHouseDetailCard(String card);

    String groupName();

    /**
     * 返回用户信息
     */
    UserInfor getAppUserInfo();

}
