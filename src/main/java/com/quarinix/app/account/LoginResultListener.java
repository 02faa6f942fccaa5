/*
 * Listener for a login outcome that carries an extra Android Bundle alongside the code, message
 * and User.
 */
package com.quarinix.app.account;

import android.os.Bundle;

import com.gardedor.define.base2.StatusListener;
import com.gardedor.define.bean.User;

public interface LoginResultListener extends StatusListener {
    void onLoggedInWithExtras(int code, String msg, User user, Bundle bundle);
}
