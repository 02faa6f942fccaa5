/*
 * Retrofit endpoint declarations in which every call receives its full address through @Url, so
 * one interface can serve any path. Each method returns an RxJava 1 Observable that performs the
 * request when it is subscribed.
 */
package com.gardedor.define.client;

import okhttp3.ResponseBody;
import okhttp3.RequestBody;

import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import java.util.List;
import java.util.Map;

/**
 * 功能：API接口(GET、POST)
 */
public interface ApiService {

    @retrofit2.http.GET
    @Streaming
    rx.Observable<ResponseBody> fetchRaw(@Url String url);    //获取原始数据

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST
    rx.Observable<String> postForm(@Url String url, @retrofit2.http.FieldMap Map<String, String> params);   //表单提交

    @retrofit2.http.Multipart
    @retrofit2.http.POST
    rx.Observable<String> postMultipart(@Url String url, @PartMap Map<String, RequestBody> paramsMap, @retrofit2.http.Part List<okhttp3.MultipartBody.Part> filesToUpload);   //提交流数据
}
