/*
 * Shrinks an image file for upload. It first reads only the image dimensions, then decodes the
 * image downsampled by a power of two, re-encodes it as JPEG at falling quality and writes the
 * bytes to a new temp file. compressImgToFile defers this work until subscription, while getimage
 * runs it at once on the calling thread.
 */
package com.example.administrator.rx_retrofit.retrofit_rx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * 上传前的图片压缩：先按比例缩小到长边不超过 {@link #MAX_SIDE}，再降低 JPEG 质量直到不超过 {@link #MAX_BYTES}。
 * 压缩结果写入新的临时文件，原图不变；无法解码的文件原样返回。
 */
public class BitmapUtils {
    private static final int MAX_SIDE = 1280;
    private static final int MAX_BYTES = 300 * 1024;

    /**
     * 压缩后的文件写在应用缓存目录，订阅时才执行压缩
     */
    public static Observable<File> compressImgToFile(final Context context, final String path) {
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                // Any exception here, including an IOException from writing the file, goes to the
                // subscriber's onError rather than falling back to the original file.
                return compress(path, context.getCacheDir());
            }
        });
    }

    /**
     * 同步压缩，结果写在临时目录（java.io.tmpdir）；写文件失败时返回原图
     */
    public static File getimage(String filePath) {
        try {
            return compress(filePath, new File(System.getProperty("java.io.tmpdir")));
        } catch (IOException e) {
            e.printStackTrace();
            return new File(filePath);
        }
    }

    private static File compress(String path, File dir) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // The sample size doubles until the long side divided by it is at most 1280; for example,
        // 4000x3000 gives 4, since 4000/4 is 1000. If the bounds cannot be read, outWidth is -1
        // and the loop stops at 1.
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > MAX_SIDE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded is returned as the same path, with no copy made.
        if (bitmap == null) {
            return new File(path);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps down 90, 80, and so on to 10. At 10 the bytes are written even if they are
        // still above 300 KB.
        while (baos.size() > MAX_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The pixels are freed before file I/O, since only the encoded bytes are needed from here
        // on.
        bitmap.recycle();
        File out = File.createTempFile("img", ".jpg", dir);
        FileOutputStream fos = new FileOutputStream(out);
        try {
            baos.writeTo(fos);
        } finally {
            fos.close();
        }
        return out;
    }
}
