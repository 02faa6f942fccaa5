package com.gardedor.define.client;

import android.text.TextUtils;

import com.valsafen.apphelp.util.Logger;

import b.aa;
import b.ab;
import b.s;
import b.t;
import b.u;
import b.y;
import b.z;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

/**
 * 功能：可用的网络拦截器，拦截请求和响应，在这里拦截用来显示请求正文
 */
public final class LoggingInterceptor implements s {

    private final String tag = LoggingInterceptor.class.getSimpleName();

    private void logResponse(aa response) throws IOException {
        // The body is read here only to log it, and the same response is returned afterwards.
        ab body = response.g();
        //buffer the entire body
        c.e source = body.c();
        source.b(Long.MAX_VALUE);
        c.c_2 buffer = source.c();

        // UTF-8 is the fallback when the response has no content type or the content type has no
        // charset.
        Charset charset = Charset.forName("UTF-8");
        t contentType = body.a();
        if (contentType != null) charset = contentType.a(charset);
        String bodyString = buffer.t().a(charset);

        Logger.log(tag, bodyString);
    }

    private void logRequest(y request) throws IOException {
        b.o.a_2 someBodyClone = new b.o.a_2();
        StringBuilder bodyLog = new StringBuilder();
        bodyLog.append(request.a()).append("\n");
        z body = request.d();
        if (body instanceof b.o) {
            b.o soriginBody = (b.o) body;
            for (int i = 0; i < soriginBody.a(); i++) {
                // Form names and values are URL-decoded so the log is readable. The request itself
                // is left unchanged.
                String name = URLDecoder.decode(soriginBody.a(i), "utf-8");
                String value = URLDecoder.decode(soriginBody.b(i), "utf-8");
                // Fields with empty values are left out of the log.
                if (!TextUtils.isEmpty(value)) {
                    someBodyClone.a(name, value);
                    bodyLog.append(name).append("  =  ").append(value).append("\n");
                }
            }
        } else if (body instanceof u) {
            // Multipart parts are not logged, only this note.
            bodyLog.append("该请求是MultipartBody...");
        }
        Logger.log(tag, bodyLog.toString());
    }

    @Override
    public aa a(s.a_2 chain) throws IOException {
        y realRequest = chain.a();
        // The three entries are added before logging, so the log shows the request as it is sent.
        y request = realRequest.e()
                .b("version", "v1.0")
                .b("client", "android")
                .b("charset", "utf-8")
                .a();
        logRequest(request);
        aa response = chain.a(request);
        logResponse(response);
        return response;
    }
}
