/*
 * Posts one file and a loginId field as a multipart form through a new OkHttp client, and returns
 * the response text. Any failure gives null. execute blocks the calling thread until the exchange
 * ends or times out.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件上传（同步，须在子线程中调用）
 */
public class UploadUtil {

    /**
     * Seconds, applied separately to connect, read and write.
     */
    private static final int TIME_OUT = 60;

    /**
     * 以 multipart/form-data POST 上传文件：文本字段 loginId，文件字段 file（文件名为原文件名）
     *
     * @return 服务器返回的文本，失败（网络错误或非 2xx 应答）时为 null
     */
    public static String uploadFile(File file, String url, String loginId) {
        // A missing file returns null before any network work.
        if (file == null || !file.exists()) {
            return null;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("loginId", loginId == null ? "" : loginId)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // Non-2xx codes are treated like network errors and give null.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the response releases the connection whether or not the body was read.
            if (response != null) {
                response.close();
            }
        }
    }
}
