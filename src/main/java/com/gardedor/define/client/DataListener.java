/*
 * Adds a result callback to RequestListener that carries the code, message and typed payload.
 */
package com.gardedor.define.client;

/**
 * 功能：返回错误码和错误消息
 */
interface DataListener<D> extends RequestListener {

    void onResult(int requestType, int resultCode, String message, D data);

}
