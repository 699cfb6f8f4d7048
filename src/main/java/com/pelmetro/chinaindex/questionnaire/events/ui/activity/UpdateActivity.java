/*
 * Shows the download progress of an app update by starting and binding DownloadService, then
 * feeding the service's callbacks into a progress bar and a text label. The ServiceConnection
 * registers the activity's callback and starts the download as soon as the binder arrives. After
 * that the callback receives either Integer percentages or the string "finish". Comparing
 * UpdateUtil.isForce with the string flag tells whether the update is forced, and that decides
 * whether cancel, Back and "finish" close only this screen. onDestroy unbinds, and stops the
 * service only when the download was cancelled.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.service.DownloadService;
import com.pelmetro.chinaindex.questionnaire.utils.L;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.chinaindex.questionnaire.utils.UpdateUtil;

public class UpdateActivity extends Activity {

    private static final String TAG = UpdateActivity.class.getSimpleName();
    /**
     * Starts true and becomes false at the first onStop, so onResume and onNewIntent only start
     * and bind the service before this instance has ever been stopped.
     */
    private boolean isDestroy = true;
    private Button btn_cancel;
    private TextView tv_progress;
    private ProgressBar mProgressBar;
    private String downloadUrl;
    /**
     * Set by the connection callbacks; onDestroy unbinds only while this is true.
     */
    private boolean isBinded;
    private DownloadService.DownloadBinder binder;

    /**
     * FOURCE_UPDATE_FLAG_FOURCE is the string that UpdateUtil.isForce is compared with to detect a
     * forced update.
     */
    public static class UpdateFlag{
        public static final int FOURCE_UPDATE_FLAG_NORMAL=0;
        public static final int FOURCE_UPDATE_FLAG_TIP=1;
        public static final String FOURCE_UPDATE_FLAG_FOURCE="3";
    }

    ServiceConnection conn=new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBinded=false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires DownloadService to hand out its DownloadBinder on bind. The
            // callback is added before start() so the first progress report already has a
            // receiver.
            binder=(DownloadService.DownloadBinder)service;
            L.i(TAG,"服务启动!!!");
            isBinded=true;
            binder.addCallback(callback);
            binder.start();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_progress_dialog);
        btn_cancel=(Button) findViewById(R.id.cancel);
        tv_progress=(TextView) findViewById(R.id.currentPos);
        mProgressBar=(ProgressBar)findViewById(R.id.progressbar1);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a forced update cancel only shows a toast. Otherwise it cancels the download
                // (once the service has connected), removes its notification and closes the screen.
                if (UpdateUtil.isForce.equals(UpdateFlag.FOURCE_UPDATE_FLAG_FOURCE)){
                    ToastUtil.showShort(UpdateActivity.this,"此次为强制更新，不可取消");
                }else{
                    if (binder != null) {
                        binder.cancel();
                        binder.cancelNotification();
                    }
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startService before bindService keeps the service running on its own after this activity
        // unbinds, until stopService in onDestroy.
        if (isDestroy&&SimpleAppLike.isDownload()){
            //将服务绑定到当前页面
            Intent intent=new Intent(this, DownloadService.class);
            startService(intent);
            bindService(intent, conn, BIND_AUTO_CREATE);
        }
        L.i(TAG, " notification  onresume" );
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same start-and-bind as onResume, for an intent delivered to an instance that already
        // exists.
        if (isDestroy&&SimpleAppLike.isDownload()){
            //将服务绑定到当前页面
            Intent intent1=new Intent(this, DownloadService.class);
            startService(intent1);
            bindService(intent1, conn, BIND_AUTO_CREATE);
        }
        L.i(TAG, " notification  onNewIntent" );
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i(TAG, " notification  onPause" );
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once cleared, later onResume or onNewIntent calls no longer bind, so one instance binds
        // at most on its first resume.
        isDestroy=false;
        L.i(TAG, " notification  onStop" );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isBinded){
            L.i(TAG, " onDestroy   unbindservice");
            unbindService(conn);
        }
        // The service is stopped only after a cancel; a download that is still running keeps the
        // service alive after this screen closes.
        if (null!=binder&&binder.isCanceled()){
            L.i(TAG, " onDestroy  stopservice");
            stopService(new Intent(this, DownloadService.class));
        }
    }

    /**
     * The callback below treats each result either as the string "finish" or as an Integer
     * percentage.
     */
    public interface ICallbackResult {
        void OnBackResult(Object result);
    }
    private ICallbackResult callback=new ICallbackResult() {
        @Override
        public void OnBackResult(Object result) {
            // On "finish" during a forced update the whole process is killed rather than only this
            // screen. Any other result that is not an Integer makes the cast throw
            // ClassCastException.
            if ("finish".equals(result)&&UpdateUtil.isForce.equals(UpdateFlag.FOURCE_UPDATE_FLAG_FOURCE)){
                android.os.Process.killProcess(android.os.Process.myPid());
            }else if ("finish".equals(result)){
                UpdateActivity.this.finish();
            }else {
                int process=(Integer) result;
                mProgressBar.setProgress(process);
                // The percentage travels as the message's what, so a value of 42 shows as the
                // progress label followed by "42%".
                mHandler.sendEmptyMessage(process);
            }
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so the label text is set there
     * whichever thread reports progress.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            tv_progress.setText(getString(R.string.current_progress)+msg.what+"%");
        };
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Returning true consumes Back during a forced update so the screen cannot be left;
            // otherwise the default handling closes it.
            return UpdateUtil.isForce.equals(UpdateFlag.FOURCE_UPDATE_FLAG_FOURCE) || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
