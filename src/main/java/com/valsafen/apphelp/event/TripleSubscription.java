/*
 * Binds a tag, three declared value types and a three-value listener for EventBus.registerTriple.
 * That method rejects the subscription if the tag is empty, any type is null or the listener is
 * already gone. The types are checked only for presence, and delivery matches on the tag alone.
 * The listener sits behind a WeakReference, so it stays subscribed only while something else holds
 * it strongly. Once the reference is cleared, getListener returns null and EventBus drops the
 * entry.
 */
package com.valsafen.apphelp.event;

import java.lang.ref.WeakReference;

public final class TripleSubscription<M1, M2, M3> {
    private final String tag;
    private final Class<? extends M1> firstType;
    private final Class<? extends M2> secondType;
    private final Class<? extends M3> thirdType;
    private final WeakReference<TripleListener<M1, M2, M3>> listener;

    public TripleSubscription(String tag, Class<? extends M1> first,
                              Class<? extends M2> second,
                              Class<? extends M3> third,
                              TripleListener<M1, M2, M3> subscriber) {
        this.tag = tag;
        this.firstType = first;
        this.secondType = second;
        this.thirdType = third;
        this.listener = new WeakReference<>(subscriber);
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

    public Class<? extends M3> getThirdType() {
        return thirdType;
    }

    public TripleListener<M1, M2, M3> getListener() {
        return listener == null ? null : listener.get();
    }

}
