/*
 * Tests Sv_JPushRegister, the service Ac_Init starts after an automatic log-in. The service
 * reports the JPush registration ID through request 47 and stores it on the user. startAndRegister
 * saves an account, launches Ac_Init, builds the service from the intent Ac_Init started and waits
 * until the service stops itself. The tests check that the ID reaches both the server and
 * UserStore, that an unchanged ID is not sent again, and that a failed report is retried after
 * longer and longer delays.
 */
package com.quarinix.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import com.quarinix.app.AppTestCase;
import com.quarinix.app.activity.Ac_Init;
import com.quarinix.app.common.UserStore;
import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.util.EncryptUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public class JPushRegisterTest extends AppTestCase {

    /** Starts the app logged in with the saved account and runs the registration it starts until it stops itself. */
    private static void startAndRegister() {
        PrefsUtil.getPrefs("user").edit().putString("account", "13800000001")
                .putString("password", EncryptUtils.encrypt("abc123")).commit();
        Robolectric.buildActivity(Ac_Init.class).setup();
        // startCommand(0, 1) passes no flags and start id 1 to the service built from the intent
        // Ac_Init started.
        Sv_JPushRegister service = Robolectric.buildService(Sv_JPushRegister.class, nextService(Sv_JPushRegister.class))
                .create().startCommand(0, 1).get();
        // Blocks until the service stops itself, so the checks after a call see the finished
        // registration.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void logInSendsANewRegistrationIdWhichTheNextLogInFindsKept() {
        startAndRegister();
        String id = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
        // The ID must be stored on the stub's first user and on the user held in UserStore.
        assertEquals(id, server.data.getJSONArray("users").getJSONObject(0).getJSONObject("user").getString("deviceid"));
        assertEquals(id, UserStore.getUser().getDeviceid());

        boolean[] sent = {false};
        // A one-slot array lets the handler mark that request 47 came in.
        server.on(47, call -> sent[0] = true);
        startAndRegister();
        // On the second start the server already holds this ID, so no report is sent.
        assertFalse(sent[0]);
    }

    @Test
    public void aFailedReportIsSentAgainAfterAGrowingDelay() {
        // A thread-safe list, because the handler records times while the test later reads them.
        List<Long> times = new CopyOnWriteArrayList<>();
        server.on(47, call -> {
            times.add(SystemClock.uptimeMillis());
            // The first two reports fail and the third succeeds, which gives exactly three calls.
            if (times.size() < 3) throw new StubServer.Failure(500, "服务繁忙");
            return null;
        });
        startAndRegister();
        assertEquals(3, times.size());
        long first = times.get(1) - times.get(0), second = times.get(2) - times.get(1);
        // Gaps of 1000 ms and then 2000 ms would pass; two equal gaps, or a first gap under a
        // second, would not.
        assertTrue(first >= 1000 && second > first);
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), UserStore.getUser().getDeviceid());
    }
}
