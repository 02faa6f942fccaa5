/*
 * Drives the map screen under Robolectric. open builds the intent the screen reads: a title, a
 * start point under "SubInfo1" carrying the given city, and a one-item destination list under
 * "SubInfo2". It then takes the activity through setup. The tests read markers only after the
 * navigate button shows, and markerTitles counts only markers inside the current view bounds. One
 * test cycles the four travel modes through the popup list, one drops the destination's location,
 * one posts finish events on the shared event bus, and one opens with no city.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.quarinix.app.AppTestCase;
import com.quarinix.app.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MapTest extends AppTestCase {

    /**
     * Fills only the name, location and city of a PoiInfo; a test that needs a point with no
     * location sets it to null afterwards.
     */
    private static PoiInfo poi(String name, double latitude, double longitude, String city) {
        PoiInfo poi = new PoiInfo();
        poi.name = name;
        poi.location = new LatLng(latitude, longitude);
        poi.city = city;
        return poi;
    }

    /**
     * The fixed destination lies in the same city as the start, and its longitude 121.4601 is what
     * the route test later finds on the route's end marker.
     */
    private static Ac_Map open(String startCity) {
        return open(startCity, poi("静安区第一人民医院", 31.2321, 121.4601, "上海市"));
    }

    private static Ac_Map open(String startCity, PoiInfo destination) {
        // List.of gives an immutable list, so it is copied into an ArrayList, the type
        // putParcelableArrayListExtra takes.
        ArrayList<PoiInfo> destinations = new ArrayList<>(List.of(destination));
        // The start point always carries the name that becomes the first marker's title; only its
        // city varies, and a null city makes the screen close, as startWithoutCityCloses checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_Map.class).putExtra("Title", "静安区第一人民医院")
                .putExtra("SubInfo1", poi("我在这里", 31.2304, 121.4737, startCity)).putParcelableArrayListExtra("SubInfo2", destinations);
        // setup runs create, start, resume and makes the activity visible, so its views exist when
        // the test reads them.
        return Robolectric.buildActivity(Ac_Map.class, intent).setup().get();
    }

    private static List<String> markerTitles(BaiduMap map) {
        List<String> titles = new ArrayList<>();
        // Markers outside the bounds of the current map status are not returned; the tests compare
        // the order the map gives with start first, destination second.
        for (Marker marker : map.getMarkersInBounds(map.getMapStatus().bound)) titles.add(marker.getTitle());
        return titles;
    }

    /**
     * Runs a step and answers true so the step can sit inside a && chain of a waitUntil condition:
     * each check of the condition re-runs it, and a false term before it skips it.
     */
    private static boolean run(Runnable step) {
        step.run();
        return true;
    }

    @Test
    public void markersShowBothEndsAndEachTravelModeListsAndDrawsItsRoute() {
        Ac_Map map = open("上海市");
        View navigate = map.findViewById(R.id.ac_map_navigate_btn);
        waitUntil(() -> navigate.getVisibility() == View.VISIBLE);
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.ac_map_mv)).getMap();
        // The titles come from the start point's name and the destination's name given in open.
        assertEquals(List.of("我在这里", "静安区第一人民医院"), markerTitles(baiduMap));

        SlidingUpPanelLayout panel = map.findViewById(R.id.ac_map_sliding_up_layout);
        ExpandableListView steps = map.findViewById(R.id.ac_map_route_step_lv);
        // Indexed by popup position, so the mode clicked at position i must bring up the adapter
        // class named at i, compared by simple class name.
        String[] adapters = {"WalkingRouteAdapter", "BikingRouteAdapter", "TransitRouteAdapter", "DrivingRouteAdapter"};
        for (int mode = 0; mode < 4; mode++) {
            navigate.performClick();
            // The travel modes show as a ListView in the application's latest popup window, opened
            // anew by the navigate click on each pass.
            ListView modes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // The same index serves as both position and id.
            modes.performItemClick(null, mode, mode);
            String adapter = adapters[mode];
            // the panel slides on the frames a device draws; here its scroll is run by hand
            waitUntil(() -> steps.getExpandableListAdapter() != null && run(panel::computeScroll)
                    && steps.getExpandableListAdapter().getClass().getSimpleName().equals(adapter) && steps.isGroupExpanded(0)
                    && panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED);
            // Group 0 is built straight from the adapter with no recycled view, so its text is
            // read as bound, not as laid out.
            View route = steps.getExpandableListAdapter().getGroupView(0, true, null, steps);
            // Each of the four modes is expected to show the same distance text.
            assertEquals("距离：1.3公里", ((TextView) route.findViewById(R.id.ad_map_route_step_list_group_distance_tv)).getText().toString());
            // the route replaces the two markers: its own start and end, the map fitted to it
            List<Marker> ends = baiduMap.getMarkersInBounds(baiduMap.getMapStatus().bound);
            assertEquals(2, ends.size());
            // The route's start marker has no title, unlike the start point's marker, and its end
            // marker sits at the destination's longitude to within 1e-9.
            assertNull(ends.get(0).getTitle());
            assertEquals(121.4601, ends.get(1).getPosition().longitude, 1e-9);
        }
    }

    @Test
    public void aDestinationWithoutLocationGetsNoMarker() {
        // These coordinates are dropped on the next line; only the null location counts.
        PoiInfo unlocated = poi("静安区第一人民医院", 0, 0, "上海市");
        unlocated.location = null;
        Ac_Map map = open("上海市", unlocated);
        waitUntil(() -> map.findViewById(R.id.ac_map_navigate_btn).getVisibility() == View.VISIBLE);
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.ac_map_mv)).getMap();
        // Only the start point's marker is found.
        assertEquals(List.of("我在这里"), markerTitles(baiduMap));
    }

    @Test
    public void finishActivityClosesTheMapOnlyWhenItIsNamed() {
        Ac_Map map = open("上海市");
        // A FinishActivity event carries a list of screen names; a list naming only another screen
        // leaves the map open.
        EventBus.getInstance().postSingle(new TaggedSingle<List>("FinishActivity", List.of("Ac_Main")));
        assertFalse(map.isFinishing());
        // The assertion right after the post needs the event delivered before postSingle returns;
        // the name that matches is the map screen's simple class name.
        EventBus.getInstance().postSingle(new TaggedSingle<List>("FinishActivity", List.of("Ac_Map")));
        assertTrue(map.isFinishing());
    }

    @Test
    public void startWithoutCityCloses() {
        // A null start city makes the screen finish already during setup.
        assertTrue(open(null).isFinishing());
    }
}
