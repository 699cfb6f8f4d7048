/*
 * Adapts a subscriber of raw ResponseBody values to a HttpManager.ResponseCallBack<T>. Start,
 * completion and error events are passed on when a callback is set. Each body is read into a
 * string, logged, and parsed with Gson into the Type given at construction. Failures while reading
 * and while parsing both reach the callback as errors and are not rethrown.
 */
package com.example.administrator.rx_retrofit.retrofit_rx;

import android.content.Context;
import android.util.Log;

import com.example.administrator.rx_retrofit.retrofit_rx.base.BaseSubscriber;
import com.example.administrator.rx_retrofit.retrofit_rx.exception.FormatException;
import com.example.administrator.rx_retrofit.retrofit_rx.exception.RxHException;
import com.example.administrator.rx_retrofit.retrofit_rx.utils.JsonUtil;
import com.example.administrator.rx_retrofit.retrofit_rx.utils.LogUtil;
import com.google.gson.Gson;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public class GsonSubscriber<T> extends BaseSubscriber<ResponseBody> {
    // 回调
    private HttpManager.ResponseCallBack<T> callBack;
    /**
     * A Type rather than a Class, so a generic target such as List<User> keeps its element type
     * for Gson; HttpManager supplies it from the callback's generic interface.
     */
    private Type finalNeedType;

    public GsonSubscriber(Context context, Type finalNeedType, HttpManager.ResponseCallBack<T> callBack) {
        super(context);
        this.callBack = callBack;
        this.finalNeedType = finalNeedType;
    }

    @Override
    public void onStart() {
        // BaseSubscriber's own start handling runs before the callback's onStart.
        super.onStart();
        if (callBack != null) {
            callBack.onStart();
        }
    }

    @Override
    public void onCompleted() {
        if (callBack != null) {
            callBack.onCompleted();
        }
    }

    @Override
    public void onError(com.example.administrator.rx_retrofit.retrofit_rx.exception.Throwable e) {
        if (callBack != null) {
            callBack.onError(e);
        }
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        try {
            // bytes() reads the whole body into memory, and new String(bytes) decodes it with the
            // platform default charset.
            byte[] bytes=responseBody.bytes();
            String responseJson=new String(bytes);
            Log.i("ResponseBody","ResponseBody:"+responseJson);
            LogUtil.d("ResponseBody:"+ JsonUtil.formatJson(responseJson));
            if (callBack != null){
                try {
                    // The result is cast to T only through the callback's generic signature; a
                    // mismatch between finalNeedType and T is not checked here.
                    callBack.onNext(new Gson().fromJson(responseJson,finalNeedType));
                } catch (Exception e) {
                    // A Gson failure is reported as a FormatException wrapped by
                    // RxHException.handleException, kept apart from the outer catch, which wraps
                    // the original exception from reading the body.
                    e.printStackTrace();
                    if (callBack != null){
                        callBack.onError(RxHException.handleException(new FormatException()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null){
                callBack.onError(RxHException.handleException(e));
            }
        }
    }
}
