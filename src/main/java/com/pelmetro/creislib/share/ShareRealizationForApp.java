/*
 * Opens the share sheet for content described by a ShareInfoFromH5 and acts on the user's choice.
 * shareDetail stores the Activity and builds a SharePopupWindow whose click handler records a
 * channel code in the public channel field, copies the share URL to the clipboard, or launches
 * SolvivoImageShareActivity. It then filters the options and shows the sheet at the bottom of the
 * window. Feedback text for the copy action goes to an optional PostShareResultListener set
 * through setSharePostLintener.
 */
package com.pelmetro.creislib.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.pelmetro.creislib.ConstantData;
import com.pelmetro.creislib.R;
import com.pelmetro.creislib.util.CreisUtil;

import java.io.File;

public class ShareRealizationForApp {


    /**
     * 分享的包名
     */
    String[] packageNames = {"com.sina.weibo", "com.tencent.WBlog",
            "com.qzone", "com.tencent.mm", "com.tencent.mm", "sms", ".email",
            "com.tencent.mobileqq"};
    /**
     * Assigned in shareDetail before showSharePopupWindow reads it for the window's decor view.
     */
    private Activity context;
    private SharePopupWindow popupWindow;


    /**
     * Code of the last option picked: 2 for the iv_wxhy icon, 1 for iv_pyquan and 7 for copy link;
     * cancel and picture share leave it unchanged, and it keeps its value across later shareDetail
     * calls.
     */
    public String channel = "";
    public PostShareResultListener listener;


    public void shareDetail(Activity context, final ShareInfoFromH5 shareInfoFromH5) {
        if (shareInfoFromH5 == null) return;

        this.context = context;
        popupWindow = new SharePopupWindow(context, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                // rl is the sheet's background, so a tap on it acts like cancel.
                if (viewId == R.id.rl || viewId == R.id.btn_cancel) {
                    popupWindow.dismiss();

                } else if (viewId == R.id.iv_wxhy) {
                    channel = "2";
                    popupWindow.dismiss();

                } else if (viewId == R.id.iv_pyquan) {
                    channel = "1";
                    popupWindow.dismiss();

                } else if (viewId == R.id.iv_copylink) {//复制链接
                    // The result text goes to listener if one is set, otherwise to a toast.
                    channel = "7";
                    if (!TextUtils.isEmpty(shareInfoFromH5.getShareUrl())) {
                        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setText(shareInfoFromH5.getShareUrl());
                        if (listener != null) {
                            listener.share("已复制链接");
                        } else {
                            Toast.makeText(context, "已复制链接", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (listener != null) {
                            listener.share("无链接");
                        } else {
                            Toast.makeText(context, "无链接", Toast.LENGTH_SHORT).show();
                        }
                    }
                    popupWindow.dismiss();

                } else if (viewId == R.id.ll_picshare) { //图片分享
                    // Without external storage the sheet stays open and only a toast is shown.
                    if (CreisUtil.checkSDCardPresent()) {
                        // Creates the cache directory under external storage, then passes its
                        // absolute path as imageSaveDir together with the image URL and the whole
                        // share info.
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + ConstantData.PIC_CACHE_DIR_PATH);
                        if (!file.exists()) file.mkdirs();
                        Intent intent = new Intent(context, SolvivoImageShareActivity.class);
                        intent.putExtra("url", shareInfoFromH5.getImgShareUrl());
                        intent.putExtra("ShareInfoFromH5", shareInfoFromH5);
                        intent.putExtra("imageSaveDir", file.getAbsolutePath());
                        context.startActivity(intent);
                        popupWindow.dismiss();
                    } else {
                        Toast.makeText(context, "手机无SD卡,该功能无法使用", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        // Options are hidden before the window is shown, so the sheet never appears with options
        // that the share info turns off.
        popupWindow.shareSelection(shareInfoFromH5);

        showSharePopupWindow();
    }


    /**
     * 分享选择框
     */
    private void showSharePopupWindow() {
        popupWindow.showAtLocation(context.getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // API 24 is Android 7.0. SolvivoImageShareActivity has the same check, so change both
        // together.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popupWindow.update();
        }
    }


    public void setSharePostLintener(PostShareResultListener listener) {
        // A null listener is ignored rather than clearing one already set.
        if (listener != null) {
            this.listener = listener;
        }
    }

    public interface PostShareResultListener {
        void share(String obj);
    }
}
