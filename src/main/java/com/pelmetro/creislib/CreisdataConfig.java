/*
 * Null-safe facade over the host callback held by CreisLibCallBackManager: it implements the same
 * interface, and each method reads that callback again on every call, so a replacement takes
 * effect at once. When no callback is set, or the callback returns null, callers get a fallback
 * instead of null: false, an empty string or map, a new blank object, or the built-in DOMAINS
 * list. The static showToast uses the host's Application as its context and does nothing without
 * one.
 */
package com.pelmetro.creislib;

import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelmetro.creislib.bean.CreisLocationInfo;
import com.pelmetro.creislib.bean.UserInfor;
import com.pelmetro.creislib.listener.OnNeedAppCallBack;

import java.util.HashMap;
import java.util.Map;

public class CreisdataConfig implements OnNeedAppCallBack {

    /**
     * Fallback domain list returned by getAppDomains when the host gives none; it is non-final so
     * the static block below can replace it with a longer copy.
     */
    public static String[] DOMAINS = new String[]{"soufunimg.com", "solvivo.com", "pelmetro.com", "3fang.com", "amap.com", "img.yzcdn.cn"};

    static {
        // The survey server that the questionnaire.server setting names is allowed too.
        String server = System.getProperty("questionnaire.server");
        if (server != null) {
            // Arrays have a fixed size, so a copy one element longer is made and the host of the
            // configured URL goes into the last slot; a value that URI.create cannot parse throws
            // and makes class initialization fail.
            DOMAINS = java.util.Arrays.copyOf(DOMAINS, DOMAINS.length + 1);
            DOMAINS[DOMAINS.length - 1] = java.net.URI.create(server).getHost();
        }
    }

    private static volatile CreisdataConfig instnce;

    private CreisdataConfig() {
    }

    /**
     * Same double-checked locking as CreisLibCallBackManager; the instance keeps no state of its
     * own.
     */
    public static CreisdataConfig getInstnce() {
        if (instnce == null) {
            synchronized (CreisdataConfig.class) {
                if (instnce == null) {
                    instnce = new CreisdataConfig();
                }
            }
        }
        return instnce;
    }

    @Override
    public Application getApplication() {
        if (CreisLibCallBackManager.getInstance().callBack == null) {
            return null;
        }
        return CreisLibCallBackManager.getInstance().callBack.getApplication();
    }

    @Override
    public boolean isLogin() {
        if (CreisLibCallBackManager.getInstance().callBack == null) {
            return false;
        }
        return CreisLibCallBackManager.getInstance().callBack.isLogin();
    }


    @Override
    public void toLogin() {
        if (CreisLibCallBackManager.getInstance().callBack == null) {
            return;
        }
        CreisLibCallBackManager.getInstance().callBack.toLogin();
    }


    @Override
    public void logout() {
        if (CreisLibCallBackManager.getInstance().callBack == null) {
            return;
        }
        CreisLibCallBackManager.getInstance().callBack.logout();

    }

    @Override
    public CreisLocationInfo getAppLocation() {
        if (CreisLibCallBackManager.getInstance().callBack == null) {
            // A blank location of three empty strings is returned both when no callback is set and
            // when the callback yields null.
            return new CreisLocationInfo("", "", "");
        }

        CreisLocationInfo info = CreisLibCallBackManager.getInstance().callBack.getAppLocation();
        if (info != null) {
            return info;
        }

        return new CreisLocationInfo("", "", "");
    }


    public static void showToast(String msg) {

        // Skipped silently when no host callback is set or it gives no Application, since a toast
        // needs a context.
        if ( getInstnce().getApplication() == null) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        Toast.makeText(getInstnce().getApplication(), msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public Map<String, String> getAppHeader() {
        // Tests the Application rather than the callback: a missing callback also yields a null
        // Application, so the callback is dereferenced below only when one exists.
        if (getInstnce().getApplication() == null) {
            return new HashMap<>();
        }
        Map<String, String> map = CreisLibCallBackManager.getInstance().callBack.getAppHeader();
        if (map != null) {
            return map;
        }
        return new HashMap<>();
    }


    @Override
    public boolean shouldInterceptRequest() {
        if (CreisLibCallBackManager.getInstance().callBack == null) {
            return false;
        }
        return CreisLibCallBackManager.getInstance().callBack.shouldInterceptRequest();
    }

    @Override
    public String[] getAppDomains() {
        if (CreisLibCallBackManager.getInstance().callBack == null) {
            return DOMAINS;
        }
        String[] appDomains = CreisLibCallBackManager.getInstance().callBack.getAppDomains();
        // An empty array from the host counts as none and still yields DOMAINS.
        if (appDomains != null && appDomains.length > 0) {
            return appDomains;
        }
        return DOMAINS;
    }


    @Override
    public String toAppScanner() {
        if (CreisLibCallBackManager.getInstance().callBack != null) {
            return CreisLibCallBackManager.getInstance().callBack.toAppScanner();
        }
        return "";
    }

    @Override
    public Map<String, Object> appShare() {
        if (CreisLibCallBackManager.getInstance().callBack != null) {
            Map<String, Object> map = CreisLibCallBackManager.getInstance().callBack.appShare();
            if (map == null) {
                return new HashMap<>();
            }
            return map;
        }
        return new HashMap<>();
    }

    @Override
    public void toChatActivity() {
        if (CreisLibCallBackManager.getInstance().callBack != null) {
            CreisLibCallBackManager.getInstance().callBack.toChatActivity();
        }
    }

    @Override
    public void sendIMHouseDetailCard(String card) {
        if (CreisLibCallBackManager.getInstance().callBack == null) {
            return;
        }
    }

    @Override
    public String groupName() {
        // The result is an empty string both when no callback exists and when the callback returns
        // null, so callers never receive null.
        String grouName = "";
        if (CreisLibCallBackManager.getInstance().callBack != null) {
            grouName = CreisLibCallBackManager.getInstance().callBack.groupName();
        }
        if (grouName == null) {
            grouName = "";
        }
        return grouName;
    }

    @Override
    public UserInfor getAppUserInfo() {
        if (CreisLibCallBackManager.getInstance().callBack == null) {
            return new UserInfor();
        }

        UserInfor info = CreisLibCallBackManager.getInstance().callBack.getAppUserInfo();
        if (info != null) {
            return info;
        }
        return new UserInfor();
    }

}
