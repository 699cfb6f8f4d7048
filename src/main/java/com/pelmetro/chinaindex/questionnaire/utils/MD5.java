/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits; any failure is
 * rethrown as IllegalStateException.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5摘要，小写十六进制
 */
public class MD5 {
    public static String md5(String string) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(string.getBytes(Charset.forName("UTF-8")))) {
                // Masking with 0xff stops negative bytes from sign-extending: byte -1 prints as
                // ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
