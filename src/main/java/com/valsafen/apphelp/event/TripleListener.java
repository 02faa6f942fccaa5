/*
 * Receives three-value events; EventBus calls onEvent on the Android main thread.
 */
package com.valsafen.apphelp.event;

public interface TripleListener<M1, M2, M3> {
    void onEvent(M1 first, M2 second, M3 third);
}
