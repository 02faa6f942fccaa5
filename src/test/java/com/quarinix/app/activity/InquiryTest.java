/*
 * Exercises the inquiry screens against the test server: the history tabs chosen by the Position
 * extra, the quick and severe conversations, creating both kinds of inquiry, the doctor profile,
 * the expert web page, and logout on an expired token. Tests read the server's records to check
 * what the app sent, and change them to make the server refuse or accept a request. Screens
 * started from another are taken over with follow or checked with nextStarted instead of being
 * opened by hand. Every check after a request waits with waitUntil because replies arrive
 * asynchronously.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardedor.define.activity.common.Ac_CitySelection;
import com.gardedor.define.activity.common.Ac_DepartmentSelection;
import com.gardedor.define.activity.common.Ac_HospitalSelection;
import com.gardedor.define.bean.InquiryQuick;
import com.gardedor.define.bean.MenuItem;
import com.quarinix.app.R;
import com.quarinix.app.claim2.MineFragment;
import com.quarinix.app.common.UserStore;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.PairListener;
import com.valsafen.apphelp.event.PairSubscription;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class InquiryTest extends ServiceTestCase {

    @Test
    public void historyListsQuickInquiriesAndOpensTheConversation() {
        // Position 0 selects the quick inquiry tab; its one row passes the tapped inquiry on as
        // the Info extra, with id 101 and one unread message.
        Ac_InquiryHistory history = Robolectric.buildActivity(Ac_InquiryHistory.class,
                new Intent().putExtra("Position", 0)).setup().get();
        RecyclerView list = history.findViewById(R.id.fg_my_quick_inquiry_list_rv);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = row(list, 0);
        assertEquals("李明", ((TextView) row.itemView.findViewById(R.id.ad_quick_inquiry_history_list_item_doctor_name_tv)).getText().toString());
        row.itemView.performClick();
        InquiryQuick inquiry = nextStarted(history).getParcelableExtra("Info");
        assertEquals(101, inquiry.getId());
        assertEquals(1, inquiry.getUnReadCount());
    }

    @Test
    public void quickConversationShowsRepliesSendsAndResends() throws Exception {
        // The server's record is turned into an InquiryQuick through JSON, so the screen gets the
        // same fields the server holds.
        InquiryQuick inquiry = JSON.parseObject(stored("inquiries", 101).toJSONString(), InquiryQuick.class);
        Ac_QuickInquiryMessage chat = Robolectric.buildActivity(Ac_QuickInquiryMessage.class,
                new Intent().putExtra("Info", inquiry)).setup().get();
        RecyclerView list = chat.findViewById(R.id.ac_quick_inquiry_message_list_rv);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("您好，建议先连续测量几天血压，并查一下血常规。", content(list, 1).getText().toString());
        assertEquals("李明", ((TextView) chat.findViewById(R.id.ac_quick_inquiry_message_doctor_name_tv)).getText().toString());
        // Opening the conversation marks it read on the server, taking unReadCount down from the 1
        // the history showed to 0.
        assertEquals(0, stored("inquiries", 101).getIntValue("unReadCount"));
        // The operation control on a received bubble copies its text to the clipboard.
        operation(content(list, 1)).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("您好，建议先连续测量几天血压，并查一下血常规。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // a message the server refuses shows as failed; resent, it is kept
        stored("inquiries", 101).put("userId", 2);
        ((EditText) chat.findViewById(R.id.bottom_message_layout_input_et)).setText("谢谢医生，我明天去测血压");
        // With userId 2 on the inquiry the server refuses the send, so the new row 2 shows its
        // failure status.
        chat.findViewById(R.id.bottom_message_layout_send_btn).performClick();
        waitUntil(() -> row(list, 2).itemView.findViewById(R.id.ad_message_list_item_status_sdv).getVisibility() == View.VISIBLE);
        // After the refused send the server holds 4 messages; the resend below brings that to 5.
        assertEquals(4, server.data.getJSONArray("inquiryMessages").size());
        stored("inquiries", 101).put("userId", 1);
        // On a failed row the same operation control resends; with userId 1 restored, the server
        // accepts the message and row 2 turns sent.
        operation(content(list, 2)).performClick();
        waitUntil(() -> server.data.getJSONArray("inquiryMessages").size() == 5 && sent(list, 2));
        assertEquals("谢谢医生，我明天去测血压", last("inquiryMessages").getString("msg"));
        // An image of 40 by 30 is sent, and the server records it as msgType 1 with imageSize
        // 40X30.
        pickImage(40, 30);
        waitUntil(() -> last("inquiryMessages").getIntValue("msgType") == 1);
        assertEquals("40X30", last("inquiryMessages").getString("imageSize"));
        // The list now has four rows: the two first messages, the resent text and the image.
        waitUntil(() -> list.getAdapter().getItemCount() == 4 && sent(list, 3));

        // opened again, the conversation shows the sent messages as sent
        chat.finish();
        Ac_QuickInquiryMessage again = Robolectric.buildActivity(Ac_QuickInquiryMessage.class,
                new Intent().putExtra("Info", inquiry)).setup().get();
        RecyclerView list2 = again.findViewById(R.id.ac_quick_inquiry_message_list_rv);
        waitUntil(() -> list2.getAdapter().getItemCount() == 4);
        assertTrue(sent(list2, 2));
        assertEquals("谢谢医生，我明天去测血压", content(list2, 2).getText().toString());
    }

    @Test
    public void doctorCardOpensThePartnersProfile() {
        InquiryQuick inquiry = JSON.parseObject(stored("inquiries", 101).toJSONString(), InquiryQuick.class);
        Ac_QuickInquiryMessage chat = Robolectric.buildActivity(Ac_QuickInquiryMessage.class,
                new Intent().putExtra("Info", inquiry)).setup().get();
        RecyclerView list = chat.findViewById(R.id.ac_quick_inquiry_message_list_rv);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        chat.findViewById(R.id.ac_quick_inquiry_message_doctor_layout).performClick();
        // The doctor card opens Ac_DoctorInfo, whose good-at text fills in after its own request,
        // hence the wait for non-empty text.
        Ac_DoctorInfo profile = follow(chat, Ac_DoctorInfo.class);
        TextView goodAt = profile.findViewById(R.id.ac_doctor_info_good_at_tv);
        waitUntil(() -> goodAt.getText().length() > 0);
        assertEquals("高血压、冠心病等心血管疾病的诊治", goodAt.getText().toString());
        assertEquals("主任医师", ((TextView) profile.findViewById(R.id.ac_doctor_info_title_tv)).getText().toString());
    }

    @Test
    public void quickInquiryIsSentAndOpensInTheHistory() throws Exception {
        // Ac_Main is set up first because the intents checked after submitting come from it, not
        // from the create screen.
        Robolectric.buildActivity(Ac_Main.class, new Intent()).setup();
        Ac_CreateQuickInquiry create = Robolectric.buildActivity(Ac_CreateQuickInquiry.class,
                new Intent().putExtra("Title", "快速问诊")).setup().get();
        Button patient = create.findViewById(R.id.ac_create_quick_inquiry_patient_btn);
        // The patient button fills in asynchronously with a patient from the server.
        waitUntil(() -> patient.getText().toString().startsWith("张三"));
        pickImage(40, 30);
        EditText text = create.findViewById(R.id.ac_create_quick_inquiry_disease_description_et);
        Button submit = create.findViewById(R.id.ac_create_quick_inquiry_submit_btn);
        text.setText("孩子发烧两天了怎么办");
        // The first description leaves submit disabled and the second enables it; only these two
        // texts are pinned.
        assertFalse(submit.isEnabled());
        text.setText("孩子发烧两天了，体温38.5度");
        assertTrue(submit.isEnabled());
        submit.performClick();

        // Ac_Main, beneath, opens the history on the new inquiry (started last, so handed back first)
        Intent history = nextStarted(create);
        // Position 0 is the quick tab, as in the history test above.
        assertEquals(0, history.getIntExtra("Position", -1));
        // The second intent tells Ac_Main to show MineFragment, named by its simple class name.
        assertEquals(MineFragment.class.getSimpleName(), nextStarted(create).getStringExtra("Position"));
        JSONObject sent = last("inquiryMessages");
        assertEquals("40X30", sent.getString("imageSize"));
        // Built from that same intent, the history opens the new inquiry at once; its id must
        // equal the inquiryId of the last stored message.
        Ac_InquiryHistory page = Robolectric.buildActivity(Ac_InquiryHistory.class, history).setup().get();
        InquiryQuick opened = nextStarted(page).getParcelableExtra("Info");
        assertEquals("孩子发烧两天了，体温38.5度", opened.getInquiryText());
        assertEquals(sent.getIntValue("inquiryId"), opened.getId());
    }

    @Test
    public void severeInquiryTakesCityHospitalAndDepartment() {
        Ac_CreateSevereInquiry create = Robolectric.buildActivity(Ac_CreateSevereInquiry.class,
                new Intent().putExtra("Title", "重疾服务")).setup().get();
        TextView patient = create.findViewById(R.id.ac_create_severe_inquiry_patient_tv);
        waitUntil(() -> patient.getText().toString().startsWith("张三"));

        create.findViewById(R.id.ac_create_severe_inquiry_city_layout).performClick();
        // follow takes over the screen that create started; tapping the located-city button picks
        // 上海市 once locating has filled it in.
        Ac_CitySelection cities = follow(create, Ac_CitySelection.class);
        Button located = cities.findViewById(R.id.ad_city_list_header_located_city_btn);
        waitUntil(() -> located.getText().toString().equals("当前定位：上海市"));
        tap(located);

        create.findViewById(R.id.ac_create_severe_inquiry_hospital_layout).performClick();
        Ac_HospitalSelection hospitals = follow(create, Ac_HospitalSelection.class);
        RecyclerView hospitalList = hospitals.findViewById(R.id.ac_hospital_selection_hospital_list_rv);
        waitUntil(() -> hospitalList.getAdapter().getItemCount() == 7);
        // Row 3 of the seven hospitals is 浦东新区东方医院, which the create screen then shows.
        tap(row(hospitalList, 3).itemView);
        assertEquals("浦东新区东方医院", ((TextView) create.findViewById(R.id.ac_create_severe_inquiry_hospital_tv)).getText().toString());

        create.findViewById(R.id.ac_create_severe_inquiry_department_layout).performClick();
        Ac_DepartmentSelection departments = follow(create, Ac_DepartmentSelection.class);
        ListView level1 = departments.findViewById(R.id.ac_department_selection_level_1_lv);
        ListView level2 = departments.findViewById(R.id.ac_department_selection_level_2_lv);
        waitUntil(() -> level1.getAdapter().getCount() == 2);
        // No wait sits between the two clicks, so picking level-1 entry 1 must fill level 2 at
        // once; its entry 0 is 呼吸内科.
        level1.performItemClick(null, 1, 0);
        level2.performItemClick(null, 0, 0);
        assertEquals("呼吸内科", ((TextView) create.findViewById(R.id.ac_create_severe_inquiry_department_tv)).getText().toString());

        ((EditText) create.findViewById(R.id.ac_create_severe_inquiry_disease_description_et)).setText("体检发现肺部结节，想请专家看看");
        create.findViewById(R.id.ac_create_severe_inquiry_submit_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MineFragment.class.getSimpleName(), nextStarted(create).getStringExtra("Position"));
        // The new inquiry's id comes from the last stored message; its city, hospital and
        // department ids are stored as strings, and its order starts at status 0.
        JSONObject inquiry = stored("inquiries", last("inquiryMessages").getIntValue("inquiryId"));
        assertEquals("310100", inquiry.getString("cityId"));
        assertEquals("504", inquiry.getString("hospitalId"));
        assertEquals("921", inquiry.getString("departmentId"));
        assertEquals(0, inquiry.getJSONObject("order").getIntValue("status"));
    }

    @Test
    public void severeConversationFromTheHistoryShowsItsOrderAndSends() {
        Ac_InquiryHistory history = Robolectric.buildActivity(Ac_InquiryHistory.class,
                new Intent().putExtra("Position", 1)).setup().get();
        RecyclerView inquiries = history.findViewById(R.id.fg_my_severe_inquiry_list_rv);
        waitUntil(() -> inquiries.getAdapter().getItemCount() == 1);
        row(inquiries, 0).itemView.performClick();
        Ac_SevereInquiryMessage chat = follow(history, Ac_SevereInquiryMessage.class);
        RecyclerView list = chat.findViewById(R.id.ac_severe_inquiry_message_list_rv);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("已收到您的申请，支付服务费后为您安排胸外科专家。", content(list, 1).getText().toString());

        ((EditText) chat.findViewById(R.id.bottom_message_layout_input_et)).setText("好的，今天支付");
        tap(chat.findViewById(R.id.bottom_message_layout_send_btn));
        waitUntil(() -> "好的，今天支付".equals(last("inquiryMessages").getString("msg")));
        assertEquals(102, last("inquiryMessages").getIntValue("inquiryId"));

        chat.findViewById(R.id.ac_severe_inquiry_message_order_layout).performClick();
        assertEquals(Ac_Pay.class.getName(), nextStarted(chat).getComponent().getClassName());
    }

    @Test
    public void expertPageLoadsItsPluginUnderTheHostsButtons() {
        // Before Position 2 is opened, a menu item with extId myExpertInquiry and type 1 is added
        // to the logged-in user's menu, and request 13 is answered with the expert page URL. The
        // WebView then shows that page and the history stays open.
        MenuItem menu = new MenuItem();
        menu.setExtId("myExpertInquiry");
        menu.setType(1);
        UserStore.getUser().getMenuList().add(menu);
        server.on(13, call -> new JSONObject().fluentPut("url", server.url() + "files/expert.html"));
        Ac_InquiryHistory history = Robolectric.buildActivity(Ac_InquiryHistory.class,
                new Intent().putExtra("Position", 2)).setup().get();
        WebView page = history.findViewById(R.id.fg_my_expert_inquiry_wb);
        waitUntil(() -> page.getVisibility() == View.VISIBLE);
        assertEquals(server.url() + "files/expert.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(history.isFinishing());
    }

    @Test
    public void expiredTokenOnTheSevereListLogsOut() {
        // Clearing the server's tokens makes the severe list's request fail, which must post a
        // TokenError pair on the event bus.
        server.tokens.clear();
        // A one-element array lets the lambda set the flag, since a lambda can capture only
        // effectively final locals.
        boolean[] loggedOut = {false};
        PairListener<Boolean, Boolean> listener = (update, tip) -> loggedOut[0] = true;
        EventBus.getInstance().registerPair(new PairSubscription<>("TokenError", Boolean.class, Boolean.class, listener));
        Robolectric.buildActivity(Ac_InquiryHistory.class, new Intent().putExtra("Position", 1)).setup();
        waitUntil(() -> loggedOut[0]);
        // Unregistered so the listener does not outlive this test.
        EventBus.getInstance().unregisterPair(listener);
    }
}
