/*
 * Uploads a bitmap as JPEG to the survey upload URL and returns the server's cleaned reply, and
 * decodes local image files at reduced size. uploadImg first compresses into a byte-counting sink
 * to find a quality that fits a size cap. It then compresses once more into the request body,
 * reads the reply, strips tags and recycles the bitmap. loadLocalImage reads only the file's
 * bounds before the real decode, to pick a sample size.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelmetro.chinaindex.questionnaire.Constants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {
    private static final String TAG = "ImageUtils";
    /**
     * max_size counts units of 1000 bytes and is used only when max is true and max_size is below
     * 500; otherwise the cap is 500 × 1000 bytes. An IOException yields the fixed error text
     * instead of a reply.
     */
    public static String uploadImg(Bitmap bitmap,long max_size,boolean max) {
        URL url;
        String[] array = new String[3];
        HttpURLConnection conn;
        OutputStream outputStream = null;
        BufferedReader rd = null;
        try {
            Log.i(TAG,Constants.URL.SURVEY_UPLOAD_PIC);
            url = new URL(Constants.URL.SURVEY_UPLOAD_PIC);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("filename", "xxx" + ".png");
            conn.setRequestProperty("system", "Android");
            if(bitmap != null){
                // 通过输出流发送请求
                outputStream = conn.getOutputStream();
            }
            //按大小请求：只统计压缩后的字节数，不保存数据
            DataOutputStream dos = new DataOutputStream(new OutputStream() {
                @Override
                public void write(int b) throws IOException {

                }
            });
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, dos);
            int max_bit = 500;
            long size1 = 0, size2 = dos.size();
            if(max&&max_size<500){
                max_bit = (int)max_size;
            }
            int index = 1;
            // dos 的大小是累计的，两次大小之差即本次压缩后的大小
            while(size2-size1 > max_bit*1000){
                // Quality is 100 × 0.9^index truncated, giving 90, 81, 72, 65 and 59 for index 1
                // to 5; the post-increment leaves index one past the value just tried.
                bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (100 * Math.pow(0.9, index++)), dos);
                size1 = size2;
                size2 = dos.size();
                // After the fifth retry index is 6, so an image still over the cap is sent at
                // quality 59.
                if(index> 5){//超过5次 直接5次压缩后的图片
                    index = 6;
                    break;
                }
            }
            dos.close();
            // index - 1 is the exponent last tried, or 0 (quality 100) when the first pass already
            // fit; a cap met on the second retry leaves index 3 and encodes at 81.
            bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (100 * Math.pow(0.9,index-1)), outputStream);
            array[1] = Integer.toString(bitmap.getWidth());
            array[2] = String.valueOf(bitmap.getHeight());
            rd = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line = "";
            StringBuffer res = new StringBuffer();
            String str = System.getProperty("line.separator");
            while ((line = rd.readLine()) != null) {
                res.append(line + str);
            }
            String res2 = res.toString();
            res.delete(0, res.length());
            try {
                rd.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (res2 != null) {
                // The non-greedy pattern removes each tag within a line, so "<string>abc</string>"
                // becomes "abc".
                res2 = res2.replaceAll("<.*?>", "").trim();
                res2 = res2.replaceAll("[%]amp", "&");

                // The bitmap is recycled after a successful upload, so callers must not draw or
                // reuse it once a reply is returned.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();// 释放Bitmap图片内存
                    System.gc();
                }
            }
            array[0] = res2;
            return res2;
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (rd != null) {
                    rd.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "error无网络连接";
    }

    public static Bitmap loadLocalImage(String filePathName, int imgWidth,
                                        int imgHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; // 先不加载图片到内存，得到图片的基础信息-宽高等...
            BitmapFactory.decodeFile(filePathName, options);// 此时返回的bitmap为null
            int imageHeight = options.outHeight;// 原始图片高
            int imageWidth = options.outWidth;// 原始图片宽
            // Subsampling applies only when the source height exceeds twice imgWidth and the
            // source width exceeds twice imgHeight. Example: a 4000×3000 file requested at 800 and
            // 600 passes (3000 > 1600, 4000 > 1200); both scales are 5, so inSampleSize is 5.
            if (imageHeight > imgWidth * 2 && imageWidth > imgHeight * 2) {
                // 下面计算图片合适的缩放值
                int widthScale = imageWidth / imgWidth;
                // Integer division; a zero requested size here throws ArithmeticException, which
                // the catch turns into a null return.
                int heightScale = imageHeight / imgHeight;
                if (widthScale > heightScale)
                    options.inSampleSize = widthScale;
                else
                    options.inSampleSize = heightScale;
            } else
                options.inSampleSize = 1;
            options.inJustDecodeBounds = false;// 须置为false才能读取到文件到内存内
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return new WeakReference<>(BitmapFactory.decodeFile(filePathName, options)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
