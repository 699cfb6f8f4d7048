package com.pelmetro.chinaindex.questionnaire.events.ui.view.picturepopupwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Plain holder for one popup entry. The fields are public and mutable, setItemTv can change the
 * title later, and TitlePopup reads only mTitle.
 */
public class ActionItem {

    public CharSequence     mTitle;//标题文字

    public Drawable         mDrawable;//文字前的图标

    /**
     * 构造函数
     *
     * @param drawable 图标
     * @param tilte  标题
     */
    public ActionItem(Drawable drawable,CharSequence tilte) {
        this.mDrawable = drawable;
        mTitle = tilte;
        
    }

    public ActionItem(CharSequence tilte) {
        // Title-only entry. mDrawable stays null, so readers must allow a null icon.
        this.mDrawable =null;
        mTitle = tilte;
       
    }

    /**
     * 构造函数
     *
     * @param context    上下文
     * @param titleId    标题ID
     * @param drawableId 图标ID
     */
    public ActionItem(Context context, int titleId, int drawableId) {
        // Both ids are resolved immediately through the context's resources, so they must exist in
        // the app's resources.
        mTitle = context.getResources().getText(titleId);
        mDrawable = context.getResources().getDrawable(drawableId);
    }

    /**
     * 构造函数
     *
     * @param context    上下文
     * @param title      子项标题字符串
     * @param drawableId 子项图标ID
     */
    public ActionItem(Context context, CharSequence title, int drawableId) {
        mTitle = title;
        mDrawable = context.getResources().getDrawable(drawableId);
    }
    public void setItemTv(CharSequence title){
        mTitle = title;
    }
}
