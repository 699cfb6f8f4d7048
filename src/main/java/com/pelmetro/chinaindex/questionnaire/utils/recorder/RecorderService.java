/*
 * Records microphone audio in a started service as numbered AMR part files, one for each start or
 * resume. Commands arrive as intents in onStartCommand. stopRecording reaches the running instance
 * through sInstance, so the current part is finished before the service stops. The static
 * sRecording and sSmsId outlive any single command, and RecorderUtils reads sRecording through
 * isRecording. State changes and errors go out as broadcasts limited to this package; an error
 * also stops the service.
 */
package com.pelmetro.chinaindex.questionnaire.utils.recorder;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.pelmetro.chinaindex.questionnaire.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 答题录音服务。一次录音（从开始到停止）由若干段组成：开始和每次恢复都新录一段（AMR），暂停结束当前段。
 * 通过 "action_type" 控制：1 开始（"sms_id" 为问卷的 sMsID），3 暂停，4 恢复；停止用 stopRecording。
 * 状态变化发送广播 "com.android.soundrecorder.broadcast"：录音中/已停下为 is_recording（boolean），
 * 出错时为 error_code（Recorder 中的错误码）。
 */
public class RecorderService extends Service implements MediaRecorder.OnErrorListener {

    public static final String ACTION_TYPE = "action_type";
    public static final int ACTION_START = 1;
    public static final int ACTION_PAUSE = 3;
    public static final int ACTION_RESUME = 4;
    public static final String EXTRA_SMS_ID = "sms_id";

    public static final String RECORDER_BROADCAST = "com.android.soundrecorder.broadcast";
    public static final String EXTRA_IS_RECORDING = "is_recording";
    public static final String EXTRA_ERROR_CODE = "error_code";

    /**
     * Set in onCreate and cleared in onDestroy, so the static stopRecording can reach the live
     * service.
     */
    private static RecorderService sInstance;
    /**
     * 是否处于一次录音中（暂停时仍为 true）
     */
    private static boolean sRecording;
    /**
     * The survey id used to name new parts; kept across pause and resume.
     */
    private static String sSmsId;

    /**
     * Non-null only while a part is recording; null means paused, stopped or failed.
     */
    private MediaRecorder mRecorder;
    private File mPartFile;

    public static boolean isRecording() {
        return sRecording;
    }

    /**
     * Sends the start command; Android creates the service if needed, and onStartCommand begins
     * the first part.
     */
    static void startRecording(Context context, String smsId) {
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra(ACTION_TYPE, ACTION_START);
        intent.putExtra(EXTRA_SMS_ID, smsId);
        context.startService(intent);
    }

    /**
     * 停止录音。服务在运行时当前一段立即写完，再停止服务。
     */
    public static void stopRecording(Context context) {
        // Stopping here, before stopService, finalises the part and broadcasts the stopped state;
        // onDestroy alone would only stop the part.
        if (sInstance != null) {
            sInstance.stopSession();
        }
        // Cleared even when no instance runs, so a stale flag cannot make isRecording report true.
        sRecording = false;
        context.stopService(new Intent(context, RecorderService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing action gives 0, which does nothing.
        int action = intent == null ? 0 : intent.getIntExtra(ACTION_TYPE, 0);
        switch (action) {
            case ACTION_START:
                // A second start first ends any running part, so only one recorder exists at a
                // time.
                stopPart();
                sSmsId = intent.getStringExtra(EXTRA_SMS_ID);
                sRecording = true;
                startPart();
                break;
            case ACTION_PAUSE:
                // A pause with nothing recording is ignored and sends no broadcast.
                if (mRecorder != null) {
                    stopPart();
                    sendStateBroadcast(false);
                }
                break;
            case ACTION_RESUME:
                // Resume works only while paused inside a session; after stop or failure
                // sRecording is false and the command is ignored.
                if (sRecording && mRecorder == null) {
                    startPart();
                }
                break;
            default:
                break;
        }
        // If the process is killed, the system does not restart the service unless commands are
        // still pending.
        return START_NOT_STICKY;
    }

    private void startPart() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            fail(Recorder.NO_PERMISSION_ERROR);
            return;
        }
        File dir = new File(Constants.AUDIO_PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            fail(Recorder.STORAGE_ACCESS_ERROR);
            return;
        }
        // Each part takes the next number after the highest existing one for this survey: with
        // id_1 and id_2 present it becomes id_3.
        mPartFile = RecorderUtils.nextPartFile(sSmsId);
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioEncodingBitRate(Recorder.BITRATE_AMR);
            mRecorder.setAudioSamplingRate(Recorder.QUALITY);
            mRecorder.setOutputFile(mPartFile.getAbsolutePath());
            mRecorder.setOnErrorListener(this);
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            fail(Recorder.STORAGE_ACCESS_ERROR);
            return;
        } catch (RuntimeException e) {
            // 麦克风被占用或没有权限时 MediaRecorder 抛出 RuntimeException
            fail(Recorder.OCCUPY_RECORD_ERROR);
            return;
        }
        // Reached only when the recorder has actually started.
        sendStateBroadcast(true);
    }

    /**
     * 结束当前一段
     */
    private void stopPart() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就停止时没有有效数据，丢弃这一段
            if (mPartFile != null) {
                mPartFile.delete();
            }
        }
        // release runs in both cases, so the microphone is always freed here.
        mRecorder.release();
        mRecorder = null;
        mPartFile = null;
    }

    private void stopSession() {
        stopPart();
        // Unlike a pause, this clears the session flag, so a later resume is ignored.
        sRecording = false;
        sendStateBroadcast(false);
    }

    private void fail(int errorCode) {
        if (mRecorder != null) {
            // reset before release returns the recorder to idle from whatever state the error left
            // it in.
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
        if (mPartFile != null) {
            mPartFile.delete();
            mPartFile = null;
        }
        // An error ends the whole session, not just the current part.
        sRecording = false;
        Intent intent = new Intent(RECORDER_BROADCAST);
        // Restricting the broadcast to this package keeps it inside the app.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        sendBroadcast(intent);
        // stopSelf leads to onDestroy, where stopPart finds mRecorder already null.
        stopSelf();
    }

    private void sendStateBroadcast(boolean isRecording) {
        Intent intent = new Intent(RECORDER_BROADCAST);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_IS_RECORDING, isRecording);
        sendBroadcast(intent);
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Any recorder error aborts the session with INTERNAL_ERROR; what and extra are not used.
        fail(Recorder.INTERNAL_ERROR);
    }

    @Override
    public void onDestroy() {
        // Covers destruction without stopRecording: the part is finalised, but no state broadcast
        // is sent.
        stopPart();
        sInstance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null, so clients can use only start commands.
        return null;
    }
}
