/*
 * Provides process-wide, tag-based publish/subscribe for listeners of one, two or three values.
 * Subscriptions sit in three lists, one per arity, and each list is locked on itself. Listeners
 * are held only weakly, and both posting and unregistering prune entries whose listener has been
 * collected. A post matches by tag alone and copies the matching listeners out under the lock. It
 * then calls them outside the lock: directly on the main thread, or from any other thread by
 * queuing the call onto the Android main thread through RxJava, so listeners always run on the
 * main thread.
 */
package com.valsafen.apphelp.event;

import android.os.Looper;
import android.text.TextUtils;

import com.valsafen.apphelp.util.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import rx.schedulers.Schedulers;

public class EventBus {
    private static final String logTag = EventBus.class.getSimpleName();

    /**
     * Created lazily by getInstance; the synchronized getter keeps two threads from creating
     * separate instances.
     */
    private static EventBus instance;
    /**
     * Register, unregister and post each lock only the list they touch, so work on one arity never
     * waits on another.
     */
    private LinkedList<SingleSubscription<?>> singleSubscriptions;
    private LinkedList<PairSubscription<?, ?>> pairSubscriptions;
    private LinkedList<TripleSubscription<?, ?, ?>> tripleSubscriptions;

    private EventBus() {
        singleSubscriptions = new LinkedList<>();
        pairSubscriptions = new LinkedList<>();
        tripleSubscriptions = new LinkedList<>();
    }

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * Logs the size of all three lists, labelled as a registration or an unregistration; it runs
     * after each successful register and each non-null unregister.
     */
    private final void printSubscriberCount(boolean isRegister) {
        StringBuilder sb = new StringBuilder();
        sb.append("printSubscriberCount.  ").append(
                isRegister ? "注册, " : "取消注册, ");
        sb.append("Subscriber1.size: ").append(singleSubscriptions.size())
                .append(", ");
        sb.append("Subscriber2.size:").append(pairSubscriptions.size())
                .append(", ");
        sb.append("Subscriber3.size:").append(tripleSubscriptions.size());
        Logger.log(logTag, sb.toString());
    }

    /**
     * Delivers first and second to each live pair listener registered under the event's tag and
     * returns how many matched. Example: with two listeners under "a" and one under "b", posting a
     * pair tagged "a" returns 2. From a background thread the count comes back before those
     * listeners have run.
     */
    public <M1, M2> int postPair(final TaggedPair<M1, M2> event) {
        // Comparing thread ids decides whether delivery runs inline or must be queued to the main
        // looper.
        boolean mainThread = Looper.getMainLooper().getThread().getId() == Thread
                .currentThread().getId();
        List<PairListener<M1, M2>> listeners = new LinkedList<>();
        synchronized (pairSubscriptions) {
            Iterator<PairSubscription<?, ?>> iter = pairSubscriptions
                    .iterator();
            while (iter.hasNext()) {
                // The cast is unchecked because matching uses the tag and never the declared
                // types, so values posted under a tag must suit that tag's listeners, or the
                // listener call can fail with a ClassCastException.
                @SuppressWarnings("unchecked")
                PairSubscription<M1, M2> subscription = (PairSubscription<M1, M2>) iter
                        .next();
                PairListener<M1, M2> listener = subscription.getListener();
                // A null listener means its weak reference was cleared (registration rejects null
                // listeners), so the stale subscription is dropped here.
                if (listener == null)// 移除
                {
                    iter.remove();
                    continue;
                }
                // Registered tags are never empty, so equals runs on a non-null tag; an event with
                // a null tag matches nothing.
                if (subscription.getTag().equals(event.getTag()))
                    listeners.add(listener);
            }
        }
        // Listeners run from a snapshot after the lock is released, so a listener can register or
        // unregister during delivery without disturbing the iteration or holding other threads on
        // this list.
        for (final PairListener<M1, M2> listener : listeners) {
            if (mainThread) {
                listener.onEvent(event.getFirst(), event.getSecond());
            } else {
                // Off the main thread, each listener gets its own one-item Observable that emits
                // the event at once and is observed on the Android main thread, which queues the
                // onEvent call there.
                rx.Observable
                        .create(new rx.Observable.OnSubscribe<TaggedPair<M1, M2>>() {

                            @Override
                            public void call(
                                    rx.Subscriber<? super TaggedPair<M1, M2>> subscriber) {
                                subscriber.onNext(event);
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(Schedulers.immediate()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<TaggedPair<M1, M2>>() {

                            // With onCompleted and onError empty, nothing is reported back to the
                            // poster after the call is queued.
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable arg0) {
                            }

                            @Override
                            public void onNext(TaggedPair<M1, M2> arg0) {
                                listener.onEvent(event.getFirst(),
                                        event.getSecond());
                            }
                        });
            }
        }
        // Counts matched listeners, including those whose call is still queued.
        return listeners.size();
    }

    /**
     * Follows the same flow as postPair but with three values, and returns the number of live
     * triple listeners under the event's tag.
     */
    public <M1, M2, M3> int postTriple(final TaggedTriple<M1, M2, M3> event) {
        boolean mainThread = Looper.getMainLooper().getThread().getId() == Thread
                .currentThread().getId();
        List<TripleListener<M1, M2, M3>> listeners = new LinkedList<>();
        synchronized (tripleSubscriptions) {
            Iterator<TripleSubscription<?, ?, ?>> iter = tripleSubscriptions
                    .iterator();
            while (iter.hasNext()) {
                @SuppressWarnings("unchecked")
                TripleSubscription<M1, M2, M3> subscription = (TripleSubscription<M1, M2, M3>) iter
                        .next();
                TripleListener<M1, M2, M3> listener = subscription.getListener();
                if (listener == null)// 移除
                {
                    iter.remove();
                    continue;
                }
                if (subscription.getTag().equals(event.getTag()))
                    listeners.add(listener);
            }
        }
        for (final TripleListener<M1, M2, M3> listener : listeners) {
            if (mainThread) {
                listener.onEvent(event.getFirst(), event.getSecond(),
                        event.getThird());
            } else {
                rx.Observable
                        .create(new rx.Observable.OnSubscribe<TaggedTriple<M1, M2, M3>>() {

                            @Override
                            public void call(
                                    rx.Subscriber<? super TaggedTriple<M1, M2, M3>> subscriber) {
                                subscriber.onNext(event);
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(Schedulers.immediate()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<TaggedTriple<M1, M2, M3>>() {

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable arg0) {
                            }

                            @Override
                            public void onNext(TaggedTriple<M1, M2, M3> arg0) {
                                listener.onEvent(event.getFirst(),
                                        event.getSecond(), event.getThird());
                            }
                        });
            }
        }
        return listeners.size();
    }

    /**
     * Follows the same flow as postPair with one value, handing each matched listener
     * event.getValue().
     */
    public <M> int postSingle(final TaggedSingle<M> event) {
        boolean mainThread = Looper.getMainLooper().getThread().getId() == Thread
                .currentThread().getId();
        List<SingleListener<M>> listeners = new LinkedList<>();
        synchronized (singleSubscriptions) {
            Iterator<SingleSubscription<?>> iter = singleSubscriptions
                    .iterator();
            while (iter.hasNext()) {
                @SuppressWarnings("unchecked")
                SingleSubscription<M> subscription = (SingleSubscription<M>) iter
                        .next();
                SingleListener<M> listener = subscription.getListener();
                if (listener == null)// 移除
                {
                    iter.remove();
                    continue;
                }
                if (subscription.getTag().equals(event.getTag()))
                    listeners.add(listener);
            }
        }
        for (final SingleListener<M> listener : listeners) {
            if (mainThread) {
                listener.onEvent(event.getValue());
            } else {
                rx.Observable
                        .create(new rx.Observable.OnSubscribe<TaggedSingle<M>>() {

                            @Override
                            public void call(
                                    rx.Subscriber<? super TaggedSingle<M>> subscriber) {
                                subscriber.onNext(event);
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(Schedulers.immediate()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<TaggedSingle<M>>() {

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable arg0) {
                            }

                            @Override
                            public void onNext(TaggedSingle<M> arg0) {
                                listener.onEvent(event.getValue());
                            }
                        });
            }
        }
        return listeners.size();
    }

    /**
     * Removes every pair subscription whose listener is this exact object (compared with ==, not
     * equals) and returns how many it removed. Cleared entries met along the way are also dropped
     * but not counted. Example: a listener registered twice plus one cleared entry returns 2 and
     * shrinks the list by 3.
     */
    public int unregisterPair(PairListener<?, ?> listener) {
        // A null listener returns 0 before the list is touched, so nothing is pruned or logged.
        if (listener == null)
            return 0;
        int count = 0;
        synchronized (pairSubscriptions) {
            Iterator<PairSubscription<?, ?>> iter = pairSubscriptions
                    .iterator();
            while (iter.hasNext()) {
                PairSubscription<?, ?> subscription = iter.next();
                PairListener<?, ?> subscriber = subscription.getListener();
                if (subscriber == null) {//移除
                    iter.remove();
                    continue;
                }
                if (subscriber == listener) {
                    iter.remove();
                    ++count;
                }
            }
        }
        printSubscriberCount(false);
        return count;
    }

    /**
     * Works like unregisterPair, on the triple list.
     */
    public int unregisterTriple(TripleListener<?, ?, ?> listener) {
        if (listener == null)
            return 0;
        int count = 0;
        synchronized (tripleSubscriptions) {
            Iterator<TripleSubscription<?, ?, ?>> iter = tripleSubscriptions
                    .iterator();
            while (iter.hasNext()) {
                TripleSubscription<?, ?, ?> subscription = iter.next();
                TripleListener<?, ?, ?> subscriber = subscription.getListener();
                if (subscriber == null) {//移除
                    iter.remove();
                    continue;
                }
                if (subscriber == listener) {
                    iter.remove();
                    ++count;
                }
            }
        }
        printSubscriberCount(false);
        return count;
    }

    /**
     * Works like unregisterPair, on the single list.
     */
    public int unregisterSingle(SingleListener<?> listener) {
        if (listener == null)
            return 0;
        int count = 0;
        synchronized (singleSubscriptions) {
            Iterator<SingleSubscription<?>> iter = singleSubscriptions
                    .iterator();
            while (iter.hasNext()) {
                SingleSubscription<?> subscription = iter.next();
                SingleListener<?> subscriber = subscription.getListener();
                if (subscriber == null) {//移除
                    iter.remove();
                    continue;
                }
                if (subscriber == listener) {
                    iter.remove();
                    ++count;
                }
            }
        }
        printSubscriberCount(false);
        return count;
    }

    /**
     * Returns false for a null subscription, an empty or null tag, a null type or an
     * already-cleared listener; otherwise it appends the subscription and returns true. Duplicates
     * are not checked, so a listener registered twice is called twice per matching post.
     */
    public <M> boolean registerSingle(SingleSubscription<M> subscription) {
        if (subscription == null || TextUtils.isEmpty(subscription.getTag())
                || subscription.getType() == null
                || subscription.getListener() == null) {
            return false;
        } else {
            synchronized (singleSubscriptions) {
                singleSubscriptions.add(subscription);
            }
            printSubscriberCount(true);
            return true;
        }
    }

    /**
     * Applies the checks of registerSingle but requires both declared types to be non-null; the
     * types are checked for presence only and play no part in matching.
     */
    public <M1, M2> boolean registerPair(PairSubscription<M1, M2> subscription) {
        if (subscription == null || TextUtils.isEmpty(subscription.getTag())
                || subscription.getFirstType() == null
                || subscription.getSecondType() == null
                || subscription.getListener() == null) {
            return false;
        } else {
            synchronized (pairSubscriptions) {
                pairSubscriptions.add(subscription);
            }
            printSubscriberCount(true);
            return true;
        }
    }

    /**
     * Applies the checks of registerPair and also requires a non-null third type.
     */
    public <M1, M2, M3> boolean registerTriple(
            TripleSubscription<M1, M2, M3> subscription) {
        if (subscription == null || TextUtils.isEmpty(subscription.getTag())
                || subscription.getFirstType() == null
                || subscription.getSecondType() == null
                || subscription.getThirdType() == null
                || subscription.getListener() == null) {
            return false;
        } else {
            synchronized (tripleSubscriptions) {
                tripleSubscriptions.add(subscription);
            }
            printSubscriberCount(true);
            return true;
        }
    }
}
