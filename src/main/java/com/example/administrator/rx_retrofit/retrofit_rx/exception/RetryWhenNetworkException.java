/*
 * Retry policy for Observable.retryWhen. Each incoming error is paired with an attempt number.
 * Connect and timeout errors within the limit trigger a delayed resubscription, and any other
 * error ends the stream with that error.
 */
package com.example.administrator.rx_retrofit.retrofit_rx.exception;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * 用于 retryWhen：连接失败或超时的请求隔 {@link #delay} 毫秒重新发送，最多 {@link #count} 次；其它错误直接交给订阅者。
 */
public class RetryWhenNetworkException implements Func1<Observable<? extends java.lang.Throwable>, Observable<?>> {
    // 重试次数
    private int count = 3;
    // 每次重试前的延迟（毫秒）
    private long delay = 1000;

    public RetryWhenNetworkException() {
    }

    @Override
    public Observable<?> call(Observable<? extends java.lang.Throwable> errors) {
        // Errors are numbered 1 to count + 1 (1 to 4 by default), which leaves one extra slot, so
        // the error after the last retry is still passed through.
        return errors.zipWith(Observable.range(1, count + 1), new Func2<java.lang.Throwable, Integer, Attempt>() {
            @Override
            public Attempt call(java.lang.Throwable throwable, Integer index) {
                return new Attempt(throwable, index);
            }
        }).flatMap(new Func1<Attempt, Observable<?>>() {
            @Override
            public Observable<?> call(Attempt attempt) {
                java.lang.Throwable e = attempt.throwable;
                // Only connect failures and timeouts count here, so an UnknownHostException or an
                // HTTP error is never retried.
                boolean network = e instanceof ConnectException
                        || e instanceof SocketTimeoutException
                        || e instanceof TimeoutException;
                // With count 3, errors 1 to 3 each get a 1000 ms timer whose emission
                // resubscribes, and error 4 is emitted, giving at most four attempts in total.
                if (network && attempt.index <= count) {
                    return Observable.timer(delay, TimeUnit.MILLISECONDS);
                }
                // Emitting an error from the notification stream makes retryWhen hand that error
                // to the subscriber.
                return Observable.error(e);
            }
        });
    }

    /**
     * An error paired with its 1-based position in the error stream.
     */
    private static class Attempt {
        private final java.lang.Throwable throwable;
        private final int index;

        Attempt(java.lang.Throwable throwable, int index) {
            this.throwable = throwable;
            this.index = index;
        }
    }
}
