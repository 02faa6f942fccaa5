/*
 * Tests the customer-service chat screens: the chat list, a single conversation, and the
 * new-problem form. Each test arranges state by editing the server's "chats" and "chatMessages"
 * records or by posting EventBus events. It then drives the screens with clicks and checks both
 * the RecyclerView rows and the records the server stored. Row and record lookups such as row,
 * stored and last are inherited from the ServiceTestCase chain.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardedor.define.activity.common.Ac_OriginImagePreview;
import com.gardedor.define.bean.ServiceChat;
import com.quarinix.app.R;
import com.quarinix.app.claim2.MineFragment;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.PairListener;
import com.valsafen.apphelp.event.PairSubscription;
import com.valsafen.apphelp.event.TaggedSingle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ChatTest extends ServiceTestCase {

    @Test
    public void chatListShowsUnreadRepliesOpensAChatAndRefreshes() {
        Ac_CustomServiceHistory history = Robolectric.buildActivity(Ac_CustomServiceHistory.class, new Intent()).setup().get();
        RecyclerView list = history.findViewById(R.id.ac_custom_service_history_list_rv);
        // The list fills from the server asynchronously, so the count is awaited rather than read
        // once.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        View first = row(list, 0).itemView;
        assertEquals("客服小安", ((TextView) first.findViewById(R.id.ad_custom_service_history_list_item_name_tv)).getText().toString());
        first.performClick();
        // The row click starts the conversation with the chat as the "Info" parcelable, still
        // carrying its unread count of 1.
        ServiceChat opened = nextStarted(history).getParcelableExtra("Info");
        assertEquals(201, opened.getId());
        assertEquals(1, opened.getUnReadCount());

        // The second chat added on the server only shows after a reload; the
        // "RefreshCustomService" event triggers it, and the count going from 1 to 2 proves the
        // list fetched again.
        server.data.getJSONArray("chats").add(new JSONObject().fluentPut("id", 202).fluentPut("userId", 1)
                .fluentPut("type", 1).fluentPut("message", "无法上传图片").fluentPut("lastupdate", "2030-01-01 00:00:00"));
        EventBus.getInstance().postSingle(new TaggedSingle("RefreshCustomService", opened));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        history.findViewById(R.id.ac_custom_service_history_new_problem_btn).performClick();
        assertEquals(Ac_CustomServiceNewProblem.class.getName(), nextStarted(history).getComponent().getClassName());
    }

    @Test
    public void conversationSendsFailsResendsAndPreviewsImages() throws Exception {
        // The chat reaches the conversation as a ServiceChat parsed from the stored record, the
        // same type the list passes in "Info".
        ServiceChat chat = JSON.parseObject(stored("chats", 201).toJSONString(), ServiceChat.class);
        Ac_CustomServiceMessage page = Robolectric.buildActivity(Ac_CustomServiceMessage.class,
                new Intent().putExtra("Info", chat)).setup().get();
        RecyclerView list = page.findViewById(R.id.ac_custom_service_message_list_lv);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("您好，住院医疗险的等待期一般为30天，意外住院没有等待期。", content(list, 1).getText().toString());
        // Opening the conversation resets the chat's unread count on the server to 0.
        assertEquals(0, stored("chats", 201).getIntValue("unReadCount"));

        // refused by the server: shown as failed; resent, it is kept
        stored("chats", 201).put("userId", 2);
        ((EditText) page.findViewById(R.id.bottom_message_layout_input_et)).setText("那门诊费用能报销吗？");
        page.findViewById(R.id.bottom_message_layout_send_btn).performClick();
        // Row 2 is the new message; its status view turning visible is how a failed send shows.
        waitUntil(() -> row(list, 2).itemView.findViewById(R.id.ad_message_list_item_status_sdv).getVisibility() == View.VISIBLE);
        // The owner is set back before the resend, so the server accepts it this time.
        stored("chats", 201).put("userId", 1);
        operation(content(list, 2)).performClick();
        waitUntil(() -> "那门诊费用能报销吗？".equals(last("chatMessages").getString("message")));
        waitUntil(() -> sent(list, 2));

        // The picked image is 60 by 40, so the stored imageSize reads "60X40", width first.
        pickImage(60, 40);
        waitUntil(() -> last("chatMessages").getIntValue("msgType") == 1);
        assertEquals("60X40", last("chatMessages").getString("imageSize"));
        // Four rows: the two seeded messages, the resent text and the image.
        waitUntil(() -> list.getAdapter().getItemCount() == 4 && sent(list, 3));
        tap(row(list, 3).itemView.findViewById(R.id.ad_message_list_item_content_sdv));
        Intent preview = nextStarted(page);
        assertEquals(Ac_OriginImagePreview.class.getName(), preview.getComponent().getClassName());
        // The preview opens with the image's stored url first in its "Urls" list.
        assertEquals(last("chatMessages").getString("message"), preview.getStringArrayListExtra("Urls").get(0));
    }

    @Test
    public void newProblemMakesAChatShownInTheList() {
        // The main activity is built first and left underneath; nothing is read from it directly.
        Robolectric.buildActivity(Ac_Main.class, new Intent()).setup();
        Ac_CustomServiceNewProblem problem = Robolectric.buildActivity(Ac_CustomServiceNewProblem.class, new Intent()).setup().get();
        problem.findViewById(R.id.ac_custom_service_new_problem_type_claim_btn).performClick();
        ((EditText) problem.findViewById(R.id.ac_custom_service_new_problem_description_et)).setText("理赔申请提交后一直没有进度");
        problem.findViewById(R.id.ac_custom_service_new_problem_submit_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Ac_Main, beneath, opens the chat list on the new chat (started last, so handed back first)
        Intent list = nextStarted(problem);
        // The second intent handed back is the one Ac_Main started first, opening itself on the
        // MineFragment tab.
        assertEquals(MineFragment.class.getSimpleName(), nextStarted(problem).getStringExtra("Position"));
        // The new chat's id is not known in advance, so it is found through the serviceChatId of
        // the last stored message.
        JSONObject made = stored("chats", last("chatMessages").getIntValue("serviceChatId"));
        assertEquals(4, made.getIntValue("type"));
        Ac_CustomServiceHistory history = Robolectric.buildActivity(Ac_CustomServiceHistory.class, list).setup().get();
        // Opened with the intent Ac_Main passed, the list goes straight on into the new chat.
        ServiceChat opened = nextStarted(history).getParcelableExtra("Info");
        assertEquals(made.getIntValue("id"), opened.getId());
        RecyclerView chats = history.findViewById(R.id.ac_custom_service_history_list_rv);
        // Two rows: the seeded chat and the new one.
        waitUntil(() -> chats.getAdapter().getItemCount() == 2);
    }

    @Test
    public void expiredTokenOnTheChatListLogsOut() {
        // With the server's token list empty, the list's first request comes back as a token
        // error.
        server.tokens.clear();
        boolean[] loggedOut = {false};
        PairListener<Boolean, Boolean> listener = (update, tip) -> loggedOut[0] = true;
        EventBus.getInstance().registerPair(new PairSubscription<>("TokenError", Boolean.class, Boolean.class, listener));
        Robolectric.buildActivity(Ac_CustomServiceHistory.class, new Intent()).setup();
        waitUntil(() -> loggedOut[0]);
        // The listener is unregistered so it does not outlive this test on the bus.
        EventBus.getInstance().unregisterPair(listener);
    }

    @Test
    public void conversationWithoutAChatCloses() {
        // With no "Info" extra there is no chat to show, and the activity is already finishing
        // when setup returns.
        assertTrue(Robolectric.buildActivity(Ac_CustomServiceMessage.class, new Intent()).setup().get().isFinishing());
    }
}
