/*
 * Searches for hospitals near a point and delivers the list to a HospitalListener, with each
 * entry's distance from that point. searchHospitals chains a network check, a login check, a form
 * post built by buildHospitalParams, and parsing on an IO thread, then reports on the main thread.
 * Request type 12 selects both the endpoint and the parameter keys, so the two must stay in step.
 */
package com.quarinix.app.hospital;

import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.Hospital;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;
import com.valsafen.apphelp.util.DistanceUtils;
import com.valsafen.apphelp.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class HospitalPresenter extends BasePresenter<HospitalListener> {

    private final String tag = HospitalPresenter.class.getSimpleName();

    public HospitalPresenter(HospitalListener listener) {
        super(listener);
    }

    /**
     * Builds the form body from the ten keys that URL.parameterKeys returns for the request type.
     * The keys are used by position, so any other count is rejected with IllegalArgumentException
     * before the map is filled.
     */
    private Map<String, String> buildHospitalParams(
            int requestType, String token, double latitude, double longitude,
            int distance, int page, int rows, int cityCode,
            String section, int ascending, int type) {
        String[] keys = URL.parameterKeys(requestType);
        if (null == keys || keys.length != 10) {
            throw new IllegalArgumentException("Error param keys of request " + requestType);
        }
        Map<String, String> requestParams = new HashMap<>();
        // Appending "" turns each value into a string, so a null token becomes the text "null"
        // rather than being left out.
        requestParams.put(keys[0], token + ""); // accessToken
        requestParams.put(keys[1], latitude + ""); // latitude
        requestParams.put(keys[2], longitude + ""); // longitude
        requestParams.put(keys[3], distance + ""); // distance
        requestParams.put(keys[4], page + ""); // page
        // rows (keys[5]) is not sent
        requestParams.put(keys[6], cityCode + ""); // cityCode
        // The section is stored as given, so a null section is put into the map as null.
        requestParams.put(keys[7], section); // section
        requestParams.put(keys[8], ascending + ""); // ascending
        requestParams.put(keys[9], type + ""); // type
        return requestParams;
    }

    /**
     * The type argument is both sent to the server and echoed back to the listener as the source
     * type.
     */
    public void searchHospitals(
            final double latitude, final double longitude, final int distance, final int page,
            final int rows, final int cityCode, final String section, final int ascending,
            final int type) {

        final NetworkClient client = NetworkClient.getInstance();

        client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean aBoolean) {
                // The Boolean from the network check is not read here; this step only checks
                // whether a user is logged in.
                if (UserStore.isLoggedIn()) {
                    return client.postForm(
                            URL.httpInterface(12),
                            buildHospitalParams(
                                    12, UserStore.getToken(),
                                    latitude, longitude, distance, page, rows, cityCode,
                                    section, ascending, type)
                    );
                } else {
                    // Throwing inside flatMap ends the stream with an error carrying
                    // TOKEN_DISMISS, so no post is made without a login.
                    throw new ApiException("token invalid when start a request", ErrorCode.TOKEN_DISMISS);
                }
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<List<Hospital>>>>() {
            @Override
            public Observable<ApiResponse<List<Hospital>>> call(final String s) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<List<Hospital>>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<List<Hospital>>> subscriber) {
                        // When the listener is gone, the stream completes without parsing or
                        // emitting anything.
                        if (getListener() == null) {
                            subscriber.onCompleted();
                            return; // stop execute
                        }

                        try {
                            ApiResponse<List<Hospital>> response = ResponseParser.parseList(s, Hospital.class);
                            // Distances are filled in only for a non-empty list; a null or empty
                            // data list is passed on unchanged.
                            if (null != response.getData() && response.getData().size() > 0) {
                                for (Hospital hospital : response.getData()) {
                                    // Each hospital gets its distance from the search point plus a
                                    // formatted text of that distance, so the view needs no
                                    // further work.
                                    hospital.setDistanceToMe(DistanceUtils.calculateDistance(longitude, latitude, hospital.getLat(), hospital.getLng()));
                                    hospital.distanceText = DistanceUtils.formatDistance(hospital.getDistanceToMe());
                                }
                            }
                            subscriber.onNext(response);

                            subscriber.onCompleted();
                        } catch (JSONException e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        } catch (Exception e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<List<Hospital>>(12) {
                    @Override
                    public void onResult(int request, int code, String msg, List<Hospital> tempList) {
                        if (getListener() != null) {
                            // The listener is checked again here because it may be gone by the
                            // time the result arrives.
                            getListener().onHospitalsLoaded(code, msg, type, tempList);
                        }
                    }
                });
    }
}
