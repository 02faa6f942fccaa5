/*
 * Tests push messages from arrival to the screen a tap opens: a broadcast shaped like the push
 * SDK's reaches the app's receiver, which starts one of the Sv_PushProcess* services, and the test
 * runs that service, reads the notification it posts and replays its tap into
 * Ac_ProcessNotification. The router finishes at once and either starts Ac_Main or, when a main
 * screen is running, has its intent handed to that screen through mainController.newIntent; main
 * then opens the history list, which opens the conversation or claim. A pushed item is always the
 * server's own seeded item, looked up by id, and its id is also the notification id.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardedor.define.bean.Claim;
import com.gardedor.define.bean.InquiryQuick;
import com.gardedor.define.bean.InquirySevere;
import com.gardedor.define.bean.ServiceChat;
import com.quarinix.app.R;
import com.quarinix.app.service.Sv_PushProcessClaimResult;
import com.quarinix.app.service.Sv_PushProcessCustomService;
import com.quarinix.app.service.Sv_PushProcessQuickInquiry;
import com.quarinix.app.service.Sv_PushProcessSevereInquiry;
import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.util.EncryptUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Messages delivered as the push service delivers them, through their notification to the screen a tap opens. */
public class PushTest extends LoggedInCase {

    @Before
    public void logInKeepingThePassword() throws Exception {
        logIn();
        // as a log-in keeps it: the push services and the notification router look for it
        PrefsUtil.getPrefs("user").edit().putString("password", EncryptUtils.encrypt("abc123")).commit();
    }

    /** The server's item of that list with that id. */
    private JSONObject seeded(String list, int id) {
        // Linear scan over the named list in the server's data.
        for (Object item : server.data.getJSONArray(list)) {
            if (((JSONObject) item).getIntValue("id") == id) return (JSONObject) item;
        }
        // A missing id fails the test at once with that id, instead of passing null into push.
        throw new AssertionError(id);
    }

    /**
     * Broadcasts the message to PushReceiver as the push service does, runs the service it starts and
     * returns the intent the notification (of that id) opens when tapped.
     */
    private Intent push(String type, JSONObject data, Class<? extends IntentService> service, int id) {
        // The envelope carries a type code, a user id and the item itself as a JSON string, so
        // data is encoded twice: once inside, once as part of the message.
        String message = new JSONObject().fluentPut("type", type).fluentPut("userid", 1).fluentPut("data", data.toJSONString()).toJSONString();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "新消息").putExtra(JPushInterface.EXTRA_MESSAGE, message));
        // Robolectric only records startService calls, so the service the receiver asked for is
        // built from that recorded intent and driven through create and one start command by hand.
        Robolectric.buildService(service, nextService(service)).create().startCommand(0, 1);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Waiting on the notification covers handling that finishes after startCommand returns.
        waitUntil(() -> shadowOf(manager).getNotification(id) != null);
        Notification notification = shadowOf(manager).getNotification(id);
        assertEquals("新消息", shadowOf(notification).getContentTitle().toString());
        // The saved intent is the one inside the notification's PendingIntent, that is, what a
        // real tap would launch.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static Ac_ProcessNotification tap(Intent intent) {
        // The router is expected to finish as soon as it has routed; it is returned so the caller
        // can read what it started.
        Ac_ProcessNotification router = Robolectric.buildActivity(Ac_ProcessNotification.class, intent).setup().get();
        assertTrue(router.isFinishing());
        return router;
    }

    @Test
    public void quickInquiryReplyOpensItsConversationThroughAStartedMain() {
        Intent tapped = push("R", seeded("inquiries", 101), Sv_PushProcessQuickInquiry.class, 101);
        // With no main screen running, the router starts a new Ac_Main, which selects tab 3 and
        // goes on to the inquiry history.
        Ac_Main main = follow(tap(tapped), Ac_Main.class);
        ViewGroup tabs = main.findViewById(R.id.ac_main_tab_container_layout);
        assertTrue(((Checkable) tabs.getChildAt(3)).isChecked());
        Ac_InquiryHistory history = follow(main, Ac_InquiryHistory.class);
        // Position 0 picks the quick-inquiry page of the history, which then opens the
        // conversation with id 101.
        assertEquals(0, history.getIntent().getIntExtra("Position", -1));
        Intent conversation = started(history, Ac_QuickInquiryMessage.class);
        assertEquals(101, ((InquiryQuick) conversation.getParcelableExtra("Info")).getId());
    }

    @Test
    public void severeInquiryReplyBadgesTheRunningMainAndSwitchesItToTheConversation() throws Exception {
        Ac_Main main = openMain(null, null);
        View mineBadge = ((ViewGroup) main.findViewById(R.id.ac_main_tab_container_layout)).getChildAt(3)
                .findViewById(R.id.ac_main_tab_item_badge_iv);
        // Checking the badge is off first proves that the push below is what turns it on.
        assertFalse(MainTest.badged(mineBadge));
        Intent tapped = push("Z", seeded("inquiries", 102), Sv_PushProcessSevereInquiry.class, 102);
        // stored with its unread count, which the main screen's refresh counts
        waitUntil(() -> {
            try {
                // badged throws a checked exception, which a waitUntil condition cannot pass on,
                // so it is rethrown as an AssertionError.
                return MainTest.badged(mineBadge);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        Intent again = started(tap(tapped), Ac_Main.class);
        // Because main is already running, the intent the router started is delivered to it as a
        // new intent instead of creating a second main.
        mainController.newIntent(again);
        Ac_InquiryHistory history = follow(main, Ac_InquiryHistory.class);
        // Position 1 picks the severe-inquiry page, which opens the conversation with id 102.
        assertEquals(1, history.getIntent().getIntExtra("Position", -1));
        Intent conversation = started(history, Ac_SevereInquiryMessage.class);
        assertEquals(102, ((InquirySevere) conversation.getParcelableExtra("Info")).getId());
    }

    @Test
    public void serviceReplyOnlyToastsWhileLoggingInThenOpensItsChat() {
        ActivityController<Ac_Login> login = Robolectric.buildActivity(Ac_Login.class).setup();
        Intent tapped = push("S", seeded("chats", 201), Sv_PushProcessCustomService.class, 201);
        Ac_ProcessNotification router = tap(tapped);
        // While the login screen exists, the router only shows this toast and starts nothing.
        assertEquals("请登录后在<我的>中查看", PasswordTest.toastText());
        assertNull(shadowOf(router).getNextStartedActivity());
        // Once the login screen is destroyed, the same tapped intent is replayed and this time
        // goes through main to the chat list and chat 201.
        login.pause().stop().destroy();

        Ac_Main main = follow(tap(tapped), Ac_Main.class);
        Ac_CustomServiceHistory chats = follow(main, Ac_CustomServiceHistory.class);
        Intent chat = started(chats, Ac_CustomServiceMessage.class);
        assertEquals(201, ((ServiceChat) chat.getParcelableExtra("Info")).getId());
    }

    @Test
    public void claimResultRefreshesTheOpenClaimListAndOpensTheClaimFromTheInsuranceTab() throws Exception {
        Ac_Main main = openMain(null, null);
        Ac_ClaimList open = Robolectric.buildActivity(Ac_ClaimList.class, new Intent(main, Ac_ClaimList.class)).setup().get();
        // The list shows three claims in process before the push, so a drop to two shows that the
        // push refreshed it.
        waitUntil(() -> processing(open) == 3);
        refreshClosed(open.findViewById(R.id.ac_claim_list_refresh_layout));
        // the claim is settled: it leaves the claims in process
        JSONObject settled = seeded("claims", 9001).fluentPut("status", 6);
        Intent tapped = push("L", settled, Sv_PushProcessClaimResult.class, 9001);
        waitUntil(() -> processing(open) == 2);

        mainController.newIntent(started(tap(tapped), Ac_Main.class));
        // The claim result selects tab 2 of main, which then opens the claim list titled for claim
        // queries and from it the claim 9001.
        assertTrue(((Checkable) ((ViewGroup) main.findViewById(R.id.ac_main_tab_container_layout)).getChildAt(2)).isChecked());
        Ac_ClaimList claims = follow(main, Ac_ClaimList.class);
        assertEquals("理赔查询", claims.getIntent().getStringExtra("Title"));
        Intent claim = started(claims, Ac_ClaimInfo.class);
        assertEquals(9001, JSON.parseObject(claim.getStringExtra("Info"), Claim.class).getId());
    }

    /** The rows of the claim list's first tab (claims in process). */
    private static int processing(Ac_ClaimList list) {
        List<Fragment> fragments = list.getSupportFragmentManager().getFragments();
        // Until the first fragment exists this yields null, and the method returns -1, so
        // waitUntil keeps polling and does not mistake a list still being built for one with no
        // rows.
        View rows = fragments.isEmpty() ? null : fragments.get(0).getView().findViewById(R.id.fg_claim_list_rv);
        return rows == null ? -1 : ((ViewGroup) rows).getChildCount();
    }
}
