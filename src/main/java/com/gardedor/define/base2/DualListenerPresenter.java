/*
 * Gives two listeners the same weak holding as the single-listener base. release clears and drops
 * both references, so calling it again does nothing more.
 */
package com.gardedor.define.base2;

import java.lang.ref.WeakReference;

/**
 * Presenter的抽象类，包含主动到被动的Listener，扩展用
 *
 */

public abstract class DualListenerPresenter<Listener1, Listener2> implements Releasable {

    protected WeakReference<Listener1> listener1Ref;

    /**
     * This reference has no getter, so subclasses read the field directly and must null-check both
     * the field and get().
     */
    protected WeakReference<Listener2> listener2Ref;

    public DualListenerPresenter(Listener1 listener1, Listener2 listener2) {

        listener1Ref = new WeakReference<>(listener1);

        listener2Ref = new WeakReference<>(listener2);

    }

    protected Listener1 getListener1() {

        return null == listener1Ref ? null : listener1Ref.get();

    }

    @Override
    public void release() {

        if (null != listener1Ref) listener1Ref.clear();

        listener1Ref = null;

        if (null != listener2Ref) listener2Ref.clear();

        listener2Ref = null;

    }

}
