/*
 * Subclass of the library's ImageShareActivity that sets an optional title from the launching
 * Intent, shows a SharePopupWindow from sharePicture, reports save results with toasts through
 * CreisdataConfig, and checks storage permissions.
 */
package com.pelmetro.creislib.share;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.pelmetro.creislib.CreisdataConfig;
import com.pelmetro.creislib.R;
import com.pelmetro.creislib.util.PermissionUtils;
import com.solvivo.library.imageshare.ImageShareActivity;

/**
 * 替换分享界面
 */
public class SolvivoImageShareActivity extends ImageShareActivity {


    private SharePopupWindow popupWindowPic;


    @Override
    protected void initView() {
        // The parent sets up its views first, including tv_title, whose text is replaced only when
        // the Intent carries a non-empty title extra.
        super.initView();

        final String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
    }

    /**
     * 图片分享
     *
     * @param picPath
     */
    @Override
    protected void sharePicture(final String picPath) {
        popupWindowPic = new SharePopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the path check, so with an empty path the sheet
                // closes and only the failure toast appears.
                popupWindowPic.dismiss();

                if (TextUtils.isEmpty(picPath)) {
                    CreisdataConfig.showToast("生成图片失败");
                    return;
                }

                if (v.getId() == R.id.iv_wxhy) {

                } else if (v.getId() == R.id.iv_pyquan) {

                }
            }
        });

        popupWindowPic.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Same Android 7.0 check as ShareRealizationForApp.showSharePopupWindow.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popupWindowPic.update();
        }
    }


    /**
     * 保存图片的回调
     *
     * @param cachePath
     */
    @Override
    protected void savePicture(String cachePath) {
        // A null or empty cachePath is reported as a failed save; otherwise the toast shows the
        // saved path.
        if (TextUtils.isEmpty(cachePath)) {
            CreisdataConfig.showToast("保存图片失败");
        } else {
            CreisdataConfig.showToast("已保存至" + cachePath);
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
    }


    protected boolean checkStoragePermission(int reqCode) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // When PermissionUtils reports the permissions not granted, both are requested and false
        // is returned at once; the user's answer arrives later in onRequestPermissionsResult with
        // request code 10066.
        if (!PermissionUtils.checkPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 10066);
            return false;
        } else {
            return true;

        }
    }


}
