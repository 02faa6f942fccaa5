/*
 * Receives the login outcome: a result code, a message and the logged-in User.
 */
package com.quarinix.app.account;

import com.gardedor.define.base2.StatusListener;
import com.gardedor.define.bean.User;

public interface LoginListener extends StatusListener {
    void onLoggedIn(int code, String msg, User user);
}
