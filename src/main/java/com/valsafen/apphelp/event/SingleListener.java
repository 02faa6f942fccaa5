/*
 * Receives one-value events; EventBus calls onEvent on the Android main thread.
 */
package com.valsafen.apphelp.event;

public interface SingleListener<M> {
    void onEvent(M value);
}
