/*
 * Uploads survey images in the background. Callers put a callback and its list of image beans into
 * the static TASKS map and start the service. onStartCommand launches one worker thread unless one
 * is already running. The worker takes a key from TASKS and uploads each bean whose status is not
 * 1. It calls onFinish unless paused, removes the entry, and repeats until the map is empty. Each
 * image is compressed, posted as multipart form data, and marked with status 1 plus its returned
 * URL on success.
 */
package com.pelmetro.chinaindex.questionnaire.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.example.administrator.rx_retrofit.retrofit_rx.utils.BitmapUtils;
import com.pelmetro.chinaindex.questionnaire.Constants;
import com.pelmetro.chinaindex.questionnaire.entity.json.PicFileUploadBean;
import com.pelmetro.chinaindex.questionnaire.utils.ParamsUtils;
import com.pelmetro.creislib.util.StringUtils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadPicService extends Service {
    /**
     * Stops a second start command from launching another worker while one is running; the worker
     * clears it when it exits.
     */
    private boolean isUploading; //是否正在上传任务
    /**
     * Shared with callers, who add entries here. A ConcurrentHashMap's key order is not insertion
     * order, so "first" task means first in iteration.
     */
    public static ConcurrentHashMap<PicUploadCallBack, ArrayList<PicFileUploadBean.DataBean>> TASKS = new ConcurrentHashMap<>();

    public interface PicUploadCallBack {

        void onFinish();  //这个执行所有图片上传成功后续操作
    }


    /**
     * Checked before each image. When set, it ends the current task's loop and skips onFinish.
     */
    public static boolean IS_PAUSE;

    @Override
    public void onCreate() {
        super.onCreate();
        isUploading = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any start clears a pending pause before the worker looks at it.
        IS_PAUSE = false;
        if (!isUploading) {
            isUploading = true;
            new Thread(new UploadTask()).start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    class UploadTask implements Runnable {
        @Override
        public void run() {
            while (true) {
                //拿到所有正在上传的任务
                ArrayList<PicUploadCallBack> tasks = new ArrayList<>(TASKS.keySet());
                if (tasks.size() <= 0) {
                    break;
                }
                PicUploadCallBack callBack = tasks.get(0);
                List<PicFileUploadBean.DataBean> list = TASKS.get(callBack);
                try {
                    // uploadPic keeps a failed image's status, so the loop goes on to the next image
                    // and onFinish (unless paused) sees which ones failed.
                    for (int index = 0; index < list.size() && !IS_PAUSE; index++) {
                        PicFileUploadBean.DataBean bean = list.get(index);
                        // Status 1 marks an image already uploaded, so a re-queued list only sends
                        // the remaining ones.
                        if (bean.status != 1) {
                            uploadPic(bean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!IS_PAUSE) {
                    callBack.onFinish();   //图片上传任务全部完成...在此处做下一步任务
                }
                // The entry is removed even after a pause, so unsent images stay queued only if
                // the caller puts the list back.
                TASKS.remove(callBack);

                // A pause affects only the task that was running; the next task starts unpaused.
                IS_PAUSE = false;
                if (TASKS.size() == 0) {
                    //说明以没有需要上传图片任务 循环停止
                    break;
                }
                //循环 从新拿上传任务
            }
            //结束此次上传任务
            isUploading = false;
        }
    }

    private void uploadPic(PicFileUploadBean.DataBean bean) {
        try {
            // The file sent is the one returned by BitmapUtils.getimage, not the bean's original
            // path.
            String filePath = BitmapUtils.getimage(bean.filePath).getAbsolutePath();
            // upload() closes this stream after copying it.
            String res = upload(new FileInputStream(filePath));
            PicFileUploadBean uploadBean = new Gson().fromJson(res, PicFileUploadBean.class);
            // Success needs meta code 1 and a non-empty file URL. Otherwise the status is left
            // unchanged and the image is retried the next time the list is processed.
            if (uploadBean != null && uploadBean.getMeta().getCode() == 1 && !StringUtils.isNullOrEmpty(uploadBean.getData().getFileUrl())) {
                bean.setFileUrl(uploadBean.getData().getFileUrl());
                bean.status = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private static String upload(InputStream inputStream) throws IOException {
        Map<String, Object> params = new HashMap<>();
        params.put("surveyId", "");
        String url = ParamsUtils.createRequestUrlObJect(Constants.URL.APP_UPLOAD_PIC_NEW, params);
        // The boundary is a run of dashes followed by a 14-digit yyyyMMddHHmmss timestamp, unique
        // to the second.
        String BOUNDARY = "------------------------------" + dateFormat.format(new Date());
        HttpURLConnection conn = null;
        DataOutputStream writer = null;
        InputStream inputStreams = null;
        try {
            URL connectUrl = new URL(url);
            conn = (HttpURLConnection) connectUrl.openConnection();
            conn.setConnectTimeout(1000 * 150); //连接超时
            conn.setReadTimeout(1000 * 150); //响应超时
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // Setting the same header again replaces the earlier value, so the request goes out
            // with "Connection: Close".
            conn.setRequestProperty("Connection", "Close"); //关闭  暂时解决
            conn.setRequestProperty("X-CITYMAP-APPID", "YOUR_APP_ID");
            conn.setRequestProperty("X-APPID", "YOUR_APP_ID");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            conn.connect();
            writer = new DataOutputStream(conn.getOutputStream());
            // Opens the single "file" part; the raw bytes that follow are labelled image/png
            // whatever their real format.
            writer.write(("\r\n--"
                    + BOUNDARY
                    + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"image\"\r\nContent-Type:image/png"
                    + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));

            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            while ((bytes = inputStream.read(bufferOut)) != -1) {
                writer.write(bufferOut, 0, bytes);
            }

            inputStream.close();
            // The closing delimiter ends with "--", marking the end of the multipart body.
            writer.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes());
            writer.flush();
            writer.close();

            // Reading the error stream for codes of 400 and above returns the server's error body
            // instead of throwing, so the caller can still parse it.
            if (conn.getResponseCode() >= 400) {
                inputStreams = conn.getErrorStream();
            } else {
                inputStreams = conn.getInputStream();
            }
            byte[] buf = new byte[512];
            int len = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = inputStreams.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            inputStreams.close();
            // Decoded with the platform default charset.
            return new String(bos.toByteArray());
        } catch (IOException e) {
            // The exception is rethrown to uploadPic, which catches it; the finally block still
            // disconnects.
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag when the service is destroyed, so the next start command can launch a
        // new worker.
        isUploading = false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
