// Stand-in for the Baidu search SDK's RoutePlanSearch (not served). Every search answers one route:
// the straight line between its two points, its length, and a duration at the mode's usual speed.
// The result comes on the main thread, as the real search's does.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep();
        // The step's text is made here from the mode and the straight distance, where the SDK's
        // steps carry the server's directions for each turn.
        step.setInstructions(instructions("步行", option.from, option.to));
        result.setRouteLines(route(new WalkingRouteLine(), step, option.from, option.to, 1.2));
        return deliver(new Runnable() {
            @Override
            public void run() {
                listener.onGetWalkingRouteResult(result);
            }
        });
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        final BikingRouteResult result = new BikingRouteResult();
        BikingRouteLine.BikingStep step = new BikingRouteLine.BikingStep();
        step.setInstructions(instructions("骑行", option.from, option.to));
        result.setRouteLines(route(new BikingRouteLine(), step, option.from, option.to, 4));
        return deliver(new Runnable() {
            @Override
            public void run() {
                listener.onGetBikingRouteResult(result);
            }
        });
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        final TransitRouteResult result = new TransitRouteResult();
        TransitRouteLine.TransitStep step = new TransitRouteLine.TransitStep();
        step.setInstructions(instructions("乘车", option.from, option.to));
        result.setRouteLines(route(new TransitRouteLine(), step, option.from, option.to, 5));
        return deliver(new Runnable() {
            @Override
            public void run() {
                listener.onGetTransitRouteResult(result);
            }
        });
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep();
        step.setInstructions(instructions("驾车", option.from, option.to));
        result.setRouteLines(route(new DrivingRouteLine(), step, option.from, option.to, 8));
        return deliver(new Runnable() {
            @Override
            public void run() {
                listener.onGetDrivingRouteResult(result);
            }
        });
    }

    /**
     * Results still on their way are dropped, and later searches report to no one.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private boolean deliver(Runnable report) {
        return listener != null && handler.post(report);
    }

    private static boolean hasEnds(PlanNode from, PlanNode to) {
        return from != null && to != null && from.location != null && to.location != null;
    }

    private static int distance(PlanNode from, PlanNode to) {
        return (int) Math.round(DistanceUtil.getDistance(from.location, to.location));
    }

    private static String instructions(String mode, PlanNode from, PlanNode to) {
        return hasEnds(from, to) ? mode + distance(from, to) + "米到达终点" : null;
    }

    /**
     * One line of one step from `from` to `to`, or null when an end has no location.
     */
    private static <S extends RouteStep, L extends RouteLine<S>> List<L> route(L line, S step, PlanNode from, PlanNode to,
            double metresPerSecond) {
        if (!hasEnds(from, to)) {
            return null;
        }
        int distance = distance(from, to);
        // Only the two ends become way points, so a drawn route is one straight segment, where the
        // SDK's steps list the points along the road.
        step.setWayPoints(Arrays.asList(from.location, to.location));
        line.setTitle("");
        line.setDistance(distance);
        // Seconds, as RouteLine durations are in the SDK, but here only the distance over a fixed
        // speed: 1200 m walking at 1.2 m/s gives 1000.
        line.setDuration((int) Math.round(distance / metresPerSecond));
        line.setStarting(RouteNode.location(from.location));
        line.setTerminal(RouteNode.location(to.location));
        line.setSteps(Collections.singletonList(step));
        return Collections.singletonList(line);
    }
}
