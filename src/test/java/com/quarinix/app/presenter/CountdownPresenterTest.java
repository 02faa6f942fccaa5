/*
 * Tests CountdownPresenter with RxJava's computation scheduler replaced by a TestScheduler, so
 * time moves only when advanceTimeBy is called. IO work runs immediately. The view records every
 * tick in a list, and the main looper is idled after each advance so that callbacks posted to it
 * run before the assertions.
 */
package com.quarinix.app.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountdownPresenterTest {

    private final TestScheduler clock = new TestScheduler();

    @After
    public void tearDown() {
        // Clears the scheduler hooks after each test, so the replaced schedulers do not carry into
        // other tests in the same JVM.
        RxJavaHooks.reset();
    }

    @Test
    public void countsDownToZeroAndCanStartAgain() {
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        final List<Long> ticks = new ArrayList<>();
        CountdownView view = new CountdownView() {
            @Override public void onTick(long seconds) { ticks.add(seconds); }
            @Override public void onFinish() { }
        };
        CountdownPresenter presenter = new CountdownPresenter(view, 0, 1, TimeUnit.SECONDS);

        presenter.startCountdown(3);
        presenter.startCountdown(3); // ignored while counting
        // Ten seconds is more than the three ticks need; the list below shows nothing is emitted
        // after 0.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        // The ticks are delivered through the main looper, so they appear only after it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The single run of ticks shows the second start was ignored.
        assertEquals("[3, 2, 1, 0]", ticks.toString());

        ticks.clear();
        // Once a count has finished, a new start is accepted again; starting from 1 gives [1, 0].
        presenter.startCountdown(1);
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1, 0]", ticks.toString());
    }
}
