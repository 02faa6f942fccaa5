/*
 * Fetches a city's hospitals, using a local SQLite table as the cache and asking the server for
 * rows changed since the last stored update. fetchHospitals reads that timestamp through
 * NetworkClient, posts it with the city id, stamps each returned hospital with its city id and
 * saves the rows keyed by id. On the first load for a city the server list is shown before saving.
 * On later loads the view gets the table contents reloaded after saving. Errors become an
 * error-coded response carrying the stored rows, and filterHospitals narrows a shown list by name.
 */
package com.gardedor.define.hospital;

import android.text.TextUtils;

import com.valsafen.apphelp.data.db.sqlite.CursorHandler;
import com.valsafen.apphelp.data.db.sqlite.DbCursor;
import com.valsafen.apphelp.data.db.sqlite.Database;
import com.valsafen.apphelp.data.db.sqlite.DbTransaction;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.Hospital;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ApiSubscriber;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.ErrorHelper;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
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

public final class HospitalPresenterImpl extends BasePresenter<HospitalView> implements HospitalPresenter {

    private final String TAG = HospitalPresenterImpl.class.getSimpleName();

    public HospitalPresenterImpl(HospitalView listener) {
        super(listener);
    }

    /**
     * URL.parameterKeys must yield exactly two keys: the first gets the city id as text and the
     * second the timestamp; any other key count throws IllegalArgumentException.
     */
    private Map<String, String> buildParams(int request, int cityId, String lastupdate) {
        String[] keys = URL.parameterKeys(request);
        if (keys == null || keys.length != 2) {
            throw new IllegalArgumentException("Error param keys of request " + request);
        }
        Map<String, String> params = new HashMap<>();
        params.put(keys[0], "" + cityId);
        params.put(keys[1], lastupdate);
        return params;
    }

    /**
     * Counts stored hospitals for the city in the table named after the Hospital class; an empty
     * cursor or a logged query failure gives 0, which fetchHospitals then treats as a first load.
     */
    private int countHospitals(int cityId) {
        return new DbTransaction<Integer>() {

            @Override
            protected Integer doInDatabase(Database db) throws Exception {
                int count = 0;
                try {
                    count = db.query("SELECT COUNT(ID) AS c FROM " + Hospital.class.getSimpleName() + " WHERE CITYID=?", new String[]{String.valueOf(cityId)}, new CursorHandler<Integer>() {
                        @Override
                        public Integer handle(DbCursor cursor) {
                            int count = 0;
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                count = cursor.getInt(cursor.getColumnIndex("c"));
                            }
                            return count;
                        }
                    });
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                }
                return count;
            }
        }.execute();
    }

    /**
     * Reads every stored row for the city; this is what the view receives on repeat loads and on
     * errors.
     */
    private List<Hospital> loadCachedHospitals(int cityId) {
        return new DbTransaction<List<Hospital>>() {
            @Override
            protected List<Hospital> doInDatabase(Database db) throws Exception {
                return db.queryList("SELECT * FROM " + Hospital.class.getSimpleName() + " WHERE CITYID=?", new String[]{String.valueOf(cityId)}, Hospital.class);
            }
        }.execute();
    }

    public void fetchHospitals(final int cityId) {

        final NetworkClient client = NetworkClient.getInstance();
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Asks for the newest update time in the HOSPITAL table, narrowed by the extra
                // CITYID condition and its value, so each city has its own timestamp.
                subscriber.onNext(client.queryLastUpdate(Hospital.class.getSimpleName().toUpperCase(), new String[]{" AND CITYID=?"}, new String[]{"" + cityId}));
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<String, Observable<Pair<Boolean, String>>>() {
            @Override
            public Observable<Pair<Boolean, String>> call(String lastupdate) {
                // checkNetwork passes the timestamp back as the second half of its pair, which the
                // next step sends.
                return client.checkNetwork(lastupdate);
            }
        }).flatMap(new Func1<Pair<Boolean, String>, Observable<String>>() {
            @Override
            public Observable<String> call(Pair<Boolean, String> checkResult) {
                return client.postForm(URL.httpInterface(152), buildParams(152, cityId, checkResult.getSecond()));
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<List<Hospital>>>>() {
            @Override
            public Observable<ApiResponse<List<Hospital>>> call(final String json) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<List<Hospital>>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<List<Hospital>>> subscriber) {
                        try {
                            ApiResponse<List<Hospital>> response = ResponseParser.parseList(json, Hospital.class);
                            // Counted before saving, so the count tells whether the city had
                            // stored rows before this reply.
                            int count = countHospitals(cityId);
                            if (response.getData() != null) {
                                for (Hospital h : response.getData()) {
                                    // A hospital without city data aborts the whole reply with
                                    // DATA_PARSE_FAILED before anything is saved, and
                                    // onErrorReturn then shows the stored rows.
                                    if (h.getCity() == null) {
                                        throw new ApiException("hospital(id:" + h.getId() + ") dismiss city info", ErrorCode.DATA_PARSE_FAILED);
                                    }
                                    // Copies the nested city id into the column that the CITYID
                                    // queries filter on.
                                    h.setCityId(h.getCity().getId());
                                }
                                if (count == 0) {
                                    //立即返回到界面
                                    subscriber.onNext(response);
                                }
                                // Saves the reply's rows, matched on the id column.
                                new DbTransaction<Boolean>() {
                                    @Override
                                    protected Boolean doInDatabase(Database db) throws Exception {
                                        return db.saveOrUpdate(response.getData(), new String[]{"id"});
                                    }
                                }.execute();

                            }
                            // On a repeat load the reply is replaced by all stored rows for the
                            // city, so the view sees the merged set rather than only this reply;
                            // for example, 20 stored rows and a reply of 3 give the view at least
                            // 20 rows.
                            if(count != 0) {
                                response.setData(loadCachedHospitals(cityId));
                                subscriber.onNext(response);
                            }
                            // With no stored rows and a null data list, nothing is emitted before
                            // completion.
                            subscriber.onCompleted();
                        } catch (JSONException e) {
                            Logger.logError(TAG, e);
                            subscriber.onError(e);
                        } catch (Exception e) {
                            Logger.logError(TAG, e);
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<Hospital>>>() {
                    @Override
                    public ApiResponse<List<Hospital>> call(Throwable throwable) {
                        Pair<Integer, String> pair = ErrorHelper.fromThrowable(throwable);
                        return new ApiResponse<>(pair.getFirst(), pair.getSecond(), loadCachedHospitals(cityId));
                    }
                })
                .subscribe(new ApiSubscriber<List<Hospital>>(152) {
                    @Override
                    public void onRequestStart(int request) {

                    }

                    @Override
                    public void onResult(int request, int code, String message, List<Hospital> data) {
                        if (getListener() != null) {
                            getListener().showHospitals(code, message, data);
                        }
                    }

                    @Override
                    public void onRequestEnd(int request) {

                    }

                    @Override
                    protected void onTokenInvalid() {

                    }
                });
    }

    /**
     * Fills target with the hospitals from source whose name contains keyword, case-sensitively
     * and in source order; a null source or target leaves both untouched, and an empty keyword
     * copies everything. For example, keyword "Ren" keeps "Renji" but not "renji" or an unnamed
     * entry.
     */
    public void filterHospitals(String keyword, List<Hospital> source, List<Hospital> target) {
        if(source == null){
            return;
        }
        if(target == null){
            return;
        }
        target.clear();
        if(TextUtils.isEmpty(keyword)){
            target.addAll(source);
            return;
        }
        for(Hospital hospital : source){
            String name = hospital.getName();
            if(TextUtils.isEmpty(name) || !name.contains(keyword)){
                continue;
            }
            target.add(hospital);
        }
    }
}
