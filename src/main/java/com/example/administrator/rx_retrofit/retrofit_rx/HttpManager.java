/*
 * Configures one shared OkHttp client and Retrofit instance through the nested Builder, then
 * issues GET, POST and upload calls through the BaseApiService proxy. The builders, client,
 * Retrofit and service all live in static fields, so each build() replaces what every HttpManager
 * instance uses. Every request Observable passes through schedulersTransformer: work runs on the
 * io scheduler, results arrive on the Android main thread, and retries go through
 * RetryWhenNetworkException. The execute* methods read the result type from the callback's generic
 * interface and hand raw bodies to a GsonSubscriber for parsing. The other methods subscribe the
 * caller's subscriber directly, and each method returns subscribe's result cast to T.
 */
package com.example.administrator.rx_retrofit.retrofit_rx;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.example.administrator.rx_retrofit.retrofit_rx.base.BaseApiService;
import com.example.administrator.rx_retrofit.retrofit_rx.base.BaseInterceptor;
import com.example.administrator.rx_retrofit.retrofit_rx.base.BaseSubscriber;
import com.example.administrator.rx_retrofit.retrofit_rx.exception.RetryWhenNetworkException;
import com.example.administrator.rx_retrofit.retrofit_rx.utils.BitmapUtils;
import com.example.administrator.rx_retrofit.retrofit_rx.utils.JsonUtil;
import com.example.administrator.rx_retrofit.retrofit_rx.utils.LogUtil;
import com.example.administrator.rx_retrofit.retrofit_rx.utils.ProgressResponseBody;
import com.example.administrator.rx_retrofit.retrofit_rx.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HttpManager {
    /**
     * Service proxy created in Builder.build(); being static, it is shared by all instances and
     * replaced on each build.
     */
    private static BaseApiService apiManager;
    // 上下文
    private static Context mContext;
    // 请求头
    private static Map<String, String> headers;
    // 公共参数
    private static Map<String, String> parameters;
    // 基础url
    private final String baseUrl;
    // rx标记
    public static final String TAG = "RXH";
    // 缓存路径
    private static File httpCacheDirectory = new File(Environment.getExternalStorageDirectory().toString()+"/示例应用/", "responses");
    /**
     * A 10 * 1024 * 1024 byte (10 MiB) OkHttp Cache in the responses directory, created when the
     * class is loaded.
     */
    private static Cache cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024);
    //okhttp
    private static OkHttpClient okHttpClient;
    /**
     * Shared between every Builder instance: the Builder constructor replaces it, so configure and
     * build one Builder before constructing another, or later settings land in the newer builder.
     */
    private static OkHttpClient.Builder okhttpBuilder;
    //retrofit
    private static Retrofit.Builder retrofitBuilder;
    private static Retrofit retrofit;

    /**
     * Writes headers, parameters and apiManager into static fields, so constructing any instance
     * overwrites them for all instances.
     */
    public HttpManager(String baseUrl, Map<String, String> headers, Map<String, String> parameters, BaseApiService apiManager) {
        this.baseUrl = baseUrl;
        HttpManager.headers = headers;
        HttpManager.parameters = parameters;
        HttpManager.apiManager = apiManager;
        LogUtil.init(false);
    }

    public static final class Builder {
        /**
         * Defaults to true, so build() adds the BODY-level logging interceptor unless
         * addLog(false) is called.
         */
        private Boolean isLog = true;

        public Builder addLog(boolean isLog){
            this.isLog=isLog;
            return this;
        }

        // 默认超时时间（秒）
        private static final int DEFAULT_TIMEOUT = 5;

        // 构造器
        public Builder(Context context) {
            okhttpBuilder = new OkHttpClient.Builder();
            retrofitBuilder = new Retrofit.Builder();
            this.context = context;
        }

        // 设置连接超时时间、时间单位
        public Builder connectTimeout(int connectTimeout, TimeUnit timeUnit) {
            // The value -1 selects DEFAULT_TIMEOUT of 5 seconds and ignores timeUnit; any other
            // value goes to OkHttp unchanged, where 0 means no timeout.
            if (connectTimeout != -1) {
                okhttpBuilder.connectTimeout(connectTimeout, timeUnit);
            } else {
                okhttpBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
            }
            return this;
        }

        // 设置读取时间、时间单位
        public Builder readTimeout(int readTimeout, TimeUnit timeUnit) {
            if (readTimeout != -1) {
                okhttpBuilder.readTimeout(readTimeout, timeUnit);
            } else {
                okhttpBuilder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
            }
            return this;
        }

        // 设置写入超时时间、时间单位
        public Builder writeTimeout(int writeTimeout, TimeUnit timeUnit) {
            if (writeTimeout != -1) {
                okhttpBuilder.writeTimeout(writeTimeout, timeUnit);
            } else {
                okhttpBuilder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
            }
            return this;
        }

        // 设置请求头信息
        public Builder addHeader(Map<String, String> headers) {
            // Each call adds another BaseInterceptor, so calling it twice installs two
            // interceptors.
            okhttpBuilder.addInterceptor(new BaseInterceptor(headers));
            return this;
        }

        // 设置公共请求参数
        public Builder addParameters(Map<String, String> parames) {
            // Uses the same BaseInterceptor class as addHeader, given the parameter map instead.
            okhttpBuilder.addInterceptor(new BaseInterceptor(parames));
            return this;
        }

        // 设置连接超时时间
        public Builder connectTimeout(int connectTimeout) {
            return connectTimeout(connectTimeout, TimeUnit.SECONDS);
        }

        // 设置读取时间
        public Builder readTimeout(int readTimeout) {
            return readTimeout(readTimeout, TimeUnit.SECONDS);
        }

        // 设置写入超时时间
        public Builder writeTimeout(int writeTimeout) {
            return writeTimeout(writeTimeout, TimeUnit.SECONDS);
        }

        // 转换工厂
        private Converter.Factory converterFactory;

        // 回调工厂
        private CallAdapter.Factory callAdapterFactory;

        // 上下文
        private Context context;
        // 基础的url
        private String baseUrl;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        private ProgressResponseBody.ProgressListener listener;

        public Builder progressListener(ProgressResponseBody.ProgressListener listener) {
            this.listener =listener;
            return this;
        }

        // 构造模式
        public HttpManager build() {
            // Only baseUrl must be set by the caller; the two builder checks pass whenever the
            // Builder constructor has run.
            if (baseUrl==null) {
                throw new IllegalStateException("Base URL required.");
            }
            if (okhttpBuilder==null) {
                throw new IllegalStateException("okhttpBuilder required.");
            }
            if (retrofitBuilder==null) {
                throw new IllegalStateException("retrofitBuilder required.");
            }
            // 上下文
            mContext= context;
            // 基础使用地址
            retrofitBuilder.baseUrl(baseUrl);
            // json
            if (converterFactory == null) {
                converterFactory = GsonConverterFactory.create();
            }
            retrofitBuilder.addConverterFactory(converterFactory);
            // RxJava
            if (callAdapterFactory == null) {
                callAdapterFactory = RxJavaCallAdapterFactory.create();
            }
            retrofitBuilder.addCallAdapterFactory(callAdapterFactory);
            // 是否开启了日志
            if (isLog) {
                // Registered as a network interceptor at BODY level, so it logs what goes over the
                // wire; HttpLogger buffers the lines of one exchange and prints them together.
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLogger());
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                okhttpBuilder.addNetworkInterceptor(interceptor);
            }

            if(listener!=null) {
                // Replaces each network response body with a ProgressResponseBody, so the listener
                // is notified as the body is read.
                okhttpBuilder.addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), listener))
                                .build();
                    }
                });
            }
            //okhttp的实例构建完成
            okHttpClient = okhttpBuilder.build();
            // The client is built once here; interceptors added to okhttpBuilder after this point
            // do not reach this Retrofit.
            retrofitBuilder.client(okHttpClient);
            // retrofit构造
            retrofit = retrofitBuilder.build();
            // 请求api
            apiManager = retrofit.create(BaseApiService.class);
            // The headers and parameters passed here are the existing static values; the maps
            // given to addHeader and addParameters go only into interceptors.
            HttpManager httpManager = new HttpManager(baseUrl, headers, parameters, apiManager);
            return httpManager;
        }


    }

    /**
     * Buffers log lines and prints them as one block. The buffer is cleared on a line starting
     * with "--> POST" or "--> GET", where a request's log begins.
     */
    private static class HttpLogger implements HttpLoggingInterceptor.Logger {
        private StringBuilder mMessage = new StringBuilder();
        @Override
        public void log(String message) {
            // 请求开始
            if (message.startsWith("--> POST") || message.startsWith("--> GET")) {
                mMessage.setLength(0);
            }
            // 以 {}或者 []形式的说明是响应结果的json数据，需要进行格式化
            if ((message.startsWith("{") && message.endsWith("}"))
                    || (message.startsWith("[") && message.endsWith("]"))) {
                message = JsonUtil.formatJson(message);
            }
            mMessage.append(message.concat("\n"));
            // 响应结束，打印整条日志
            if (message.startsWith("<-- END HTTP")) {
                LogUtil.d(mMessage.toString());
            }
        }
    }

    /**
     * Create an implementation of the API endpoints defined by the {@code service} interface.
     */
    public <T> T create(final Class<T> service) {
        // Uses the static retrofit from the most recent build().
        return retrofit.create(service);
    }

    /**
     * get请求，直接返回结果
     * @param url    地址
     * @param params 参数
     */
    public <T> T get(String url, Map<String, String> params, BaseSubscriber<ResponseBody> subscriber) {
        // Sends params as query values through executeGet; the caller's subscriber receives the
        // raw ResponseBody.
        T result = (T) apiManager.executeGet(url, params)
                .compose(schedulersTransformer)   // 设置线程
                .subscribe(subscriber);
        return result;
    }

    public <T> T post(String url, Map<String, String> params, BaseSubscriber<T> subscriber) {
        T result = (T) apiManager.executePost(url, params)
                .compose(schedulersTransformer)   // 设置线程
                .subscribe(subscriber);
        return result;
    }

    /**
     * The execute* methods read T from the implementing class's own generic interfaces, so the
     * callback must be a class, such as an anonymous class, declaring ResponseCallBack with a
     * concrete type argument. A raw implementation gives no ParameterizedType, and the method then
     * returns null without sending a request.
     */
    public interface ResponseCallBack<T> {
        /**
         * 成功回调
         */
        void onNext(T result);
        /**
         * 开始请求
         */
        void onStart();
        /**
         * 完成请求
         */
        void onCompleted();
        /**
         * 失败回调
         */
        void onError(Throwable e);
    }

    /**
     * get请求
     *
     * @param url
     * @param callBack
     * @param <T>      返回的参数
     */
    public <T> T executeGet(String url, final ResponseCallBack<T> callBack) {
        // Example: for new ResponseCallBack<List<User>>(){}, this yields
        // ResponseCallBack<List<User>>, getGenericTypes returns [List<User>, User], and index 0,
        // List<User>, is what Gson parses into.
        Type[] type = callBack.getClass().getGenericInterfaces();//该类的接口类型
        //获取泛型类型
        List<Type> tmpObjs = getGenericTypes(type);
        if (tmpObjs == null || tmpObjs.size() == 0) {
            return null;
        }
        // If the callback class declares several parameterized interfaces, index 0 comes from the
        // first one in declaration order, not necessarily from ResponseCallBack.
        final Type finalNeedType = tmpObjs.get(0);//第一个返回的列表的泛型类型
        Log.d(TAG, "-->:Type:" + type[0]);
        // This overload of the service call takes only the URL, with no query map.
        T result = (T) apiManager.executeGet(url)
                .compose(schedulersTransformer)
                .subscribe(new GsonSubscriber<>(mContext, finalNeedType, callBack));
        return result;
    }

    /**
     * post请求
     *
     * @param url
     * @param parames
     * @param callBack
     * @param <T>
     */
    public <T> T executePost(String url, Map<String, String> parames, final ResponseCallBack<T> callBack) {
        Type[] type = callBack.getClass().getGenericInterfaces();//该类的接口类型
        //获取泛型类型
        List<Type> tmpObjs = getGenericTypes(type);
        if (tmpObjs == null || tmpObjs.size() == 0) {
            return null;
        }
        final Type finalNeedType = tmpObjs.get(0);//第一个返回的列表的泛型类型
        Log.d(TAG, "-->:Type:" + type[0]);
        T result = (T) apiManager.executePost(url, parames)
                .compose(schedulersTransformer)
                .subscribe(new GsonSubscriber<>(mContext, finalNeedType, callBack));
        return result;
    }

    /**
     * 根据多个post请求
     *
     * @param <T>
     * @param url
     * @param parameList
     * @param callBack
     */
    public <T> T executePost(String url, List<Map<String, String>> parameList, final ResponseCallBack<T> callBack) {
        Type[] type = callBack.getClass().getGenericInterfaces();//该类的接口类型
        //获取泛型类型
        List<Type> tmpObjs = getGenericTypes(type);
        if (tmpObjs == null || tmpObjs.size() == 0) {
            return null;
        }
        final Type finalNeedType = tmpObjs.get(0);//第一个返回的列表的泛型类型
        Log.d(TAG, "-->:Type:" + type[0]);
        // Sends one POST per parameter map and merges them, so responses arrive in completion
        // order and each is parsed and passed to onNext separately. One failing request ends the
        // merged stream with an error, and an empty list completes at once.
        List<Observable<ResponseBody>> list = new ArrayList<>();
        for (int i = 0; i < parameList.size(); i++) {
            list.add(apiManager.executePost(url, parameList.get(i)));
        }
        return (T) Observable.merge(list)
                .compose(schedulersTransformer)
                .subscribe(new GsonSubscriber(mContext, finalNeedType, callBack));
    }

    /**
     * post请求
     *
     * @param url
     * @param parames
     * @param callBack
     * @param <T>
     */
    public <T> T executePostByBodyAppJson(String url, Map<String, String> parames, final ResponseCallBack<T> callBack) {
        Type[] type = callBack.getClass().getGenericInterfaces();//该类的接口类型
        //获取泛型类型
        List<Type> tmpObjs = getGenericTypes(type);
        if (tmpObjs == null || tmpObjs.size() == 0) {
            return null;
        }
        final Type finalNeedType = tmpObjs.get(0);//第一个返回的列表的泛型类型
        Log.d(TAG, "-->:Type:" + type[0]);
        // The map is serialized to one JSON object and sent as the request body rather than as
        // form fields.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(parames));//转化成json格式
        T result = (T) apiManager.executePostBody(url,body)
                .compose(schedulersTransformer)
                .subscribe(new GsonSubscriber<>(mContext, finalNeedType, callBack));
        return result;
    }

    // 获取接口上的泛型类型
    private List<Type> getGenericTypes(Type[] type) {
        Log.d(TAG, "types size: " + type.length);
        List<Type> masks = new ArrayList<>();
        // 遍历接口类型
        for (Type t : type) {
            System.out.println("  " + t);// 打印接口类型
            if (t instanceof ParameterizedType) {
                Type[] childTypes = ((ParameterizedType) t).getActualTypeArguments();
                Log.d(TAG, "TypeArgument: ");//对应泛型
                for (Type childType : childTypes) {
                    Log.d(TAG, "childtype:" + childType);//打印对应泛型
                    masks.add(childType);//添加该泛型类型
                    if (childType instanceof ParameterizedType) {//有两层泛型
                        Type[] cc = ((ParameterizedType) childType).getActualTypeArguments();
                        for (Type finalChildType : cc) {
                            masks.add(finalChildType);//添加
                            Log.d(TAG, "type:" + childType);//打印该泛型类型
                        }
                    }
                }
            }
        }
        return masks;
    }

    /**
     * Shared by every call; it holds no per-call state, and a new RetryWhenNetworkException is
     * created for each Observable it transforms.
     */
    final Observable.Transformer schedulersTransformer = new Observable.Transformer() {
        @Override
        public Object call(Object observable) {
            // retryWhen comes after observeOn, so a retry resubscribes the whole upstream, and the
            // new subscription again runs on the io scheduler.
            return ((Observable) observable).subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWhenNetworkException());
        }
    };

    // 单文件上传
    public <T> T upload(String url, RequestBody file, Subscriber<ResponseBody> subscriber) {
        // Sends the caller's RequestBody as is; uploadImage builds that body from a File instead.
        T result = (T) apiManager.upLoadImage(url,file)
                .compose(schedulersTransformer)   // 设置线程
                .subscribe(subscriber);
        return result;
    }
    // 压缩成文件上传
    public <T> T uploadImage(String url, File file, Subscriber<ResponseBody> subscriber) {
        // The File is turned into a RequestBody by Utils.createImage before the upload call.
        RequestBody image = Utils.createImage(file);
        return  (T) apiManager.upLoadImage(url,image)
                .compose(schedulersTransformer)   // 设置线程
                .subscribe(subscriber);
    }
    // 压缩成文件上传
    public <T> T uploadImgAfterCompress(Context context, final String url, File file, final Subscriber<ResponseBody> subscriber) {
        // Compression emits a File that flatMap turns into an upload; because subscribeOn in the
        // transformer covers the whole chain, the compression Observable is also subscribed on the
        // io scheduler.
        return (T) BitmapUtils.compressImgToFile(context,file.getPath())
                .flatMap(new Func1<File, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(File file) {
                        RequestBody image = Utils.createImage(file);
                        return apiManager.upLoadImage(url, image);
                    }
                })
                .compose(schedulersTransformer)   // 设置线程
                .subscribe(subscriber);
    }
    // 用于Post请求的多文件上传
    public <T> T uploadFlie(String url, List<MultipartBody.Part> multipartView, Subscriber<ResponseBody> subscriber) {
        // Issues one upload per part and merges them; the subscriber gets each response as it
        // arrives, and any error ends the stream.
        List<Observable<ResponseBody>> list = new ArrayList<>();
        for (int i = 0; i < multipartView.size(); i++) {
            list.add(apiManager.uploadFile(url, multipartView.get(i)));
        }
        return (T) Observable.merge(list)
                .compose(schedulersTransformer)
                .subscribe(subscriber);
    }

    // 文件上传
    public <T> T uploadFlie(String url, RequestBody description, MultipartBody.Part file, Subscriber<ResponseBody> subscriber) {
        // Sends the description and the one file part in a single request.
        return (T) apiManager.uploadFile(url,description,file)
                .compose(schedulersTransformer)
                .subscribe(subscriber);
    }

    // 多文件上传
    public <T> T uploadFlies(String url, Map<String, RequestBody> params, Subscriber<ResponseBody> subscriber) {
        // Sends every entry of the map as a part of one request, unlike the per-part requests of
        // the list overload.
        return (T) apiManager.uploadFiles(url, params)
                .compose(schedulersTransformer)
                .subscribe(subscriber);
    }
}
