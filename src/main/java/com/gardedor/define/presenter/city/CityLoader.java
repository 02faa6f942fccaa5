/*
 * Loads the city list through one Rx chain. It reads the City table's last-update stamp, checks
 * the network, posts to interface 200, parses the reply and gives each city a spell name and sort
 * letter. It then replaces the rows in the local database and reads the whole table back, grouped
 * by first letter when sort is set. The chain is subscribed on the io scheduler and delivers on
 * the main thread to the weakly held listener. matchCity pairs a location result with a loaded
 * list.
 */
package com.gardedor.define.presenter.city;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.valsafen.apphelp.data.db.sqlite.Database;
import com.valsafen.apphelp.data.db.sqlite.DbTask;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;
import com.valsafen.apphelp.util.SpellHelper;
import com.gardedor.define.bean.City;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ApiSubscriber;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.presenter.ListPresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 加载城市列表，可按首字母分组
 *
 */

public final class CityLoader extends BasePresenter<CityListener> implements CityPresenter {

    private final String tag = CityLoader.class.getSimpleName();

    public CityLoader(CityListener listener) {

        super(listener);

    }

    /**
     * Builds one header City(0, letter) per distinct sort letter, in TreeSet ascending order, each
     * followed by its cities in input order and set to type 1. Example: input [B1, A1, B2] gives
     * [header A, A1, header B, B1, B2]. Matched cities are removed from the input list; null or
     * empty input comes back unchanged.
     */
    private List<City> sortCities(List<City> list) {

        if (null == list || list.size() == 0) return list;

        Set<Character> letterSet = new TreeSet<>();

        for (City city : list) letterSet.add(city.getSortLetter());

        List<City> result = new ArrayList<>();

        for (Character letter : letterSet) {

            City title_city = new City(0, letter);

            result.add(title_city);

            for (Iterator<City> iterator = list.iterator(); iterator.hasNext(); ) {

                City city = iterator.next();

                if (letter == city.getSortLetter()) {

                    city.setType(1);

                    result.add(city);

                    iterator.remove();

                }

            }

        }

        return result;

    }

    public void loadCities(final boolean sort) {

        final NetworkClient client = NetworkClient.getInstance();

        final String tableName = City.class.getSimpleName();

        // 1.获得最近一次数据库的更新时间
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {

                // Emits exactly one value, the last-update stamp for the upper-cased table name,
                // then completes.
                subscriber.onNext(client.queryLastUpdate(tableName.toUpperCase(), null, null));

                subscriber.onCompleted();

            }

            // 2.请求连接状态检查
        }).flatMap(new Func1<String, Observable<Pair<Boolean, String>>>() {

            @Override
            public Observable<Pair<Boolean, String>> call(String source) {

                return client.checkNetwork(source);

            }

            // 3.请求该列表接口
        }).flatMap(new Func1<Pair<Boolean, String>, Observable<String>>() {

            @Override
            public Observable<String> call(Pair<Boolean, String> info) {

                // Only the pair's second value goes into the query params; its boolean is not read
                // here.
                return client.postForm(URL.httpInterface(200), ListPresenter.buildQueryParams(200, tableName, 0, info.getSecond()));

            }

            // 4.存储和读取数据库操作
        }).flatMap(new Func1<String, Observable<ApiResponse<List<City>>>>() {

            @Override
            public Observable<ApiResponse<List<City>>> call(final String data) {

                return Observable.create(new Observable.OnSubscribe<ApiResponse<List<City>>>() {

                    @Override
                    public void call(Subscriber<? super ApiResponse<List<City>>> subscriber) {

                        try {

                            final ApiResponse<List<City>> result = ResponseParser.parseList(data, City.class);

                            // If the reply carries no data, nothing is saved, but the table is
                            // still read below, so the listener gets the stored cities.
                            if (null != result.getData()) {

                                // 转换为拼音并取首字母用于排序
                                for (City city : result.getData()) {

                                    city.setSpellName(SpellHelper.getSpell(city.getName(), "#"));

                                    // The first character of the spell name becomes the group key;
                                    // an empty spell name throws here, and the catch routes that
                                    // to onError.
                                    city.setSortLetter(city.getSpellName().charAt(0));

                                }

                                new DbTask<Boolean>() {

                                    @Override
                                    protected Boolean execute(Database db) throws Exception {

                                        return saveCities(db);

                                    }

                                    protected Boolean saveCities(Database db) throws Exception {

                                        // Rows are replaced keyed by the id column, so a repeat
                                        // download overwrites rows instead of duplicating them.
                                        return db.replace(result.getData(), new String[]{"id"});

                                    }

                                }.run();

                            }

                            // The reply's data is swapped for the full table contents, so the
                            // listener sees the database view, not only the rows this reply
                            // carried.
                            result.setData(readCitiesFromDb(sort));

                            subscriber.onNext(result);

                            subscriber.onCompleted();

                        } catch (JSONException e) {

                            // Both catch branches log the exception and pass it to onError.
                            Logger.logError(tag, e);

                            subscriber.onError(e);

                        } catch (Exception e) {

                            Logger.logError(tag, e);

                            subscriber.onError(e);

                        }

                    }

                });

            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<List<City>>(200) {

            // The start, end and token-invalid callbacks are empty; only onResult reaches the
            // listener.
            @Override
            public void onRequestStart(int request_id) {

            }

            @Override
            protected void onTokenInvalid() {

            }

            @Override
            public void onRequestEnd(int request_id) {

            }

            @Override
            public void onResult(int request_interface, int errorCode, String errorMessage, List<City> data) {

                // Passes the error code, the message, the sort flag captured by loadCities and the
                // data; nothing is sent once the listener is released or collected.
                if (null != getListener()) getListener().onCitiesLoaded(errorCode, errorMessage, sort, data);

            }

        });

    }

    private List<City> readCitiesFromDb(boolean sort) {

        List<City> result = new DbTask<List<City>>() {

            @Override
            protected List<City> execute(Database db) throws Exception {

                return queryCities(db);

            }

            protected List<City> queryCities(Database db) throws Exception {

                String sql = "SELECT * FROM " + City.class.getSimpleName();

                return db.query(sql, null, City.class);

            }

        }.run();

        // Grouping runs on the freshly queried list, which sortCities empties as it moves cities
        // into the result.
        return sort ? sortCities(result) : result;

    }

    public City matchCity(BDLocation result, List<City> list) {

        // Returns null when the location, its city text or the list is missing or empty.
        if (null == result || TextUtils.isEmpty(result.getCity()) || null == list || list.size() == 0) return null;

        for (City item : list) {

            if (TextUtils.isEmpty(item.getName())) continue;

            // Matches by containment in either direction and returns the first hit in list order;
            // for example a located "Suzhou City" matches a listed "Suzhou". Items with empty
            // names are skipped.
            if (item.getName().contains(result.getCity()) || result.getCity().contains(item.getName())) return item;

        }

        return null;

    }

}
