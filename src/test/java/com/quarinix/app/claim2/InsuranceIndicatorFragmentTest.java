/*
 * Tests the insurance tab (index 2) of Ac_Main. It covers the section list from request 4, the
 * claim entry, the module, product and topic rows, and the tip shown when loading fails. sections
 * waits until the list has rows and its refresh has closed. row scrolls a position into view and
 * waits for its holder, and pick taps an item in the latest single-choice dialog. The row
 * positions follow the stub's data.
 */
package com.quarinix.app.claim2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_ClaimApply;
import com.quarinix.app.activity.Ac_InsuranceProductDetail;
import com.quarinix.app.activity.Ac_InsuranceProductMall;
import com.quarinix.app.activity.Ac_InsuranceTopicList;
import com.quarinix.app.activity.Ac_Main;
import com.quarinix.app.activity.Ac_PolicyList;
import com.quarinix.app.activity.Ac_WebBrowse;
import com.quarinix.app.activity.LoggedInCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class InsuranceIndicatorFragmentTest extends LoggedInCase {

    /** The insurance tab's list once request 4 has filled it and its pull-to-refresh has closed (closing, it scrolls the list). */
    private static RecyclerView sections(Ac_Main main) {
        // showTab switches to tab 2 and returns the view with the given id from it.
        RecyclerView list = showTab(main, 2, R.id.fg_insurance_indicator_list_rv);
        waitUntil(() -> list.getChildCount() > 0);
        refreshClosed(main.findViewById(R.id.fg_insurance_indicator_refresh_rl));
        return list;
    }

    /** The row at an adapter position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView only binds holders near the visible area, so an off-screen position has
        // no holder until the scroll is laid out; the wait covers that.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pick(int position) {
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_choice_content_lv);
        // The view is null and the position doubles as the item id; only the list's item-click
        // handling is exercised.
        choices.performItemClick(null, position, position);
    }

    @Test
    public void claimEntryAndModulesOpenTheirScreens() throws Exception {
        Ac_Main main = openMain(null, null);
        RecyclerView list = sections(main);
        // the claim entry: a policy of the user's, then one of its buttons
        View claim = row(list, 0);
        assertEquals("选择保单", ((TextView) claim.findViewById(R.id.ad_insurance_indicator_group_item_action_tv)).getText().toString());
        claim.findViewById(R.id.ad_insurance_indicator_group_item_action_tv).performClick();
        // Each pick reads the latest dialog, so the second pick acts on the dialog the first one
        // opened.
        pick(0);
        pick(0);
        Intent apply = started(main, Ac_ClaimApply.class);
        // The claim flow opens Ac_ClaimApply with Type 61 and its title.
        assertEquals(61, apply.getIntExtra("Type", 0));
        assertEquals("在线理赔", apply.getStringExtra("Title"));

        // Position 1 is the module row for the user's policies; a click on the whole row opens the
        // policy list.
        View policies = row(list, 1);
        assertEquals("我的保单", ((TextView) policies.findViewById(R.id.ad_insurance_indicator_module_item_text_tv)).getText().toString());
        policies.performClick();
        assertEquals("我的保单", started(main, Ac_PolicyList.class).getStringExtra("Title"));
    }

    @Test
    public void productsAndTopicsOpenTheirPages() throws Exception {
        Ac_Main main = openMain(null, null);
        RecyclerView list = sections(main);
        // Position 5 is a group header whose action button opens the product mall.
        row(list, 5).findViewById(R.id.ad_insurance_indicator_group_item_action_tv).performClick();
        started(main, Ac_InsuranceProductMall.class);
        // the shop's products: one sold through its page (its address from request 18), one on the detail screen
        row(list, 6).performClick();
        // Product 302 is opened as a web page with the token and subject=302, while product 301
        // below goes to the native detail screen with its id.
        assertEquals(server.url() + "files/product.html?k0=" + seededUser().getString("token") + "&subject=302",
                started(main, Ac_WebBrowse.class).getStringExtra("Url"));
        row(list, 7).performClick();
        assertEquals(301, started(main, Ac_InsuranceProductDetail.class).getIntExtra("Id", 0));

        // Position 9 is a topic row; row() is called again before the click so the row is back in
        // view.
        assertEquals("理赔材料怎么准备", ((TextView) row(list, 9).findViewById(R.id.ad_insurance_indicator_topic_item_content_tv)).getText().toString());
        row(list, 9).performClick();
        assertEquals(server.url() + "files/topic.html", started(main, Ac_WebBrowse.class).getStringExtra("Url"));
        // Position 8 is the topic group's header, whose action opens the full topic list.
        row(list, 8).findViewById(R.id.ad_insurance_indicator_group_item_action_tv).performClick();
        started(main, Ac_InsuranceTopicList.class);
    }

    @Test
    public void aFailedLoadShowsTheServersMessage() throws Exception {
        // Makes request 4 fail with code 500 and a message that must reach the screen unchanged.
        server.on(4, call -> {
            throw new StubServer.Failure(500, "系统维护中");
        });
        Ac_Main main = openMain(null, null);
        FrameLayout tip = showTab(main, 2, R.id.tip_layout_in_ac);
        // The tip is filled asynchronously, so this waits until it is both visible and has a child
        // before reading the text.
        waitUntil(() -> tip.getVisibility() == View.VISIBLE && tip.getChildCount() > 0);
        assertEquals("系统维护中", ((TextView) tip.getChildAt(0)).getText().toString());
    }
}
