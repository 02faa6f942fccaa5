/*
 * Holds one listener through a weak reference, so a presenter never keeps its listener alive;
 * after release, or once the listener is collected, getListener returns null.
 */
package com.gardedor.define.base2;

import java.lang.ref.WeakReference;

/**
 * Presenter抽象类，涉及到主做被动的Listener的类的释放
 *
 */

public abstract class BasePresenter<Listener> implements Releasable {

    private WeakReference<Listener> listenerRef;

    public BasePresenter(Listener listener) {

        listenerRef = new WeakReference<>(listener);

    }

    @Override
    public void release() {

        if (null != listenerRef) listenerRef.clear();

        listenerRef = null;

    }

    protected Listener getListener() {

        return null == listenerRef ? null : listenerRef.get();

    }

}
