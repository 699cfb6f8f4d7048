/*
 * Starts the camera as soon as it is created and turns the result into a list of image paths. The
 * flow runs through takePhoto, possibly via a permission request that calls it again, then the
 * camera activity, then onActivityResult. That last step reads the file path of the media-store
 * row the camera wrote into. The row's URI is kept in cameraUri and saved across recreation, so
 * the result can still be resolved. Failures show a toast through fail and finish without a
 * result; a cancel finishes silently.
 */
package com.pelmetro.chinaindex.questionnaire.utils.photoView;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 添加一张图片：拍照。成功时以 RESULT_OK 返回，"data" 为图片路径列表：先是传入的
 * "selected"（已有的图片），再是新图片；取消或失败时不返回数据。
 */
public class PhotoPickerActivity extends Activity {

    public static final String EXTRA_SELECTED = "selected";
    public static final String EXTRA_RESULT = "data";

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 3;
    private static final String STATE_CAMERA_URI = "cameraUri";

    /**
     * The media-store row the camera writes into; null until takePhoto inserts it.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity must not launch the camera again; it only waits for
        // onActivityResult.
        if (savedInstanceState != null) {
            // Back from the camera after this activity was recreated.
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
            return;
        }
        takePhoto();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    private void takePhoto() {
        // Without permission, the request result calls takePhoto again once permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No app handles the capture intent, so no camera can be started.
        if (intent.resolveActivity(getPackageManager()) == null) {
            fail("没有可用的相机");
            return;
        }
        // The camera writes into a new row of the media store, whose file path is read afterwards.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting the row first gives a content URI the camera can write to; null means the
        // insert failed.
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (cameraUri == null) {
            fail("无法保存照片");
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // Lets the camera app write to this URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                fail("没有相机权限");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture deletes the row inserted beforehand, so no empty entry
        // stays in the media store.
        if (resultCode != RESULT_OK) {
            if (cameraUri != null) {
                getContentResolver().delete(cameraUri, null, null);
            }
            finish();
            return;
        }
        // If cameraUri was not restored, getPath returns null and this ends in fail.
        String path = getPath(cameraUri);
        if (path == null) {
            fail("无法读取图片");
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        // Earlier paths come first and the new photo is appended: selected [a, b] gives [a, b,
        // new].
        ArrayList<String> selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        if (selected != null) {
            paths.addAll(selected);
        }
        paths.add(path);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
        finish();
    }

    private String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI carries the path directly; a content URI needs a query.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The DATA column holds the row's file path; an empty cursor gives null.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private void fail(String message) {
        ToastUtil.showShort(this, message);
        finish();
    }
}
