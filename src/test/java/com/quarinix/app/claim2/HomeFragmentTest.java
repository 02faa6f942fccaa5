/*
 * Checks the home tab of Ac_Main against the seeded user's menus: the text of each tile and the
 * screen each tile opens. Native modules open their own activity, titled with the menu's name.
 * Plugins open Ac_WebBrowse on a URL that carries the user's token. When the user lacks profile
 * fields or a membership, the tile opens a prompt or the VIP page instead. Both tests change
 * seededUser to alter what the stub server returns.
 */
package com.quarinix.app.claim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_CreateQuickInquiry;
import com.quarinix.app.activity.Ac_Main;
import com.quarinix.app.activity.Ac_PersonInfo;
import com.quarinix.app.activity.Ac_VIP;
import com.quarinix.app.activity.Ac_WebBrowse;
import com.quarinix.app.activity.LoggedInCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeFragmentTest extends LoggedInCase {

    @Test
    public void tilesShowTheUsersMenusAndOpenTheirModules() throws Exception {
        Ac_Main main = openMain(null, null);
        assertEquals("快速问诊", ((TextView) main.findViewById(R.id.fg_home_quick_inquiry_name_tv)).getText().toString());
        assertEquals("名医专家，精准预约", ((TextView) main.findViewById(R.id.fg_home_accurate_bespeak_description_tv)).getText().toString());
        assertEquals("附近药店", ((TextView) main.findViewById(R.id.fg_home_nearby_pharmacy_name_tv)).getText().toString());

        // a native module: its screen, titled with the menu's name
        main.findViewById(R.id.fg_home_quick_inquiry_layout).performClick();
        // started returns the intent the main screen started for that class, so its extras can be
        // checked.
        assertEquals("快速问诊", started(main, Ac_CreateQuickInquiry.class).getStringExtra("Title"));
        // a plugin: its page from request 13, with the user's token
        main.findViewById(R.id.fg_home_accurate_bespeak_layout).performClick();
        Intent page = started(main, Ac_WebBrowse.class);
        assertEquals("精准预约", page.getStringExtra("Title"));
        // Uses startsWith because the page address goes on past the token with further query
        // parameters.
        assertTrue(page.getStringExtra("Url").startsWith(server.url() + "files/plugin.html?k0=" + seededUser().getString("token")));
        // a plugin that needs the complete profile the seeded user has
        main.findViewById(R.id.fg_home_expert_inquiry_layout).performClick();
        assertEquals("专家问诊", started(main, Ac_WebBrowse.class).getStringExtra("Title"));
    }

    @Test
    public void pluginsAskForTheProfileOrMembershipTheyNeed() throws Exception {
        // Removed before the main screen opens, so the user it loads has no membership.
        seededUser().remove("userVIP");
        Ac_Main main = openMain(null, null);
        // Removed only after the main screen is open, so the missing profile field is what the
        // stub reports from then on, when the tile is tapped.
        seededUser().getJSONArray("patients").getJSONObject(0).remove("occupation");

        main.findViewById(R.id.fg_home_expert_inquiry_layout).performClick();
        // The check answers asynchronously; the tip must show before the dialog's positive button
        // can be pressed.
        waitUntil(() -> "请先完善您的个人信息".equals(tipText()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Type 31 is the same value the mine tab's header passes when it opens Ac_PersonInfo.
        assertEquals(31, started(main, Ac_PersonInfo.class).getIntExtra("Type", 0));

        // membership: back to the home tab and on to the VIP page, which opens its purchase (bundle 52)
        main.findViewById(R.id.fg_home_drug_purchase_layout).performClick();
        Intent vip = started(main, Ac_VIP.class);
        assertEquals("会员中心", vip.getStringExtra("Title"));
        assertEquals(52, vip.getBundleExtra("Bundle").getInt("BundleId"));
        assertEquals(HomeFragment.class.getSimpleName(), started(main, Ac_Main.class).getStringExtra("Position"));
    }
}
