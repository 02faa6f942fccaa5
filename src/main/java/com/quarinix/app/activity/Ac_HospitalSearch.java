/*
 * Hospital search screen: the Type extra decides how the designated filter behaves, then the
 * screen locates the user, settles on a city and its areas, and pages hospital results into a
 * RecyclerView with keyword highlighting. Control passes from presenter calls through onLocated,
 * onCitiesLoaded, onAreasLoaded and onHospitalsLoaded, with each stage either moving on or showing
 * its error. The fields location, city, area, level and designated are the shared search state
 * read by onRefresh and onLoadMore, and loadHospitals needs the first four set. City changes
 * arrive through an event bus subscription, while area and level come from popups.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.simpleui.CheckableLinearLayout;
import com.valsafen.apphelp.simpleui.ListView;
import com.valsafen.apphelp.simpleui.SearchEditText;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.DensityUtil;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.adapter.AnswerType;
import com.gardedor.define.label.LabelSupport;
import com.gardedor.define.bean.Area;
import com.gardedor.define.bean.City;
import com.gardedor.define.bean.Hospital;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.help.DividerItemDecoration;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.presenter.city.CityListener;
import com.gardedor.define.presenter.AreaView;
import com.gardedor.define.presenter.LocationView;
import com.gardedor.define.presenter.MessageView;
import com.quarinix.app.R;
import com.quarinix.app.navigation.IntentNavigator;
import com.quarinix.app.presenter2.OrderPresenter;
import com.quarinix.app.hospital.HospitalListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This activity is its own view and listener for every role: buildPresenter passes this six times.
 */
public final class Ac_HospitalSearch
		extends SwipeBackPresenterActivity
		implements CityListener, AreaView, LocationView,
		MessageView<String>, HospitalListener, com.scwang.smart.refresh.layout.listener.OnLoadMoreListener,
		com.scwang.smart.refresh.layout.listener.OnRefreshListener {

	private final String TAG = Ac_HospitalSearch.class.getSimpleName();
	/**
	 * The sentinel -1 serves two uses: it is the unrestricted value of designated, and it is a
	 * fixed argument in every searchHospitals call.
	 */
	private final int noSelection = -1;

	private SearchEditText searchEdit;
	private Button cityButton, areaButton, levelButton;
	private RefreshLayout refreshLayout;
	private RecyclerView hospitalList;

	private PopupWindow popupWindow;

	private City city;
	private BDLocation location;
	private List<Area> areaList = new ArrayList<>();
	/**
	 * Entry with id -1, put first in areaList and picked by default in onAreasLoaded;
	 * loadHospitals then sends -1 as the area id.
	 */
	private Area allArea = new Area(-1, "全部区县");
	private Area area;
	private List<LevelItem> levelList = new ArrayList<>();
	/**
	 * Entry with id -1, put first in levelList; onAreasLoaded resets level to it.
	 */
	private LevelItem allLevel = new LevelItem(-1, "全部等级");
	private LevelItem level;
	/**
	 * Holds the last page that returned hospitals. onRefresh resets it to 0, and only a non-empty
	 * batch moves it, so a failed or empty load-more asks for the same next page again.
	 */
	private int page = 0;

	/**
	 * HospitalAdapter reads this list directly. Page 0 results replace it, later pages append to
	 * it, and finish() empties it.
	 */
	private List<Hospital> hospitals = new ArrayList<>();

	private HospitalAdapter adapter;
	/**
	 * Value of the Type extra. With 71 the user can toggle the designated filter, and with 72
	 * designated stays at 1.
	 */
	private int filterType;
	/**
	 * Designated filter sent to searchHospitals; it is either 1 or noSelection.
	 */
	private int designated;

	/**
	 * Handles CityPicked events. Only a different city, or null on either side, resets the
	 * keyword, area and level. With area and level null, onRefresh takes the presenter refresh
	 * branch, because loadHospitals needs both.
	 */
	private SingleListener<City> cityListener = new SingleListener<City>() {
		@Override
		public void onEvent(City c) {
			if (city == null || c == null || city.getId() != c.getId()) {
				searchEdit.setText("");
				city = c;
				updateCityText(city);
				area = null;
				updateAreaText();
				level = null;
				updateLevelText();
				// Type 71 also puts the designated toggle back to unrestricted; type 72 keeps its
				// fixed 1.
				if (71 == filterType) {
					designated = noSelection;//不限定协议
				}
				refreshLayout.autoRefresh();
			}
		}
	};

	@Override
	protected SwipeBackActivity getActivity() {
		return this;
	}

	@Override
	protected void initViews() {
		String onlyPleaseSelectPrefix = getString(R.string.please) + getString(R.string.select);
		findViewById(R.id.ac_back_btn).setOnClickListener(this);

		searchEdit = (SearchEditText) findViewById(R.id.ac_hospital_search_search_et);
		searchEdit.setHint(getString(R.string.search) + getString(R.string.hospital));
		// Enter hides the keyboard and refreshes, which searches again with the trimmed text.
		// Returning false leaves the key event unconsumed.
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode) {
					searchEdit.clearFocus();
					AndroidUtils.hideSoftKeyboard(Ac_HospitalSearch.this, v);
					refreshLayout.autoRefresh();
				}
				return false;
			}
		});

		cityButton = (Button) findViewById(R.id.ac_hospital_search_city_btn);
		cityButton.setOnClickListener(this);
		cityButton.setHint(onlyPleaseSelectPrefix + getString(R.string.city));

		refreshLayout = (RefreshLayout) findViewById(R.id.ac_hospital_search_refresh_layout);
		refreshLayout.setOnRefreshListener((com.scwang.smart.refresh.layout.listener.OnRefreshListener) this);
		// Load more stays off until onHospitalsLoaded gets a non-empty page.
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setOnLoadMoreListener((com.scwang.smart.refresh.layout.listener.OnLoadMoreListener) this);
		com.scwang.smart.refresh.layout.api.RefreshFooter ch = new com.scwang.smart.refresh.footer.ClassicsFooter(this);
		ch.setPrimaryColors(ContextCompat.getColor(this, R.color.sea_blue));
		refreshLayout.setRefreshFooter(ch);

		areaButton = (Button) findViewById(R.id.ac_hospital_search_filter_area_btn);
		areaButton.setOnClickListener(this);
		areaButton.setHint(onlyPleaseSelectPrefix + "区县");

		levelButton = (Button) findViewById(R.id.ac_hospital_search_filter_level_btn);
		levelButton.setOnClickListener(this);
		levelButton.setHint(onlyPleaseSelectPrefix + "医院等级");

		hospitalList = (RecyclerView) findViewById(R.id.ac_hospital_search_hospital_list_rv);
		initRecyclerView();

		// Runs after the views and adapter are bound, so the finish() path and later callbacks
		// find them set.
		parseIntent(getIntent());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.ac_back_btn == id) {
			onBackPressed();
		} else if (R.id.ac_hospital_search_city_btn == id) {
			// Sends -1 while no city has been chosen yet.
			IntentNavigator.openCitySelection(this, city == null ? -1 : city.getId());
		} else if (R.id.ac_hospital_search_filter_area_btn == id) {
			showAreaPopup(areaButton, areaList);
		} else if (R.id.ac_hospital_search_filter_level_btn == id) {
			showLevelPopup(levelButton, levelList);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Subscribed before super.onCreate and removed in onDestroy, so the city listener lasts
		// for the whole activity lifetime.
		EventBus.getInstance().registerSingle(new SingleSubscription("CityPicked", City.class, cityListener));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_hospital_search);

		// Level filter choices: the all-levels entry first, then only the InsuranceLevel codes
		// below 10, in enum order.
		levelList.clear();
		levelList.add(allLevel);
		for (BizEnums.InsuranceLevel insuranceLevel : BizEnums.InsuranceLevel.values()) {
			if (insuranceLevel.getCode() < 10) {
				levelList.add(new LevelItem(insuranceLevel.getCode(), insuranceLevel.getLabel()));
			}
		}
	}

	@Override
	public void finish() {
		// Empties the list and notifies the adapter before finishing. getItemCount also reports 0
		// once isFinishing is true, so the rows vanish either way.
		hospitals.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().unregisterSingle(cityListener);
	}

	@Override
	protected Releasable createPresenter() {
		return buildPresenter();
	}

	protected OrderPresenter buildPresenter() {
		return new OrderPresenter(this, this,
				this, this, this, this);
	}

	//重写该方法响应权限申请结果
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Passes the result on to the presenter, which made the request in parseIntent.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		((OrderPresenter) presenter).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	private void updateCityText(City city) {
		if (city != null) {
			cityButton.setText(city.getName());
		} else {
			cityButton.setText("");
		}
	}

	private void updateAreaText() {
		if (area == null) {
			areaButton.setText("");
		} else {
			areaButton.setText(area.getName());
		}
	}

	private void updateLevelText() {
		if (level == null) {
			levelButton.setText("");
		} else {
			levelButton.setText(level.getName());
		}
	}

	/**
	 * Maps the Type extra onto designated: 71 starts unrestricted and 72 starts at 1. Any other
	 * value, including the -1 default for a missing extra, shows an error toast and finishes, and
	 * a null intent finishes too. Only a valid type goes on to the presenter's permission request.
	 */
	private void parseIntent(Intent intent) {
		if (intent == null) {
			finish();
			return;
		}
		filterType = intent.getIntExtra("Type", -1);
		if (71 == filterType) {
			designated = noSelection;
		} else if (72 == filterType) {
			designated = 1;
		} else {
			ToastHelper.showToast("Error: type error", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		((OrderPresenter) presenter).requestPermissions(this, 4, "");
	}

	private void initRecyclerView() {
		hospitalList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		hospitalList.addItemDecoration(new DividerItemDecoration(ContextCompat.getColor(this, R.color.divider),
				getResources().getDimensionPixelSize(R.dimen.divider_size_xs)));

		adapter = new HospitalAdapter(this);
		hospitalList.setAdapter(adapter);
	}

	/**
	 * Clears focus and hides the keyboard in both directions. onRefresh disables the controls and
	 * onHospitalsLoaded enables them again.
	 */
	private void setControlsEnabled(boolean enabled) {
		searchEdit.clearFocus();
		AndroidUtils.hideSoftKeyboard(this, searchEdit);
		searchEdit.setEnabled(enabled);
		cityButton.setEnabled(enabled);
		areaButton.setEnabled(enabled);
		levelButton.setEnabled(enabled);
	}

	/**
	 * Dereferences location, city, area and level, so callers must have all four set. onRefresh
	 * and onLoadMore check this, and onAreasLoaded sets area and level just before calling. The
	 * keyword is trimmed the same way as the text the adapter highlights.
	 */
	private void loadHospitals(int page) {
		((OrderPresenter) presenter).searchHospitals(location.getLongitude(), location.getLatitude(),
				city.getId(), area.getId(), noSelection, level.getId(),
				searchEdit.getText().toString().trim(), designated, page);
	}

	@Override
	public void showData(String keyword) {
		refreshLayout.autoRefresh();
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		page = 0;

		setControlsEnabled(false);

		if (location != null && city != null && area != null && level != null) {
			loadHospitals(page);
		} else {
			((OrderPresenter) presenter).refresh();
		}
	}

	@Override
	public void onLoadMore(RefreshLayout refreshlayout) {
		// Asks for the page after the last good one: if pages 0 to 2 are shown, page is 2 and page
		// 3 is requested. Without full state the footer closes at once.
		if (location != null && city != null && area != null && level != null) {
			loadHospitals(page + 1);
		} else {
			refreshLayout.finishLoadMore();
		}

	}

	@Override
	public void onLocationFinished() {
	}

	@Override
	public void onLocated(boolean success, String message, BDLocation bdLocation) {
		if (success) {
			location = bdLocation;
			// Once located, a missing city means loading the cities. Otherwise areas
			// are reloaded for the current city.
			if (city == null) {
				((OrderPresenter) presenter).loadCities(false);
			} else {
				((OrderPresenter) presenter).fetchAreas(city.getId());
			}
		} else {
			// On failure the spinner stops. The message fills the empty view when nothing is
			// listed; otherwise it shows as a toast so earlier results stay visible.
			refreshLayout.finishRefresh();
			if (hospitals == null || hospitals.size() == 0) {
				FrameLayout fl = (FrameLayout) findViewById(R.id.tip_layout_in_ac);
				EmptyViewHelper.show(fl, true, message);
				fl.setVisibility(View.VISIBLE);
				hospitalList.setVisibility(View.GONE);
			} else {
				ToastHelper.showToast(message, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onCitiesLoaded(int respCode, String message, boolean manualSelectionEnabled, List<City> cities) {
		city = null;
		if (cities != null && cities.size() != 0) {
			city = ((OrderPresenter) presenter).matchCity(location, cities);
		}
		if (city != null) {
			((OrderPresenter) presenter).fetchAreas(city.getId());
		} else {
			refreshLayout.finishRefresh();

			boolean isInRetryableState = true;
			if (cities != null && cities.size() > 0 && location != null) {
				message = "当前定位城市（" + location.getCity() + "）\n不在" + getString(R.string.app_name) + "服务范围内";
				cityButton.setEnabled(true);
				isInRetryableState = false;
			}
			if (hospitals == null || hospitals.size() == 0) {
				FrameLayout fl = (FrameLayout) findViewById(R.id.tip_layout_in_ac);
				EmptyViewHelper.show(fl, isInRetryableState, message);
				fl.setVisibility(View.VISIBLE);
				hospitalList.setVisibility(View.GONE);
			} else {
				ToastHelper.showToast(message, Toast.LENGTH_SHORT);
			}
		}
		// Runs on both paths, so a failed match also clears the button text.
		updateCityText(city);
	}

	@Override
	public void onAreasLoaded(int respCode, String message, List<Area> areas) {
		// Cleared first, so a failed response leaves the area popup empty instead of showing the
		// previous city's areas.
		areaList.clear();
		// A respCode of 0 is success. The list is allArea plus any returned areas, area and level
		// go back to their all-entries, and the search loads the current page, which onRefresh has
		// set to 0.
		if (respCode == 0) {
			areaList.add(allArea);
			if (areas != null && areas.size() != 0) {
				areaList.addAll(areas);
			}
			area = allArea;
			level = allLevel;
			updateAreaText();
			updateLevelText();
			loadHospitals(page);
		} else {
			refreshLayout.finishRefresh();
			if (hospitals == null || hospitals.size() == 0) {
				FrameLayout fl = (FrameLayout) findViewById(R.id.tip_layout_in_ac);
				EmptyViewHelper.show(fl, true, message);
				fl.setVisibility(View.VISIBLE);
				hospitalList.setVisibility(View.GONE);
			} else {
				ToastHelper.showToast(message, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onHospitalsLoaded(int respCode, String message, int loadPage, List<Hospital> hospitals) {
		refreshLayout.finishRefresh();
		refreshLayout.finishLoadMore();
		setControlsEnabled(true);

		if (loadPage == 0) {
			this.hospitals.clear();
		}
		if (hospitals != null && hospitals.size() > 0) {
			this.hospitals.addAll(hospitals);
			adapter.setKeyword(searchEdit.getText().toString().trim());
			hospitalList.setVisibility(View.VISIBLE);
			findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
			page = loadPage;
			if (page == 0) {
				if (this.hospitals.size() > 0) {
					hospitalList.scrollToPosition(0);
				}
			}
			refreshLayout.setEnableLoadMore(true);
		} else {
			// A successful but empty response gets a generic message: no data for page 0, or an
			// end-of-list notice for later pages. A non-zero code keeps the message passed in.
			if (respCode == 0) {
				if (loadPage == 0) {
					message = getString(R.string.no_data);
				} else {
					message = "没有了";
				}
			}
			// With nothing listed, the empty view appears and load more turns off. Otherwise a
			// toast leaves the loaded pages in place.
			if (this.hospitals == null || this.hospitals.size() == 0) {
				FrameLayout fl = (FrameLayout) findViewById(R.id.tip_layout_in_ac);
				EmptyViewHelper.show(fl, true, message);
				fl.setVisibility(View.VISIBLE);
				hospitalList.setVisibility(View.GONE);
				refreshLayout.setEnableLoadMore(false);//隐藏加载更多功能
			} else {
				ToastHelper.showToast(message, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void showMessage(CharSequence message) {
		// Single-button tip; pressing the button leaves the screen through onBackPressed.
		DialogHelper.showTipPositiveOnly(this, message, getString(R.string.i_know), new DialogHelper.ClickCallback() {
			@Override
			protected void onButtonClicked() {
				onBackPressed();
			}
		}, false, false);
	}

	/**
	 * Reuses the filter layout with the checkable row hidden. Fewer than 9 entries wrap their
	 * height, and 9 or more cap the popup at 328dp: the all-areas entry plus 8 areas makes 9, so
	 * it is capped. Picking an entry stores it as area and refreshes.
	 */
	private void showAreaPopup(View anchor, final List<Area> areas) {
		// Closes any open popup first, so only one is ever showing.
		dismissPopup();

		final View contentView = LayoutInflater.from(this).inflate(R.layout.hospital_search_filter_condition_layout, null);
		View checkedLayout = contentView.findViewById(R.id.hospital_search_filter_condition_checked_layout);
		checkedLayout.setVisibility(View.GONE);

		ListView lv = (ListView) contentView.findViewById(R.id.hospital_search_filter_condition_lv);

		if (areas == null || areas.size() < 9) {
			popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 328));
		}

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		lv.setAdapter(new AnswerType(areas));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dismissPopup();
				area = areas.get(position);
				updateAreaText();
				refreshLayout.autoRefresh();
			}
		});
		popupWindow.showAsDropDown(anchor);
		AndroidUtils.setPopupDimAmount(this, popupWindow, 0.5f);
	}

	/**
	 * Same layout and height rule as the area popup, but the checkable row is shown, checked when
	 * designated is 1. Only type 71 makes the row clickable: a click flips it, sets designated to
	 * 1 or noSelection, and refreshes. For type 72 the row is disabled with a null listener and
	 * only shows the fixed state.
	 */
	private void showLevelPopup(View anchor, final List<LevelItem> levels) {
		dismissPopup();

		final View contentView = LayoutInflater.from(this).inflate(R.layout.hospital_search_filter_condition_layout, null);
		final CheckableLinearLayout checkedLayout = (CheckableLinearLayout) contentView.findViewById(R.id.hospital_search_filter_condition_checked_layout);
		final CheckedTextView checkedText = (CheckedTextView) checkedLayout.findViewById(R.id.hospital_search_filter_condition_ctv);
		checkedLayout.setChecked(1 == designated);
		checkedLayout.setVisibility(View.VISIBLE);
		View.OnClickListener onClickListener = null;
		if (71 == filterType) {
			checkedLayout.setEnabled(true);
			checkedText.setEnabled(true);
			onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {// Click to switch selection status
					checkedLayout.setChecked(!checkedLayout.isChecked());
					dismissPopup();
					designated = checkedText.isChecked() ? 1 : noSelection;
					refreshLayout.autoRefresh();
				}
			};
		} else {
			checkedLayout.setEnabled(false);
			checkedText.setEnabled(false);
		}
		checkedLayout.setOnClickListener(onClickListener);

		ListView lv = (ListView) contentView.findViewById(R.id.hospital_search_filter_condition_lv);

		if (levels == null || levels.size() < 9) {
			popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 328));
		}

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		lv.setAdapter(new AnswerType(levels));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dismissPopup();
				level = levels.get(position);
				updateLevelText();
				refreshLayout.autoRefresh();
			}
		});
		popupWindow.showAsDropDown(anchor);
		AndroidUtils.setPopupDimAmount(this, popupWindow, 0.5f);
	}

	/**
	 * Nulls the field after dismissing, so each show builds a fresh window.
	 */
	private void dismissPopup() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
	}

	/**
	 * Reads items straight from the activity's hospitals list through a weak reference, which does
	 * not keep the activity alive. A cleared reference or a finishing activity gives zero items
	 * and skips binding.
	 */
	static final class HospitalAdapter extends RecyclerView.Adapter {
		private final WeakReference<Ac_HospitalSearch> activityRef;
		private Pattern pattern;
		private final int highlightColor;

		HospitalAdapter(Ac_HospitalSearch activity) {
			activityRef = new WeakReference<>(activity);
			highlightColor = ContextCompat.getColor(activity, R.color.bright_red);
		}

		/**
		 * Rebuilds the highlight pattern and rebinds every row.
		 */
		void setKeyword(String keyword) {
			this.pattern = buildPattern(keyword);
			notifyDataSetChanged();
		}

		/**
		 * An empty keyword gives null, meaning no highlight, and a keyword without % is quoted
		 * literally. With %, each non-empty piece becomes a quoted group followed by .*, and the
		 * last .* is cut. For example, a%b becomes (\Qa\E){1}.*(\Qb\E){1}, which matches a and
		 * then b later in the name. If no piece is non-empty, the builder stays empty and null is
		 * returned.
		 */
		private Pattern buildPattern(String keyword) {//多个关键字用%分割
			if (TextUtils.isEmpty(keyword)) {
				return null;
			}

			if (keyword.contains("%")) {
				String[] keywords = keyword.split("%");
				if (keywords != null && keywords.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (String k : keywords) {
						if (!TextUtils.isEmpty(k)) {
							sb.append('(').append(Pattern.quote(k)).append(')').append("{1}").append(".*");
						}
					}
					// Any non-empty builder ends in .*, so removing two characters drops exactly
					// that suffix.
					if (sb.length() > 1) {
						sb.delete(sb.length() - 2, sb.length());//清除最后一个".*"
					}
					return sb.length() > 0 ? Pattern.compile(sb.toString()) : null;
				}
				return null;
			} else {
				return Pattern.compile(Pattern.quote(keyword));
			}
		}

		@Override
		public int getItemCount() {
			Ac_HospitalSearch activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return 0;
			}
			return activity.hospitals.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		public HospitalViewHolder createHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_hospital_search_hospital_list_item, null);
			HospitalViewHolder holder = new HospitalViewHolder(view);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHospital((HospitalViewHolder) holder, position);
		}

		public void bindHospital(HospitalViewHolder holder, int position) {
			final Ac_HospitalSearch activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			final Hospital hospital = activity.hospitals.get(position);
			if (hospital == null) {
				return;
			}
			// Hospital name
			SpannableString ss = new SpannableString(hospital.getName());
			// Only the first match is used. An ungrouped pattern highlights the whole match, while
			// a grouped one colours each keyword piece but not the text between. For example,
			// Ce%Ho on Central City Hospital colours Ce and Ho.
			if (pattern != null) {
				Matcher matcher = pattern.matcher(hospital.getName());
				if (matcher.find()) {
					int groupCount = matcher.groupCount();
					if (groupCount == 0) {
						ss.setSpan(new ForegroundColorSpan(highlightColor), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else for (int i = 1; i <= groupCount; i++) {
						ss.setSpan(new ForegroundColorSpan(highlightColor), matcher.start(i), matcher.end(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
			holder.nameText.setText(ss);

			// Hospital level
			holder.levelText.setText(BizEnums.InsuranceLevel.getLabelByCode(hospital.getGrade(), "未知"));

			// Hospital address
			holder.addressText.setText(hospital.getAddress());

			// Distance
			holder.distanceText.setText(hospital.distanceText);

			// Whether the hospital is designated
			holder.designatedText.setVisibility(1 == hospital.getIsDesignated() ? View.VISIBLE : View.INVISIBLE);

			// Click hospital to show it in map
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				// Opens the map with two points, the user's stored location and this hospital. It
				// reads activity.location and activity.city when clicked, so it uses the current
				// state, not the state when the page loaded.
				@Override
				public void onClick(View v) {
					PoiInfo myLocationn = new PoiInfo();
					myLocationn.name = "我在这里";
					myLocationn.location = new LatLng(activity.location.getLatitude(), activity.location.getLongitude());
					myLocationn.city = activity.location.getCity();

					ArrayList<PoiInfo> searchResultList = new ArrayList<>();
					PoiInfo hospitalInfo = new PoiInfo();
					hospitalInfo.uid = String.valueOf(hospital.getId());
					hospitalInfo.name = hospital.getName();
					// LatLng takes latitude first, so getLat comes before getLng.
					hospitalInfo.location = new LatLng(hospital.getLat(), hospital.getLng());
					hospitalInfo.city = activity.city.getName();
					searchResultList.add(hospitalInfo);

					IntentNavigator.openMap(activity, hospital.getName(), myLocationn, searchResultList);
				}
			});
		}

		static final class HospitalViewHolder extends RecyclerView.ViewHolder {
			private TextView nameText, levelText, addressText, distanceText, designatedText;

			HospitalViewHolder(View itemView) {
				super(itemView);

				nameText = (TextView) itemView.findViewById(R.id.ad_hospital_search_hospital_item_name_tv);
				designatedText = (TextView) itemView.findViewById(R.id.ad_hospital_search_hospital_item_is_designated_tv);
				levelText = (TextView) itemView.findViewById(R.id.ad_hospital_search_hospital_item_level_tv);
				addressText = (TextView) itemView.findViewById(R.id.ad_hospital_search_hospital_item_address_tv);
				distanceText = (TextView) itemView.findViewById(R.id.ad_hospital_search_hospital_item_distance_tv);
			}
		}
	}

	/**
	 * Filter entry that pairs a level code with its display name. getABCD returns that same name
	 * and getABC returns 0.
	 */
	private static final class LevelItem implements LabelSupport.Labeled {
		private int id;
		private String name;

		LevelItem() {
		}

		LevelItem(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		@Override
		public int getABC() {
			return 0;
		}

		@Override
		public String getABCD() {
			return name;
		}
	}
}
