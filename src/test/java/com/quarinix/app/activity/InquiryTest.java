package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardedor.define.activity.common.Ac_CitySelection;
import com.gardedor.define.activity.common.Ac_DepartmentSelection;
import com.gardedor.define.activity.common.Ac_HospitalSelection;
import com.gardedor.define.bean.InquiryQuick;
import com.gardedor.define.bean.MenuItem;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.bean.User;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.AppTestCase;
import com.quarinix.app.R;
import com.quarinix.app.claim2.MineFragment;
import com.quarinix.app.common.UserStore;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.PairListener;
import com.valsafen.apphelp.event.PairSubscription;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.util.EncryptUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class InquiryTest extends AppTestCase {

    /** Logs in the seeded account as the app does: request 2, then the user kept in UserStore. */
    static User logIn() throws Exception {
        String[] keys = URL.parameterKeys(2);
        Map<String, String> form = new HashMap<>();
        form.put(keys[0], "13800000001");
        form.put(keys[1], EncryptUtils.encrypt("abc123"));
        User user = ResponseParser.parseWithData(
                NetworkClient.getInstance().postForm(URL.httpInterface(2), form).toBlocking().first(), User.class).getData();
        UserStore.saveUser(user);
        return user;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private JSONObject stored(String list, int id) {
        for (Object item : server.data.getJSONArray(list)) {
            if (((JSONObject) item).getIntValue("id") == id) return (JSONObject) item;
        }
        return null;
    }

    private JSONObject lastMessage() {
        return (JSONObject) server.data.getJSONArray("inquiryMessages").get(server.data.getJSONArray("inquiryMessages").size() - 1);
    }

    static TextView content(RecyclerView list, int position) {
        return row(list, position).itemView.findViewById(R.id.ad_message_list_item_content_tv);
    }

    /** The first operation of the long-press menu of a message bubble. */
    static View operation(TextView bubble) {
        bubble.performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return row((RecyclerView) popup.getContentView().findViewById(R.id.pw_message_list_item_operation_rv), 0).itemView;
    }

    /** A picked image as the album picker reports it ("LocalImagePicked"), sent as the original file. */
    static void pickImage(int width, int height) throws Exception {
        File file = File.createTempFile("picked", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        PickedImage image = new PickedImage();
        image.setPath(file.getPath());
        image.setSize(new Point(width, height));
        image.setSendOriginImage(true);
        EventBus.getInstance().postSingle(new TaggedSingle("LocalImagePicked", Collections.singletonList(image)));
    }

    @Before
    public void logInFirst() throws Exception {
        logIn();
    }

    @Test
    public void historyListsQuickInquiriesAndOpensTheConversation() {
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
        InquiryQuick inquiry = JSON.parseObject(stored("inquiries", 101).toJSONString(), InquiryQuick.class);
        Ac_QuickInquiryMessage chat = Robolectric.buildActivity(Ac_QuickInquiryMessage.class,
                new Intent().putExtra("Info", inquiry)).setup().get();
        RecyclerView list = chat.findViewById(R.id.ac_quick_inquiry_message_list_rv);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("您好，建议先连续测量几天血压，并查一下血常规。", content(list, 1).getText().toString());
        assertEquals("李明", ((TextView) chat.findViewById(R.id.ac_quick_inquiry_message_doctor_name_tv)).getText().toString());
        assertEquals(0, stored("inquiries", 101).getIntValue("unReadCount"));
        operation(content(list, 1)).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("您好，建议先连续测量几天血压，并查一下血常规。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // a message the server refuses shows as failed; resent, it is kept
        stored("inquiries", 101).put("userId", 2);
        ((EditText) chat.findViewById(R.id.bottom_message_layout_input_et)).setText("谢谢医生，我明天去测血压");
        chat.findViewById(R.id.bottom_message_layout_send_btn).performClick();
        waitUntil(() -> row(list, 2).itemView.findViewById(R.id.ad_message_list_item_status_sdv).getVisibility() == View.VISIBLE);
        assertEquals(4, server.data.getJSONArray("inquiryMessages").size());
        stored("inquiries", 101).put("userId", 1);
        operation(content(list, 2)).performClick();
        waitUntil(() -> server.data.getJSONArray("inquiryMessages").size() == 5);
        assertEquals("谢谢医生，我明天去测血压", lastMessage().getString("msg"));
        pickImage(40, 30);
        waitUntil(() -> lastMessage().getIntValue("msgType") == 1);
        assertEquals("40X30", lastMessage().getString("imageSize"));

        // the sent message comes back in the next fetch
        chat.finish();
        Ac_QuickInquiryMessage again = Robolectric.buildActivity(Ac_QuickInquiryMessage.class,
                new Intent().putExtra("Info", inquiry)).setup().get();
        RecyclerView list2 = again.findViewById(R.id.ac_quick_inquiry_message_list_rv);
        waitUntil(() -> list2.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, row(list2, 2).itemView.findViewById(R.id.ad_message_list_item_status_sdv).getVisibility());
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
        Ac_DoctorInfo profile = follow(chat, Ac_DoctorInfo.class);
        TextView goodAt = profile.findViewById(R.id.ac_doctor_info_good_at_tv);
        waitUntil(() -> goodAt.getText().length() > 0);
        assertEquals("高血压、冠心病等心血管疾病的诊治", goodAt.getText().toString());
        assertEquals("主任医师", ((TextView) profile.findViewById(R.id.ac_doctor_info_title_tv)).getText().toString());
    }

    @Test
    public void quickInquiryIsSentAndOpensInTheHistory() throws Exception {
        Robolectric.buildActivity(Ac_Main.class, new Intent()).setup();
        Ac_CreateQuickInquiry create = Robolectric.buildActivity(Ac_CreateQuickInquiry.class,
                new Intent().putExtra("Title", "快速问诊")).setup().get();
        Button patient = create.findViewById(R.id.ac_create_quick_inquiry_patient_btn);
        waitUntil(() -> patient.getText().toString().startsWith("张三"));
        pickImage(40, 30);
        EditText text = create.findViewById(R.id.ac_create_quick_inquiry_disease_description_et);
        Button submit = create.findViewById(R.id.ac_create_quick_inquiry_submit_btn);
        text.setText("孩子发烧两天了怎么办");
        assertFalse(submit.isEnabled());
        text.setText("孩子发烧两天了，体温38.5度");
        assertTrue(submit.isEnabled());
        submit.performClick();

        // Ac_Main, beneath, opens the history on the new inquiry (started last, so handed back first)
        Intent history = nextStarted(create);
        assertEquals(0, history.getIntExtra("Position", -1));
        assertEquals(MineFragment.class.getSimpleName(), nextStarted(create).getStringExtra("Position"));
        JSONObject sent = lastMessage();
        assertEquals("40X30", sent.getString("imageSize"));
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
        Ac_CitySelection cities = follow(create, Ac_CitySelection.class);
        Button located = cities.findViewById(R.id.ad_city_list_header_located_city_btn);
        waitUntil(() -> located.getText().toString().equals("当前定位：上海"));
        located.performClick();

        create.findViewById(R.id.ac_create_severe_inquiry_hospital_layout).performClick();
        Ac_HospitalSelection hospitals = follow(create, Ac_HospitalSelection.class);
        RecyclerView hospitalList = hospitals.findViewById(R.id.ac_hospital_selection_hospital_list_rv);
        waitUntil(() -> hospitalList.getAdapter().getItemCount() == 2);
        row(hospitalList, 1).itemView.performClick();
        assertEquals("上海市胸科医院", ((TextView) create.findViewById(R.id.ac_create_severe_inquiry_hospital_tv)).getText().toString());

        create.findViewById(R.id.ac_create_severe_inquiry_department_layout).performClick();
        Ac_DepartmentSelection departments = follow(create, Ac_DepartmentSelection.class);
        ListView level1 = departments.findViewById(R.id.ac_department_selection_level_1_lv);
        ListView level2 = departments.findViewById(R.id.ac_department_selection_level_2_lv);
        waitUntil(() -> level1.getAdapter().getCount() == 2);
        level1.performItemClick(null, 1, 0);
        level2.performItemClick(null, 0, 0);
        assertEquals("呼吸内科", ((TextView) create.findViewById(R.id.ac_create_severe_inquiry_department_tv)).getText().toString());

        ((EditText) create.findViewById(R.id.ac_create_severe_inquiry_disease_description_et)).setText("体检发现肺部结节，想请专家看看");
        create.findViewById(R.id.ac_create_severe_inquiry_submit_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MineFragment.class.getSimpleName(), nextStarted(create).getStringExtra("Position"));
        JSONObject inquiry = stored("inquiries", lastMessage().getIntValue("inquiryId"));
        assertEquals("310100", inquiry.getString("cityId"));
        assertEquals("802", inquiry.getString("hospitalId"));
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
        chat.findViewById(R.id.bottom_message_layout_send_btn).performClick();
        waitUntil(() -> "好的，今天支付".equals(lastMessage().getString("msg")));
        assertEquals(102, lastMessage().getIntValue("inquiryId"));

        chat.findViewById(R.id.ac_severe_inquiry_message_order_layout).performClick();
        assertEquals(Ac_Pay.class.getName(), nextStarted(chat).getComponent().getClassName());
    }

    @Test
    public void expertPageLoadsItsPluginUnderTheHostsButtons() {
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
        server.tokens.clear();
        boolean[] loggedOut = {false};
        PairListener<Boolean, Boolean> listener = (update, tip) -> loggedOut[0] = true;
        EventBus.getInstance().registerPair(new PairSubscription<>("TokenError", Boolean.class, Boolean.class, listener));
        Robolectric.buildActivity(Ac_InquiryHistory.class, new Intent().putExtra("Position", 1)).setup();
        waitUntil(() -> loggedOut[0]);
        EventBus.getInstance().unregisterPair(listener);
    }
}
