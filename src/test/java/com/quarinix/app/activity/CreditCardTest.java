/*
 * Robolectric tests of the bank-card screens against the card data the test server holds in
 * server.data. One test opens the card list from the mine tab, adds a card with a photo, deletes
 * the seeded one and sees the list empty on refresh. The other opens the list for picking, is
 * refused on an incomplete card, completes it in the form, then picks it and catches what is
 * posted. Helpers read rows straight from the list's adapter, and form waits for the info screen's
 * save button before any input.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardedor.define.bean.BankAccount;
import com.gardedor.define.check.Rule;
import com.quarinix.app.AppTestCase;
import com.quarinix.app.R;
import com.quarinix.app.claim2.MineFragment;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.navigation.IntentNavigator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CreditCardTest extends AppTestCase {

    /**
     * Each list posted under CreditCardPicked is appended here by pickListener, so
     * picked.get(0).get(0) is the first card of the first post.
     */
    private final List<List> picked = new ArrayList<>();
    // the event bus holds its listeners weakly
    private final SingleListener<List> pickListener = picked::add;

    @Before
    public void logIn() throws Exception {
        // these cases start from the seeded card that lacks its photo alone
        serverCards().removeIf(card -> ((JSONObject) card).getIntValue("id") != 31);
        // The data of a login reply for the password abc123 is saved as the current user, so each
        // screen opens with a logged-in user.
        UserStore.saveUser(PasswordTest.logInRequest("abc123").getData());
    }

    private JSONArray serverCards() {
        return server.data.getJSONArray("cards");
    }

    /**
     * Builds row i fresh through the adapter rather than reading the ListView's children, so it
     * also reaches rows that are not laid out; index rows(list) is the footer, which is why
     * row(list, 1) finds the add button while one card is shown.
     */
    private static View row(Ac_CreditCardList list, int i) {
        ListView listView = list.findViewById(R.id.ac_credit_card_list_lv);
        return listView.getAdapter().getView(i, null, listView);
    }

    private static int rows(Ac_CreditCardList list) {
        ListView listView = list.findViewById(R.id.ac_credit_card_list_lv);
        // Footers are counted by the adapter, so subtracting them leaves only cards: with one card
        // and one footer, getCount is 2 and rows gives 1.
        return listView.getAdapter().getCount() - listView.getFooterViewsCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Ac_CreditCardInfo form(Ac_CreditCardList list) {
        Ac_CreditCardInfo info = follow(list, Ac_CreditCardInfo.class);
        // The form is returned only once its save button shows, so the tests act on a form that
        // has finished loading.
        waitUntil(() -> info.findViewById(R.id.ac_credit_card_info_save_btn).getVisibility() == View.VISIBLE);
        return info;
    }

    @Test
    public void myCardsAddsACardAndDeletesOne() throws Exception {
        Ac_Main main = Robolectric.buildActivity(Ac_Main.class,
                new Intent().putExtra("Position", MineFragment.class.getSimpleName())).setup().get();
        main.findViewById(R.id.fg_mine_my_credit_card_layout).performClick();
        Ac_CreditCardList list = follow(main, Ac_CreditCardList.class);
        waitUntil(() -> rows(list) == 1);
        assertEquals("中国工商银行", text(row(list, 0), R.id.ad_credit_card_item_bank_name_tv));
        row(list, 1).findViewById(R.id.ad_list_footer_add_default_layout).performClick();
        Ac_CreditCardInfo info = form(list);
        info.findViewById(R.id.ac_credit_card_info_bank_layout).performClick();
        // Item 1 of the bank chooser, which the list later shows as the new card's bank.
        PersonTest.choose(1);
        ((EditText) info.findViewById(R.id.ac_credit_card_info_card_holder_et)).setText("张三");
        ((EditText) info.findViewById(R.id.ac_credit_card_info_card_number_et)).setText("6227001234567890121");
        ((EditText) info.findViewById(R.id.ac_credit_card_info_deposit_bank_et)).setText("上海分行");
        info.findViewById(R.id.ac_credit_card_info_image_iv).performClick();
        PersonTest.takePhoto(info);
        info.findViewById(R.id.ac_credit_card_info_save_btn).performClick();
        waitUntil(() -> rows(list) == 2);
        assertEquals("中国建设银行", text(row(list, 1), R.id.ad_credit_card_item_bank_name_tv));
        // Deletes the seeded card at row 0, so the server is left with just the new card, which
        // the asserts below read.
        row(list, 0).findViewById(R.id.ad_credit_card_browse_item_delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(list) == 1);
        assertEquals(1, serverCards().size());
        JSONObject saved = serverCards().getJSONObject(0);
        assertEquals("6227001234567890121", saved.getString("bankNumber"));
        assertEquals("上海分行", saved.getString("outlets"));
        // The photo was uploaded, so the saved url points under the test server's files/ path and
        // not at a local file.
        assertTrue(saved.getString("url").startsWith(server.url() + "files/"));
        // the last card, removed elsewhere, leaves the list on a refresh
        serverCards().clear();
        RefreshLayout refresh = list.findViewById(R.id.ac_credit_card_list_refresh_layout);
        refreshClosed(refresh);
        refresh.autoRefresh();
        // With no cards left the list has zero rows, only its footer.
        waitUntil(() -> rows(list) == 0);
    }

    @Test
    public void anIncompleteCardIsCompletedBeforeItIsPicked() throws Exception {
        // Registered before the list opens, so the post made when a card is picked is caught.
        EventBus.getInstance().registerSingle(new SingleSubscription<>("CreditCardPicked", List.class, pickListener));
        Ac_About host = Robolectric.buildActivity(Ac_About.class).setup().get();
        // Opened through the navigator with the card check rule, as a screen that picks a card
        // would open it.
        IntentNavigator.openCreditCardList(host, 42, "银行卡", Rule.CREDIT_CARD_INFO_CHECK_RULE);
        Ac_CreditCardList list = follow(host, Ac_CreditCardList.class);
        waitUntil(() -> rows(list) == 1);
        // the seeded card has no photo, which the rule asks for
        PersonTest.tapShown(list.findViewById(R.id.ac_credit_card_list_lv), 0, R.id.ad_credit_card_item_bank_bg_iv);
        // The tap is refused with a toast naming the missing photo, and the form opens instead of
        // a post being made.
        assertEquals("未完善银行卡照片", PasswordTest.toastText());
        Ac_CreditCardInfo info = form(list);
        // The form is filled from the tapped card, so its deposit bank shows the seeded value.
        assertEquals("北京分行营业部", text(info, R.id.ac_credit_card_info_deposit_bank_et));
        info.findViewById(R.id.ac_credit_card_info_image_iv).performClick();
        PersonTest.takePhoto(info);
        info.findViewById(R.id.ac_credit_card_info_save_btn).performClick();
        // Saving the completed card finishes the form and returns to the list.
        waitUntil(info::isFinishing);
        assertTrue(serverCards().getJSONObject(0).getString("url").startsWith(server.url() + "files/"));
        // The same row, now complete, is tapped again; this time it is posted and the list
        // finishes.
        PersonTest.tapShown(list.findViewById(R.id.ac_credit_card_list_lv), 0, R.id.ad_credit_card_item_bank_bg_iv);
        // The posted list holds BankAccount objects; 31 is the only card logIn left on the server.
        assertEquals(31, ((BankAccount) picked.get(0).get(0)).getId());
        assertTrue(list.isFinishing());
    }

    /**
     * An overload of text for the info screen, looking the TextView up the same way as the View
     * version.
     */
    private static String text(Ac_CreditCardInfo info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }
}
