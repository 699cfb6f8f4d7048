/*
 * Checked exception that carries a numeric error code together with a user-facing message and the
 * original cause, as built by RxHException.
 */
package com.example.administrator.rx_retrofit.retrofit_rx.exception;

/**
 * 统一的请求异常：任何错误经 RxHException.handleException 转换为此类型，带错误码和可直接提示给用户的信息。
 */
public class Throwable extends Exception {
    private final int code;

    public Throwable(java.lang.Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
