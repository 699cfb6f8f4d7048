/*
 * Uploads crash data. A start intent carries an "error" extra, and the database folder is zipped
 * into the crash zip path. An AsyncTask then uploads that zip with the user's login id. If the
 * upload returns nothing or a reply containing "000", the error text is sent through the
 * repository, whose callback stops the service. The zip is deleted only on a "000" reply.
 */
package com.pelmetro.chinaindex.questionnaire.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.pelmetro.chinaindex.questionnaire.Constants;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadErrors;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.FileUtil;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.chinaindex.questionnaire.utils.UploadUtil;
import com.pelmetro.chinaindex.questionnaire.utils.ZipUtil;

import java.io.File;

/*
* @Description: 上传崩溃日志
*/
public class UploadCrashService extends Service {

    /**
     * Set from the latest start intent and read later in onPostExecute, so a second start before
     * the upload finishes replaces the text that gets sent.
     */
    private  String error;
    private static final String TAG = "UploadCrashService";

    public final static  String ACTION = "com.pelmetro.chinaindex.questionnaire.service.UploadCrashService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Nothing is uploaded when the intent is null.
        if (intent !=null){
            error = intent.getStringExtra("error");
            uploadZipFile();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default implementation calls onStart, which is where the work actually starts.
        return super.onStartCommand(intent, flags, startId);
    }

    //上传压缩包
    public void uploadZipFile(){
        String srcPath = Constants.DATABASE_PATH;  //源文件目录
        String zipPath = Constants.ROOT_CRASH_ZIP_PATH;  //压缩包路径
        try {
            /*压缩文件*/
            ZipUtil.zipFolder(srcPath, zipPath);
            // Runs on the main thread, and the zip path doubles as the file to upload. If zipping
            // throws, neither the upload nor upLoadError happens.
            new  UpLoadTask().execute(zipPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class UpLoadTask extends AsyncTask<String,Void,String>{
        private  String fileName;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected String doInBackground(String... params) {
            // Kept in a field so onPostExecute can delete the same zip after a successful upload.
            fileName = params[0];
            File  file = new File(fileName);
            return UploadUtil.uploadFile(file, Constants.URL.UPLOAD_ERROR, SharedPrefUtils.getUserLoginId(getApplication()));
        }
        @Override
        protected void onPostExecute(String protocol) {
            super.onPostExecute(protocol);
            // A null reply still sends the error text, but the zip is kept on disk.
            if(protocol==null){
                upLoadError(error);
            }else{
                // "000" is matched as a substring anywhere in the reply. Any other non-null reply
                // sends no error text.
                if (protocol.toString().contains("000")){
                    FileUtil.deleteFile(fileName);
                    upLoadError(error);
                }
            }

        }
    }

    //上传错误日志异常
    public void upLoadError(String error){
        // Both callbacks end with stopSelf(), so the service lives until the repository answers.
        SimpleAppLike.getRepository().upLoadError(getApplication(),error,new Repository.Callback<UploadErrors>() {

            @Override
            public void success(UploadErrors data) {
                // The toast is shown only when the success code equals "000" exactly.
                if (data.getSuccess().equals("000")) {
                    ToastUtil.showShort(getApplication(), "已上传崩溃日志");
                }
                stopSelf();
            }

            @Override
            public void failure(String message) {
                stopSelf();
            }
        });
    }
}
