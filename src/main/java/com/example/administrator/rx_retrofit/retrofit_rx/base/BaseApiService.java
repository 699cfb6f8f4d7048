package com.example.administrator.rx_retrofit.retrofit_rx.base;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * HttpManager 使用的请求接口。每个方法都接收完整地址（baseUrl 只在地址为相对路径时起作用），返回原始响应体。
 */
public interface BaseApiService {

    /**
     * GET，参数已拼在 url 的查询串里
     */
    @GET
    Observable<ResponseBody> executeGet(@Url String url);

    /**
     * GET，参数由 map 编码后加到 url 的查询串里
     */
    @GET
    Observable<ResponseBody> executeGet(@Url String url, @QueryMap Map<String, String> maps);

    /**
     * POST 表单（application/x-www-form-urlencoded）。参数值由 ParamsUtils 事先做过 URL 编码，这里原样写入，不再编码。
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> executePost(@Url String url, @FieldMap(encoded = true) Map<String, String> maps);

    /**
     * POST，请求体原样发送（如 application/json）
     */
    @POST
    Observable<ResponseBody> executePostBody(@Url String url, @Body RequestBody body);

    /**
     * POST 单个请求体，图片上传时为 Utils.createImage 生成的 multipart 表单
     */
    @POST
    Observable<ResponseBody> upLoadImage(@Url String url, @Body RequestBody image);

    /**
     * multipart 上传一个文件部件（部件名由 part 自带）
     */
    @Multipart
    @POST
    Observable<ResponseBody> uploadFile(@Url String url, @Part MultipartBody.Part file);

    /**
     * multipart 上传：文字部件 "description" 加一个文件部件
     */
    @Multipart
    @POST
    Observable<ResponseBody> uploadFile(@Url String url, @Part("description") RequestBody description, @Part MultipartBody.Part file);

    /**
     * multipart 上传多个部件，map 的键为部件名
     */
    @Multipart
    @POST
    Observable<ResponseBody> uploadFiles(@Url String url, @PartMap Map<String, RequestBody> maps);
}
