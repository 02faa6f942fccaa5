/*
 * StatusListener extension that delivers a plain result code and message through onMessage.
 */
package com.quarinix.app.account;

import com.gardedor.define.base2.StatusListener;

public interface MessageListener extends StatusListener {
    void onMessage(int code, String msg);
}
