/*
 * Encrypts strings with DES in two formats, CBC with the key as IV and Base64 output, or ECB with
 * lowercase hex output; both derive the 8-byte key through keyBytes.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密：请求参数中的账号、密码和随机串
 */
public class DES {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * DES/CBC/PKCS5Padding，密钥取前8字节并兼作向量，结果为Base64
     */
    public static String encryptDES(String encryptString, String encryptKey) throws Exception {
        byte[] key = keyBytes(encryptKey);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        // NO_WRAP keeps the Base64 on one line; PKCS5 pads to whole 8-byte blocks, so 5 input
        // bytes become 8 cipher bytes and 12 Base64 characters.
        return Base64.encodeToString(cipher.doFinal(encryptString.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    /**
     * 新接口用：DES/ECB/PKCS5Padding，密钥取前8字节，结果为小写十六进制
     */
    public static String encryptDESNew(String encryptString, String encryptKey) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes(encryptKey))));
        StringBuilder sb = new StringBuilder();
        for (byte b : cipher.doFinal(encryptString.getBytes(UTF_8))) {
            // & 0xff maps negative bytes to 0..255 so each byte gives exactly two digits, e.g. -1
            // gives "ff"; 8 cipher bytes make 16 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] keyBytes(String key) {
        // Keys shorter than 8 UTF-8 bytes are filled with zero bytes and longer ones cut, e.g.
        // "abc" gives a, b, c and five zeros.
        byte[] bytes = new byte[8];
        byte[] given = key.getBytes(UTF_8);
        System.arraycopy(given, 0, bytes, 0, Math.min(given.length, 8));
        return bytes;
    }
}
