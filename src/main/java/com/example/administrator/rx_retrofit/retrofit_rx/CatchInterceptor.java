/*
 * Rewrites each request and response according to whether NetWorkUtils reports a connection.
 * Offline, the request is forced to OkHttp's cache and the response is marked only-if-cached,
 * usable up to 2419200 seconds (28 days) stale. Online, the response gets max-age=0, so a cached
 * copy must be revalidated before it is reused.
 */
package com.example.administrator.rx_retrofit.retrofit_rx;

import android.content.Context;

import com.pelmetro.creislib.util.NetWorkUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class CatchInterceptor implements Interceptor{
    private Context context;
    public CatchInterceptor(Context context) {
        this.context=context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // 无网络时强制使用缓存
        if (!NetWorkUtils.isNetworkConnected(context)) {
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        }

        // Connectivity is checked again after proceed, so the header branch reflects the state
        // when the response returns, which may differ from the check made before the request.
        Response originalResponse = chain.proceed(request);
        if (NetWorkUtils.isNetworkConnected(context)) {
            return originalResponse.newBuilder()
                    .header("Cache-Control", "public, max-age=" + 0)
                    .removeHeader("Pragma")
                    .build();
        } else {
            return originalResponse.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + 2419200)
                    .removeHeader("Pragma")
                    .build();
        }
    }
}
