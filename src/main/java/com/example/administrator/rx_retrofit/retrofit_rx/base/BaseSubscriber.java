/*
 * Base RxJava subscriber for requests. Completion is ignored, and each raw error is converted into
 * the library's coded Throwable before it reaches the subclass's typed onError.
 */
package com.example.administrator.rx_retrofit.retrofit_rx.base;

import android.content.Context;

import com.example.administrator.rx_retrofit.retrofit_rx.exception.RxHException;

import rx.Subscriber;

/**
 * 请求的订阅者：任何错误先经 RxHException 转换，再交给 {@link #onError(com.example.administrator.rx_retrofit.retrofit_rx.exception.Throwable)}。
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {
    protected Context context;

    public BaseSubscriber(Context context) {
        this.context = context;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Subclasses therefore only see a code and a message; for example, a ConnectException
        // arrives with code 1002.
        onError(RxHException.handleException(e));
    }

    public abstract void onError(com.example.administrator.rx_retrofit.retrofit_rx.exception.Throwable e);
}
