/*
 * Shows the app version with an update marker and offers a data upload through gestures on an
 * image. A long press or double tap opens a confirmation dialog. Confirming zips the database
 * folder, and also the audio folder when it exists, and each archive is uploaded by an AsyncTask.
 * A blocking ProgressDialog stays up until an upload task posts its result. That result is
 * reported with a toast, and on success the local zip is deleted.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity.settingActivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.Constants;
import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.BaseActivity;
import com.pelmetro.chinaindex.questionnaire.utils.FileUtil;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.chinaindex.questionnaire.utils.UpdateUtil;
import com.pelmetro.chinaindex.questionnaire.utils.UploadUtil;
import com.pelmetro.chinaindex.questionnaire.utils.ZipUtil;

import java.io.File;

public class VersionInfoActivity extends BaseActivity implements View.OnTouchListener{

    /**
     * Fed every touch on the image through onTouch; SimpleGestureListener turns long presses and
     * double taps into the upload prompt.
     */
    private GestureDetector mGestureDetector;
    private TextView tx_version_info;
    private ProgressDialog progressDialog;
    private TextView title,tv_progress;
    private AlertDialog alertDialog;
    private ProgressBar mProgressBar;
    private Button btn_cancel;
    private Handler progressHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_activity_version_info));
        tx_version_info = (TextView) findViewById(R.id.tx_version_info);
        ImageView mImageView = (ImageView) findViewById(R.id.imageView);
        mGestureDetector = new GestureDetector(new SimpleGestureListener());
        mImageView.setOnTouchListener(this);
        // A clickable, long-clickable image consumes ACTION_DOWN itself, so it keeps receiving the
        // rest of the gesture that the detector needs to recognise long presses and double taps.
        mImageView.setFocusable(true);
        mImageView.setClickable(true);
        mImageView.setLongClickable(true);

        getVersionInfo();

        // msg.obj must be an Integer percentage, and mProgressBar exists only after showDialog has
        // inflated its layout.
        progressHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                mProgressBar.setProgress((Integer)msg.obj);
            }
        };
    }

    /**
     * Appends the version name to the text already in the layout, marked as updatable when
     * UpdateUtil.hasNewVersion is set and as latest otherwise; each call appends again.
     */
    private void getVersionInfo() {

        if (UpdateUtil.hasNewVersion) {
            tx_version_info.setText(tx_version_info.getText().toString() + SimpleAppLike.versionName + "(可更新)");
        } else {
            tx_version_info.setText(tx_version_info.getText().toString() + SimpleAppLike.versionName + "(最新版本)");
        }
    }

    /**
     * 上传数据库文件提示框
     */
    private void tipDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setCancelable(false).setMessage("是否上传数据库文件？")
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The indeterminate dialog is shown before the upload starts;
                // UpLoadTask.onPostExecute dismisses it.
                progressDialog = ProgressDialog.show(VersionInfoActivity.this, "", "文件正在上传...", true);
                uploadZipFile();
            }
        }).create().show();
    }

    public void uploadZipFile() {
        //上传文件位置
        String AUDIO_PATH = Constants.AUDIO_PATH;
        String ROOT_AUDIO_ZIP_PATH = Constants.ROOT_AUDIO_ZIP_PATH;
        String DATABASE_PATH = Constants.DATABASE_PATH;
        String ROOR_DATABASE_ZIP_PATH = Constants.ROOR_DATABASE_ZIP_PATH;
        try {

            //数据库文件压缩
            // With the default executor, AsyncTask.execute runs the tasks one after another. Each
            // task compresses its folder off the UI thread before uploading the zip.
            new UpLoadTask().execute(ROOR_DATABASE_ZIP_PATH, DATABASE_PATH);
            //音频文件压缩
            if(new File(AUDIO_PATH).exists()) {
                new UpLoadTask().execute(ROOT_AUDIO_ZIP_PATH, AUDIO_PATH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示上传进度框
     */
    private void showDialog(){

        // Inflates the same progress layout UpdateActivity uses; its cancel button only dismisses
        // the dialog and does not stop any running task.
        LayoutInflater inflater = LayoutInflater.from(this);
        View mView = inflater.inflate(R.layout.update_progress_dialog, null);
        title = (TextView)mView.findViewById(R.id.customviewtvTitle);
        tv_progress = (TextView)mView.findViewById(R.id.currentPos);
        mProgressBar = (ProgressBar)mView.findViewById(R.id.progressbar1);
        btn_cancel = (Button) mView.findViewById(R.id.cancel);
        alertDialog = new AlertDialog.Builder(this).setView(mView).create();

        alertDialog.show();
        title.setText("文件正在上传...");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });


    }



    /**
     * 删除数据库文件
     */
    private void deleteDialog(){
        new AlertDialog.Builder(this).setTitle("提示").setCancelable(false).setMessage("是否删除数据库文件？")
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The restart happens only when FileUtil.delete reports success; on failure the
                // dialog closes with no message.
                if(FileUtil.delete(Constants.DATABASE_PATH)) {
                    ToastUtil.showShort(VersionInfoActivity.this, "文件删除成功,将重启应用");

                    // The one-second delay gives the toast time to appear before the process is
                    // killed.
                    new Handler().postDelayed(new Runnable(){

                        public void run() {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }, 1000);
                }
            }
        }).create().show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The detector returns false for the initial down event, so the clickable image handles it
        // and keeps getting the gesture.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_version_info;
    }

    /**
     * Compresses the folder at params[1] into the zip at params[0] and uploads it under the user's
     * login id. The result is the server response, or null when compression or upload fails.
     */
    class UpLoadTask extends AsyncTask<String,Void,String>{

        /**
         * Written in doInBackground and read in onPostExecute, which runs afterwards, so the zip
         * path is known when it is deleted.
         */
        private String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            fileName = params[0];
            try {
                // params[1] is the source folder and params[0] the zip target, matching the
                // argument order used in uploadZipFile.
                ZipUtil.zipFolder(params[1], fileName);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Uploads the zip to Constants.URL.UPLOAD_FILE together with the login id; whatever
            // UploadUtil returns becomes onPostExecute's result.
            return UploadUtil.uploadFile(new File(fileName), Constants.URL.UPLOAD_FILE, SharedPrefUtils.getUserLoginId(VersionInfoActivity.this));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before the result is checked, so the dialog also closes on failure.
            progressDialog.dismiss();

            if(result == null){
                ToastUtil.showShort(VersionInfoActivity.this,"文件上传失败");
                return;
            }
            // Success means the response contains "000"; a non-null response without it closes the
            // dialog with no toast and keeps the zip file.
            if(result.toString().contains("000")){
                ToastUtil.showShort(VersionInfoActivity.this,"文件上传成功");
                FileUtil.deleteFile(fileName);
            }

        }
    }

    /**
     * Both gestures open the same upload prompt, and onDoubleTap returns true to consume the tap.
     */
    private class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent event) {

            Log.i("MyGesture","onLongPress");
            tipDialog();

        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {

            Log.i("MyGesture","onDoubleTap");
            tipDialog();
            return true;
        }
    }
}
