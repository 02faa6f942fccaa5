/*
 * Drives the nearby-pharmacy screen under Robolectric. open starts it with only a title, after
 * which the screen has asked for a location permission, and answer replies to that request for
 * every permission it named. Granting leads to a list, which the test binds row by row through the
 * adapter, and then to a route map started for the tapped row. Refusing leads to a tip dialog
 * whose positive button closes the screen.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.quarinix.app.AppTestCase;
import com.quarinix.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class NearbyPharmacyTest extends AppTestCase {

    private static Ac_NearbyPharmacy open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_NearbyPharmacy.class).putExtra("Title", "附近药店");
        return Robolectric.buildActivity(Ac_NearbyPharmacy.class, intent).setup().get();
    }

    /** Answers the screen's permission request as the user does. */
    private static void answer(Ac_NearbyPharmacy pharmacy, int result) {
        // Reuses the request code and permission names the screen itself sent, so the reply
        // matches whatever it asked for.
        ShadowActivity.PermissionsRequest request = shadowOf(pharmacy).getLastRequestedPermission();
        // One result per permission, all alike, so a request for several permissions is granted or
        // refused as a whole.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        pharmacy.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void allowedLocationListsPharmaciesWithinFiveKilometresNearestFirstAndOpensRouteMap() {
        Ac_NearbyPharmacy pharmacy = open();
        answer(pharmacy, PackageManager.PERMISSION_GRANTED);
        RecyclerView list = pharmacy.findViewById(R.id.ac_nearby_pharmacy_list_lv);
        // Rows are read only once the adapter holds at least one item.
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        List<String> rows = new ArrayList<>();
        RecyclerView.ViewHolder first = null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row gets a fresh holder of view type 0 bound by position, not the
            // RecyclerView's own laid-out children, so rows beyond the screen are read too.
            RecyclerView.ViewHolder holder = list.getAdapter().onCreateViewHolder(list, 0);
            list.getAdapter().onBindViewHolder(holder, i);
            // Keeps the holder of position 0 for the tap below.
            first = first == null ? holder : first;
            rows.add(((TextView) holder.itemView.findViewById(R.id.ad_nearby_pharmacy_list_item_name_tv)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.ad_nearby_pharmacy_list_item_distance_tv)).getText());
        }
        // Six rows, nearest first; short distances show in 米, longer ones in 公里 with one decimal.
        assertEquals(List.of("康宁大药房（人民广场店） 304米", "仁心药店（淮海中路店） 815米", "益民药房（南京东路店） 1.0公里",
                "百草堂药房（新闸路店） 1.6公里", "安康药房（老西门店） 2.0公里", "同济大药房（四川北路店） 2.8公里"), rows);

        // Tapping the first row's view starts the route map for that pharmacy, read back with
        // nextStarted.
        first.itemView.performClick();
        Intent map = nextStarted(pharmacy);
        assertEquals(Ac_Map.class.getName(), map.getComponent().getClassName());
        assertEquals("康宁大药房（人民广场店）", map.getStringExtra("Title"));
        // The start point carries the city, without which the map screen closes.
        assertEquals("上海市", map.<PoiInfo>getParcelableExtra("SubInfo1").city);
        // The one destination is the tapped pharmacy, checked by its longitude to within 1e-9.
        assertEquals(121.4762, map.<PoiInfo>getParcelableArrayListExtra("SubInfo2").get(0).location.longitude, 1e-9);
    }

    @Test
    public void refusedLocationExplainsAndGoesBack() {
        Ac_NearbyPharmacy pharmacy = open();
        answer(pharmacy, PackageManager.PERMISSION_DENIED);
        // The explanation shown after the refusal must name the location permission.
        assertTrue(tipText().contains("“定位”权限"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen is already finishing right after the click.
        assertTrue(pharmacy.isFinishing());
    }
}
