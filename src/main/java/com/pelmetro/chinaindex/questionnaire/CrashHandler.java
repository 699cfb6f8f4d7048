/*
 * Process-wide uncaught-exception handler kept as a lazily created singleton. init must run first:
 * it stores the application context and the previous default handler, then installs itself. On a
 * crash it formats the stack trace, writes it to a timestamped file, asks UploadCrashService to
 * upload it, and finally hands the crash to the previous handler.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelmetro.chinaindex.questionnaire.service.UploadCrashService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理：把异常堆栈写入 Constants.CRASH_FILE_PATH 下的日志文件，交给 UploadCrashService
 * 上传（"error"），再交还给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept rather than the caller's context, so the long-lived
        // singleton does not hold an activity.
        mContext = context.getApplicationContext();
        // The current handler is read before it is replaced, so it can still be called as the last
        // step of a crash.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        String error = writer.toString();
        // Each step has its own try block, so a failed file write does not stop the upload
        // request, and neither failure prevents delegation to the previous handler.
        try {
            saveCrashFile(error);
        } catch (Exception e) {
            Log.e(TAG, "crash file not written", e);
        }
        try {
            Intent intent = new Intent(mContext, UploadCrashService.class);
            intent.setAction(UploadCrashService.ACTION);
            intent.putExtra("error", error);
            mContext.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "UploadCrashService not started", e);
        }
        // When there is no previous handler, the crash goes no further than the log file and the
        // upload request.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashFile(String error) throws Exception {
        File dir = new File(Constants.CRASH_FILE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Files are named like crash-yyyy-MM-dd-HH-mm-ss.log, so two crashes within the same
        // second write to the same file.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA).format(new Date());
        FileOutputStream fos = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
        try {
            fos.write(error.getBytes("UTF-8"));
        } finally {
            fos.close();
        }
    }
}
