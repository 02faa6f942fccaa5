/*
 * Base class for the app's Robolectric tests. Before each test it starts a new StubServer, grants
 * the storage permissions, and rebuilds NetworkClient for this test's application. After each test
 * it closes every activity SwipeBackManager still tracks, clears MemoryCache and drops the
 * EventBus singleton, so no state carries into the next test. The static helpers all rest on
 * waitUntil, which keeps pumping the main looper, because server answers come back from other
 * threads. Subclasses arrange and check server-side data through the protected server field.
 */
package com.quarinix.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gardedor.define.client.NetworkClient;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.valsafen.apphelp.cache.MemoryCache;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.swipeback.SwipeBackManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Runs the app (com.quarinix.app.App) against the stand-in server, which each test gets back in its seeded
 * state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Server for the current test; tests edit its data to arrange state and read it back to check
     * what the app sent.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // storage as the launcher asks for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The client keeps the first application it was given; each test has its own.
        Field instance = NetworkClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null receiver is enough because the field is static; the init call below then finds no
        // instance and builds one for this test.
        instance.set(null, null);
        NetworkClient.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Each pass closes the top activity through the ActivityController its shadow keeps, then
     * removes it from SwipeBackManager; removing it explicitly means the loop still ends even if
     * close() leaves it registered.
     */
    @After
    public void closeActivities() {
        // Robolectric never destroys a finished activity: each one the test left (newest first) is taken through
        // onDestroy, so its listeners on the event bus and its presenters end with the test
        for (SwipeBackActivity open; (open = SwipeBackManager.getTopActivity()) != null; SwipeBackManager.removeActivity(open)) {
            ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(open), "controller")).close();
        }
        // nor do the user, location and lists kept in memory, or subscriptions that no screen holds
        MemoryCache.clear();
        // The field is private and static, so it is cleared by reflection rather than through the
        // bus's own API.
        ReflectionHelpers.setStaticField(EventBus.class, "instance", null);
    }

    /** Runs the main looper, and its clock, until the condition holds: requests answer on other threads. */
    public static void waitUntil(BooleanSupplier condition) {
        // Wall-clock deadline of 15 seconds: a condition that never holds fails the test instead
        // of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idleFor moves the paused main looper's clock ahead 50 ms and runs what falls due, so
            // delayed posts advance too; the sleep gives the request threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interruption becomes a test failure, so callers need not declare a checked
                // exception.
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever the work that satisfied the condition posted, so the caller
        // sees the UI settled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the pull-to-refresh layout has closed: while it still closes, it ignores another autoRefresh. */
    public static void refreshClosed(RefreshLayout layout) {
        waitUntil(() -> layout.getState() == RefreshState.None);
    }

    /** Waits until the activity starts another one and returns its intent. */
    public static Intent nextStarted(Activity from) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so repeated calls hand out started
        // intents one by one in order.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until a service of the given class is started in the app and returns its intent (others started are passed over). */
    public static Intent nextService(Class<?> type) {
        final Intent[] next = new Intent[1];
        // Services of other classes are consumed by getNextStartedService while the loop waits, so
        // a later call will not see them again.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && type.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    /** Starts the next activity of the given class that was started, as Android would (others started are passed over). */
    public static <A extends Activity> A follow(Activity from, Class<A> type) {
        Intent intent = nextStarted(from);
        // Each nextStarted call consumes one more started intent, so implicit intents (null
        // component) and other classes are skipped; if the wanted class is never started, the
        // wait's timeout fails the test.
        while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) {
            intent = nextStarted(from);
        }
        // The activity is built from the intent the app started, so it gets the extras the app
        // passed, and setup() takes it through its lifecycle to a resumed, visible state.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of the tip dialog on screen (DialogHelper's tip layout), or null when none shows. */
    public static String tipText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked: if it is dismissed or has no tip view, the result is
        // null even if an earlier tip dialog is still open.
        TextView tip = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tip_dialog_tip_tv);
        return tip == null ? null : tip.getText().toString();
    }
}
