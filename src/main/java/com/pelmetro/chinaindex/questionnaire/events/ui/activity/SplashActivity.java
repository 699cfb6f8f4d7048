/*
 * Launch screen that gates entry on four runtime permissions and then routes the user.
 * requestPermisssions checks the permissions and either asks for them or calls handleIntent;
 * onRequestPermissionsResult also calls handleIntent once none is denied. handleIntent starts
 * location updates, then checkAppVersion sends users flagged as old-version users to login after a
 * 3 s delay. Everyone else goes through checkToken, which validates the stored token with the
 * repository. Every route taken from handleIntent ends in LoginActivity or the main screen, and
 * the splash finishes itself each time.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.entity.json.BaseJson;
import com.pelmetro.chinaindex.questionnaire.manager.LocationInfo;
import com.pelmetro.chinaindex.questionnaire.manager.SolvivoLocationManager;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.L;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;
import com.pelmetro.creislib.util.PermissionUtils;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tinkerpatch.sdk.TinkerPatch;
import com.tinkerpatch.sdk.server.callback.ConfigRequestCallback;

import java.util.HashMap;

public class SplashActivity extends BaseActivity {
    /**
     * Log tag for the Tinker config results in initTinker.
     */
    private String TAG = "Thinker";

    @Override
    protected int getContentView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取权限
        requestPermisssions();


    }

    /**
     * All four must be granted before handleIntent runs; the same array is both checked and
     * requested.
     */
    private static final String[] LOCATION_STATE_STORAGE = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public void requestPermisssions() {
        if (!PermissionUtils.checkPermissions(this, LOCATION_STATE_STORAGE)) {
            // The request code comes back in onRequestPermissionsResult. That method does not
            // compare the code itself and passes it on to PermissionUtils only when something was
            // denied.
            ActivityCompat.requestPermissions(this, LOCATION_STATE_STORAGE,
                    10060);
        } else {
            handleIntent();
        }
    }

    /**
     * Location is started before routing begins, but routing never uses the result, which is only
     * logged.
     */
    private void handleIntent() {
        //开定位
        startLocation();

        //检查是否为旧版本用户
        checkAppVersion();
    }

    private void checkAppVersion() {
        if (SharedPrefUtils.getUserDataNewUserIsOldVersion(this)) {
            // Old-version users skip the token check and reach login after 3000 ms. The Handler
            // posts to the thread that created it, which here is the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }, 3000);
        } else {
            checkToken();
        }
    }

    private void checkToken() {
        String token = SharedPrefUtils.getUserDataNewToken(this);
        // Only a non-null response with a non-null meta whose code is 1 leads to the main screen;
        // any other response goes to login.
        SimpleAppLike.getRepository().checkToken(token, new Repository.Callback<BaseJson>() {
            @Override
            public void success(BaseJson baseJson) {
                if (baseJson != null && baseJson.getMeta() != null && baseJson.getMeta().getCode() == 1) {
                    SimpleAppLike.getApp().toCreisMainActivity(SplashActivity.this);
                    finish();
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }

            @Override
            public void failure(String errorMessage) {
                // Any failure to reach the token check also sends the user to login.
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    /**
     * Requests a patch update and the dynamic config; both callbacks only log the outcome under
     * TAG.
     */
    private void initTinker() {
        TinkerPatch.with().fetchPatchUpdate(true);
        TinkerPatch.with().fetchDynamicConfig(new ConfigRequestCallback() {

            @Override
            public void onSuccess(HashMap<String, String> configs) {
                TinkerLog.w(TAG, "request config success, config:" + configs);
            }

            @Override
            public void onFail(Exception e) {
                TinkerLog.w(TAG, "request config failed, exception:" + e);
            }

        }, true);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any denied entry blocks routing. An empty grantResults array, as when the request is
        // interrupted, leaves result true, and routing proceeds.
        boolean result = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                result = false;
                break;
            }
        }
        if (result) {
            handleIntent();
        } else {
            // Denials are handed to PermissionUtils, and the splash stays open without routing.
            PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    private void startLocation() {
        SolvivoLocationManager mLocationManager = SimpleAppLike.getApp().getSolvivoLocationManager();
        mLocationManager.setSolvivoLocationListener(new SolvivoLocationManager.SolvivoLocationListener() {
            @Override
            public void locationSuccess(LocationInfo info) {
                // The location result is only logged here.
                L.i("定位", info.getCity() + "getLongitude" + info.getLongitude() + "getLatitude" + info.getLatitude());
            }

            @Override
            public void locationError() {
                L.i("定位", "定位失败");
            }
        });
        mLocationManager.startLocation();
    }

    @Override
    public boolean canSurpportActionBar() {
        return false;
    }
}
