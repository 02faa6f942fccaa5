/*
 * Listener contract that adds a code-and-message result callback to StatusListener.
 */
package com.quarinix.app.account;

import com.gardedor.define.base2.StatusListener;

public interface AccountListener extends StatusListener {
    void onResult(int code, String msg);
}
