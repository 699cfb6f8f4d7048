/*
 * Builds the upload body for an image file: a multipart/form-data body with one "file" part, named
 * after the file and typed image/jpeg whatever the file's actual format.
 */
package com.example.administrator.rx_retrofit.retrofit_rx.utils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Utils {

    /**
     * 图片上传的请求体：multipart 表单，一个名为 "file" 的部件，文件名为图片文件名，类型 image/jpeg
     */
    public static RequestBody createImage(File file) {
        RequestBody image = RequestBody.create(MediaType.parse("image/jpeg"), file);
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), image)
                .build();
    }
}
