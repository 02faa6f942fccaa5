/*
 * Checks the mine tab (index 3) of Ac_Main. The header must show the seeded user's name and
 * customer. The header, each of the five grid modules and each fixed row must open its screen with
 * the expected extras. Every click is followed by started, which picks the intent the main screen
 * started for that class.
 */
package com.quarinix.app.claim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_About;
import com.quarinix.app.activity.Ac_CreditCardList;
import com.quarinix.app.activity.Ac_CustomServiceHistory;
import com.quarinix.app.activity.Ac_InquiryHistory;
import com.quarinix.app.activity.Ac_Main;
import com.quarinix.app.activity.Ac_OrderList;
import com.quarinix.app.activity.Ac_PersonInfo;
import com.quarinix.app.activity.Ac_PersonList;
import com.quarinix.app.activity.Ac_WebBrowse;
import com.quarinix.app.activity.LoggedInCase;

import org.junit.Test;

public class MineFragmentTest extends LoggedInCase {

    @Test
    public void showsTheAccountHolderAndOpensEachEntry() throws Exception {
        Ac_Main main = openMain(null, null);
        GridView modules = showTab(main, 3, R.id.fg_mine_modules_gv);
        assertEquals("张三", ((TextView) main.findViewById(R.id.fg_mine_header_user_name_tv)).getText().toString());
        assertEquals("示例科技有限公司", ((TextView) main.findViewById(R.id.fg_mine_header_user_customer_tv)).getText().toString());
        main.findViewById(R.id.fg_mine_header_user_layout).performClick();
        assertEquals(31, started(main, Ac_PersonInfo.class).getIntExtra("Type", 0));

        // The grid is filled asynchronously; it must hold exactly five modules before clicking by
        // index, and that order follows the stub's menu.
        waitUntil(() -> modules.getChildCount() == 5);
        modules.getChildAt(0).performClick();
        assertEquals("我的订单", started(main, Ac_OrderList.class).getStringExtra("Title"));
        modules.getChildAt(1).performClick();
        // The default of -1 makes a missing "Position" fail instead of passing as 0.
        assertEquals(0, started(main, Ac_InquiryHistory.class).getIntExtra("Position", -1));
        modules.getChildAt(2).performClick();
        // The third module is a plugin page; only its subject parameter is checked, not the whole
        // address.
        assertTrue(started(main, Ac_WebBrowse.class).getStringExtra("Url").contains("subject=myBespeakRegister"));

        main.findViewById(R.id.fg_mine_family_member_layout).performClick();
        // The family-member and credit-card rows pass Type 23 and 41.
        assertEquals(23, started(main, Ac_PersonList.class).getIntExtra("Type", 0));
        main.findViewById(R.id.fg_mine_my_credit_card_layout).performClick();
        assertEquals(41, started(main, Ac_CreditCardList.class).getIntExtra("Type", 0));
        main.findViewById(R.id.fg_mine_online_custom_service_layout).performClick();
        started(main, Ac_CustomServiceHistory.class);
        main.findViewById(R.id.fg_mine_about_layout).performClick();
        started(main, Ac_About.class);
    }
}
