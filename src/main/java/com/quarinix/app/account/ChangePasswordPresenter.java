/*
 * Sends a password change for the logged-in user and reports the server's answer to an
 * AccountListener. changePassword waits for the network check, then posts the token and the two
 * password strings the caller passes in to request 51. It parses the empty-data reply on the IO
 * scheduler and, when the code is 0, stores the new password string in the "user" preferences. The
 * result is then delivered on the main thread through a BaseCallback. The PasswordEncryptor in
 * dataCache is reachable through getCachedValue so callers can prepare those strings, and release
 * frees it after the base presenter.
 */
package com.quarinix.app.account;

import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 密码修改
 */
public final class ChangePasswordPresenter extends BasePresenter<AccountListener> implements EncryptionView {

    /**
     * Log tag used only when parsing the server reply fails.
     */
    private final String TAG = ChangePasswordPresenter.class.getSimpleName();

    /**
     * Owned by this presenter: it is used by getCachedValue and released in release.
     */
    private PasswordEncryptor dataCache = new PasswordEncryptor(null);

    public ChangePasswordPresenter(AccountListener callback) {
        super(callback);
    }

    /**
     * The server's key order from URL.parameterKeys decides the mapping: key 0 gets the token, key
     * 1 the old password, key 2 the new one. A null key list, or one whose length is not exactly
     * 3, throws IllegalArgumentException. Because this runs inside the first flatMap, that
     * exception ends the stream as an error for the subscriber instead of reaching the caller of
     * changePassword.
     */
    private Map<String, String> buildParams(int request, String token, String oldPsw, String newPsw) {
        String[] paramsNames = URL.parameterKeys(request);
        if (paramsNames == null || paramsNames.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + request);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put(paramsNames[0], token);
            params.put(paramsNames[1], oldPsw);
            params.put(paramsNames[2], newPsw);
            return params;
        }
    }

    /**
     * Returns whatever dataCache.encryptPassword produces for the given input; nothing is read
     * from storage here.
     */
    public String getCachedValue(String key) {
        return dataCache.encryptPassword(key);
    }

    /**
     * 密码修改
     *
     * @param ciphertextOldPsw 密文的原密码
     * @param ciphertextNewPsw 密文的新密码
     */
    public void changePassword(final String ciphertextOldPsw, final String ciphertextNewPsw) {
        final NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean aBoolean) {
                        // The login check runs only after the network check emits, and the token
                        // is read at that moment. A logged-out user therefore gets an ApiException
                        // with TOKEN_DISMISS through onError, and no request is sent.
                        if (UserStore.isLoggedIn()) {
                            return client.postForm(
                                    URL.httpInterface(51),
                                    buildParams(51, UserStore.getToken(), ciphertextOldPsw, ciphertextNewPsw)
                            );
                        } else {
                            throw new ApiException("token invalid when start request", ErrorCode.TOKEN_DISMISS);
                        }
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<Void>>>() {
                    @Override
                    public Observable<ApiResponse<Void>> call(final String s) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<Void>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<Void>> hSubscriber) {
                                try {
                                    // Parsing happens on the IO scheduler set by subscribeOn, so
                                    // the blocking commit stays off the main thread. The password
                                    // is written only for code 0 and before onNext, so the
                                    // preferences are already updated when the listener hears of
                                    // success.
                                    ApiResponse<Void> r = ResponseParser.parseEmpty(s);
                                    if (r.getCode() == 0) {
                                        PrefsUtil.getPrefs("user").edit()
                                                .putString("password", ciphertextNewPsw)
                                                .commit();
                                    }
                                    hSubscriber.onNext(r);
                                    hSubscriber.onCompleted();
                                } catch (JSONException e) {
                                    Logger.logError(TAG, e);
                                    hSubscriber.onError(e);
                                } catch (Exception e) {
                                    Logger.logError(TAG, e);
                                    hSubscriber.onError(e);
                                }
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<Void>(51) {
                    @Override
                    public void onRequestStart(int request) {
                        // Calling super first keeps BaseCallback's own start handling; the
                        // listener then receives request id 51 as its status.
                        super.onRequestStart(request);
                        if (getListener() != null) getListener().onStatus(request);
                    }

                    @Override
                    public void onResult(int status, int code, String msg, Void data) {
                        // status is dropped; the listener gets only the server code and message,
                        // and a non-zero code also lands here.
                        if (getListener() != null) getListener().onResult(code, msg);
                    }
                });
    }

    @Override
    public void release() {
        // The base presenter is released before the encryptor; dataCache is checked for null but
        // never set to null here.
        super.release();
        if (dataCache != null) dataCache.release();
    }

}
