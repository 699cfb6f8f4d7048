/*
 * Returns a device identifier. It prefers the telephony device ID and otherwise uses a UUID kept
 * in a hidden file in external storage, which later calls read back. Without storage permissions,
 * or on any exception, a new random UUID is returned on each call and nothing is saved.
 */
package com.pelmetro.creislib.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.util.UUID;

public class IMEIUtil {

    /**
     * 获取设备的imei，没有就生成uuid，并写入文件
     *
     * @param context 上下文对象
     * @return 设备id
     */
    public static String getImei(Context context) {
        String imei;
        try {
            // Both storage read and write permissions are required; if either is missing the file
            // is skipped entirely, so each call returns a different ID.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                imei = UUID.randomUUID().toString();
                return imei;
            }

            File file = new File(Environment.getExternalStorageDirectory(), ".fangsystem");
            if (!file.exists()) {
                file.createNewFile();
            }
            // Without READ_PHONE_STATE the ID stays empty, and the file-based fallback below
            // decides the result.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                imei = "";
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.
                        getSystemService(Context.TELEPHONY_SERVICE);
                imei = telephonyManager.getDeviceId();
                // A non-empty device ID overwrites the file, so later calls made without phone
                // permission get the same value from it.
                if (!StringUtils.isNullOrEmpty(imei)) {
                    FileWriter fileWriter = new FileWriter(file, false);
                    fileWriter.write(imei);
                    fileWriter.close();
                }
            }
            if (StringUtils.isNullOrEmpty(imei)) {
                if (file.exists()) {
                    Reader fr = new FileReader(file);
                    BufferedReader bufferedReader = new BufferedReader(fr);
                    imei = bufferedReader.readLine();
                    bufferedReader.close();
                    // When the file holds no stored ID, a new UUID is generated and saved. An
                    // empty file makes readLine return null, which leads here.
                    if (StringUtils.isNullOrEmpty(imei)) {
                        //没有imei，就生成一个uuid并写入文件
                        FileWriter fileWriter = new FileWriter(file, false);
                        imei = UUID.randomUUID().toString();
                        fileWriter.write(imei);
                        fileWriter.close();
                    }
                } else {
                    file.createNewFile();
                    FileWriter fileWriter = new FileWriter(file, false);
                    imei = UUID.randomUUID().toString();
                    fileWriter.write(imei);
                    fileWriter.close();
                }
            }
        } catch (Exception e) {
            // Any exception from the steps above yields a random UUID that is not written to the
            // file.
            imei = UUID.randomUUID().toString();
        }
        return imei;
    }

}
