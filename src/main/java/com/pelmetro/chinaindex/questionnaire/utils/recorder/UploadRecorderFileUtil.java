/*
 * Builds the upload service token from the current time in whole seconds and an MD5 hash over the
 * user id, that time, the key and the secret.
 */
package com.pelmetro.chinaindex.questionnaire.utils.recorder;

import com.pelmetro.chinaindex.questionnaire.utils.MD5;

/**
 * 录音、图片上传服务的令牌
 */
public class UploadRecorderFileUtil {

    /**
     * 令牌格式：秒级时间戳.MD5(userId|时间戳|key|secret)
     */
    public static String CreateToken(String userId, String key, String secret) {
        // The same seconds value goes into the prefix and into the hashed text, so both halves of
        // the token agree.
        long seconds = System.currentTimeMillis() / 1000;
        return seconds + "." + MD5.md5(userId + "|" + seconds + "|" + key + "|" + secret);
    }
}
