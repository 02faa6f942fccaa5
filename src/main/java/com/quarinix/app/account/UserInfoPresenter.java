/*
 * Fetches a user's profile for a token and reports it to a UserInfoListener. loadUserInfo checks
 * connectivity, then posts the token as the single form field of request 49. It parses the body
 * into an ApiResponse<User> and delivers the start status and the result through BaseCallback(49).
 * The network call and parsing run on the io scheduler, and the callbacks on the Android main
 * thread. No result code is checked and nothing is stored; every parsed response goes to the
 * listener.
 */
package com.quarinix.app.account;

import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.User;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class UserInfoPresenter extends BasePresenter<UserInfoListener>
        implements UserInfoContract {

    private final String tag = UserInfoPresenter.class.getSimpleName();

    public UserInfoPresenter(UserInfoListener listener) {
        super(listener);
    }

    /**
     * Requires exactly one parameter key for requestCode and puts the token under it. A null or
     * differently sized key table throws IllegalArgumentException, which reaches the subscriber as
     * a stream error.
     */
    private Map<String, String> buildUserParams(int requestCode, String token) {
        String[] keys = URL.parameterKeys(requestCode);
        if (keys == null || keys.length != 1) {
            throw new IllegalArgumentException("Error param keys of request " + requestCode);
        }
        Map<String, String> params = new HashMap<>();
        params.put(keys[0], token);
        return params;
    }

    /**
     * The token is not validated here; a null token goes into the HashMap as a null value.
     */
    public void loadUserInfo(final String token) {
        NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean connected) {
                        // Request code 49 must match across the endpoint, the parameter keys and
                        // BaseCallback.
                        return client.postForm(URL.httpInterface(49),
                                buildUserParams(49, token));
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<User>>>() {
                    @Override
                    public Observable<ApiResponse<User>> call(final String body) {
                        // Parsing is wrapped so that failures are logged under this class's tag
                        // and passed on through onError.
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<User>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<User>> subscriber) {
                                try {
                                    subscriber.onNext(ResponseParser.parseWithData(body, User.class));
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
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<User>(49) {
                    @Override
                    public void onRequestStart(int requestType) {
                        // The super call runs BaseCallback's own start handling before the
                        // listener receives the status.
                        super.onRequestStart(requestType);
                        if (UserInfoPresenter.this.getListener() != null) {
                            UserInfoPresenter.this.getListener().onStatus(requestType);
                        }
                    }

                    @Override
                    public void onResult(int requestType, int code, String msg, User data) {
                        if (UserInfoPresenter.this.getListener() != null) {
                            UserInfoPresenter.this.getListener().onUserInfo(code, msg, data);
                        }
                    }
                });
    }
}
