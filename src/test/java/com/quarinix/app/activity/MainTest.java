/*
 * Checks the main screen's tabs and badges, and how it routes bundles, events and new intents to
 * other screens; each test starts through openMain.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.TextView;

import com.gardedor.define.bean.InquiryQuick;
import com.quarinix.app.R;
import com.quarinix.app.claim2.InsuranceIndicatorFragment;
import com.quarinix.app.claim2.MineFragment;
import com.quarinix.app.navigation.IntentNavigator;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.event.TaggedSingle;

import java.lang.reflect.Field;

import org.junit.Test;

public class MainTest extends LoggedInCase {

    /** Whether a badge view shows its dot. */
    static boolean badged(View badgeView) throws Exception {
        // Reads the badge's private drawer field and that object's showWhenEmpty flag by
        // reflection, so a renamed field throws NoSuchFieldException and fails the test.
        Field drawerField = badgeView.getClass().getDeclaredField("drawer");
        drawerField.setAccessible(true);
        Object drawer = drawerField.get(badgeView);
        Field shown = drawer.getClass().getDeclaredField("showWhenEmpty");
        shown.setAccessible(true);
        return shown.getBoolean(drawer);
    }

    @Test
    public void tabsFollowTheUsersSortedListAndBadgeMineWithTheCounts() throws Exception {
        Bundle counts = new Bundle();
        // An inquiry count of 2 and a service count of 1 are handed in as the log-in's counts, and
        // the Mine tab then shows its dot.
        counts.putInt("InquiryCount", 2);
        counts.putInt("ServiceCount", 1);
        Ac_Main main = openMain(counts, null);
        ViewGroup tabs = main.findViewById(R.id.ac_main_tab_container_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.append(((TextView) tabs.getChildAt(i).findViewById(R.id.ac_main_tab_item_ctv)).getText()).append(' ');
        }
        // Each title is followed by a space, hence the trailing space in the expected string.
        assertEquals("首页 医道 保险 我的 ", titles.toString());
        assertTrue(((Checkable) tabs.getChildAt(0)).isChecked());
        View mineBadge = tabs.getChildAt(3).findViewById(R.id.ac_main_tab_item_badge_iv);
        assertTrue(badged(mineBadge));

        GridView modules = showTab(main, 3, R.id.fg_mine_modules_gv);
        assertTrue(((Checkable) tabs.getChildAt(3)).isChecked());
        assertFalse(((Checkable) tabs.getChildAt(0)).isChecked());
        // Mine's module grid fills asynchronously; module 1 carries the history badge.
        waitUntil(() -> modules.getChildCount() == 5);
        View historyBadge = modules.getChildAt(1).findViewById(R.id.ad_insurance_indicator_module_item_image_iv);
        assertTrue(badged(historyBadge));

        // a refreshed inquiry recounts the unread from the local tables, which hold none
        EventBus.getInstance().postSingle(new TaggedSingle<>("RefreshQuickInquiry", new InquiryQuick()));
        // The lambda cannot throw the checked reflection exceptions, so they are rethrown as
        // AssertionError.
        waitUntil(() -> {
            try {
                return !badged(mineBadge) && !badged(modules.getChildAt(1).findViewById(R.id.ad_insurance_indicator_module_item_image_iv));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void bundlesOpenTheirScreensAndBackTwiceLeaves() throws Exception {
        Ac_Main main = openMain(null, IntentNavigator.makeTitleBundle("我的订单", null));
        // A title bundle makes the main screen start Ac_OrderList with that title at once.
        assertEquals("我的订单", started(main, Ac_OrderList.class).getStringExtra("Title"));

        // A SwitchMainTab pair names the Mine tab and carries a bundle that starts
        // Ac_InsuranceProductMall, leaving tab 3 checked.
        EventBus.getInstance().postPair(new TaggedPair<>("SwitchMainTab", MineFragment.class.getSimpleName(), IntentNavigator.makeBundleId31()));
        started(main, Ac_InsuranceProductMall.class);
        ViewGroup tabs = main.findViewById(R.id.ac_main_tab_container_layout);
        assertTrue(((Checkable) tabs.getChildAt(3)).isChecked());

        // a new intent (the screen is single-task) brings new tabs in place of the old ones
        mainController.newIntent(IntentNavigator.getMainIntent(main, InsuranceIndicatorFragment.class.getSimpleName(), null, null));
        ViewGroup container = main.findViewById(R.id.ac_main_fg_container_layout);
        // Exactly one child in the fragment container shows the old tabs were replaced rather than
        // stacked, and tab 2 is now checked.
        waitUntil(() -> container.getChildCount() == 1 && container.findViewById(R.id.fg_insurance_indicator_list_rv) != null);
        assertTrue(((Checkable) tabs.getChildAt(2)).isChecked());

        // The first back press keeps the screen open; the second finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
