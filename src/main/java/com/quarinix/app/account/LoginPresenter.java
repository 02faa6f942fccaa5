/*
 * Performs a login request and reports the result to a LoginListener. login() chains a
 * connectivity check into a form POST for request 50 and parses the body into an
 * ApiResponse<User>. On success code 0 it saves the account and password to the "user" preferences
 * before emitting. The work runs on the io scheduler and the callbacks on the Android main thread,
 * where BaseCallback(50) drives onRequestStart and onResult, which forward to the listener.
 * buildLoginParams supplies the form fields, and encryptPassword is a separate helper a caller can
 * use before login.
 */
package com.quarinix.app.account;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.EncryptUtils;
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

public final class LoginPresenter extends BasePresenter<LoginListener> implements LoginContract {

    private final String tag = LoginPresenter.class.getSimpleName();

    public LoginPresenter(LoginListener listener) {
        super(listener);
    }

    /**
     * Places the seven login values under the parameter names URL gives for requestCode, in fixed
     * positions: type, union id, account, code, password, a fixed literal and device info. A
     * missing key table, or one not exactly seven long, throws IllegalArgumentException; because
     * this runs inside flatMap, that throw reaches the subscriber as a stream error.
     */
    private Map<String, String> buildLoginParams(int requestCode, int loginType, String unionId,
                                                 String account, String vcode, String password) {
        String[] keys = URL.parameterKeys(requestCode);
        if (keys == null || keys.length != 7) {
            throw new IllegalArgumentException("Error param keys of request " + requestCode);
        }
        Map<String, String> params = new HashMap<>();
        // Concatenating with "" turns the int into its decimal text, e.g. 2 becomes "2".
        params.put(keys[0], loginType + "");
        params.put(keys[1], unionId);
        params.put(keys[2], account);
        params.put(keys[3], vcode);
        params.put(keys[4], password);
        params.put(keys[5], "v2.3.0");
        // Device details are gathered into a fresh map and sent as one JSON string under the last
        // key.
        HashMap<String, String> deviceInfo = new HashMap<>();
        AndroidUtils.collectDeviceInfo(deviceInfo);
        params.put(keys[6], JSON.toJSONString(deviceInfo));
        return params;
    }

    /**
     * Unlike PasswordEncryptor, this does not map empty input to ""; the text goes straight to
     * EncryptUtils.
     */
    public String encryptPassword(String plain) {
        return EncryptUtils.encrypt(plain);
    }

    /**
     * The parameters are final because the anonymous functions below capture them; the password is
     * both sent and, on success, stored exactly as passed.
     */
    public void login(final int loginType, final String unionId, final String account,
                      final String vcode, final String password) {
        NetworkClient client = NetworkClient.getInstance();
        // The emitted connectivity value is not read; any emission from the check leads to the
        // POST.
        client.checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean connected) {
                        // Request code 50 selects the endpoint, the parameter keys and the
                        // BaseCallback, so all three must change together.
                        return client.postForm(URL.httpInterface(50),
                                buildLoginParams(50, loginType, unionId, account,
                                        vcode, password));
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<User>>>() {
                    @Override
                    public Observable<ApiResponse<User>> call(final String body) {
                        // Parsing runs inside a deferred Observable, so JSON and other failures
                        // are logged and delivered through onError instead of escaping flatMap.
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<User>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<User>> subscriber) {
                                try {
                                    ApiResponse<User> response =
                                            ResponseParser.parseWithData(body, User.class);
                                    // Only code 0 counts as success; other codes are still
                                    // emitted, so the listener sees the server's code and message.
                                    if (response.getCode() == 0) {
                                        // A success without user data is turned into an error by
                                        // the catch below, so the credentials are not saved in
                                        // that case.
                                        if (response.getData() == null) {
                                            throw new NullPointerException(
                                                    "Login succeed without user info!");
                                        }
                                        // commit() writes synchronously; this block runs on the io
                                        // thread chosen by subscribeOn.
                                        PrefsUtil.getPrefs("user")
                                                .edit()
                                                .putString("account", account)
                                                .putString("password", password)
                                                .commit();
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
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<User>(50) {
                    @Override
                    public void onRequestStart(int requestType) {
                        super.onRequestStart(requestType);
                        // getListener() is checked at each callback, so with no listener the
                        // notification is simply dropped.
                        if (LoginPresenter.this.getListener() != null) {
                            LoginPresenter.this.getListener().onStatus(requestType);
                        }
                    }

                    @Override
                    public void onResult(int requestType, int code, String msg, User data) {
                        // The request type is not passed on; the listener receives the code,
                        // message and User, which may be null.
                        if (LoginPresenter.this.getListener() != null) {
                            LoginPresenter.this.getListener().onLoggedIn(code, msg, data);
                        }
                    }
                });
    }
}
