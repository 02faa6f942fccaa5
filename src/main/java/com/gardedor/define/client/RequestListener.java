/*
 * Notifications that bracket a request, identified by the caller's request type.
 */
package com.gardedor.define.client;

interface RequestListener {

    void onRequestStart(int requestType);

    void onRequestEnd(int requestType);
}
