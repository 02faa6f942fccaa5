/*
 * Groups a LoginPresenter2 and a UserInfoPresenter behind one Releasable object and forwards each
 * call to one of them after a null check. The constructor builds both from the two listeners, and
 * release() frees both.
 */
package com.quarinix.app.account;

public final class PasswordFacade implements UserInfoContract, PasswordContract {

    /**
     * Holds a LoginPresenter2 despite its name; both encryptPassword and storeCredential delegate
     * to it.
     */
    private LoginPresenter2 passwordEncryptor;
    private UserInfoPresenter userInfoPresenter;

    public PasswordFacade(LoginResultListener loginListener, UserInfoListener userListener) {
        passwordEncryptor = new LoginPresenter2(loginListener);
        userInfoPresenter = new UserInfoPresenter(userListener);
    }

    /**
     * Returns null when no LoginPresenter2 is held.
     */
    public String encryptPassword(String plain) {
        return (passwordEncryptor == null) ? null : passwordEncryptor.encryptPassword(plain);
    }

    /**
     * Hands account and password unchanged to LoginPresenter2.login.
     */
    public void storeCredential(String account, String password) {
        if (passwordEncryptor != null) passwordEncryptor.login(account, password);
    }

    @Override
    public void release() {
        if (passwordEncryptor != null) passwordEncryptor.release();
        if (userInfoPresenter != null) userInfoPresenter.release();
    }

    public void loadUserInfo(String token) {
        if (userInfoPresenter != null) userInfoPresenter.loadUserInfo(token);
    }
}
