/*
 * Rebuilds each outgoing OkHttp request with a fixed set of extra headers taken from a map, then
 * passes it on down the chain.
 */
package com.example.administrator.rx_retrofit.retrofit_rx.base;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 把 map 中的每一项作为请求头加到每个请求上
 */
public class BaseInterceptor implements Interceptor {
    private final Map<String, String> headers;

    public BaseInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // A null map sends the request unchanged, and entries with a null key or value are
        // skipped, since OkHttp's builder rejects null header names and values.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // header() replaces any existing header with the same name instead of adding a
                    // second one.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return chain.proceed(builder.build());
    }
}
