/*
 * Builds signed request parameters and query strings. createRequestParams turns the caller's map
 * into JSON with map2json and URL-encodes it. It draws a five-character key with getRandom and
 * hashes the JSON plus that key with MD5.md5. It then passes the key through DES.encryptDES and
 * URL-encodes the result. The two createRequestUrl methods join a map into a query string.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * 参数工具类，用于处理请求参数
 */
public class ParamsUtils {
	private static final String TAG = "ParamsUtils";

	/**
	 * 除去jsonParameter的其它键值对
	 * 
	 * @param otherParams
	 */
	public static Map<String, String> createRequestParams(String url,Map<String, String> otherParams) {
		// Insertion order is kept, so the entries come out as jsonParameter, sKey, md5str.
		Map<String, String> params = new LinkedHashMap<String, String>();
		
		try {
			String j = map2json(otherParams);
			String jsonParam = URLEncoder.encode(j, "UTF-8");
			String sKey = getRandom(5);
			// The hash covers the unencoded JSON and the plain key, so it must run before the next
			// line replaces the key.
			String md5str = MD5.md5(j + sKey);
			sKey = DES.encryptDES(sKey, "YOUR_KEY");
			String sKey1 = URLEncoder.encode(sKey, "UTF-8");
			params.put("jsonParameter", jsonParam);
			params.put("sKey", sKey1);
			params.put("md5str", md5str);
            L.i(TAG, "params= " + params.toString());
			Log.i(TAG, "url= "+createRequestUrl(url,params));
		} catch (Exception e) {
            e.printStackTrace();
		}
		return params;
	}

	/**
	 * Keys and values are UTF-8 encoded, so url "u" with a=b c gives "u?a=b+c"; an empty map makes
	 * deleteCharAt drop the '?', returning url unchanged.
	 */
	public static String createRequestUrl(String url, Map<String, String> params) {
		StringBuffer sb = new StringBuffer(url);
		sb.append("?");
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                sb.append('&');
            }
            sb.deleteCharAt(sb.length() - 1);
        }catch (Exception e){
            e.printStackTrace();
        }
		return sb.toString();
	}
	public static String createRequestUrlObJect(String url, Map<String, Object> params) {
		StringBuffer sb = new StringBuffer(url);
		sb.append("?");
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                sb.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                sb.append('=');
                // String.valueOf turns a null value into the text null instead of throwing.
                sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
                sb.append('&');
            }
            sb.deleteCharAt(sb.length() - 1);
        }catch (Exception e){
            e.printStackTrace();
        }
		return sb.toString();
	}

	public static String map2json(Map<String, String> params) {
		StringBuffer sb = new StringBuffer();
		sb.append('{');
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append('"');
			sb.append(entry.getKey());
			sb.append('"');
			sb.append(':');
			String tempV = entry.getValue();
			// A non-empty value starting with '[' is written raw as a JSON array: a=[1,2] gives
			// "a":[1,2], while a=12 gives "a":"12". Keys are never escaped.
			if (TextUtils.isEmpty(tempV) || !tempV.startsWith("[")) {
				sb.append('"');
				// Backslashes are doubled first, so those added for quotes and control characters
				// are not doubled again; a null value is written as "null" in quotes.
				sb.append(tempV == null ? null : tempV.replace("\\", "\\\\").replace("\"", "\\\"")
						.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t"));
				sb.append('"');
				sb.append(',');
			} else {
				sb.append(entry.getValue());
				sb.append(',');
			}

		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * 生成随机数（英文小写+数字），字符不重复
	 * 
	 * @param length
	 *            随机数长度
	 */
	public static String getRandom(int length) {
		char[] ss = new char[] { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i',
				'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u',
				'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6',
				'7', '8', '9' };
		// With 36 symbols a longer string could not avoid repeats, so such a length is rejected up
		// front.
		if (length > ss.length)
			throw new IndexOutOfBoundsException("length must <= "+ss.length);
		char[] code = new char[length];
		Random rd = new SecureRandom();
		for (int i = 0; i < length; i++) {
			// Redraws until the symbol is absent from code[0..i-1]; for length 5 the last slot
			// succeeds with probability 32/36 per draw.
			while (true) {
				char x = ss[rd.nextInt(ss.length)];
				if (i == 0) {
					code[i] = x;
					break;
				}
				boolean flag = false;
				for (int j = 0; j < i; j++) {
					if (x == code[j]) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					code[i] = x;
					break;
				}
			}
		}
		return new String(code);
	}
}
