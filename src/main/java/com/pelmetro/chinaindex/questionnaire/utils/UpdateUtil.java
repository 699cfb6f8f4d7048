/*
 * Asks the repository for the latest published version and compares it with the running app's
 * version. When the server's version is higher, it stores the download URL and update flag in
 * static fields and opens a custom update dialog. The dialog's buttons either open the download
 * screen or close the dialog; when the flag has the forced value, closing ends the whole process
 * instead. tipDialog() inflates the dialog view into a field that showUpdateDialog then reads, so
 * the builder must be made before any view in it is looked up.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.VersionInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.VersionInfos;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.UpdateActivity;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;

/**
 * 更新工具类
 */
public class UpdateUtil {
	private Activity activity;
	private static final String TAG = UpdateUtil.class.getSimpleName();
	 // 强制更新标识
    public static class UpdateFlag {
        public static final String FOURCE_UPDATE_FLAG_TIP = "1"; // 提示更新
        public static final String FOURCE_UPDATE_FLAG_NORMAL = "2"; // 正常更新
        /**
         * Only this forced value changes behaviour in this class; any other flag gives an ordinary
         * dialog that can be dismissed.
         */
        public static final String FOURCE_UPDATE_FLAG_FOURCE = "3"; // 强制更新
    }
	// 是否强制升级
	public static String isForce;
	// 是否提示
	public boolean showToast = true;
	// 下载地址
	public static String appDownUrl;
	// 是否有有新版本
	public static boolean hasNewVersion = false;
	public UpdateUtil(Activity activity, boolean showToast) {
		this.activity = activity;
		this.showToast = showToast;
	}

	/**
	 * 检查是否有新版本，有则显示更新对话框
	 */
	public void getNewVersion() {
		SimpleAppLike.getRepository().getNewVersion(new Repository.Callback<VersionInfos>() {
			@Override
			public void success(VersionInfos versionInfos) {
				if (versionInfos == null || versionInfos.getVersionInfo() == null || versionInfos.getVersionInfo().isEmpty()) {
					return;
				}
				// Only the first entry of the returned list is compared; the rest are ignored.
				VersionInfo versionInfo = versionInfos.getVersionInfo().get(0);
				Log.i(TAG,"versionInfos= "+versionInfos.getVersionInfo().toString()) ;
				// Up to four dot-separated numbers, three digits each, are compared as one number,
				// for example "2.1.3" becomes 2001003000. A version containing anything but digits
				// and dots makes parseInt throw.
				if ( parseVersion(SimpleAppLike.versionName)  < parseVersion(versionInfo.getVersion())) {
						appDownUrl = versionInfo.getUrl();
						isForce = versionInfo.getIsUpdate();
						hasNewVersion = true;
						showUpdateDialog(versionInfo);			
				}
			}

			@Override
			public void failure(String errorMsg) {
			ToastUtil.showShort(activity, errorMsg);
			}
		});
	}

	/**
	 * 按.分段，前四段各占三位转换为long型
	 * 
	 * @param version
	 * @return
	 */
	private long parseVersion(String version) {
		String[] parts = version.split("\\.");
		long intVersion = 0;
		for (int i = 0; i < 4; i++) {
			intVersion = intVersion * 1000 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
		}
		return intVersion;
	}

	/**
	 * 显示下载对话框
	 * 
	 * @param versionInfo
	 */
	private void showUpdateDialog(VersionInfo versionInfo) {

		// show() runs tipDialog(), which inflates the layout into the tipDialog field; the
		// findViewById calls below depend on that field having just been set.
		final AlertDialog dialog = tipDialog().show();
		dialog.setCanceledOnTouchOutside(false);
		if (isForce.equals(UpdateUtil.UpdateFlag.FOURCE_UPDATE_FLAG_FOURCE)) {
			// A forced update also ignores the back key, so only the two buttons can close the
			// dialog.
			dialog.setCancelable(false);
		}
		TextView decription = (TextView) tipDialog.findViewById(R.id.decription);
		TextView versionNumber = (TextView) tipDialog.findViewById(R.id.version_number);
		TextView size = (TextView) tipDialog.findViewById(R.id.size);
		// 显示版本号和版本大小
		versionNumber.setText(activity.getString(R.string.version_number) + versionInfo.getVersion());
		size.setText(activity.getString(R.string.version_size) + versionInfo.getSize());

		if (isForce.equals(UpdateUtil.UpdateFlag.FOURCE_UPDATE_FLAG_FOURCE)) {
			// In forced mode, the text already in the layout's description view is kept after the
			// note, on a "提示" line.
			decription
					.setText("更新内容：" + versionInfo.getNote() + "\n\n" + "提示：" + decription.getText());
		} else {
			decription.setText("更新内容：" + versionInfo.getNote());
		}

		// 取消
		Button cancel = (Button) tipDialog.findViewById(R.id.update_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isForce.equals(UpdateUtil.UpdateFlag.FOURCE_UPDATE_FLAG_FOURCE)) {
					// Cancelling a forced update ends the app's own process, so the old version
					// cannot be used past this dialog.
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					dialog.dismiss();
				}
			}
		});

		Button downLoad = (Button) tipDialog.findViewById(R.id.update_down);
		downLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries no extras; the version data stays in this class's static
				// fields.
				Intent intent = new Intent(activity, UpdateActivity.class);
				activity.startActivity(intent);
				SimpleAppLike.setDownload(true);
				dialog.dismiss();

			}
		});
	}

	/**
	 * Holds the view inflated by the latest tipDialog() call; each call replaces it.
	 */
	private View tipDialog;

	// 下载提示框
	protected AlertDialog.Builder tipDialog() {
		LayoutInflater inflater = activity.getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		tipDialog = inflater.inflate(R.layout.update_tip_dialog, null);
		return builder.setView(tipDialog);
	}

}
