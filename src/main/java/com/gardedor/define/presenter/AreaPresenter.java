/*
 * Fetches the areas of one city for an AreaView through a chain of RxJava steps. It reads the
 * city's last-update flag from local storage and passes it to NetworkClient.checkNetwork. It then
 * posts request 151 with the city id and the token from the returned pair, and parses the reply
 * into Area objects. Parsed areas are tagged with the city id and saved, and the response's data
 * is replaced by the city's rows read back from the local table before the view sees it. Database
 * and network steps run on the IO scheduler, and the view is called on the Android main thread.
 */
package com.gardedor.define.presenter;

import com.valsafen.apphelp.data.db.sqlite.DbAccess;
import com.valsafen.apphelp.data.db.sqlite.DbTask;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.bean.Area;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ApiSubscriber;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.net.URL;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter to query area list of a city. It reads the update flag of the local table, requests
 * the server with it, stores the received areas and at last responds the areas of the city kept
 * in local storage to the {@link AreaView}.
 *
 * @see AreaView
 */
public final class AreaPresenter extends BasePresenter<AreaView> implements AreaContract {

    /**
     * Log tag used when parsing or storing the server reply fails.
     */
    private final String tag = AreaPresenter.class.getSimpleName();

    /**
     * Constructor to create the AreaPresenter based on a view.
     *
     * @param view the view to drive
     */
    public AreaPresenter(AreaView view) {
        super(view);
    }

    /**
     * Builds the form body for a request code whose URL.parameterKeys entry has exactly two keys:
     * the first gets the city id as a decimal string and the second gets the token. For cityId 12
     * and token t the map is {keys[0]: "12", keys[1]: t}. Any other key count throws
     * IllegalArgumentException. Because this runs inside a flatMap function, that error ends the
     * chain instead of escaping fetchAreas.
     */
    private Map<String, String> buildParams(int requestCode, int cityId, String token) {
        String[] keys = URL.parameterKeys(requestCode);
        if (keys == null || keys.length != 2) {
            throw new IllegalArgumentException("Error param keys of request " + requestCode);
        }
        Map<String, String> params = new HashMap<>();
        params.put(keys[0], cityId + "");
        params.put(keys[1], token);
        return params;
    }

    /**
     * Reads every stored Area whose CITYID equals cityId inside a DbTask and returns the list from
     * execute(). The table name is the Area class's simple name.
     */
    private List<Area> queryAreas(final int cityId) {
        return new DbTask<List<Area>>() {

            @Override
            protected List<Area> doInTransaction(DbAccess access) throws Exception {
                String sql = "SELECT * FROM " + Area.class.getSimpleName() + " WHERE CITYID=?";
                return access.queryList(sql, new String[] {cityId + ""}, Area.class);
            }
        }.execute();
    }

    /**
     * Retrieve area list of a city by its city id.
     *
     * @param cityId the city id
     */
    public void fetchAreas(final int cityId) {
        final NetworkClient client = NetworkClient.getInstance();
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The extra condition fragment and its bind value carry the city id into the
                // last-update lookup; ListPresenter passes null for both.
                String tableUpdatetime = client.queryLastUpdate(
                        Area.class.getSimpleName().toUpperCase(), new String[] {" AND CITYID=?"},
                        new String[] {cityId + ""});
                subscriber.onNext(tableUpdatetime);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<String, Observable<Pair<Boolean, String>>>() {

            @Override
            public Observable<Pair<Boolean, String>> call(String localFlag) {
                // The flag only feeds checkNetwork. The next step takes the token from the second
                // element of the emitted pair and ignores the Boolean.
                return client.checkNetwork(localFlag);
            }
        }).flatMap(new Func1<Pair<Boolean, String>, Observable<String>>() {

            @Override
            public Observable<String> call(Pair<Boolean, String> pair) {
                // Code 151 selects the endpoint here, the parameter keys in buildParams and the
                // request type of the ApiSubscriber below, so all three must stay the same.
                return client.postForm(URL.httpInterface(151),
                        buildParams(151, cityId, pair.getSecond()));
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<List<Area>>>>() {

            @Override
            public Observable<ApiResponse<List<Area>>> call(final String responseStr) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<List<Area>>>() {

                    @Override
                    public void call(Subscriber<? super ApiResponse<List<Area>>> subscriber) {
                        try {
                            final ApiResponse<List<Area>> response = ResponseParser.parseList(
                                    responseStr, Area.class);
                            // Areas are saved whenever the reply carries a list, whatever its
                            // code; a null list goes straight to the local read.
                            if (response.getData() != null) {
                                // Each area gets the requested city id before saving, so the
                                // CITYID filter in queryAreas matches it.
                                for (Area area : response.getData()) area.setCityId(cityId);
                                // This save runs before queryAreas, so the list sent to the view
                                // includes the rows just stored.
                                new DbTask<Boolean>() {

                                    @Override
                                    protected Boolean doInTransaction(DbAccess access)
                                            throws Exception {
                                        return access.saveAll(response.getData(),
                                                new String[] {"id"});
                                    }
                                }.execute();
                            }
                            // Respond with the areas of the city kept in local storage
                            response.setData(queryAreas(cityId));
                            subscriber.onNext(response);
                            subscriber.onCompleted();

                        } catch(JSONException e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);

                        } catch(Exception e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new ApiSubscriber<List<Area>>(151) {

              // AreaView does not extend StatusListener, so the start and end of the request are
              // not reported.
              @Override
              public void onRequestStart(int requestType) {
              }

              @Override
              public void onResult(int requestType, int code, String msg,
                                   List<Area> areas) {
                  // Runs on the main thread and skips delivery when no listener is attached.
                  if (AreaPresenter.this.getListener() != null)
                      AreaPresenter.this.getListener().onAreasLoaded(code, msg, areas);
              }

              @Override
              public void onRequestEnd(int requestType) {
              }

              @Override
              protected void onTokenInvalid() {
              }
          });
    }
}
