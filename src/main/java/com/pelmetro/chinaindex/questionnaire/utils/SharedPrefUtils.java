/*
 * Reads and writes user data in two preference stores. The app's default SharedPreferences holds
 * the UserInfo fields. A private file named by SHARED_PREF_NAME_TABLE holds the UserDataNew token,
 * user name, user type and phone number, plus an is-old-version flag. saveUserInfo writes the
 * first store and sets the flag true; saveUserInfoNew writes the second and sets it false;
 * clearUserInfo empties the first and resets the flag. Getters return "" or false for keys never
 * written.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.pelmetro.chinaindex.questionnaire.entity.json.UserDataNew;
import com.pelmetro.chinaindex.questionnaire.events.entity.UserInfo;

/**
 * 用于访问SharedPreferences的工具类，包括读和写
 * 
 */
public class SharedPrefUtils {
    /**
     * File name for the second store; the default store needs no name.
     */
    public static final String SHARED_PREF_NAME_TABLE = "shared_pref_name_table";

    /**
     * Each key string is the name stored on the device, so editing one makes values already saved
     * under the old string unreadable through this class.
     */
    public static final String SHARED_PREF_USER_DATA_NEW_TOKEN = "shared_pref_token";
    public static final String SHARED_PREF_USER_DATA_NEW_USERNAME = "shared_pref_user_data_new_username";

    /** 保存的用户id */
    private static final String SHARED_PREF_USER_ID = "shared_pref_user_id";
    /** 保存的用户登录名 */
    private static final String SHARED_PREF_LOGIN_ID = "shared_pref_login_id";
    /** 保存的用户密码 */
    private static final String SHARED_PREF_PASSWORD = "shared_pref_password";
    /** 保存的用户手机号 */
    private static final String SHARED_PREF_MOBILE = "shared_pref_molile";
    /** 保存的用户邮箱 */
    private static final String SHARED_PREF_USER_EMAIL = "shared_pref_user_email";
    /** 保存的用户所在城市 */
    private static final String SHARED_PREF_CITY = "shared_pref_city";
    /** 保存的用户所在公司 */
    private static final String SHARED_PREF_COMPANY = "shared_pref_company";
    /** 用户开始权限 */
    private static final String SHARED_PREF_USER_PERMISSION_START_TIME = "shared_pref_permission_end_time";
    /** 用户结束权限 */
    private static final String SHARED_PREF_USER_PERMISSION_END_TIME = "shared_pref_user_permission_end_time";
    /** 用户注册时间 */
    private static final String SHARED_PREF_USER_ADD_TIME = "shared_pref_add_time";
    /** 保存的用户OA登录Key */
    private static final String SHARED_PREF_USER_OA_TOKEN = "shared_pref_oa_token";

    private static final String SHARED_PREF_USER_REAL_NAME = "shared_pref_user_real_name";

    private static final String SHARED_PREF_USER_DATA_NEW_USERTYPE = "shared_pref_user_data_new_usertype";
    private static final String SHARED_PREF_USER_DATA_NEW_IS_OLD_VERSION = "shared_pref_user_data_new_is_new_version";
    private static final String SHARED_PREF_USER_DATA_NEW_PHONE_NUM = "shared_pref_user_data_new_phone_num";

    /**
     * All members are static; the private constructor stops instantiation.
     */
    private SharedPrefUtils() {
    }

    /**
     * 将保存在SharedPreferences的用户相关信息清空
     *
     * @param context 上下文
     */
    public static void clearUserInfo(Context context) {
        // clear removes every entry in the default store, not only the keys defined here, and
        // commit writes synchronously. The second store keeps its token, user name and phone; only
        // the flag is reset on the next line.
        getDefaultSharedPreferences(context).edit().clear().commit();
        setUserDataNewUserIsOldVersion(context,false);
    }

    /**
     * 保存用户相关信息到SharedPreferences中
     *
     * @param context 上下文
     * @param info    用户信息对象
     */
    public static void saveUserInfo(Context context, UserInfo info) {
        // info must be non-null; unlike saveUserInfoNew there is no null guard.
        SharedPreferences.Editor ed = getDefaultSharedPreferences(context).edit();
        ed.putString(SHARED_PREF_USER_ID, info.getUserid());
        ed.putString(SHARED_PREF_LOGIN_ID, info.getLoginid());
        ed.putString(SHARED_PREF_PASSWORD, info.getPassword());
        ed.putString(SHARED_PREF_MOBILE, info.getMobile());
        ed.putString(SHARED_PREF_USER_EMAIL, info.getEmail());
        ed.putString(SHARED_PREF_CITY, info.getCity());
        ed.putString(SHARED_PREF_COMPANY, info.getCompany());
        ed.putString(SHARED_PREF_USER_PERMISSION_START_TIME,info.getPermissionstart());
        ed.putString(SHARED_PREF_USER_PERMISSION_END_TIME,info.getPermissionend());
        ed.putString(SHARED_PREF_USER_ADD_TIME,info.getAddtime());
        ed.putString(SHARED_PREF_USER_OA_TOKEN,info.getOatoken());
        // This commits to the second store at once, before the fields above are applied to the
        // default store.
        setUserDataNewUserIsOldVersion(context, true);
        // apply exists from API 9; above FROYO (8) the write is queued in the background,
        // otherwise commit writes synchronously.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            ed.apply();
        } else {
            ed.commit();
        }
    }

    public static void saveUserInfoNew(Context context, UserDataNew udn) {
        // A null udn leaves both stores untouched.
        if (udn == null){
            return;
        }
        SharedPreferences.Editor editor = getNewSharedPreferences(context).edit();
        editor.putString(SHARED_PREF_USER_DATA_NEW_TOKEN,udn.getToken());
        editor.putString(SHARED_PREF_USER_DATA_NEW_USERNAME,udn.getUserName());
        editor.putInt(SHARED_PREF_USER_DATA_NEW_USERTYPE, udn.getUserType());
        editor.putBoolean(SHARED_PREF_USER_DATA_NEW_IS_OLD_VERSION, false);
        editor.putString(SHARED_PREF_USER_DATA_NEW_PHONE_NUM, udn.phoneNum);
        editor.commit();
    }

    public static void clearUserDateNew(Context context){
        SharedPreferences.Editor editor = getNewSharedPreferences(context).edit();
        // Putting null removes the token key, so getUserDataNewToken then returns "". The user
        // name is left in place.
        editor.putString(SHARED_PREF_USER_DATA_NEW_TOKEN,null);
        editor.putInt(SHARED_PREF_USER_DATA_NEW_USERTYPE, 0);
        editor.putBoolean(SHARED_PREF_USER_DATA_NEW_IS_OLD_VERSION, false);
        editor.putString(SHARED_PREF_USER_DATA_NEW_PHONE_NUM, "");
        editor.commit();
    }

    public static String getUserDataNewToken(Context context){
        return getNewSharedPreferences(context).getString(SHARED_PREF_USER_DATA_NEW_TOKEN,"");
    }
    public static String getUserDataNewUserName(Context context){
        return getNewSharedPreferences(context).getString(SHARED_PREF_USER_DATA_NEW_USERNAME,"");
    }
    public static void setUserDataNewUserIsOldVersion(Context context,boolean isOldVersion){
        SharedPreferences.Editor editor = getNewSharedPreferences(context).edit();
        editor.putBoolean(SHARED_PREF_USER_DATA_NEW_IS_OLD_VERSION, isOldVersion);
        editor.commit();
    }

    public static boolean getUserDataNewUserIsOldVersion(Context context) {
        // Returns false when the flag was never written, as on a first run.
        return getNewSharedPreferences(context).getBoolean(SHARED_PREF_USER_DATA_NEW_IS_OLD_VERSION, false);
    }

    /**
     * This getter and those below read the default store, so they return "" after clearUserInfo.
     */
    public static String getUserId(Context context) {
        return getDefaultSharedPreferences(context).getString(SHARED_PREF_USER_ID, "");
    }

    public static String getUserLoginId(Context context) {
        return getDefaultSharedPreferences(context).getString(SHARED_PREF_LOGIN_ID, "");
    }

    public static String getUserPassWord(Context context) {
        return getDefaultSharedPreferences(context)
                .getString(SHARED_PREF_PASSWORD, "");
    }

    public static String getUserMobile(Context context) {
        return getDefaultSharedPreferences(context).getString(SHARED_PREF_MOBILE, "");
    }

    public static String getUserEmail(Context context) {
        return getDefaultSharedPreferences(context)
                .getString(SHARED_PREF_USER_EMAIL, "");
    }

    public static String getUserCity(Context context) {
        return getDefaultSharedPreferences(context).getString(SHARED_PREF_CITY,
                "");
    }

    public static String getUserCompany(Context context) {
        return getDefaultSharedPreferences(context).getString(
                SHARED_PREF_COMPANY, "");
    }

    public static String getUserPermissionStart(Context context) {
        return getDefaultSharedPreferences(context).getString(
                SHARED_PREF_USER_PERMISSION_START_TIME, "");
    }

    public static String getUserPermissionEndTime(Context context) {
        return getDefaultSharedPreferences(context).getString(
                SHARED_PREF_USER_PERMISSION_END_TIME, "");
    }

    public static String getUserAddTime(Context context) {
        return getDefaultSharedPreferences(context).getString(
                SHARED_PREF_USER_ADD_TIME, "");
    }

    /**
     * The default file for the context's package; clearUserInfo wipes this whole file.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context _c) {
        return PreferenceManager.getDefaultSharedPreferences(_c);
    }
    public static SharedPreferences getNewSharedPreferences(Context _c) {
        // MODE_PRIVATE limits the file to this app; the same name always yields the same store.
        return _c.getSharedPreferences(SHARED_PREF_NAME_TABLE,Context.MODE_PRIVATE);
    }

    public static String getUserOaToken(Context context) {
        return getDefaultSharedPreferences(context).getString(
                SHARED_PREF_USER_OA_TOKEN, "");
    }
}
