/*
 * Shows a start point and its destinations on a Baidu map, plans walking, biking, transit or
 * driving routes from the start to the first destination, and lists each returned plan with its
 * steps in a sliding-up panel. The start and destination data arrive in the launching Intent. Once
 * the map loads, markers are placed and the camera is fitted around them. Choosing a mode in the
 * popup menu starts a RoutePlanSearch; its asynchronous result callback fills that mode's line
 * list and adapter, then expands the first plan. Expanding a plan group checks its rows, collapses
 * the other groups and redraws the map with that plan's overlay, while a "FinishActivity" event
 * naming this class closes the screen.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.gardedor.define.activity.BaseActivity;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.simpleui.SizeAdjustingTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.valsafen.apphelp.util.DateUtils;
import com.valsafen.apphelp.util.DensityUtil;
import com.valsafen.apphelp.util.DistanceUtils;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.activity.SwipeBackActivity;
import com.gardedor.define.adapter.AnswerType;
import com.gardedor.define.label.LabelSupport;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.help.overlay.BikingRouteOverlay;
import com.gardedor.define.help.overlay.DrivingRouteOverlay;
import com.gardedor.define.help.overlay.TransitRouteOverlay;
import com.gardedor.define.help.overlay.WalkingRouteOverlay;
import com.quarinix.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Ac_Map
		extends SwipeBackActivity
		implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnGroupExpandListener, BaiduMap.OnMapLoadedCallback,
		BaiduMap.OnMarkerClickListener, OnGetRoutePlanResultListener,
		PanelSlideListener {

    /**
     * Used both as the log tag and as the token searched for in the list carried by the finish
     * event.
     */
    private final String simpleName = Ac_Map.class.getSimpleName();
	private MapView mapView;
	private BaiduMap baiduMap;
	private RoutePlanSearch routePlanSearch;
	/**
	 * Route origin; it must carry a non-empty city, since handleIntent finishes otherwise and the
	 * transit search passes that city on.
	 */
	private PoiInfo startPoi;
	/**
	 * Replaced by the Intent's list in handleIntent. Every entry gets a marker and counts toward
	 * the initial zoom, but only the first entry is used as the route target.
	 */
	private ArrayList<PoiInfo> destinations = new ArrayList<>();
	private Button navigateButton;
	private ListPopupWindow modePopup;
	private SlidingUpPanelLayout slidingPanel;
	private ExpandableListView stepListView;
	private ImageButton arrowButton;
	/**
	 * Lines of the latest successful walking search. onGroupExpand indexes it by group position,
	 * so it must match the groups of the adapter the list is showing.
	 */
	private List<WalkingRouteLine> walkingLines;
	/**
	 * Created on the first walking result and then reused, receiving each new line list through
	 * setRouteLines.
	 */
	private WalkingRouteAdapter walkingAdapter;
	private List<BikingRouteLine> bikingLines;
	private BikingRouteAdapter bikingAdapter;
	private List<DrivingRouteLine> drivingLines;
	private List<TransitRouteLine> transitLines;
	/**
	 * Same pairing of latest lines and lazily created adapter, for driving and transit; only one
	 * of the four adapters is attached to the step list at a time.
	 */
	private DrivingRouteAdapter drivingAdapter;	private TransitRouteAdapter transitAdapter;

	@Override
	public void onPanelStateChanged(View view, PanelState previousState, PanelState newState) {
		// The icon follows the state being left: leaving COLLAPSED shows the down arrow and
		// leaving EXPANDED shows the up arrow. Any other transition, such as one from HIDDEN or
		// DRAGGING, keeps the current icon.
		if (previousState == PanelState.COLLAPSED) {
			arrowButton.setImageResource(R.mipmap.ic_arrow_down_orange);
		} else if (previousState == PanelState.EXPANDED) {
			arrowButton.setImageResource(R.mipmap.ic_arrow_up_orange);
		} else {
			return;
		}
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {}

	private boolean finishRequested = false; //Activity是否正在销毁
	/**
	 * Receives the list posted with the "FinishActivity" event. If any element equals this class's
	 * simple name "Ac_Map", it sets the flag so onDestroy takes the cancel-render path, then
	 * closes the screen. A null or empty list is ignored.
	 */
	private SingleListener<List> finishListener = new SingleListener<List>() {
		@Override
		public void onEvent(List list) {
			if (list != null && list.size() > 0) {
				for (Object obj : list) {
					if (simpleName.equals(obj)) {
						finishRequested = true;
						finish();
						break;
					}
				}
			}
		}
	};

	@Override
	protected void initViews() {
		findViewById(R.id.ac_back_btn).setOnClickListener(this);
        navigateButton = (Button) findViewById(R.id.ac_map_navigate_btn);
        navigateButton.setOnClickListener(this);

		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.ac_map_sliding_up_layout);
		// Starts hidden; each successful route result moves it to COLLAPSED.
		slidingPanel.setPanelState(PanelState.HIDDEN);
        slidingPanel.addPanelSlideListener(this);
        // Tapping the faded area shrinks an open panel back to its collapsed height.
        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingPanel.setPanelState(PanelState.COLLAPSED);
            }
        });
		// With touch dragging off, the panel moves only through the arrow button, the navigate
		// button and the fade click.
		slidingPanel.setTouchEnabled(false);

		arrowButton = (ImageButton) findViewById(R.id.ac_map_sliding_arrow_btn);
		arrowButton.setOnClickListener(this);

		stepListView = (ExpandableListView) findViewById(R.id.ac_map_route_step_lv);
		// Multiple choice lets selectRoute mark a plan's group row together with all its step rows
		// as checked.
		stepListView.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
		stepListView.setOnGroupClickListener(this);
		stepListView.setOnGroupExpandListener(this);

		mapView = (MapView) findViewById(R.id.ac_map_mv);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		baiduMap.setOnMapLoadedCallback(this);
		// This listener only logs; drawRoute later hands marker clicks to the route overlay
		// instead.
		baiduMap.setOnMarkerClickListener(this);

		// Released in onDestroy; its results come back through the onGet...RouteResult callbacks
		// below.
		routePlanSearch = RoutePlanSearch.newInstance();
		routePlanSearch.setOnGetRoutePlanResultListener(this);

		// Runs after the map, the search and the views are set up, and may finish the activity if
		// the Intent lacks data.
		handleIntent(getIntent());
	}

	@Override
	protected BaseActivity getActivity() {
		return this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MapView is kept in step with the activity lifecycle through these forwarded calls.
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        //注册结束事件监听
        EventBus.getInstance().registerSingle(new SingleSubscription("FinishActivity", List.class, finishListener));
		// The subscription is registered before super.onCreate and removed in onDestroy, so a
		// finish event is handled for the whole life of the screen.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_map);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (R.id.ac_back_btn == id) {
			onBackPressed();
		} else if (R.id.ac_map_navigate_btn == id) {
			PanelState state = slidingPanel.getPanelState();
			// An expanded or anchored panel is brought back to collapsed before the menu opens; a
			// collapsed or hidden panel is left as it is.
			if (PanelState.EXPANDED == state || PanelState.ANCHORED == state) {
                slidingPanel.setPanelState(PanelState.COLLAPSED);
			}
			showModeMenu(); //显示出行方式列表
		} else if (R.id.ac_map_sliding_arrow_btn == id) {
			// Toggles between collapsed and expanded; any other state, hidden included, goes to
			// collapsed.
			if (slidingPanel.getPanelState() == PanelState.COLLAPSED) {
				slidingPanel.setPanelState(PanelState.EXPANDED);
			} else {
				slidingPanel.setPanelState(PanelState.COLLAPSED);
			}
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Only a collapsed group is expanded, and the list then scrolls to its row. Returning true
		// consumes the click, so tapping an expanded group does not collapse it.
		if (!parent.isGroupExpanded(groupPosition)) {
			parent.expandGroup(groupPosition);
			stepListView.smoothScrollToPosition(stepListView.getFlatListPosition(ExpandableListView
					                                                                    .getPackedPositionForGroup(groupPosition)));
		}
		return true;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Leaves exactly one group expanded and checked, the one just expanded, and its route is
		// drawn.
		ExpandableListAdapter adapter = stepListView.getExpandableListAdapter();
		int availableGroupCounts = adapter.getGroupCount();

		//重置分组选中状态，只留展开的分组
		for (int i = 0; i < availableGroupCounts; i++) {
			if (i == groupPosition) {
				RouteLine line = null;
				// The adapter's class tells which line list backs the groups. With any other
				// adapter the expanded group is skipped and nothing is drawn.
				if (adapter instanceof WalkingRouteAdapter) {
					line = walkingLines.get(i);
				} else if (adapter instanceof BikingRouteAdapter) {
					line = bikingLines.get(i);
				} else if (adapter instanceof TransitRouteAdapter) {
					line = transitLines.get(i);
				} else if (adapter instanceof DrivingRouteAdapter) {
					line = drivingLines.get(i);
				} else 
				{
					continue;
				}
				selectRoute(groupPosition, true, line);
			} else {
				// Unchecking runs before collapseGroup because selectRoute reaches the child rows
				// only while the group is still expanded and its children still have flat
				// positions.
				selectRoute(i, false, null);
				stepListView.collapseGroup(i);
			}
		}
	}

    private <D extends RouteStep, T extends RouteLine<D>> void selectRoute(int groupPosition, boolean
                                                                              checked, T line) {
		// The group row's flat position comes from its packed position. For example, with group 0
		// expanded over 5 steps, group 1's row sits at flat position 6.
		stepListView.setItemChecked(stepListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup
				                                                                  (groupPosition)), checked);
		int childCounts = stepListView.getExpandableListAdapter().getChildrenCount(groupPosition);
		for (int childIndex = 0; childIndex < childCounts; childIndex++) {
			// Children of a collapsed group are not in the flat list, so their check state is set
			// only while the group is expanded.
			if (stepListView.isGroupExpanded(groupPosition)) {
				stepListView.setItemChecked(stepListView.getFlatListPosition(ExpandableListView.getPackedPositionForChild
						                                                             (groupPosition, childIndex)), checked);
			}
		}
		// Only selection draws; deselection leaves the map as it is, and the next drawRoute clears
		// it anyway.
		if (checked) {
			drawRoute(line);
		}
	}

	@Override
	public void onMapLoaded() {
		// Markers and the camera fit run once the map has loaded, and the navigate button is made
		// visible only after both.
		addPoiMarkers();
		zoomToFitPoints();
		navigateButton.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Logger.log(simpleName, "onMarkerClick...");
		if (marker == null) {
			Logger.log(simpleName, "marker is null");
		} else {
			Logger.log(simpleName, "marker. id: " + marker.getId() + ", title: " + marker
					                                                                 .getTitle() +
					                       ", position: " + marker
			.getPosition());
		}
		// Returning false leaves the default marker click handling in place.
		return false;
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
		// Closes the progress dialog opened by searchRoute before the result is checked.
		SingleChoiceDialog.dismissProgress();
		if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
			walkingLines = walkingRouteResult.getRouteLines();
			if (walkingAdapter == null) {
				// The first walking result creates the adapter and attaches it.
				walkingAdapter = new WalkingRouteAdapter(walkingLines);
				stepListView.setAdapter(walkingAdapter);

			} else {
				walkingAdapter.setRouteLines(walkingLines);
				// A reused adapter is refreshed in place if it is already attached; otherwise it
				// replaces another mode's adapter.
				if (stepListView.getExpandableListAdapter() instanceof WalkingRouteAdapter) {
					walkingAdapter.notifyDataSetChanged();
				} else {
					stepListView.setAdapter(walkingAdapter);
				}
			}
			// Expanding group 0 fires onGroupExpand, which checks the first plan and draws it on
			// the map.
			stepListView.expandGroup(0);
			slidingPanel.setPanelState(PanelState.COLLAPSED);
		} else {
			// On failure the error enum's name is shown, and the list, map and panel stay as they
			// were.
			ToastHelper.showToast(walkingRouteResult.error.name(), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
		SingleChoiceDialog.dismissProgress();
		if (transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
			transitLines = transitRouteResult.getRouteLines();
			// Captures a ride instruction: "乘坐" followed by either a subway line "地铁N号线" or a bus
			// route "N路".
			Pattern pattern = Pattern.compile("乘坐((地铁[0-9]+号线)|([0-9]+路))");
			for (TransitRouteLine line : transitLines) {
				StringBuilder title = new StringBuilder();
				for (TransitRouteLine.TransitStep step : line.getAllStep()) {
					Matcher matcher = pattern.matcher(step.getInstructions());
					// Only the first match in each step counts, and substring(2) drops the
					// two-character "乘坐" prefix. For steps "乘坐地铁2号线…" and "乘坐15路…", the builder
					// holds "地铁2号线→15路→" before the trailing arrow is trimmed.
					if (matcher.find()) {
						title.append(step.getInstructions().substring(matcher.start(),
						                                              matcher.end())
								             .substring(2)).append("→");
					}
				}
				// A line with no matching ride step, such as one made only of walking, ends with
				// an empty title.
				if (title.length() > 0) {
					title.deleteCharAt(title.length() - 1); //删除最后一个箭头
				}
				// The built title replaces the line's own title, and the transit group rows
				// display it.
				line.setTitle(title.toString());
			}

			// Same create-or-reuse adapter flow as the walking result, here for transit.
			if (transitAdapter == null) {
				transitAdapter = new TransitRouteAdapter(transitLines);
				stepListView.setAdapter(transitAdapter);
			} else {
				transitAdapter.setRouteLines(transitLines);
				if (stepListView.getExpandableListAdapter() instanceof TransitRouteAdapter) {
					transitAdapter.notifyDataSetChanged();
				} else {
					stepListView.setAdapter(transitAdapter);
				}
			}

			stepListView.expandGroup(0);
			slidingPanel.setPanelState(PanelState.COLLAPSED);
		} else {
			ToastHelper.showToast(transitRouteResult.error.name(), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
		SingleChoiceDialog.dismissProgress();
		// Mass transit and indoor results only close the progress dialog and report errors; no
		// list is built for them.
		if (massTransitRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastHelper.showToast(massTransitRouteResult.error.name(), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
		SingleChoiceDialog.dismissProgress();
		if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
			drivingLines = drivingRouteResult.getRouteLines();
			// Same create-or-reuse adapter flow as the walking result, using the driving lines.
			if (drivingAdapter == null) {
				drivingAdapter = new DrivingRouteAdapter(drivingLines);
				stepListView.setAdapter(drivingAdapter);
			} else {
				drivingAdapter.setRouteLines(drivingLines);
				if (stepListView.getExpandableListAdapter() instanceof DrivingRouteAdapter) {
					drivingAdapter.notifyDataSetChanged();
				} else {
					stepListView.setAdapter(drivingAdapter);
				}
			}
			stepListView.expandGroup(0);
			slidingPanel.setPanelState(PanelState.COLLAPSED);
		} else {
			ToastHelper.showToast(drivingRouteResult.error.name(), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
		SingleChoiceDialog.dismissProgress();
		if (indoorRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastHelper.showToast(indoorRouteResult.error.name(), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
		SingleChoiceDialog.dismissProgress();
		if (bikingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
			bikingLines = bikingRouteResult.getRouteLines();
			// Same create-or-reuse adapter flow as the walking result, using the biking lines.
			if (bikingAdapter == null) {
				bikingAdapter = new BikingRouteAdapter(bikingLines);
				stepListView.setAdapter(bikingAdapter);
			} else {
				bikingAdapter.setRouteLines(bikingLines);
				if (stepListView.getExpandableListAdapter() instanceof BikingRouteAdapter) {
					bikingAdapter.notifyDataSetChanged();
				} else {
					stepListView.setAdapter(bikingAdapter);
				}
			}
			stepListView.expandGroup(0);
			slidingPanel.setPanelState(PanelState.COLLAPSED);
		} else {
			ToastHelper.showToast(bikingRouteResult.error.name(), Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After a finish event only map rendering is cancelled; otherwise MapView is destroyed
		// through its lifecycle call.
		if (finishRequested) {
			mapView.cancelRenderMap(); //收到结束事件时只取消渲染
		} else {
			mapView.onDestroy();
		}
		// The search and the event subscription are released in both cases.
		routePlanSearch.destroy();
		EventBus.getInstance().unregisterSingle(finishListener);
	}

	private void handleIntent(Intent intent) {
		if (intent == null) {
			finish();
		} else {
			// The "Title" extra fills the header, "SubInfo1" carries the start PoiInfo and
			// "SubInfo2" carries the destination list.
			String title = intent.getStringExtra("Title");
			SizeAdjustingTextView
					.class.cast(findViewById(R.id.ac_map_title_tv)).setText(title);

			startPoi = intent.getParcelableExtra("SubInfo1");
			destinations = intent.getParcelableArrayListExtra("SubInfo2");

			// The screen closes unless it has a start point, at least one destination and a
			// non-empty start city; the city is used later by the transit search.
			if (startPoi == null || destinations == null || destinations.size() == 0) {
				ToastHelper.showToast("Error: location info dismiss! ", Toast.LENGTH_SHORT);
				finish();
			} else if (!TextUtils.isEmpty(startPoi.city)) {
				//起点、终点及城市信息齐全
			} else {
				ToastHelper.showToast("Error: city info in current location dismiss! ", Toast.LENGTH_SHORT);
				finish();
			}
		}
	}

	private void addPoiMarkers() {
		// The start gets the red icon, and every destination shares one blue descriptor.
		addPoiMarker(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location_bright_red),
		             startPoi);
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap
				                                                                         .ic_location_sea_blue);
		for (PoiInfo poiInfo : destinations) {
			addPoiMarker(bitmapDescriptor, poiInfo);
		}
	}

	private void addPoiMarker(BitmapDescriptor bitmapDescriptor, PoiInfo poiInfo) {
		// POIs without a location are skipped, so there may be fewer markers than destinations
		// plus one.
		if (bitmapDescriptor != null && poiInfo != null && poiInfo.location != null) {
			MarkerOptions options = new MarkerOptions().title(poiInfo.name)
			                                           .icon(bitmapDescriptor)
			                                           .position(poiInfo.location);
			baiduMap.addOverlay(options);
		}
	}

	private <D extends RouteStep, T extends RouteLine<D>> void drawRoute(T line) {
		if (line == null) {
			return;
		}
		// Clearing removes the POI markers and any earlier route before the new overlay is added.
		baiduMap.clear();
		if (line instanceof WalkingRouteLine) {
			WalkingRouteOverlay routeOverlay = new WalkingRouteOverlay(baiduMap);
			// Each overlay becomes the marker click listener, replacing the activity's logging
			// listener.
			baiduMap.setOnMarkerClickListener(routeOverlay);
			routeOverlay.setData((WalkingRouteLine) line);
			routeOverlay.addToMap();
			// After the overlay is added, zoomToSpan moves the camera to the drawn route.
			routeOverlay.zoomToSpan();
		} else if (line instanceof BikingRouteLine) {
			BikingRouteOverlay routeOverlay = new BikingRouteOverlay(baiduMap);
			baiduMap.setOnMarkerClickListener(routeOverlay);
			routeOverlay.setData((BikingRouteLine) line);
			routeOverlay.addToMap();
			routeOverlay.zoomToSpan();
		} else if (line instanceof TransitRouteLine) {
			TransitRouteOverlay routeOverlay = new TransitRouteOverlay(baiduMap);
			baiduMap.setOnMarkerClickListener(routeOverlay);
			routeOverlay.setData((TransitRouteLine) line);
			routeOverlay.addToMap();
			routeOverlay.zoomToSpan();
		} else if (line instanceof DrivingRouteLine) {
			DrivingRouteOverlay routeOverlay = new DrivingRouteOverlay(baiduMap);
			baiduMap.setOnMarkerClickListener(routeOverlay);
			routeOverlay.setData((DrivingRouteLine) line);
			routeOverlay.addToMap();
			routeOverlay.zoomToSpan();
		}
	}

	private void zoomToFitPoints() {
		//计算所有位置点的经纬度矩形
		ArrayList<LatLng> locatePoints = new ArrayList<>();
		// startPoi is non-null here because handleIntent finishes otherwise. Entries without a
		// location are left out of the bounds.
		if (startPoi.location != null) {
			locatePoints.add(startPoi.location);
		}
		for (PoiInfo poi : destinations) {
			if (poi != null && poi.location != null) {
				locatePoints.add(poi.location);
			}
		}
		// With no located point the camera stays where it is.
		if (locatePoints.isEmpty()) {
			return;
		}
		// The bounding box is seeded from the first point. For example, points (30.1, 120.2) and
		// (30.3, 120.0) give corners (30.3, 120.2) and (30.1, 120.0).
		double maxLongitude = locatePoints.get(0).longitude;
		double maxLatitude = locatePoints.get(0).latitude;
		double minLongitude = locatePoints.get(0).longitude;
		double minLatitude = locatePoints.get(0).latitude;
		for (LatLng point : locatePoints) {
			if (point.longitude > maxLongitude) maxLongitude = point.longitude;
			if (point.longitude < minLongitude) minLongitude = point.longitude;
			if (point.latitude > maxLatitude) maxLatitude = point.latitude;
			if (point.latitude < minLatitude) minLatitude = point.latitude;
		}
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		boundsBuilder.include(new LatLng(maxLatitude, maxLongitude)).include(new LatLng
				                                                                     (minLatitude, minLongitude));
		LatLngBounds bounds = boundsBuilder.build();
		// The box is fitted into 90% of the view so that edge markers keep a margin; a 1080x1920
		// view gives 972x1728.
		double scale = 0.9;
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(bounds, (int) (scale *
				                                                                               mapView.getWidth()), (int)
				                                                                                                     (scale * mapView.getHeight()));
		baiduMap.animateMapStatus(update);
	}

	private void searchRoute(int type) {
		// Both nodes are built from locations: the start and the first destination only.
		PlanNode from = PlanNode.withLocation(startPoi.location);
		PlanNode to = PlanNode.withLocation(destinations.get(0).location);
		// Positions outside 0..3 return before the progress dialog opens, so no dialog is shown
		// without a search.
		if (type < 0 || type > 3) {
			return;
		}

		// The matching result callback closes the progress dialog opened here.
		SingleChoiceDialog.showProgress(this, "正在搜索路线" + getString(R.string.ing), false, false);
		// The cases follow the menu order in showModeMenu: 0 walking, 1 biking, 2 transit, 3
		// driving.
		switch (type) {
			case 0: { //步行
				routePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(from).to(to));
				break;
			}
			case 1: { //骑行
				routePlanSearch.bikingSearch(new BikingRoutePlanOption().from(from).to(to));
				break;
			}
			case 2: { //公交
				// Transit planning also takes the start city, which handleIntent requires to be
				// non-empty.
				TransitRoutePlanOption planOption = new TransitRoutePlanOption().from(from).to(to);
				planOption.city(startPoi.city);
				routePlanSearch.transitSearch(planOption);
				break;
			}
			case 3: { //自驾
				routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(from).to(to));
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Shows transit plans as groups and their steps as children; the group rows show the title
	 * built in onGetTransitRouteResult.
	 */
	static final class TransitRouteAdapter extends RouteStepAdapter<TransitRouteLine
			                                                                       .TransitStep, TransitRouteLine> {
		TransitRouteAdapter(List<TransitRouteLine> routeLines) {
			super(routeLines);
		}

		@Override
		void bindGroupView(GroupViewHolder holder, RouteLine<TransitRouteLine.TransitStep>
				line, int groupPosition, boolean isExpanded) {
			// Plans are numbered from one, so group 0 reads "方案1".
			holder.indexView.setText("方案" + (groupPosition + 1));
			holder.titleView.setText(line.getTitle());
			holder.durationView.setText("用时：" + DateUtils.formatDuration(line.getDuration()));
			// The line distance is divided by 1000 before formatting, so 2350 reaches
			// formatDistance as 2.35.
			holder.distanceView.setText("距离：" + DistanceUtils.formatDistance(line.getDistance() / 1000.0));
		}

		@Override
		void bindChildView(ChildViewHolder holder, TransitRouteLine.TransitStep step, int
				groupPosition, int childPosition, boolean isLastChild) {
			// Child rows repeat the plan number and show a one-based step number, for example "3."
			// for child 2.
			holder.spaceView.setText("方案" + (groupPosition + 1));
			holder.indexView.setText((childPosition + 1) + ".");
			holder.instructionsView.setText(step.getInstructions());
		}
	}

	/**
	 * Binds biking plans and steps with the same labels and numbering as the transit adapter.
	 */
	static final class BikingRouteAdapter extends RouteStepAdapter<BikingRouteLine
			                                                                      .BikingStep, BikingRouteLine> {
		BikingRouteAdapter(List<BikingRouteLine> routeLines) {
			super(routeLines);
		}

        @Override
        void bindGroupView(GroupViewHolder holder, RouteLine<BikingRouteLine.BikingStep> line, int
                groupPosition, boolean isExpanded) {
            holder.indexView.setText("方案" + (groupPosition + 1));
            holder.titleView.setText(line.getTitle());
            holder.durationView.setText("用时：" + DateUtils.formatDuration(line.getDuration()));
            holder.distanceView.setText("距离：" + DistanceUtils.formatDistance(line.getDistance() / 1000.0));
        }

        @Override
        void bindChildView(ChildViewHolder holder, BikingRouteLine.BikingStep step, int
                groupPosition, int childPosition, boolean isLastChild) {
            holder.spaceView.setText("方案" + (groupPosition + 1));
            holder.indexView.setText((childPosition + 1) + ".");
            holder.instructionsView.setText(step.getInstructions());
        }
    }

	/**
	 * Binds driving plans and steps with the same labels and numbering as the transit adapter.
	 */
	static final class DrivingRouteAdapter extends RouteStepAdapter<DrivingRouteLine
			                                                                        .DrivingStep, DrivingRouteLine> {
		DrivingRouteAdapter(List<DrivingRouteLine> routeLines) {
			super(routeLines);
		}

		@Override
		void bindGroupView(GroupViewHolder holder, RouteLine<DrivingRouteLine.DrivingStep> line, int groupPosition, boolean isExpanded) {
			holder.indexView.setText("方案" + (groupPosition + 1));
			holder.titleView.setText(line.getTitle());
			holder.durationView.setText("用时：" + DateUtils.formatDuration(line.getDuration()));
			holder.distanceView.setText("距离：" + DistanceUtils.formatDistance(line.getDistance() / 1000.0));
		}

		@Override
		void bindChildView(ChildViewHolder holder, DrivingRouteLine.DrivingStep step, int groupPosition, int childPosition, boolean isLastChild) {
			holder.spaceView.setText("方案" + (groupPosition + 1));
			holder.indexView.setText((childPosition + 1) + ".");
			holder.instructionsView.setText(step.getInstructions());
		}
	}

	/**
	 * Binds walking plans and steps with the same labels and numbering as the transit adapter.
	 */
	static final class WalkingRouteAdapter extends RouteStepAdapter<WalkingRouteLine
			                                                                        .WalkingStep, WalkingRouteLine> {
		WalkingRouteAdapter(List<WalkingRouteLine> routeLines) {
			super(routeLines);
		}

		@Override
		void bindGroupView(GroupViewHolder holder, RouteLine<WalkingRouteLine.WalkingStep> line, int groupPosition, boolean isExpanded) {
			holder.indexView.setText("方案" + (groupPosition + 1));
			holder.titleView.setText(line.getTitle());
			holder.durationView.setText("用时：" + DateUtils.formatDuration(line.getDuration()));
			holder.distanceView.setText("距离：" + DistanceUtils.formatDistance(line.getDistance() / 1000.0));
		}

		@Override
		void bindChildView(ChildViewHolder holder, WalkingRouteLine.WalkingStep step, int groupPosition, int childPosition, boolean isLastChild) {
			holder.spaceView.setText("方案" + (groupPosition + 1));
			holder.indexView.setText((childPosition + 1) + ".");
			holder.instructionsView.setText(step.getInstructions());
		}
	}

	/**
	 * Exposes a list of route lines as groups and each line's steps as children, while subclasses
	 * only fill the view holders.
	 */
	static abstract class RouteStepAdapter<D extends RouteStep, T extends RouteLine<D>>
			extends BaseExpandableListAdapter {
		/**
		 * Swapped by setRouteLines, and a null list gives zero groups. After a swap the result
		 * handlers call notifyDataSetChanged or reattach the adapter.
		 */
		List<T> routeLines;

		abstract void bindGroupView(GroupViewHolder holder, RouteLine<D> routeLine, int groupPosition, boolean isExpanded);

		abstract void bindChildView(ChildViewHolder holder, D routeStep, int groupPosition, int childPosition, boolean isLastChild);

		RouteStepAdapter(List<T> routeLines) {
			this.routeLines = routeLines;
		}

		void setRouteLines(List<T> routeLines) {
			this.routeLines = routeLines;
		}

		public RouteLine<D> getRouteLine(int groupPosition) {
			return routeLines.get(groupPosition);
		}

		public D getRouteStep(int groupPosition, int childPosition) {
			RouteLine<D> routeLine = getRouteLine(groupPosition);
			// A missing line or step list yields null, which getChildView treats as nothing to
			// bind.
			if (routeLine == null || routeLine.getAllStep() == null) {
				return null;
			}
			return routeLine.getAllStep().get(childPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getRouteStep(groupPosition, childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			D step = getRouteStep(groupPosition, childPosition);
			// Ids come from hashCode, with 0 for a missing step, and hasStableIds reports them as
			// stable.
			return step == null ? 0 : step.hashCode();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			// Rows are inflated once and then recycled, with the holder kept in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
						                                                               .ad_map_route_step_list_child, null);
				holder = new ChildViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			D routeStep = getRouteStep(groupPosition, childPosition);
			// A recycled view with no step to bind keeps the text it already had.
			if (routeStep == null) {
				return convertView;
			}
			bindChildView(holder, routeStep, groupPosition, childPosition, isLastChild);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			RouteLine<D> line = getRouteLine(groupPosition);
			// Steps are counted from the line, and a null step list gives no children.
			return line.getAllStep() == null ? 0 : line.getAllStep().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getRouteLine(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return routeLines == null ? 0 : routeLines.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			RouteLine<D> line = getRouteLine(groupPosition);
			// Uses the same hashCode-based id as the children, with 0 when the line is missing.
			return line == null ? 0 : line.hashCode();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
		                         ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
						                                                               .ad_map_route_step_list_group, null);
				holder = new GroupViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}

			RouteLine<D> routeLine = getRouteLine(groupPosition);
			if (routeLine == null) {
				return convertView;
			}

			bindGroupView(holder, routeLine, groupPosition, isExpanded);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Step rows cannot be selected by the user; they are checked only through
			// setItemChecked in selectRoute.
			return false;
		}
	}

	/**
	 * Caches the four text views of a plan row so that recycled rows skip findViewById.
	 */
	static final class GroupViewHolder {
		final CheckedTextView indexView;
		final CheckedTextView titleView;
		final CheckedTextView durationView;
		final CheckedTextView distanceView;

		GroupViewHolder(View view) {
            indexView = (CheckedTextView) view.findViewById(R.id
                    .ad_map_route_step_list_group_index_tv);
            titleView = (CheckedTextView) view.findViewById(R.id
                    .ad_map_route_step_list_group_title_tv);
            durationView = (CheckedTextView) view.findViewById(R.id
                    .ad_map_route_step_list_group_duration_tv);
            distanceView = (CheckedTextView) view.findViewById(R.id
                    .ad_map_route_step_list_group_distance_tv);
		}
	}

	/**
	 * Caches the three text views of a step row.
	 */
	static final class ChildViewHolder {
		final CheckedTextView spaceView;
		final CheckedTextView indexView;
		final CheckedTextView instructionsView;

		ChildViewHolder(View view) {
            spaceView = (CheckedTextView) view.findViewById(R.id
                    .ad_map_route_step_list_child_space_tv);
            indexView = (CheckedTextView) view.findViewById(R.id
                    .ad_map_route_step_list_child_index_tv);
            instructionsView = (CheckedTextView) view.findViewById(R.id
                    .ad_map_route_step_list_child_instructions_tv);
		}
	}

	/**
	 * Any open menu is dismissed first, so at most one popup exists. Picking an item closes the
	 * menu and passes the row position to searchRoute as the mode.
	 */
	private synchronized void showModeMenu() {
		dismissModeMenu();
		modePopup = new ListPopupWindow(this);
		List<MenuItem> menuItems = new ArrayList<>();
		// This order fixes the mode numbers: 步行 walking 0, 骑行 biking 1, 公交 transit 2, 自驾 driving
		// 3.
		menuItems.add(new MenuItem("步行"));
		menuItems.add(new MenuItem("骑行"));
		menuItems.add(new MenuItem("公交"));
		menuItems.add(new MenuItem("自驾"));
		modePopup.setAdapter(new AnswerType(menuItems));
		modePopup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismissModeMenu();
				searchRoute(position);
			}
		});
		modePopup.setAnchorView(navigateButton);
		// The width is 60 dp converted to pixels for this screen.
		modePopup.setContentWidth(DensityUtil.dpToPx(this, 60));
		modePopup.setHorizontalOffset(-20);
		modePopup.setVerticalOffset(0);
		modePopup.setDropDownGravity(3);
		modePopup.setModal(true);
		modePopup.show();
		// The list view is read after show(), and it is checked for null before it is styled.
		if (modePopup.getListView() != null) {
			modePopup.getListView().setVerticalScrollBarEnabled(false);
			modePopup.getListView().setDivider(new ColorDrawable(ContextCompat.getColor(this,
			                                                                 R.color.divider)));
		}
	}

	private synchronized void dismissModeMenu() {
		// Clears the reference after dismissing, so a later call does nothing.
		if (modePopup != null) {
			if (modePopup.isShowing()) {
				modePopup.dismiss();
			}
			modePopup = null;
		}
	}

	/**
	 * Wraps one menu label for the popup adapter; getABCD returns the label and getABC always
	 * returns 0.
	 */
	private static class MenuItem implements LabelSupport.Labeled {

		final String label;

		MenuItem(String label) {
			this.label = label;
		}

		@Override
		public int getABC() {
			return 0;
		}

		@Override
		public String getABCD() {
			return label;
		}
	}
}
