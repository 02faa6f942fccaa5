/*
 * Binds a tag, two declared value types and a pair listener for registration with EventBus. The
 * listener is held through a WeakReference, so the caller must keep its own strong reference to
 * it. Otherwise it can be collected, and the subscription is dropped without notice at the next
 * post or unregister.
 */
package com.valsafen.apphelp.event;

import java.lang.ref.WeakReference;

public final class PairSubscription<M1, M2> {
    private final String tag;
    private final Class<? extends M1> firstType;
    private final Class<? extends M2> secondType;
    private final WeakReference<PairListener<M1, M2>> listener;

    public PairSubscription(String tag, Class<? extends M1> first,
                            Class<? extends M2> second, PairListener<M1, M2> listener) {
        this.tag = tag;
        this.firstType = first;
        this.secondType = second;
        this.listener = new WeakReference<>(listener);
    }

    protected String getTag() {
        return tag;
    }

    public Class<? extends M1> getFirstType() {
        return firstType;
    }

    public Class<? extends M2> getSecondType() {
        return secondType;
    }

    public PairListener<M1, M2> getListener() {
        return listener == null ? null : listener.get();
    }

}
