/*
 * Drives the hospital search screen under Robolectric against the test server. A @Before step logs
 * in over HTTP and grants location permission. Each test then opens the screen with a Type extra,
 * waits until the list and the pull-to-refresh have settled, and reads the screen back. Device
 * location is steered through baidu.location.* system properties, which are cleared after every
 * test so one test's position or error never reaches the next. tip, shown, rows and names turn the
 * view tree into strings and counts, and pick drives the filter popups, so the tests compare plain
 * lists of hospital names.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.search.core.PoiInfo;
import com.gardedor.define.activity.common.Ac_CitySelection;
import com.gardedor.define.bean.City;
import com.gardedor.define.bean.User;
import com.gardedor.define.label.LabelSupport;
import com.quarinix.app.AppTestCase;
import com.quarinix.app.R;
import com.quarinix.app.common.UserStore;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.util.EncryptUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HospitalSearchTest extends AppTestCase {

    /**
     * Posts the account's phone number and encrypted password as form fields k0 and k1 to api/2,
     * then saves the reply's data object as the current User so every screen opens logged in. Any
     * HTTP error status makes getInputStream throw, which fails the test before it starts.
     */
    @Before
    public void logInAndAllowLocation() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "api/2").openConnection();
        // With output enabled, HttpURLConnection sends the form as a POST body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // URL-encoding keeps characters such as '+', '=' or '&' in the encrypted text from
            // being read as form syntax.
            out.write(("k0=13800000001&k1=" + URLEncoder.encode(EncryptUtils.encrypt("abc123"), "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        UserStore.saveUser(JSON.parseObject(body).getObject("data", User.class));
        // Both location permissions are granted up front so the screen can locate the device as
        // soon as it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static Ac_HospitalSearch open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_HospitalSearch.class).putExtra("Type", type);
        // setup() runs create, start and resume and shows the window, so the screen is live on
        // return; its data still arrives later, which is why the tests wait.
        return Robolectric.buildActivity(Ac_HospitalSearch.class, intent).setup().get();
    }

    @After
    public void putDeviceBack() {
        // Runs after every test, even one that set none of these keys; clearing an absent property
        // does nothing.
        for (String key : new String[]{"type", "city", "latitude", "longitude"}) System.clearProperty("baidu.location." + key);
    }

    private static String tip(Ac_HospitalSearch search) {
        ViewGroup tip = search.findViewById(R.id.tip_layout_in_ac);
        // Null while the tip overlay is hidden or empty, otherwise its first child's text, so
        // tests wait for a non-null value to know a message is up.
        return tip.getVisibility() != View.VISIBLE || tip.getChildCount() == 0 ? null : ((TextView) tip.getChildAt(0)).getText().toString();
    }

    /** Waits until the list holds that many hospitals and the pull-to-refresh has settled. */
    private static void shown(Ac_HospitalSearch search, int count) {
        RecyclerView list = search.findViewById(R.id.ac_hospital_search_hospital_list_rv);
        RefreshLayout refresh = search.findViewById(R.id.ac_hospital_search_refresh_layout);
        // Requiring RefreshState.None as well keeps a test from acting while a refresh or
        // load-more is still running, even when the count already matches.
        waitUntil(() -> list.getAdapter().getItemCount() == count && refresh.getState() == RefreshState.None);
    }

    /** The list's rows as the adapter binds them (the screen shows only a few). */
    private static List<View> rows(Ac_HospitalSearch search) {
        RecyclerView list = search.findViewById(R.id.ac_hospital_search_hospital_list_rv);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh holder, so rows that are off screen are read
            // too; view type 0 is used for every position, which fits only an adapter with one row
            // layout.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static List<String> names(Ac_HospitalSearch search) {
        List<String> names = new ArrayList<>();
        for (View row : rows(search)) {
            names.add(((TextView) row.findViewById(R.id.ad_hospital_search_hospital_item_name_tv)).getText().toString());
        }
        return names;
    }

    @Test
    public void designatedSearchListsNearestDesignatedHospitalsOfLocatedCityAndOpensRouteMap() {
        // Opened with Type 72, the screen shows the located city with all districts and lists four
        // hospitals nearest first, the first at 1.3 km.
        Ac_HospitalSearch search = open(72);
        shown(search, 4);
        assertEquals("上海市", ((Button) search.findViewById(R.id.ac_hospital_search_city_btn)).getText().toString());
        assertEquals("全部区县", ((Button) search.findViewById(R.id.ac_hospital_search_filter_area_btn)).getText().toString());
        assertEquals(List.of("静安区第一人民医院", "黄浦区中心医院", "浦东新区东方医院", "浦东新区人民医院"), names(search));

        View nearest = rows(search).get(0);
        assertEquals("1.3公里", ((TextView) nearest.findViewById(R.id.ad_hospital_search_hospital_item_distance_tv)).getText().toString());
        // Tapping the nearest row starts Ac_Map with the start point under SubInfo1 and the
        // hospitals as a list under SubInfo2.
        nearest.performClick();
        Intent map = nextStarted(search);
        assertEquals(Ac_Map.class.getName(), map.getComponent().getClassName());
        PoiInfo start = map.getParcelableExtra("SubInfo1");
        PoiInfo hospital = map.<PoiInfo>getParcelableArrayListExtra("SubInfo2").get(0);
        assertEquals("上海市", start.city);
        // Coordinates are doubles, so a 1e-9 tolerance checks them exactly up to rounding.
        assertEquals(31.2304, start.location.latitude, 1e-9);
        assertEquals("静安区第一人民医院", hospital.name);
        assertEquals(121.4601, hospital.location.longitude, 1e-9);
    }

    @Test
    public void keywordPartsSplitOnPercentFilterInOrderAndAreHighlighted() {
        Ac_HospitalSearch search = open(71);
        shown(search, 5);
        EditText keyword = search.findViewById(R.id.ac_hospital_search_search_et);
        // The percent sign splits the keyword into 人民 and 医院; four of the five hospitals contain
        // both parts in that order.
        keyword.setText("人民%医院");
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shown(search, 4);
        assertEquals(List.of("黄浦区第二人民医院", "静安区第一人民医院", "徐汇区人民医院", "浦东新区人民医院"), names(search));
        Spanned name = (Spanned) ((TextView) rows(search).get(0).findViewById(R.id.ad_hospital_search_hospital_item_name_tv)).getText();
        List<String> highlighted = new ArrayList<>();
        // Spans are collected in getSpans order, so the assertion also expects 人民 to be
        // highlighted before 医院.
        for (ForegroundColorSpan span : name.getSpans(0, name.length(), ForegroundColorSpan.class)) {
            highlighted.add(name.subSequence(name.getSpanStart(span), name.getSpanEnd(span)).toString());
        }
        assertEquals(List.of("人民", "医院"), highlighted);
    }

    @Test
    public void moreHospitalsLoadPageByPageUntilNoneAreLeft() {
        Ac_HospitalSearch search = open(71);
        shown(search, 5);
        RefreshLayout refresh = search.findViewById(R.id.ac_hospital_search_refresh_layout);
        // The first load-more adds two rows, taking the list from 5 to 7; the second finds none,
        // keeps 7 and shows a 没有了 toast.
        refresh.autoLoadMore();
        shown(search, 7);
        assertEquals(List.of("徐汇区人民医院", "浦东新区人民医院"), names(search).subList(5, 7));
        refresh.autoLoadMore();
        // The toast uses its own view, so its text is read from toast_tip_tv rather than from the
        // toast itself.
        waitUntil(() -> ShadowToast.getLatestToast() != null && "没有了".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tip_tv)).getText().toString()));
        assertEquals(7, names(search).size());
    }

    /** Picks the entry with the label in the filter popup the button opens, or ticks "designated only". */
    private static void pick(Ac_HospitalSearch search, int button, String label) {
        search.findViewById(button).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A null label means tick the popup's checked layout instead of choosing a list entry.
        if (label == null) {
            popup.findViewById(R.id.hospital_search_filter_condition_checked_layout).performClick();
            return;
        }
        ListView entries = popup.findViewById(R.id.hospital_search_filter_condition_lv);
        // Every entry whose getABCD equals the label is clicked; if none matches, nothing happens
        // and the caller's later wait times out.
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (label.equals(((LabelSupport.Labeled) entries.getAdapter().getItem(i)).getABCD())) {
                entries.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void areaDesignatedAndLevelFiltersNarrowTheList() {
        Ac_HospitalSearch search = open(71);
        shown(search, 5);
        // Filters add up: the district cuts the list from five to two, the level popup's checked
        // layout cuts it to one, and level 一级 leaves none, shown as the no_data tip.
        pick(search, R.id.ac_hospital_search_filter_area_btn, "黄浦区");
        shown(search, 2);
        assertEquals(List.of("黄浦区第二人民医院", "黄浦区中心医院"), names(search));
        pick(search, R.id.ac_hospital_search_filter_level_btn, null);
        shown(search, 1);
        assertEquals(List.of("黄浦区中心医院"), names(search));
        pick(search, R.id.ac_hospital_search_filter_level_btn, "一级");
        waitUntil(() -> tip(search) != null);
        assertEquals(search.getString(R.string.no_data), tip(search));
    }

    @Test
    public void failedLocatingShowsWhyAndPullingAgainLocates() {
        // Makes the next locate attempt fail with type 167, which the tip shows in parentheses.
        System.setProperty("baidu.location.type", "167");
        Ac_HospitalSearch search = open(72);
        waitUntil(() -> tip(search) != null);
        assertEquals("定位失败（167），请检查定位权限和网络", tip(search));
        // Cleared before pulling rather than left to @After, so the refresh locates successfully
        // and the tip goes away.
        System.clearProperty("baidu.location.type");
        ((RefreshLayout) search.findViewById(R.id.ac_hospital_search_refresh_layout)).autoRefresh();
        shown(search, 4);
        assertNull(tip(search));
    }

    @Test
    public void locatedCityNotServedLeavesCityPickToTheUserThenListsPickedCity() {
        // Locating in a city the server does not serve leaves the list empty, shows a tip and
        // keeps the city button enabled.
        System.setProperty("baidu.location.city", "南京市");
        System.setProperty("baidu.location.latitude", "32.0415");
        System.setProperty("baidu.location.longitude", "118.7781");
        Ac_HospitalSearch search = open(71);
        waitUntil(() -> tip(search) != null);
        assertEquals("当前定位城市（南京市）\n不在" + search.getString(R.string.app_name) + "服务范围内", tip(search));
        Button city = search.findViewById(R.id.ac_hospital_search_city_btn);
        assertTrue(city.isEnabled());
        city.performClick();
        assertEquals(Ac_CitySelection.class.getName(), nextStarted(search).getComponent().getClassName());

        refreshClosed(search.findViewById(R.id.ac_hospital_search_refresh_layout));
        City beijing = new City();
        beijing.setId(110100);
        beijing.setName("北京市");
        // The screen takes the chosen city from a CityPicked event on the bus, so posting one
        // lists that city's hospital and renames the city button.
        EventBus.getInstance().postSingle(new TaggedSingle("CityPicked", beijing));
        shown(search, 1);
        assertEquals(List.of("东城区人民医院"), names(search));
        assertEquals("北京市", city.getText().toString());
    }
}
