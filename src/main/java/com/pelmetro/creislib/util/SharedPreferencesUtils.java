/*
 * Wraps one named SharedPreferences file in private mode with typed getters and setters. Each call
 * looks the file up again by the stored name, and each write uses its own editor and commits
 * synchronously before returning.
 */
package com.pelmetro.creislib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类，可以存储boolean,String,Int 等基本类型到SharedPreferences，
 * 方便快速读取
 */
public class SharedPreferencesUtils {
    /**
     * SharedPreferences名字
     */
    private String name;
    /**
     * 登录状态的sp名字
     */
    public static final String LOGIN_STATUS = "login_status";
    /**
     * 用户信息sp名字
     */
    public static final String USER_INFO_SP = "user_info_sp";
    /**
     * web的sp名字
     */
    public static final String WEB_SP_NAME = "Creisdata_Web_Sp";
    /**
     * Opens the preferences file on every call, and the name field picks which file is opened.
     */
    private Context context;

    public SharedPreferencesUtils(Context context) {
        this.context = context;
        this.name = "Creisdata_SharePreference";
    }

    /**
     * PrefixString becomes the whole file name, not a prefix, so instances given the same string
     * share data.
     */
    public SharedPreferencesUtils(Context context, String PrefixString) {
        this.context = context;
        this.name = PrefixString;
    }

    public void PreferenceSetString(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(this.name, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit() blocks until the value is written to disk, and every setter below follows the
        // same pattern.
        editor.commit();
    }

    public String PreferenceGetString(String key) {
        SharedPreferences sp = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
        // A missing key returns the empty-string default, which cannot be told apart from a stored
        // empty value.
        String value = sp.getString(key, "");
        return value;
    }

    public void removeKey(String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(this.name, Context.MODE_PRIVATE).edit();
        // Removes the key from this file only, after which the getters return their defaults.
        editor.remove(key);
        editor.commit();
    }

    public void PreferenceSetBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(this.name, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean PreferenceGetBoolean(String key, boolean DefVal) {
        SharedPreferences sp = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
        // Unlike the int and float getters, this one takes its default from the caller.
        boolean value = sp.getBoolean(key, DefVal);
        return value;
    }

    public void PreferenceSetInt(String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(this.name, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int PreferenceGetInt(String key) {
        SharedPreferences sp = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
        // A missing key gives 0, and getInt throws ClassCastException if the key holds a non-int
        // value.
        int value = sp.getInt(key, 0);
        return value;
    }

    public void PreferenceSetFloat(String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(this.name, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public float PreferenceGetFloat(String key) {
        SharedPreferences sp = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
        // A missing key gives 0f, so a stored zero and an absent key look the same.
        float value = sp.getFloat(key, 0);
        return value;
    }
}
