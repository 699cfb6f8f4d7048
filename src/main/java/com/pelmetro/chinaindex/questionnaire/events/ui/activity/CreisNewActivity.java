/*
 * Bridges web-page requests to native services for the page hosted by the base activity. A
 * location request registers a one-shot listener on the shared location manager. An image upload
 * downloads the address into a cache file on a worker thread and queues it for the upload service.
 * All recordings share one MediaRecorder guarded by synchronized(this); stopping releases it and
 * hands the file to the repository upload. Results go back through the base-class callbacks, and
 * onDestroy drops a pending listener and releases any running recording.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.entity.RecorderInfo;
import com.pelmetro.chinaindex.questionnaire.entity.SendWapRecoderFileData;
import com.pelmetro.chinaindex.questionnaire.entity.json.PicFileUploadBean;
import com.pelmetro.chinaindex.questionnaire.manager.LocationInfo;
import com.pelmetro.chinaindex.questionnaire.manager.SolvivoLocationManager;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.service.UploadPicService;
import com.pelmetro.chinaindex.questionnaire.utils.recorder.Recorder;
import com.pelmetro.creislib.CreisdataConfig;
import com.pelmetro.creislib.activity.CreisdataMainActivity;
import com.pelmetro.creislib.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * 登录后的网页首页。网页通过 window.app 调用的定位、上传图片和录音，由这里交给应用自己的定位、
 * 图片上传服务、录音和文件上传完成，结果经基类的 WEB.* 回调传回网页：
 * <ul>
 * <li>getLocationInfo → WEB.setLocation('{"xLocation":经度,"yLocation":纬度,"city":城市}')</li>
 * <li>uploadImageToServer(图片地址) → 取到图片后上传 → WEB.uploadImageDownloadLinkToserver('图片链接')</li>
 * <li>startRecording/stopRecording/deleteRecord(录音信息 JSON：{"id":开放题编号,"surveyId":问卷编号})
 * → WEB.openAudioRecordingState('状态')；停止后上传录音 → WEB.sendAudioLinkToWap('{"id","audioFileUrl","audioTimes"}')。
 * 状态取 Recorder 的常量：101 录音中，100 已停止，1 无法写入录音文件，2 录音启动失败，3 已有录音在进行</li>
 * </ul>
 */
public class CreisNewActivity extends CreisdataMainActivity {

    /**
     * Shared by recorder-info parsing and by building the audio reply.
     */
    private final Gson gson = new Gson();

    private boolean isLocating;//是否在等待定位结果

    /**
     * These fields, except mRecordStartTime, are set together in startRecorder and cleared
     * together in releaseRecorder, always under the activity's lock. mRecordStartTime is never
     * cleared.
     */
    private MediaRecorder mMediaRecorder;
    private Recorder mRecorder;//当前录音（同一时间只录一段）
    private RecorderInfo mRecorderInfo;
    private long mRecordStartTime;

    /**
     * 定位，拿到结果后回传网页一次；定位本身继续运行（UtilsVar 保存最新位置）
     */
    @Override
    protected void getLocationInfo() {
        // Listener setup and startLocation run on the UI thread, whatever thread the page call
        // arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SolvivoLocationManager locationManager = SimpleAppLike.getApp().getSolvivoLocationManager();
                isLocating = true;
                locationManager.setSolvivoLocationListener(new SolvivoLocationManager.SolvivoLocationListener() {
                    @Override
                    public void locationSuccess(LocationInfo info) {
                        // Clearing the listener first makes the reply one-shot: later fixes from
                        // the still-running manager no longer reach the page.
                        locationManager.setSolvivoLocationListener(null);
                        isLocating = false;
                        sendLocationInfoToJs(String.valueOf(info.getLongitude()), String.valueOf(info.getLatitude()),
                                info.getCity());
                    }

                    // Leaves the listener in place so the next fix still answers, and isLocating
                    // stays true for onDestroy.
                    @Override
                    public void locationError() {
                        // 本次没有定位成功，等下一次定位结果
                    }
                });
                locationManager.startLocation();
            }
        });
    }

    /**
     * 上传图片：取到图片地址（http/https/file）的内容后交给图片上传服务，上传完成后把图片链接传给网页
     */
    @Override
    protected void uploadImageToServer(final String uploadWebUrl) {
        // Checked on the calling thread before any work, so a bad address never starts a thread.
        if (StringUtils.isNullOrEmpty(uploadWebUrl)) {
            showToast("图片地址无效");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The millisecond timestamp keeps file names apart across separate uploads.
                final File imageFile = new File(getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
                try {
                    // Runs on this worker thread because URL.openStream does network I/O, which
                    // Android forbids on the main thread.
                    saveToFile(uploadWebUrl, imageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes a partial download so a failure leaves nothing in the cache.
                    imageFile.delete();
                    showToast("获取图片失败，请稍后重试");
                    return;
                }
                final PicFileUploadBean.DataBean bean = new PicFileUploadBean.DataBean();
                bean.filePath = imageFile.getAbsolutePath();
                ArrayList<PicFileUploadBean.DataBean> beans = new ArrayList<>();
                beans.add(bean);
                // onFinish reads bean.status from this same bean object, so the service must set
                // it there; status 1 counts as success and anything else shows the failure toast.
                UploadPicService.TASKS.put(new UploadPicService.PicUploadCallBack() {
                    @Override
                    public void onFinish() {
                        // The cache copy is deleted whatever the outcome.
                        imageFile.delete();
                        if (bean.status == 1) {
                            uploadImageDownloadLinkToserver(bean.getFileUrl());
                        } else {
                            showToast("图片上传失败，请稍后重试");
                        }
                    }
                }, beans);
                startService(new Intent(CreisNewActivity.this, UploadPicService.class));
            }
        }).start();
    }

    /**
     * Copies the stream in 4096-byte chunks. The nested finally blocks close both streams even
     * when a read or write throws, and the caller deletes the output file on failure.
     */
    private static void saveToFile(String address, File file) throws IOException {
        InputStream in = new URL(address).openStream();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    @Override
    protected void startRecording(String fileName) {
        RecorderInfo info = parseRecorderInfo(fileName);
        if (info == null) {
            return;
        }
        int state;
        // Locked so that a concurrent stop or delete never sees half-set recorder fields.
        synchronized (this) {
            state = startRecorder(info);
        }
        // Once info parses, the page always receives the resulting state code, success or error.
        openAudioRecordingState(state);
    }

    private int startRecorder(RecorderInfo info) {
        // Only one recording at a time: a second start while recording reports OCCUPY_RECORD_ERROR
        // and leaves the first one running.
        if (mRecorder != null && mRecorder.getState() == Recorder.STATE_RECORDING) {
            return Recorder.OCCUPY_RECORD_ERROR;
        }
        Recorder recorder = new Recorder(getRecordFileName(info));
        // The parent directory of the recorder's path is created on demand; failing to create it
        // counts as a storage error.
        File dir = new File(recorder.getPath()).getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            return Recorder.STORAGE_ACCESS_ERROR;
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        // The order source, format, encoder, rate, file, prepare, start follows MediaRecorder's
        // state machine. Reordering these calls makes it throw IllegalStateException, which lands
        // in the RuntimeException branch.
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(Recorder.OUTPUT_FILEFORMAT);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setAudioSamplingRate(Recorder.QUALITY);
            mediaRecorder.setOutputFile(recorder.getPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing else holds this recorder, so it is released here before returning.
            mediaRecorder.release();
            return Recorder.STORAGE_ACCESS_ERROR;
        } catch (RuntimeException e) {
            e.printStackTrace();
            mediaRecorder.release();
            return Recorder.INTERNAL_ERROR;
        }
        // Fields are assigned only after start succeeds, so a failed start leaves any earlier
        // state untouched.
        recorder.setState(Recorder.STATE_RECORDING);
        mMediaRecorder = mediaRecorder;
        mRecorder = recorder;
        mRecorderInfo = info;
        mRecordStartTime = SystemClock.elapsedRealtime();
        return Recorder.STATE_RECORDING;
    }

    /**
     * 停止当前录音并上传
     */
    @Override
    protected void stopRecording(String fileName) {
        Recorder recorder;
        RecorderInfo info;
        long seconds;
        boolean stopped;
        synchronized (this) {
            recorder = mRecorder;
            info = mRecorderInfo;
            // Whole seconds, truncated: a recording of 2.9 s reports 2.
            seconds = (SystemClock.elapsedRealtime() - mRecordStartTime) / 1000;
            // releaseRecorder runs only when a recording exists, because it dereferences
            // mMediaRecorder and mRecorder.
            stopped = recorder != null && releaseRecorder();
        }
        // The page is told idle even when nothing was recording.
        openAudioRecordingState(Recorder.STATE_IDLE);
        if (recorder == null) {
            return;
        }
        File file = new File(recorder.getPath());
        // A stop that threw, or a file that is missing, is reported as a failure and the file is
        // removed.
        if (!stopped || !file.exists()) {
            file.delete();
            showToast("录音失败，请重新录音");
            return;
        }
        uploadRecord(file, info, seconds);
    }

    private void uploadRecord(File file, final RecorderInfo info, final long seconds) {
        SimpleAppLike.getRepository().uploadFileNew(file, info.getSurveyId(), new Repository.Callback<String>() {
            @Override
            public void success(String result) {
                // 上传接口返回的文本即录音文件的地址
                String fileUrl = result == null ? "" : result.trim();
                // A null or blank body counts as failure and shows the same toast as a failed
                // request.
                if (fileUrl.isEmpty()) {
                    failure(result);
                    return;
                }
                // The reply carries the page's id, the trimmed URL and the truncated seconds as a
                // string, for example "12".
                SendWapRecoderFileData data = new SendWapRecoderFileData();
                data.setId(info.getId());
                data.setAudioFileUrl(fileUrl);
                data.setAudioTimes(String.valueOf(seconds));
                sendAudioRecoder(gson.toJson(data));
            }

            @Override
            public void failure(String message) {
                showToast("录音上传失败，请稍后重试");
            }
        });
    }

    /**
     * 删除录音：正在录的先停掉，再删除本地录音文件
     */
    @Override
    protected void deleteRecord(String fileName) {
        RecorderInfo info = parseRecorderInfo(fileName);
        if (info == null) {
            return;
        }
        // Rebuilds the same path startRecorder uses for this JSON, so deleting the recording in
        // progress stops it first.
        File file = new File(new Recorder(getRecordFileName(info)).getPath());
        boolean wasRecording = false;
        synchronized (this) {
            // Only the matching recording is stopped; deleting another id's file leaves the
            // current recording running.
            if (mRecorder != null && file.getPath().equals(mRecorder.getPath())) {
                releaseRecorder();
                wasRecording = true;
            }
        }
        if (wasRecording) {
            openAudioRecordingState(Recorder.STATE_IDLE);
        }
        // Deleted outside the lock, because once releaseRecorder has run nothing writes to the
        // file any more.
        file.delete();
    }

    /**
     * 结束当前录音，返回录音是否正常结束
     */
    private boolean releaseRecorder() {
        // Assumes a recording exists: every caller checks mRecorder first while holding the lock.
        boolean stopped = true;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录音刚开始就停止时没有有效数据
            e.printStackTrace();
            stopped = false;
        }
        // Release still runs after a failed stop, so the native recorder is freed in both cases.
        mMediaRecorder.release();
        mMediaRecorder = null;
        mRecorder.setState(Recorder.STATE_IDLE);
        mRecorder = null;
        mRecorderInfo = null;
        return stopped;
    }

    private RecorderInfo parseRecorderInfo(String recorderInfo) {
        RecorderInfo info = null;
        try {
            // Gson returns null for null or empty input and throws JsonSyntaxException on
            // malformed text; both cases end in the toast below.
            info = gson.fromJson(recorderInfo, RecorderInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (info == null || StringUtils.isNullOrEmpty(info.getId())) {
            showToast("录音信息错误，请稍后重试");
            return null;
        }
        // A missing surveyId becomes "" so that file names never contain "null"; for example, id 7
        // gives a name starting with "_7".
        if (info.getSurveyId() == null) {
            info.setSurveyId("");
        }
        return info;
    }

    /**
     * 录音文件名：问卷编号_开放题编号.amr，放在 Recorder.VIDEO_DIR 下
     */
    private static String getRecordFileName(RecorderInfo info) {
        // Survey and question ids together make start, stop and delete calls for the same JSON map
        // to the same file.
        return info.getSurveyId() + "_" + info.getId() + Recorder.SUFFIX;
    }

    /**
     * Posts to the UI thread so any worker thread, such as the image download, can call it.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CreisdataConfig.showToast(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a listener that is still waiting gets cleared; a successful fix has already removed
        // it.
        if (isLocating) {
            SimpleAppLike.getApp().getSolvivoLocationManager().setSolvivoLocationListener(null);
        }
        // A recording still running at exit is stopped and released without being uploaded.
        synchronized (this) {
            if (mRecorder != null) {
                releaseRecorder();
            }
        }
    }
}
