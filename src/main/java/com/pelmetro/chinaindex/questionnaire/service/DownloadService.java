/*
 * Downloads the update package on a worker thread and reports through two channels: a progress
 * notification and results posted to the main thread for the bound callback. The binder's start
 * runs download, which streams the file into Constants.FILE_DOWNLOAD and checks the shared
 * canceled flag before each read. A finished download opens the system installer and then sends
 * "finish"; a failure deletes the partial file, shows a toast and also sends "finish"; a cancel
 * deletes the file and sends nothing. Every path ends by clearing the app's download flag and
 * calling stopSelf.
 */
package com.pelmetro.chinaindex.questionnaire.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.pelmetro.chinaindex.questionnaire.Constants;
import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.UpdateActivity;
import com.pelmetro.chinaindex.questionnaire.utils.L;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.chinaindex.questionnaire.utils.UpdateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包。UpdateActivity 启动并绑定本服务：先 addCallback 再 start；进度（Integer 百分比）和
 * 结束标志 "finish" 在主线程回调给 UpdateActivity，同时显示在通知栏。下载完成后打开安装界面。
 */
public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * FileProvider 的 authority，须与清单中 provider 的声明一致
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.pelmetro.chinaindex.questionnaire.fileprovider";

    private static final String CHANNEL_ID = "download";
    /**
     * Shared by showNotification and every cancel call, so they all address the same single
     * notification.
     */
    private static final int NOTIFICATION_ID = 0x100;

    private final DownloadBinder binder = new DownloadBinder();
    /**
     * Carries progress, results and the failure toast from the worker thread onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set through the binder and read only inside runnables posted to the main thread.
     */
    private UpdateActivity.ICallbackResult callback;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Volatile because it is written on the main thread (binder calls, onDestroy) and read by the
     * worker on every loop pass.
     */
    private volatile boolean canceled;
    private Thread downloadThread;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is driven through the binder; not-sticky means the system does not recreate
        // it after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running loop at its next check, so a destroyed service does not keep writing the
        // file.
        canceled = true;
    }

    public class DownloadBinder extends Binder {

        public void addCallback(UpdateActivity.ICallbackResult callbackResult) {
            callback = callbackResult;
        }

        /**
         * 开始下载；正在下载时不重复开始
         */
        public void start() {
            // A second start while the thread runs is ignored, so two downloads never write the
            // same file.
            if (downloadThread != null && downloadThread.isAlive()) {
                return;
            }
            // Reset so a cancel or failure from an earlier run does not stop this one at once.
            canceled = false;
            downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    download(UpdateUtil.appDownUrl);
                }
            });
            downloadThread.start();
        }

        public void cancel() {
            // Only sets the flag; the worker sees it before its next read, deletes the partial
            // file and removes the notification.
            canceled = true;
        }

        public void cancelNotification() {
            notificationManager.cancel(NOTIFICATION_ID);
        }

        public boolean isCanceled() {
            return canceled;
        }
    }

    private void download(String downloadUrl) {
        showNotification(0);
        HttpURLConnection connection = null;
        File apkFile = null;
        try {
            File dir = new File(Constants.FILE_DOWNLOAD);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            apkFile = new File(dir, getApkName(downloadUrl));
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            // -1 when the server sends no length; progress then stays 0 for the whole download.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(apkFile);
            try {
                byte[] buffer = new byte[8192];
                long count = 0;
                int lastProgress = -1;
                int len;
                while (!canceled && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    count += len;
                    // Long arithmetic keeps count * 100 from overflowing; e.g. 4,096,000 of
                    // 8,192,000 bytes gives 50.
                    int progress = total > 0 ? (int) (count * 100 / total) : 0;
                    // Updates follow whole-percent changes rather than every 8 KB chunk, which
                    // keeps notification and callback traffic small.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        showNotification(progress);
                        sendResult(progress);
                    }
                }
            } finally {
                // Closes both streams even when a read or write fails; the exception then reaches
                // the outer catch.
                out.close();
                in.close();
            }
            // A cancel leaves a partial file, so it is deleted; no result is posted on this path.
            if (canceled) {
                apkFile.delete();
                notificationManager.cancel(NOTIFICATION_ID);
            } else {
                notificationManager.cancel(NOTIFICATION_ID);
                // 先打开安装界面再通知结束：强制更新时 UpdateActivity 收到 "finish" 会结束进程
                installApk(apkFile);
                sendResult("finish");
            }
        } catch (Exception e) {
            L.e(TAG, "下载失败：" + e.getMessage());
            if (apkFile != null) {
                apkFile.delete();
            }
            // Marks the run as canceled so isCanceled also reports true after a failure.
            canceled = true;
            notificationManager.cancel(NOTIFICATION_ID);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShort(getApplicationContext(), "下载失败，请稍后重试");
                }
            });
            // The callback gets the same end signal as after a successful download.
            sendResult("finish");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            SimpleAppLike.setDownload(false);
            // For a bound service, stopSelf only ends it once no client is still bound.
            stopSelf();
        }
    }

    private String getApkName(String downloadUrl) {
        // A URL path ending in /files/app.apk gives app.apk; a path without the .apk ending gives
        // update.apk.
        String path = Uri.parse(downloadUrl).getLastPathSegment();
        if (path == null || !path.endsWith(".apk")) {
            return "update.apk";
        }
        return path;
    }

    private void sendResult(final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs on the main thread, so whichever callback is set
                // at that moment is the one called.
                if (callback != null) {
                    callback.OnBackResult(result);
                }
            }
        });
    }

    private void showNotification(int progress) {
        // Built once per service instance; later calls only update progress and text. From API O a
        // channel must exist before posting, and low importance shows progress without sound.
        if (notificationBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
            }
            // Ongoing keeps the notification from being swiped away during the download, and
            // only-alert-once stops each progress update from alerting again.
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name) + "正在下载")
                    .setOngoing(true)
                    .setOnlyAlertOnce(true);
        }
        notificationBuilder.setProgress(100, progress, false).setContentText(progress + "%");
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the installer is started from a Service rather than an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
