package com.gardedor.define.client;

import b.ab;
import b.z;

import d.c.q;
import d.c.u;
import d.c.v;

import java.util.List;
import java.util.Map;

/**
 * 功能：API接口(GET、POST)
 */
public interface ApiService {

    /**
     * Every call is given its url per request. LoggingInterceptor adds version, client and charset
     * to each.
     */
    @d.c.f
    @u
    rx.b_2<ab> fetchRaw(@v String url);    //获取原始数据

    @d.c.e
    @d.c.n
    rx.b_2<String> postForm(@v String url, @d.c.d_2 Map<String, String> params);   //表单提交

    @d.c.k
    @d.c.n
    rx.b_2<String> postMultipart(@v String url, @q Map<String, z> paramsMap, @d.c.p List<b.u.b_2> filesToUpload);   //提交流数据
}
