/*
 * OkHttp interceptor that adds fixed version, client and charset headers to each outgoing request.
 * It logs the request URL and form fields, sends the request on, and logs the full response body.
 * The response is then returned to the caller unchanged.
 */
package com.gardedor.define.client;

import android.text.TextUtils;

import com.valsafen.apphelp.util.Logger;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

/**
 * 功能：可用的网络拦截器，拦截请求和响应，在这里拦截用来显示请求正文
 */
public final class LoggingInterceptor implements Interceptor {

    private final String tag = LoggingInterceptor.class.getSimpleName();

    private void logResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        //buffer the entire body
        okio.BufferedSource source = body.source();
        // Requesting Long.MAX_VALUE bytes forces the whole body into the source's buffer. Reading
        // from a clone leaves that buffer intact, so the caller can still consume the body
        // afterwards.
        source.request(Long.MAX_VALUE);
        okio.Buffer buffer = source.buffer();

        // UTF-8 is the fallback when the response media type names no charset.
        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = body.contentType();
        if (contentType != null) charset = contentType.charset(charset);
        String bodyString = buffer.clone().readString(charset);

        Logger.log(tag, bodyString);
    }

    private void logRequest(Request request) throws IOException {
        okhttp3.FormBody.Builder someBodyClone = new okhttp3.FormBody.Builder();
        StringBuilder bodyLog = new StringBuilder();
        bodyLog.append(request.url()).append("\n");
        RequestBody body = request.body();
        // Form names and values are URL-decoded before logging, and fields with an empty value are
        // left out of the log. A multipart body is only noted, not listed.
        if (body instanceof okhttp3.FormBody) {
            okhttp3.FormBody soriginBody = (okhttp3.FormBody) body;
            for (int i = 0; i < soriginBody.size(); i++) {
                String name = URLDecoder.decode(soriginBody.encodedName(i), "utf-8");
                String value = URLDecoder.decode(soriginBody.encodedValue(i), "utf-8");
                if (!TextUtils.isEmpty(value)) {
                    someBodyClone.add(name, value);
                    bodyLog.append(name).append("  =  ").append(value).append("\n");
                }
            }
        } else if (body instanceof MultipartBody) {
            bodyLog.append("该请求是MultipartBody...");
        }
        Logger.log(tag, bodyLog.toString());
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request realRequest = chain.request();
        Request request = realRequest.newBuilder()
                .addHeader("version", "v1.0")
                .addHeader("client", "android")
                .addHeader("charset", "utf-8")
                .build();
        logRequest(request);
        // Headers are added before logging, so the logged request is the one actually sent. An
        // IOException from proceed skips the response log and propagates to the caller.
        Response response = chain.proceed(request);
        logResponse(response);
        return response;
    }
}
