/*
 * Loads the person list and deletes single persons, keeping UserStore's cached list in step.
 * loadPersons either replays the cached list or fetches it with request key 6 and stores the reply
 * on the current user. deletePerson posts request key 53 and, on a zero result code, removes the
 * matching entry from the cache. The network chains check connectivity and login first, parse on
 * the io scheduler and deliver to the PersonListView on the main thread.
 */
package com.quarinix.app.person;

import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class PersonListPresenter extends BasePresenter<PersonListView> implements PersonListActions {
    private final String tag = PersonListPresenter.class.getSimpleName();

    /**
     * Builds the two-entry form for the list request: keys[0] gets the session token and keys[1]
     * the fixed value "1". A key list that is not exactly two long throws
     * IllegalArgumentException.
     */
    private Map<String, String> buildParams(int reqKey, String session) {
        String[] keys = URL.parameterKeys(reqKey);
        if (null == keys || 2 != keys.length) {
            throw new IllegalArgumentException("Error param keys of request " + reqKey);
        }

        Map<String, String> params = new HashMap<>();
        params.put(keys[0], session);
        params.put(keys[1], "1");
        return params;
    }

    /**
     * Same two-key shape as buildParams, but keys[1] carries the person id as decimal text; for
     * example, id 42 becomes "42".
     */
    private Map<String, String> buildParamsWithId(int reqKey, String session, int id) {
        String[] keys = URL.parameterKeys(reqKey);
        if (null == keys || 2 != keys.length) {
            throw new IllegalArgumentException("Error param keys of request " + reqKey);
        }

        Map<String, String> params = new HashMap<>();
        params.put(keys[0], session);
        params.put(keys[1], id + "");
        return params;
    }

    /**
     * Deletes the person with this id on the server using request 53. The view gets onStatus at
     * the start and then onDeleteResult with the same id, so it can drop the row without looking
     * the person up.
     */
    public void deletePerson(final int id) {
        final NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>(){

            @Override
            public Observable<String> call(Boolean flag) {
                if (false == UserStore.isLoggedIn()) {
                    throw new ApiException("token invalid when start request", ErrorCode.TOKEN_DISMISS);
                }
                String path = URL.httpInterface(53);
                Map<String, String> params = buildParamsWithId(53, UserStore.getToken(), id);
                return client.postForm(path, params);
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<String>>>() {
            @Override
            public Observable<ApiResponse<String>> call(final String s) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<String>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<String>> subscriber) {
                        try {
                            ApiResponse<String> response = ResponseParser.parseString(s);
                            // Only code 0 counts as success; in that case the first cached person
                            // with this id is removed. The response is emitted whatever its code.
                            if (0 == response.getCode() && null != UserStore.getPatients()
                                    && UserStore.getPatients().size() > 0) {
                                Iterator<Patient> it = UserStore.getPatients().iterator();
                                Patient person = null;
                                while (it.hasNext()) {
                                    person = it.next();
                                    if (person.getId() == id) {
                                        Logger.log(tag, "找到已删除的人员: " + person.getName());
                                        it.remove();
                                        break;
                                    }
                                }
                            }

                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCallback<String>(53) {
            @Override
            public void onRequestStart(int reqKey) {
                // Unlike the other callbacks in this file, this one also runs BaseCallback's own
                // start handling before notifying the view.
                super.onRequestStart(reqKey);
                if (null != PersonListPresenter.this.getListener()) {
                    PersonListPresenter.this.getListener().onStatus(reqKey);
                }
            }

            @Override
            public void onResult(int reqKey, int code, String msg, String data) {
                if (null != PersonListPresenter.this.getListener()) {
                    // The id comes from the method argument, not from the reply, whose data is a
                    // plain string.
                    PersonListPresenter.this.getListener().onDeleteResult(code, msg, id);
                }
            }
        });
    }

    /**
     * Delivers the person list to the view through onListLoaded, from the cache or from the
     * network. useCache takes effect only when UserStore holds a non-empty list; otherwise the
     * request goes out as if it were false. With mode 2, both paths pass a non-empty list through
     * UserStore.withoutSecondary before handing it over.
     */
    public void loadPersons(boolean useCache, final int mode) {
        // Declared with the raw type so either branch's observable can be assigned; both branches
        // emit ApiResponse<List<Patient>>.
        Observable ob = null;
        BaseCallback<List<Patient>> callback = null;
        final List<Patient> cached;
        if (useCache && null != (cached = UserStore.getPatients()) && cached.size() > 0) {
            ob = Observable.create(new Observable.OnSubscribe<ApiResponse<List<Patient>>>() {
                @Override
                public void call(Subscriber<? super ApiResponse<List<Patient>>> subscriber) {
                    // The cached list is wrapped as a response with code -1 and an empty message;
                    // no copy of the list is made here.
                    subscriber.onNext(new ApiResponse<List<Patient>>(-1, "", cached));
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.immediate()).observeOn(AndroidSchedulers.mainThread());

            // onRequestStart is not overridden, so the view's onStatus is never called on the
            // cache path.
            callback = new BaseCallback<List<Patient>>(6) {

                @Override
                public void onResult(int reqKey, int code, String msg, List<Patient> data) {
                    if (null != PersonListPresenter.this.getListener()) {
                        // Mode 2 with a non-empty list goes through withoutSecondary; any other
                        // mode, or a null or empty list, is passed on unchanged.
                        if (null != data && data.size() > 0 && 2 == mode) {
                            PersonListPresenter.this.getListener().onListLoaded(code, msg, UserStore.withoutSecondary(data));
                        } else {
                            PersonListPresenter.this.getListener().onListLoaded(code, msg, data);
                        }
                    }
                }
            };
        } else {
            final NetworkClient client = NetworkClient.getInstance();
            ob = client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
                @Override
                public Observable<String> call(Boolean flag) {
                    if (false == UserStore.isLoggedIn()) {
                        throw new ApiException("token invalid when start request", ErrorCode.TOKEN_DISMISS);
                    }
                    String path = URL.httpInterface(6);
                    // Request 6 sends the session token plus the fixed "1" set by buildParams.
                    Map<String, String> params = buildParams(6, UserStore.getToken());
                    return client.postForm(path, params);
                }
            }).flatMap(new Func1<String, Observable<ApiResponse<List<Patient>>>>() {
                @Override
                public Observable<ApiResponse<List<Patient>>> call(final String s) {
                    return Observable.create(new Observable.OnSubscribe<ApiResponse<List<Patient>>>() {
                        @Override
                        public void call(Subscriber<? super ApiResponse<List<Patient>>> subscriber) {
                            try {
                                ApiResponse<List<Patient>> response = ResponseParser.parseList(s, Patient.class);
                                // The fresh list replaces the current user's patients only when
                                // data was parsed and a user exists. The response is emitted
                                // either way, so a null list still goes to the callback.
                                if (null != response.getData() && null != UserStore.getUser()) {
                                    UserStore.getUser().setPatients(response.getData());
                                }
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                Logger.logError(tag, e);
                                subscriber.onError(e);
                            }
                        }
                    });
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            callback = new BaseCallback<List<Patient>>(6) {
                @Override
                public void onRequestStart(int reqKey) {
                    if (null != PersonListPresenter.this.getListener()) {
                        PersonListPresenter.this.getListener().onStatus(reqKey);
                    }
                }

                @Override
                public void onResult(int reqKey, int code, String msg, List<Patient> data) {
                    if (null != PersonListPresenter.this.getListener()) {
                        // Same mode rule as on the cache path.
                        if (null != data && data.size() > 0 && 2 == mode) {
                            PersonListPresenter.this.getListener().onListLoaded(code, msg, UserStore.withoutSecondary(data));
                        } else {
                            PersonListPresenter.this.getListener().onListLoaded(code, msg, data);
                        }
                    }
                }
            };
        }

        // Subscribing here starts whichever chain was chosen above, paired with its matching
        // callback.
        ob.subscribe(callback);

    }

    /**
     * The view is kept by BasePresenter and fetched through getListener() in every callback.
     */
    public PersonListPresenter(PersonListView listener) {
        super(listener);
    }
}
