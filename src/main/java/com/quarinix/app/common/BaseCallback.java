/*
 * Base RxJava API subscriber that clears the stored login when the token is reported invalid and
 * leaves the start and end hooks empty.
 */
package com.quarinix.app.common;

import com.gardedor.define.client.ApiSubscriber;

public abstract class BaseCallback<D> extends ApiSubscriber<D> {

    public BaseCallback(int requestType) {
        super(requestType);
    }

    /**
     * Drops the cached user and blanks the saved password through UserLogout.
     */
    @Override
    protected void onTokenInvalid() {
        UserLogout.clearPassword();
    }

    @Override
    public void onRequestStart(int requestType) { }

    @Override
    public void onRequestEnd(int requestType) { }

}
