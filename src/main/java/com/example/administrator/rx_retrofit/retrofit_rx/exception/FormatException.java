/*
 * Unchecked error for response data that cannot be parsed; RxHException maps it to PARSE_ERROR.
 */
package com.example.administrator.rx_retrofit.retrofit_rx.exception;

/**
 * 返回的数据无法解析成需要的类型
 */
public class FormatException extends RuntimeException {
    public FormatException() {
        super("数据格式错误");
    }
}
