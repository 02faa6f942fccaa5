/*
 * Presenter whose only job is to encrypt a password through EncryptUtils; it sends nothing to its
 * StatusListener.
 */
package com.quarinix.app.account;

import android.text.TextUtils;

import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.base2.StatusListener;
import com.valsafen.apphelp.util.EncryptUtils;

public final class PasswordEncryptor extends BasePresenter<StatusListener> implements EncryptContract {

    public PasswordEncryptor(StatusListener listener) {
        super(listener);
    }

    /**
     * Null or empty input returns "" without calling EncryptUtils; for example, null gives "",
     * while "abc" gives its encrypted text.
     */
    public String encryptPassword(String plainPassword) {
        return TextUtils.isEmpty(plainPassword) ? "" : EncryptUtils.encrypt(plainPassword);
    }
}
