/*
 * Converts any error from a request chain into the library's Throwable, carrying one of the codes
 * below and a Chinese user message. The checks run in order and the first matching type wins. For
 * HTTP errors, the message is taken from the server's error body when one can be read.
 */
package com.example.administrator.rx_retrofit.retrofit_rx.exception;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

/**
 * 把请求过程中的各种错误转换成带错误码和中文提示的 {@link Throwable}
 */
public class RxHException {
    /** 未知错误 */
    public static final int UNKNOWN = 1000;
    /** 解析错误 */
    public static final int PARSE_ERROR = 1001;
    /** 网络错误 */
    public static final int NETWORK_ERROR = 1002;
    /** 协议出错（服务器返回的 HTTP 状态不是 2xx） */
    public static final int HTTP_ERROR = 1003;
    /** 证书出错 */
    public static final int SSL_ERROR = 1005;
    /** 连接超时 */
    public static final int TIMEOUT_ERROR = 1006;

    public static Throwable handleException(java.lang.Throwable e) {
        // Errors that are already converted pass through as they are, so converting twice changes
        // nothing.
        if (e instanceof Throwable) {
            return (Throwable) e;
        }
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            String message = serverMessage(httpException);
            // Without a server message the status code is shown instead; for example, a 404
            // becomes 网络错误(404).
            return new Throwable(e, HTTP_ERROR, message != null ? message : "网络错误(" + httpException.code() + ")");
        }
        if (e instanceof FormatException || e instanceof JsonParseException) {
            return new Throwable(e, PARSE_ERROR, "解析错误");
        }
        // This test must stay ahead of the IOException test, because SocketTimeoutException,
        // ConnectException, UnknownHostException and SSLException are all IOExceptions and would
        // otherwise fall into the general case.
        if (e instanceof SocketTimeoutException || e instanceof TimeoutException) {
            return new Throwable(e, TIMEOUT_ERROR, "连接超时");
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new Throwable(e, NETWORK_ERROR, "连接失败，请检查网络");
        }
        if (e instanceof SSLException) {
            return new Throwable(e, SSL_ERROR, "证书验证失败");
        }
        // Any other IOException, such as a reset connection, is reported as a network error.
        if (e instanceof IOException) {
            return new Throwable(e, NETWORK_ERROR, "网络错误，请稍后重试");
        }
        return new Throwable(e, UNKNOWN, "未知错误");
    }

    /**
     * 服务器在错误响应里给出的提示（新接口 meta.message，旧接口 error），没有时为 null
     */
    private static String serverMessage(HttpException e) {
        try {
            // Reading the error body consumes it. Any failure here, such as no body, non-JSON
            // text, a non-object or a JSON null message, is caught and yields null.
            JsonObject body = JsonParser.parseString(e.response().errorBody().string()).getAsJsonObject();
            // For {"meta":{"message":"x"}} the result is "x"; without "meta", the top-level
            // "error" field is used.
            JsonElement message = body.has("meta") ? body.getAsJsonObject("meta").get("message") : body.get("error");
            return message == null ? null : message.getAsString();
        } catch (Exception ignored) {
            return null;
        }
    }
}
