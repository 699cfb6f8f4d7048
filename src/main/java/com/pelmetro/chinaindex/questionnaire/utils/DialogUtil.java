/*
 * Keeps one shared progress dialog in a static field. show either updates the message of the
 * dialog already visible for the same context, or dismisses it and opens a new one; dismiss closes
 * it and clears the field. The other methods build alert dialogs and adjust them. One lets the
 * title wrap to several lines. Two others keep a dialog open after a button press by clearing
 * Dialog's private mShowing flag, then restore the flag before dismissing.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * 对话框工具类：一个全局的进度框（show/dismiss）和提示框的构建
 */
public class DialogUtil {

    /**
     * The one progress dialog shared by all callers; null when none is open.
     */
    private static ProgressDialog mProgressDialog;

    private DialogUtil() {
    }

    /**
     * 显示进度框。同一页面上已显示时只更新文字，否则先关掉之前的进度框
     */
    public static void show(Context context, String message) {
        if (context == null) {
            return;
        }
        // The context is compared by identity, so repeated calls from the same screen reuse one
        // dialog instead of stacking dialogs.
        if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getContext() == context) {
            mProgressDialog.setMessage(message);
            return;
        }
        // Dismissing first keeps at most one progress dialog, even when the context has changed.
        dismiss();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * 关闭进度框
     */
    public static void dismiss() {
        if (mProgressDialog != null) {
            try {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                // 所在页面已经关闭
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so the next show starts fresh.
            mProgressDialog = null;
        }
    }

    public static AlertDialog.Builder dialogBuilder(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    /**
     * 标题可带 HTML（如题目标题加题型）
     */
    public static AlertDialog.Builder dialogBuilder(Context context, String title, View view) {
        // The title is parsed as HTML, so '<' and '&' in plain text are read as markup.
        return new AlertDialog.Builder(context).setTitle(Html.fromHtml(title)).setView(view);
    }

    /**
     * 标题不限一行，长题目显示完整
     */
    public static void setDialogTitle(final Context context, final AlertDialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The platform title view is looked up when the dialog shows, because it exists
                // only then; an id of 0 means it was not found, and nothing changes.
                int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
                View title = titleId == 0 ? null : dialog.findViewById(titleId);
                if (title instanceof TextView) {
                    ((TextView) title).setSingleLine(false);
                    ((TextView) title).setMaxLines(Integer.MAX_VALUE);
                }
            }
        });
    }

    /**
     * 点击按钮后对话框不关闭（必答未作答时）
     */
    public static void unCloseDialog(DialogInterface dialog) {
        setShowing(dialog, false);
    }

    /**
     * 关闭先前 unCloseDialog 留住的对话框
     */
    public static void closeDialog(DialogInterface dialog) {
        // The flag has to be true before dismiss, or dismiss would leave the dialog open.
        setShowing(dialog, true);
        dialog.dismiss();
    }

    // Dialog.dismiss() 只在 mShowing 为 true 时关闭对话框
    private static void setShowing(DialogInterface dialog, boolean showing) {
        try {
            // Private field accessed by reflection; on failure the exception is printed and the
            // flag stays as it was.
            Field field = Dialog.class.getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, showing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
