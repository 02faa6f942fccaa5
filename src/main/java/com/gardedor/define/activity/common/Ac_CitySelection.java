/*
 * Screen for choosing a city. On opening it starts a pull-to-refresh that asks the CityPicker
 * presenter to locate the device, and either outcome leads to loadCities, whose result fills a
 * pinned-section list below a header that shows the located city. A city can be picked from a list
 * row, or from the header button when the location matched a served city; picking posts a
 * CityPicked event carrying the city through EventBus, empties the list and finishes. The screen
 * acts as the presenter's listener, and the adapter reads the screen's cities list directly, so
 * every change to that list must be followed by notifyDataSetChanged.
 */
package com.gardedor.define.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.pinned.PinnedPredicate;
import com.valsafen.apphelp.pinned.PinnedSectionListView;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.R;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.City;
import com.gardedor.define.presenter.city.CityListener;
import com.gardedor.define.presenter.city.CityPicker;
import com.gardedor.define.presenter.LocationView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 */
public final class Ac_CitySelection extends SwipeBackPresenterActivity<CityPicker> implements AdapterView.OnItemClickListener, CityListener, LocationView, OnRefreshListener {

    private final String TAG = Ac_CitySelection.class.getSimpleName();

    /**
     * Built in initViews; shown next to a located city that has no match, and as the toast when
     * the header button has no matched city.
     */
    private String outOfServiceTip;

    /**
     * Header states for updateHeader; any value other than the first two gives the failed layout.
     */
    private final int STATE_LOCATING = 100;//定位中
    private final int STATE_LOCATED = 101;//定位完毕
    private final int STATE_FAILED = 102;//定位失败


    private RefreshLayout refreshLayout;
    private LinearLayout locatingLayout;
    private Button locatedCityButton;
    private PinnedSectionListView cityList;
    private CityListAdapter adapter;

    /**
     * Shared with the adapter, which reads it directly. Rows are either sections (type 0) or
     * cities.
     */
    private List<City> cities = new ArrayList<>();
    /**
     * Last successful location; it is kept from an earlier refresh when a later locate fails.
     */
    private BDLocation location;
    /**
     * Served city matched from the location, or null; the header button picks this city.
     */
    private City locatedCity = null;

    /**
     * Listeners receive the city under the tag CityPicked; the list is then emptied and redrawn
     * before the screen closes.
     */
    private void pickCity(City city) {
        EventBus.getInstance().postSingle(new TaggedSingle("CityPicked", city));
        cities.clear();
        adapter.notifyDataSetChanged();
        finish();
    }

    /**
     * 更新头部状态
     */
    private void updateHeader(int state) {
        // Locating: the spinner layout shows, and the button is hidden, disabled and unwired.
        if (STATE_LOCATING == state) {
            locatingLayout.setVisibility(View.VISIBLE);
            locatedCityButton.setVisibility(View.GONE);
            locatedCityButton.setEnabled(false);
            locatedCityButton.setOnClickListener(null);
            locatedCityButton.setText("");
        } else if (STATE_LOCATED == state) {
            locatingLayout.setVisibility(View.GONE);
            locatedCityButton.setVisibility(View.VISIBLE);
            locatedCityButton.setEnabled(true);
            locatedCityButton.setOnClickListener(Ac_CitySelection.this);
            // Example: a location whose city is not in the list gives null here, so the button
            // shows that city plus outOfServiceTip, and pressing it only shows the tip as a toast.
            locatedCity = presenter.matchCity(location, cities);
            if (locatedCity != null) {
                locatedCityButton.setText("当前定位：" + locatedCity.getName());
            } else {
                // No location stored yet, as after a failed first attempt: the button stays
                // visible and enabled but has blank text.
                if (location == null) {
                    locatedCityButton.setText("");
                } else {
                    locatedCityButton.setText("当前定位：" + location.getCity() + " （" + outOfServiceTip + "）");
                }
            }
        } else {
            // The failed state shows the locating layout again but leaves the button's listener
            // and enabled flag as they were.
            locatingLayout.setVisibility(View.VISIBLE);
            locatedCityButton.setVisibility(View.GONE);
            locatedCityButton.setText("");
        }
    }

    /**
     * A null intent closes the screen. Otherwise autoRefresh fires onRefresh, which starts
     * locating.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
        } else {
            refreshLayout.autoRefresh();
        }
    }

    private void setupListHeader() {
        View header = LayoutInflater.from(this).inflate(R.layout.ad_city_list_header, null);
        locatingLayout = (LinearLayout) header.findViewById(R.id.ad_city_list_header_on_locating_layout);
        locatedCityButton = (Button) header.findViewById(R.id.ad_city_list_header_located_city_btn);
        // The header is not selectable, so taps on it do not reach onItemClick, but list positions
        // still count it, hence the offset there.
        cityList.addHeaderView(header, null, false);
        adapter = new CityListAdapter(this);
        cityList.setAdapter(adapter);
        cityList.setOnItemClickListener(this);
    }

    @Override
    protected void initViews() {
        // Uses the app name string resource, so it must be built once resources are available.
        outOfServiceTip = "该城市不在" + getString(R.string.app_name) + "服务范围内";
        //返回按钮
        findViewById(R.id.ac_back_btn).setOnClickListener(this);
        //标题
        ((TextView) findViewById(R.id.ac_city_selection_title_tv)).setText(getString(R.string.select) + getString(R.string.city));
        refreshLayout = (RefreshLayout) findViewById(R.id.ac_city_selection_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        cityList = (PinnedSectionListView) findViewById(R.id.ac_city_selection_city_list_lv);
        setupListHeader();
        // Runs last because it can start a refresh, which needs the refresh layout and the adapter
        // already set up.
        handleIntent(getIntent());
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // The back button and the header button share this handler, and their ids tell them apart.
        int id = v.getId();
        if (R.id.ac_back_btn == id) {
            onBackPressed();
        } else if (R.id.ad_city_list_header_located_city_btn == id) {
            // Null when no loaded city matched the location, or before any list has loaded.
            if (locatedCity == null) {
                ToastHelper.showToast(outOfServiceTip, Toast.LENGTH_SHORT);
            } else {
                pickCity(locatedCity);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent's setContentView also creates the presenter.
        setContentView(R.layout.ac_city_selection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected CityPicker createPresenter() {
        // This screen is passed for all three constructor arguments.
        return new CityPicker(this, this, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include the header: with one header, position 3 maps to cities index 2.
        int index = position - cityList.getHeaderViewsCount();
        City city = cities.get(index);
        // type 0 is a section header
        if (city.getType() == 0) {
            return;
        }
        Logger.log(TAG, city.getName());
        pickCity(city);
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Starts locating; cities load once onLocated reports.
        presenter.startLocating();
    }

    @Override
    public void onCitiesLoaded(int error, String reason, boolean fromCache, List<City> cities) {
        // The refresh indicator stops whether or not loading succeeded.
        refreshLayout.finishRefresh();
        // A nonzero error still shows its reason as a toast, yet any cities that came with it are
        // shown.
        if (0 != error) {
            ToastHelper.showToast(reason, Toast.LENGTH_SHORT);
        }
        // A null or empty result leaves the current list and header unchanged.
        if (null == cities || cities.size() <= 0) {

        } else {
            this.cities.clear();
            this.cities.addAll(cities);
            adapter.notifyDataSetChanged();
            // The header is rebuilt only after the list is filled, because matching the location
            // needs the cities.
            updateHeader(STATE_LOCATED);
        }
    }

    @Override
    public void onLocationFinished() {
        // Puts the header in its locating layout; a later non-empty city load switches it to the
        // located layout.
        updateHeader(STATE_LOCATING);
    }

    @Override
    public void onLocated(boolean success, String reason, BDLocation location) {
        if (!success) {
            refreshLayout.finishRefresh();
            // On failure the header shows the failed state; the cities still load for a manual pick.
            updateHeader(STATE_FAILED);
            presenter.loadCities(true);
        } else {
            // The location is stored before loadCities so that the later header update can match
            // it against the cities.
            this.location = location;
            presenter.loadCities(true);
        }
    }

    /**
     * Row view holder, kept in the row's tag so a recycled row skips findViewById.
     */
    static final class CityItemHolder {
        TextView nameView;

        public CityItemHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.ad_city_list_item_name_tv);
        }
    }

    static final class CitySectionHolder {
        TextView letterView;

        public CitySectionHolder(View view) {
            letterView = (TextView) view.findViewById(R.id.ad_city_list_section_letter_tv);
        }
    }

    /**
     * Reads rows from the screen's list through a weak reference, so the adapter does not keep the
     * screen alive. A cleared reference or a finishing screen gives zero rows.
     */
    static final class CityListAdapter extends BaseAdapter implements PinnedPredicate {

        private WeakReference<Ac_CitySelection> activityRef;

        CityListAdapter(Ac_CitySelection activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean accept(int i) {
            // True only for 0, the view type that section rows report.
            return i == 0;
        }

        public City getCity(int position) {
            Ac_CitySelection activity = activityRef.get();
            // Null for a gone or finishing screen, an empty list or a position past the end, e.g.
            // position 7 with 7 cities.
            if (null == activity || activity.isFinishing() || null == activity.cities || activity.cities.size() == 0) {
                return null;
            }
            if (position >= activity.cities.size()) {
                return null;
            }
            return activity.cities.get(position);
        }

        @Override
        public int getCount() {
            Ac_CitySelection activity = activityRef.get();
            if (null == activity || activity.isFinishing() || null == activity.cities) {
                return 0;
            }
            return activity.cities.size();
        }

        @Override
        public Object getItem(int position) {
            return getCity(position);
        }

        @Override
        public long getItemId(int position) {
            City city = getCity(position);
            if (null == city) {
                return 0;
            }
            // The id comes from the City's hashCode; rows out of range get 0.
            return city.hashCode();
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires each getItemViewType result to be below this count, so City types
            // must fall in the range 0 to 4.
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            City city = getCity(position);
            if (null == city) {
                return 0;
            }
            // Null rows report type 0, the section type.
            return city.getType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            City city = getCity(position);
            // Type 0 rows get the section layout with the sort letter; all others get the item
            // layout with the name. Each reuses a recycled view of the same type, so the holder
            // cast matches.
            if (city.getType() == 0) {
                CitySectionHolder sectionHolder;
                if (null == convertView) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_city_list_section, null);
                    sectionHolder = new CitySectionHolder(convertView);
                    convertView.setTag(sectionHolder);
                } else {
                    sectionHolder = (CitySectionHolder) convertView.getTag();
                }
                if (null == city) {
                    return convertView;
                }
                // Concatenating with an empty string passes a String to setText, whatever the
                // letter's type.
                sectionHolder.letterView.setText(city.getSortLetter() + "");
            } else {
                CityItemHolder itemHolder;
                if (null == convertView) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_city_list_item, null);
                    itemHolder = new CityItemHolder(convertView);
                    convertView.setTag(itemHolder);
                } else {
                    itemHolder = (CityItemHolder) convertView.getTag();
                }
                if (null == city) {
                    return convertView;
                }
                itemHolder.nameView.setText(city.getName());
            }
            return convertView;
        }
    }
}
