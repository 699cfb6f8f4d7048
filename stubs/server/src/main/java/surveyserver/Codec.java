/*
 * Stand-in for the survey server (the app's old "csis" API, the new API gateway, the upload hosts
 * and the web home). Not the real server: a small replacement that does the same work from the
 * data files in stubs/server/data.
 *
 * This file decodes the app's request protocol with the server's own code: the old API's
 * jsonParameter/sKey/md5str envelope, the DES-encrypted fields, the upload-host token and
 * multipart bodies.
 */
package surveyserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class Codec {
    /** Keys the app encrypts with (placeholders in the app, the same here). */
    static final String SKEY_KEY = "YOUR_KEY";
    static final String DES_KEY = "YOUR_DES_KEY";
    static final String OA_DES_KEY = "YOUR_OA_DES_KEY";
    static final String FILE_TOKEN_KEY = "YOUR_FILE_TOKEN_KEY";
    static final String FILE_TOKEN_SECRET = "YOUR_FILE_TOKEN_SECRET";
    static final String PIC_TOKEN_KEY = "YOUR_PIC_TOKEN_KEY";
    static final String PIC_TOKEN_SECRET = "YOUR_PIC_TOKEN_SECRET";
    /** How far an upload token's time may be from the server's clock, in seconds. */
    static final long TOKEN_WINDOW = 24 * 3600;

    private Codec() {
    }

    // ---- DES and MD5, as the app's utils.DES and utils.MD5 do them ----

    private static byte[] keyBytes(String key) {
        byte[] bytes = new byte[8];
        byte[] given = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(given, 0, bytes, 0, Math.min(given.length, 8));
        return bytes;
    }

    /**
     * Reverse of the app's DES.encryptDES (DES/CBC/PKCS5Padding, IV = key, Base64 text); null when
     * the text is not such a cipher text.
     */
    static String decryptDES(String base64, String key) {
        try {
            byte[] k = keyBytes(key);
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)), new IvParameterSpec(k));
            return new String(c.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reverse of the app's DES.encryptDESNew (DES/ECB/PKCS5Padding, lowercase hex); null when the
     * text is not such a cipher text.
     */
    static String decryptDESNew(String hex, String key) {
        try {
            String h = hex.trim();
            byte[] data = new byte[h.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes(key))));
            return new String(c.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Upload-host token: "&lt;unix seconds&gt;.&lt;MD5(userId|seconds|key|secret)&gt;", within TOKEN_WINDOW of now.
     */
    static boolean checkUploadToken(String t, String userId, String key, String secret) {
        if (t == null || userId == null || userId.isEmpty()) {
            return false;
        }
        int dot = t.indexOf('.');
        if (dot <= 0) {
            return false;
        }
        String seconds = t.substring(0, dot);
        long when;
        try {
            when = Long.parseLong(seconds);
        } catch (NumberFormatException e) {
            return false;
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - when) > TOKEN_WINDOW) {
            return false;
        }
        return md5(userId + "|" + seconds + "|" + key + "|" + secret).equalsIgnoreCase(t.substring(dot + 1));
    }

    // ---- URL coding ----

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** name=value pairs, values left raw (still percent-encoded). Later duplicates are ignored. */
    static Map<String, String> rawPairs(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = urlDecode(eq < 0 ? pair : pair.substring(0, eq));
            // a URL with "??" starts its first name with '?'
            while (name.startsWith("?")) {
                name = name.substring(1);
            }
            if (!map.containsKey(name)) {
                map.put(name, eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return map;
    }

    /** name=value pairs, form-decoded. */
    static Map<String, String> pairs(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : rawPairs(query).entrySet()) {
            map.put(e.getKey(), urlDecode(e.getValue()));
        }
        return map;
    }

    /** jsonParameter is URL-encoded JSON, maybe encoded twice: decode until it is JSON. */
    static String decodeJsonParameter(String s) {
        String v = s.trim();
        for (int i = 0; i < 5 && !v.startsWith("{") && v.contains("%"); i++) {
            v = urlDecode(v).trim();
        }
        return v;
    }

    /** sKey is URL-encoded Base64, maybe encoded twice: decode while a '%' is left. */
    static String decodeSKey(String s) {
        String v = s.trim();
        for (int i = 0; i < 5 && v.contains("%"); i++) {
            v = urlDecode(v).trim();
        }
        return v.replace(' ', '+');
    }

    // ---- the old API's hand-made JSON (ParamsUtils.map2json): escaped strings, raw arrays ----

    /**
     * Reads {"k":"v",...} as map2json writes it: a string value ends at the quote that is followed
     * by ,"name": or by the final }, and its escapes are undone. Values that start with '[' are raw
     * JSON arrays. The text "null" (a null value) becomes an empty string.
     */
    static Map<String, JsonElement> parseLenient(String s) {
        Map<String, JsonElement> map = new LinkedHashMap<>();
        if (s == null) {
            return map;
        }
        s = s.trim();
        int n = s.length();
        int i = skipWs(s, 0);
        if (i >= n || s.charAt(i) != '{') {
            return map;
        }
        i++;
        while (true) {
            i = skipWs(s, i);
            if (i >= n || s.charAt(i) == '}') {
                break;
            }
            if (s.charAt(i) != '"') {
                break;
            }
            int ke = s.indexOf('"', i + 1);
            if (ke < 0) {
                break;
            }
            String key = s.substring(i + 1, ke);
            i = skipWs(s, ke + 1);
            if (i >= n || s.charAt(i) != ':') {
                break;
            }
            i = skipWs(s, i + 1);
            if (i >= n) {
                break;
            }
            char c = s.charAt(i);
            int next;
            JsonElement value = null;
            if (c == '[') {
                int end = matchArray(s, i);
                if (end > 0) {
                    try {
                        
                        value = JsonParser.parseString(s.substring(i, end + 1));
                        next = end + 1;
                    } catch (Exception e) {
                        value = null;
                        next = -1;
                    }
                } else {
                    next = -1;
                }
                if (value == null) {
                    int vend = valueEnd(s, i - 1);
                    value = new JsonPrimitive(s.substring(i, vend));
                    next = vend + 1;
                }
            } else if (c == '"') {
                int vend = valueEnd(s, i);
                String text = s.substring(i + 1, vend);
                if (text.indexOf('\\') >= 0) {
                    text = JsonParser.parseString('"' + text + '"').getAsString();
                }
                value = new JsonPrimitive("null".equals(text) ? "" : text);
                next = vend + 1;
            } else {
                int vend = i;
                while (vend < n && s.charAt(vend) != ',' && s.charAt(vend) != '}') {
                    vend++;
                }
                value = new JsonPrimitive(s.substring(i, vend).trim());
                next = vend;
            }
            map.put(key, value);
            i = skipWs(s, next);
            if (i < n && s.charAt(i) == ',') {
                i++;
                continue;
            }
            break;
        }
        return map;
    }

    private static int skipWs(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    /** The names the app puts into jsonParameter; a value's end is first looked for before one of them. */
    private static final Set<String> KNOWN_KEYS = new LinkedHashSet<>(Arrays.asList("loginId", "pwd", "userId", "oa_token",
            "pageSize", "pageIndex", "skey", "surveyId", "data", "sampleId", "sConditions", "iSampleState", "iIDs", "iUserRecord",
            "sReson", "iQuestionID", "dStart", "dEnd", "answerData", "soundRecordingFiles", "frameId", "sMsID", "gpsX", "gpsY",
            "sAppType", "jsonParameter", "dynamicPwd", "tempToken"));

    /** Index of the closing quote of the unescaped string value whose opening quote is at open. */
    private static int valueEnd(String s, int open) {
        int end = valueEnd(s, open, true);
        return end >= 0 ? end : valueEnd(s, open, false);
    }

    private static int valueEnd(String s, int open, boolean knownOnly) {
        int n = s.length();
        for (int k = open + 1; k < n; k++) {
            if (s.charAt(k) != '"') {
                continue;
            }
            int j = skipWs(s, k + 1);
            if (j >= n) {
                return k;
            }
            if (s.charAt(j) == '}' && skipWs(s, j + 1) >= n) {
                return k;
            }
            if (s.charAt(j) == ',') {
                int q = skipWs(s, j + 1);
                if (q < n && s.charAt(q) == '"') {
                    int r = q + 1;
                    while (r < n && (Character.isLetterOrDigit(s.charAt(r)) || s.charAt(r) == '_')) {
                        r++;
                    }
                    if (r > q + 1 && r < n && s.charAt(r) == '"' && (!knownOnly || KNOWN_KEYS.contains(s.substring(q + 1, r)))) {
                        int colon = skipWs(s, r + 1);
                        if (colon < n && s.charAt(colon) == ':') {
                            return k;
                        }
                    }
                }
            }
        }
        if (knownOnly) {
            return -1;
        }
        // no closing quote: the value runs to the end (less a final brace)
        int end = n;
        if (end > open + 1 && s.charAt(end - 1) == '}') {
            end--;
        }
        return end;
    }

    /** Index of the ']' closing the JSON array that starts at open, or -1. */
    private static int matchArray(String s, int open) {
        int depth = 0;
        boolean inString = false;
        for (int k = open; k < s.length(); k++) {
            char c = s.charAt(k);
            if (inString) {
                if (c == '\\') {
                    k++;
                } else if (c == '"') {
                    inString = false;
                }
                continue;
            }
            if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if (c == ']' || c == '}') {
                depth--;
                if (depth == 0) {
                    return c == ']' ? k : -1;
                }
            }
        }
        return -1;
    }

    // ---- multipart/form-data ----

    static final class Part {
        final String name;
        final String filename;
        final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    static boolean isMultipart(String contentType) {
        return contentType != null && contentType.toLowerCase().startsWith("multipart/");
    }

    /** The parts of a multipart body (any preamble before the first boundary is skipped). */
    static List<Part> parseMultipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                boundary = p.substring(9).trim();
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            return parts;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            // skip the line end after the delimiter
            while (start < body.length && (body[start] == '\r' || body[start] == '\n' || body[start] == ' ')) {
                start++;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sep = 4;
            if (headerEnd < 0 || headerEnd > end) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sep = 2;
            }
            if (headerEnd >= 0 && headerEnd <= end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                String name = null;
                String filename = null;
                for (String line : headers.split("\r?\n")) {
                    int colon = line.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    String h = line.substring(0, colon).trim().toLowerCase();
                    String v = line.substring(colon + 1).trim();
                    if (h.equals("content-disposition")) {
                        name = attribute(v, "name");
                        filename = attribute(v, "filename");
                    }
                }
                int dataStart = headerEnd + sep;
                byte[] data = new byte[Math.max(0, end - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                parts.add(new Part(name, filename, data));
            }
            pos = next;
        }
        return parts;
    }

    private static String attribute(String header, String attr) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith(attr + "=")) {
                String v = p.substring(attr.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
