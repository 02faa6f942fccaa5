/*
 * Robolectric tests of the shop and order flows against the test server: the product mall and
 * detail screens, the purchase screen that quotes and then applies, the questionnaire an order
 * needs, the order list's delete and pay actions, and the membership page. Before each test
 * PayTask's test flag is set to unpaid and the user logs in by posting request 2 directly through
 * the app's NetworkClient; after each the flag is cleared again, so a test that pays does not
 * carry over into the next. Shared helpers post numbered requests, look orders up in server.data
 * and find rows of recycler and expandable lists on screen. pairListener copies both values of the
 * latest pair event into pair, which tests poll after calling listenFor.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.gardedor.define.bean.User;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.AppTestCase;
import com.quarinix.app.R;
import com.quarinix.app.common.UserStore;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.PairListener;
import com.valsafen.apphelp.event.PairSubscription;
import com.valsafen.apphelp.util.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends AppTestCase {

    /**
     * Written by pairListener from the event bus; tests wait until a slot turns non-null.
     */
    private final Object[] pair = new Object[2];
    private final PairListener<Object, Object> pairListener = (first, second) -> {
        pair[0] = first;
        pair[1] = second;
    };

    /** Posts request n with values under k0, k1, ... through the app's client and returns the reply. */
    private static String post(int n, String... values) {
        Map<String, String> form = new HashMap<>();
        // Values map to keys by position, the ith value under URL.parameterKeys(n)[i]; more values
        // than keys throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) form.put(URL.parameterKeys(n)[i], values[i]);
        // Blocks until the observable gives its single reply, so the test thread gets the body as
        // a plain string.
        return NetworkClient.getInstance().postForm(URL.httpInterface(n), form).toBlocking().single();
    }

    @Before
    public void logIn() throws Exception {
        // With the flag false a payment answers as cancelled, which
        // anUnpaidAnswerLeavesTheOrderUnpaid relies on.
        PayTask.setPaidForTest(false);
        // Request 2 with the phone, the encrypted password abc123 and three further values; the
        // parsed reply's data is the user saved as logged in.
        User user = ResponseParser.parseWithData(post(2, "13800000001", EncryptUtils.encrypt("abc123"), "1", "v2.3.0", "{}"),
                User.class).getData();
        UserStore.saveUser(user);
    }

    @After
    public void unpaid() {
        PayTask.setPaidForTest(false);
    }

    private void listenFor(String tag) {
        // Registers a new subscription on each call; tests call it once, right before the action
        // that posts the tag.
        EventBus.getInstance().registerPair(new PairSubscription<>(tag, Object.class, Object.class, pairListener));
    }

    private JSONObject order(int id) {
        for (Object order : server.data.getJSONArray("orders")) {
            // Linear search by id; null once the order is gone, as after a delete.
            if (((JSONObject) order).getIntValue("id") == id) return (JSONObject) order;
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not bound, so callers
        // first wait for the child count.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void mallListsCategoriesAndOpensDetailOrProductPage() {
        Ac_InsuranceProductMall mall = Robolectric.buildActivity(Ac_InsuranceProductMall.class).setup().get();
        // Three categories load, the first being the all-products one with two sale products.
        waitUntil(() -> mall.products.size() == 3);
        assertEquals("全部", mall.products.get(0).getName());
        assertEquals(2, mall.products.get(0).getSaleProducts().size());
        RecyclerView list = mall.findViewById(R.id.fg_insurance_product_list_rv);
        // Waits until both products are bound as rows before clicking them.
        waitUntil(() -> list.getChildCount() == 2);
        row(list, 0).performClick();
        // Product 301 opens its detail screen by id.
        assertEquals(301, nextStarted(mall).getIntExtra("Id", -1));
        row(list, 1).performClick();
        Intent page = nextStarted(mall);
        assertEquals(Ac_WebBrowse.class.getName(), page.getComponent().getClassName());
        // Product 302 instead opens a web page whose url carries the token as k0 and the product
        // as subject.
        assertEquals(server.url() + "files/product.html?k0=" + UserStore.getToken() + "&subject=302", page.getStringExtra("Url"));
    }

    @Test
    public void detailShowsPlansAndBuysTheChosenOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_InsuranceProductDetail.class).putExtra("Id", 301);
        Ac_InsuranceProductDetail detail = Robolectric.buildActivity(Ac_InsuranceProductDetail.class, intent).setup().get();
        TextView price = detail.findViewById(R.id.ac_insurance_product_detail_elements_price_tv);
        // The price loads asynchronously; the first plan starts at 199.
        waitUntil(() -> price.getText().toString().startsWith("199"));
        TextView clauses = detail.findViewById(R.id.ac_insurance_product_detail_elements_tip_tv);
        assertEquals("投保前请仔细阅读《产品须知》和《保险条款》", clauses.getText().toString());
        ViewGroup tabs = detail.findViewById(R.id.ac_insurance_product_detail_elements_tab_layout);
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        // The second tab switches to the 399 plan at once, with no wait.
        assertTrue(price.getText().toString().startsWith("399"));
        detail.findViewById(R.id.ac_insurance_product_detail_purchase_btn).performClick();
        Intent purchase = nextStarted(detail);
        assertEquals(Ac_InsuranceProductPurchase.class.getName(), purchase.getComponent().getClassName());
        // The chosen plan's index, 1, goes to the purchase screen along with the product as JSON.
        assertEquals(1, purchase.getIntExtra("Position", -1));
        assertEquals(301, JSON.parseObject(purchase.getStringExtra("Info")).getIntValue("id"));
    }

    @Test
    public void purchaseQuotesAndAppliesThenTheOrderListOpensTheQuestionnaire() {
        // The first sale product on the server is passed as the Info JSON, with plan 1, as the
        // detail screen passes them.
        String product = server.data.getJSONArray("saleProducts").getString(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_InsuranceProductPurchase.class)
                .putExtra("Info", product).putExtra("Position", 1);
        Ac_InsuranceProductPurchase purchase = Robolectric.buildActivity(Ac_InsuranceProductPurchase.class, intent).setup().get();
        Button button = purchase.findViewById(R.id.ac_insurance_product_purchase_bottom_operate_btn);
        // The bottom button shows once the defaults are loaded: the insured person and a masked
        // card number.
        waitUntil(button::isShown);
        assertEquals("张三", ((TextView) purchase.findViewById(R.id.ac_insurance_product_purchase_insured_tv)).getText().toString());
        assertTrue(((TextView) purchase.findViewById(R.id.ac_insurance_product_purchase_credit_card_tv)).getText().toString()
                .startsWith("6222 **** **** **** 789"));
        purchase.findViewById(R.id.ac_insurance_product_purchase_insured_layout).performClick();
        Ac_PersonList persons = follow(purchase, Ac_PersonList.class);
        View picked = persons.findViewById(R.id.ac_person_list_multi_choice_confirm_btn);
        // Confirm turns enabled once the preselected persons are loaded; clicking it keeps that
        // choice.
        waitUntil(picked::isEnabled);
        picked.performClick();
        purchase.findViewById(R.id.ac_insurance_product_purchase_credit_card_layout).performClick();
        // The card chooser is opened with type 42, the same type CreditCardTest uses for picking a
        // card.
        assertEquals(42, nextStarted(purchase).getIntExtra("Type", -1));
        // The first press gets a quote; the wait below sees the price end in 399 for plan 1.
        button.performClick();
        TextView price = purchase.findViewById(R.id.ac_insurance_product_purchase_price_tv);
        waitUntil(() -> price.getText().toString().endsWith("399"));
        // Listens before the second press, which applies and starts the main screen.
        listenFor("SwitchMainTab");
        button.performClick();
        assertEquals(Ac_Main.class.getName(), nextStarted(purchase).getComponent().getClassName());
        // The second value of SwitchMainTab is a Bundle holding the order list's title and its
        // arguments.
        waitUntil(() -> pair[1] != null);
        // The new order is the third on the server, in status 7.
        JSONObject order = server.data.getJSONArray("orders").getJSONObject(2);
        assertEquals(7, order.getIntValue("status"));
        Bundle orders = (Bundle) pair[1];
        Ac_OrderList list = Robolectric.buildActivity(Ac_OrderList.class, new Intent(purchase, Ac_OrderList.class)
                .putExtra("Title", orders.getString("Title")).putExtra("Bundle", orders.getBundle("Bundle"))).setup().get();
        assertEquals("我的订单", ((TextView) list.findViewById(R.id.ac_order_list_title_tv)).getText().toString());
        // Opened with that bundle, the order list at once starts the questionnaire for the new
        // order.
        Intent questionnaire = nextStarted(list);
        assertEquals(Ac_Questionnaire.class.getName(), questionnaire.getComponent().getClassName());
        assertEquals(order.getIntValue("id"), questionnaire.getIntExtra("Id", -1));
    }

    private static View groupOrChild(ExpandableListView list, int group, int child) {
        // A negative child means the group row itself; the packed position becomes a flat one,
        // minus the first visible position, to give the child view on screen, and a row off screen
        // gives null.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
    }

    private static void type(View input, String text) {
        // Focus first, as a user typing would; the assert fails if the view cannot take focus.
        assertTrue(input.requestFocus());
        ((TextView) input).setText(text);
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    public void questionnaireRefusesAnEmptyRequiredAnswerThenSubmitsAllKinds() {
        String reply = post(33, UserStore.getToken(), "301", "3012", "-1", "-1", "11", "-1", "1", "401", "");
        // Request 33 creates an order for product 301 directly, and the reply's errormsg carries
        // the new order's id.
        int orderId = Integer.parseInt(JSON.parseObject(reply).getString("errormsg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_Questionnaire.class).putExtra("Id", orderId);
        Ac_Questionnaire screen = Robolectric.buildActivity(Ac_Questionnaire.class, intent).setup().get();
        ViewGroup pages = screen.findViewById(R.id.ac_questionnaire_vp);
        waitUntil(() -> pages.getChildCount() == 1);
        ExpandableListView list = (ExpandableListView) pages.getChildAt(0);
        View submit = screen.findViewById(R.id.ac_questionnaire_submit_btn);
        submit.performClick();
        // Submitting with blank answers names the person and lists the unanswered required
        // questions.
        assertEquals("张三的：<1.> <2.> 未完成", tipText());
        type(groupOrChild(list, 0, -1).findViewById(R.id.ad_questionnaire_item_fill_blanks_short_answer_et), "175");
        groupOrChild(list, 1, -1).findViewById(R.id.ad_questionnaire_item_judgment_no_rb).performClick();
        groupOrChild(list, 3, 0).findViewById(R.id.ad_questionnaire_option_item_choice_description_tv).performClick();
        // Runs the main looper's pending tasks after each option click, before the next row is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        groupOrChild(list, 3, 2).findViewById(R.id.ad_questionnaire_option_item_choice_description_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Option 2, once chosen, takes an extra text, saved as additionalInputValue.
        type(groupOrChild(list, 3, 2).findViewById(R.id.ad_questionnaire_option_item_choice_additional_et), "哮喘");
        type(groupOrChild(list, 4, -1).findViewById(R.id.ad_questionnaire_item_fill_blanks_long_answer_et), "无");
        submit.performClick();
        waitUntil(screen::isFinishing);
        JSONObject sheet = server.data.getJSONArray("answerSheets").getJSONObject(0);
        assertEquals("175", sheet.getJSONArray("questions").getJSONObject(0).getJSONObject("question").getString("answer"));
        // The judgment answer no is saved as 2; question 2 was not touched and is saved with
        // option 31.
        assertEquals("2", sheet.getJSONArray("questions").getJSONObject(1).getJSONObject("question").getString("answer"));
        assertEquals("31", sheet.getJSONArray("questions").getJSONObject(2).getJSONObject("question").getString("answer"));
        JSONObject history = sheet.getJSONArray("questions").getJSONObject(3).getJSONObject("question");
        // Several chosen options are joined with an underscore, so options 41 and 43 give 41_43.
        assertEquals("41_43", history.getString("answer"));
        assertEquals("哮喘", history.getJSONArray("options").getJSONObject(2).getString("additionalInputValue"));
        // After the questionnaire is submitted the order is in status 0.
        assertEquals(0, order(orderId).getIntValue("status"));
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tip_tv)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private Ac_OrderList openOrders() {
        Ac_OrderList list = Robolectric.buildActivity(Ac_OrderList.class,
                new Intent(RuntimeEnvironment.getApplication(), Ac_OrderList.class).putExtra("Title", "我的订单")).setup().get();
        ExpandableListView orders = list.findViewById(R.id.ac_order_list_lv);
        // getCount counts flat rows, groups and their expanded children together, not orders.
        waitUntil(() -> orders.getCount() == 5);
        return list;
    }

    private static View orderRow(Ac_OrderList list, int order) {
        // Child 0 of an order's group is the row that carries its action buttons.
        return groupOrChild(list.findViewById(R.id.ac_order_list_lv), order, 0);
    }

    /** Pays the order that Ac_Pay shows, through its only channel. */
    private static Ac_Pay pay(Ac_Pay pay) {
        ListView channels = pay.findViewById(R.id.ac_pay_partner_list_lv);
        // The pay screen lists one channel; item 0 is picked before the pay button is pressed.
        waitUntil(() -> channels.getChildCount() == 1);
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        pay.findViewById(R.id.ac_pay_bottom_pay_btn).performClick();
        return pay;
    }

    @Test
    public void orderListDeletesAnUnpaidOrder() {
        Ac_OrderList list = openOrders();
        assertEquals("待支付", ((TextView) orderRow(list, 0).findViewById(R.id.ad_order_list_item_bottom_operate_btn)).getText());
        // Only the unpaid first order shows a delete button; the second does not.
        assertFalse(orderRow(list, 1).findViewById(R.id.ad_my_order_list_item_bottom_delete_btn).isShown());
        orderRow(list, 0).findViewById(R.id.ad_my_order_list_item_bottom_delete_btn).performClick();
        confirm();
        ExpandableListView orders = list.findViewById(R.id.ac_order_list_lv);
        waitUntil(() -> orders.getExpandableListAdapter().getGroupCount() == 1);
        // Order 502 is the unpaid one, now removed from the server.
        assertNull(order(502));
        // the last order, gone elsewhere, leaves the list on a refresh
        server.data.getJSONArray("orders").clear();
        RefreshLayout refresh = list.findViewById(R.id.ac_order_list_refresh_layout);
        refreshClosed(refresh);
        refresh.autoRefresh();
        waitUntil(() -> orders.getExpandableListAdapter().getGroupCount() == 0);
    }

    @Test
    public void payingAnUnpaidOrderMarksItPaidAndReloadsTheList() {
        // With the flag set the pay call answers as paid.
        PayTask.setPaidForTest(true);
        Ac_OrderList list = openOrders();
        orderRow(list, 0).findViewById(R.id.ad_order_list_item_bottom_operate_btn).performClick();
        Ac_Pay pay = follow(list, Ac_Pay.class);
        assertEquals("基础版（张三）", ((TextView) pay.findViewById(R.id.ad_order_list_item_name_tv)).getText().toString());
        assertEquals("¥199", ((TextView) pay.findViewById(R.id.ac_pay_bottom_pay_price_tv)).getText().toString());
        // pay returns the screen it was given, so this waits for the pay screen to finish.
        waitUntil(pay(pay)::isFinishing);
        // Status 1 marks the order paid; the list then reloads and shows the success label.
        assertEquals(1, order(502).getIntValue("status"));
        waitUntil(() -> "支付成功".equals(((TextView) orderRow(list, 0).findViewById(R.id.ad_order_list_item_bottom_operate_btn))
                .getText().toString()));
    }

    @Test
    public void anUnpaidAnswerLeavesTheOrderUnpaid() {
        Ac_OrderList list = openOrders();
        orderRow(list, 0).findViewById(R.id.ad_order_list_item_bottom_operate_btn).performClick();
        Ac_Pay pay = pay(follow(list, Ac_Pay.class));
        // With the flag false the payment is cancelled: a toast appears, the pay screen stays open
        // and order 502 stays unpaid.
        waitUntil(() -> ShadowToast.getLatestToast() != null && "取消支付".equals(toastText()));
        assertFalse(pay.isFinishing());
        assertEquals(0, order(502).getIntValue("status"));
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    public void vipPageCallsAndOpensItsServicesAndABoughtMembershipLogsInAgain() {
        // The call permission and a ready SIM let the hotline row go on to start a call intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        Ac_VIP vip = Robolectric.buildActivity(Ac_VIP.class, new Intent(RuntimeEnvironment.getApplication(), Ac_VIP.class)
                .putExtra("Title", "会员")).setup().get();
        RecyclerView elements = vip.findViewById(R.id.ac_vip_element_list_rv);
        // Four service rows are bound before any is clicked.
        waitUntil(() -> elements.getChildCount() == 4);
        // the menu plugin's page, as the main screen's part of the server would answer request 13
        server.on(13, call -> JSON.parseObject("{\"url\": \"https://vip.example.com/" + call.get(1) + "\"}"));
        // Row 1's request carries vipBenefit1 as its second value, which the handler above puts
        // into the url.
        row(elements, 1).performClick();
        assertEquals("https://vip.example.com/vipBenefit1", nextStarted(vip).getStringExtra("Url"));
        row(elements, 2).performClick();
        Intent severe = nextStarted(vip);
        assertEquals("重症服务", severe.getStringExtra("Title"));
        row(elements, 3).performClick();
        // The hotline number shows in a dialog whose positive button places the call.
        assertEquals("4008001234", tipText());
        assertEquals("呼叫", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        confirm();
        assertEquals("tel:4008001234", nextStarted(vip).getDataString());
        vip.findViewById(R.id.ac_vip_upgrade_btn).performClick();
        Ac_VIPPurchase purchase = follow(vip, Ac_VIPPurchase.class);
        ListView products = purchase.findViewById(R.id.ac_vip_purchase_product_list_lv);
        waitUntil(() -> products.getChildCount() == 2);
        // Picks the second membership product.
        products.performItemClick(products.getChildAt(1), 1, 0);
        purchase.findViewById(R.id.ac_vip_purchase_bottom_purchase_btn).performClick();
        Ac_Pay pay = follow(purchase, Ac_Pay.class);
        // Set to paid only now, right before paying, so earlier steps run with the unpaid default.
        PayTask.setPaidForTest(true);
        listenFor("TokenError");
        pay(pay);
        // A bought membership posts TokenError with true as its first value, making the app log in
        // again.
        waitUntil(() -> pair[0] != null);
        assertEquals(Boolean.TRUE, pair[0]);
        JSONObject user = server.data.getJSONArray("users").getJSONObject(0).getJSONObject("user");
        // The server's user now holds membership 602.
        assertEquals(602, user.getJSONObject("userVIP").getJSONObject("vip").getIntValue("id"));
    }
}
