/*
 * Binds a tag, a declared value type and a one-value listener for EventBus. The listener is only
 * weakly held, so a listener not stored anywhere else may be collected before any event arrives.
 * The getters are protected, which lets EventBus in this package read them.
 */
package com.valsafen.apphelp.event;

import java.lang.ref.WeakReference;

public final class SingleSubscription<M> {
    private final String tag;
    private final Class<? extends M> type;
    private final WeakReference<SingleListener<M>> listener;

    public SingleSubscription(String tag, Class<? extends M> type,
                              SingleListener<M> listener) {
        this.tag = tag;
        this.type = type;
        this.listener = new WeakReference<>(listener);
    }

    protected String getTag() {
        return tag;
    }

    protected Class<? extends M> getType() {
        return type;
    }

    protected SingleListener<M> getListener() {
        return listener == null ? null : listener.get();
    }
}
