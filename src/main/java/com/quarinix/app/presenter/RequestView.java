/*
 * Adds a code and message callback to StatusListener's status updates.
 */
package com.quarinix.app.presenter;

import com.gardedor.define.base2.StatusListener;

public interface RequestView extends StatusListener {

    void onError(int code, String msg);
}
