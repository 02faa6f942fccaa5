package com.quarinix.app.account;

import android.os.Bundle;
import android.text.TextUtils;

import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.bean.User;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 用户登录
 */
public final class LoginPresenter2 extends BasePresenter<LoginResultListener> implements PasswordContract {

    private final String TAG = LoginPresenter2.class.getSimpleName();

    private PasswordEncryptor dataCache = new PasswordEncryptor(null);

    public LoginPresenter2(LoginResultListener callback) {
        super(callback);
    }

    /**
     * The password as it is sent and saved.
     */
    public String getCachedValue(String plain) {
        return dataCache.encryptPassword(plain);
    }

    private Map<String, String> buildParams(int request, String token) {
        String[] paramsNames = URL.parameterKeys(request);
        if (paramsNames == null || paramsNames.length != 1) {
            throw new IllegalArgumentException("Error param keys of request " + request);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put(paramsNames[0], token);
            return params;
        }
    }

    private Map<String, String> buildLoginParams(int request, String account, String password) {
        String[] paramsNames = URL.parameterKeys(request);
        if (paramsNames == null || paramsNames.length != 5) {
            throw new IllegalArgumentException("Error param keys of request " + request);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put(paramsNames[0], account);
            params.put(paramsNames[1], password);
            params.put(paramsNames[2], "1");
            params.put(paramsNames[3], "v2.3.0");
            HashMap<String, String> deviceInfo = new HashMap<>();
            AndroidUtils.collectDeviceInfo(deviceInfo);
            params.put(paramsNames[4], com.alibaba.fastjson.JSON.toJSONString(deviceInfo));
            return params;
        }
    }

    /**
     * 处理登陆操作
     *
     * @param account  登录账号
     * @param password 登录密码
     */
    public void login(final String account, final String password) {
        if (TextUtils.isEmpty(account))
            throw new IllegalArgumentException("Account could not be empty when login!");
        if (TextUtils.isEmpty(password))
            throw new IllegalArgumentException("Password could not be empty when login!");

        final NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean aBoolean) {
                        return client.postForm(
                                URL.httpInterface(2),
                                buildLoginParams(2, account, password)
                        );
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<User>>>() {
                    @Override
                    public Observable<ApiResponse<User>> call(final String s) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<User>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<User>> subscriber) {
                                try {
                                    ApiResponse<User> response = ResponseParser.parseWithData(s, User.class);
                                    if (response.getCode() == 0) {
                                        if (response.getData() == null)
                                            throw new NullPointerException("Login succeed without user info!");
                                        PrefsUtil.getPrefs("user").edit()
                                                .putString("account", account)
                                                .putString("password", password)
                                                .commit();
                                    }
                                    subscriber.onNext(response);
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
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<User>(2) {
                    @Override
                    public void onRequestStart(int request) {
                        if (getListener() != null)
                            getListener().onStatus(request);
                    }

                    @Override
                    public void onResult(int status, int code, String msg, final User data) {
                        if (getListener() != null) {
                            if (code == 0) loadUserCounts(data);
                            else getListener().onLoggedInWithExtras(code, msg, data, null);
                        }
                    }
                });
    }

    /**
     * 成功登陆后，查询用户的账户信息
     */
    private void loadUserCounts(final User user) {
        final NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean aBoolean) {
                        return client.postForm(
                                URL.httpInterface(48),
                                buildParams(48, user.getToken())
                        );
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<Bundle>>>() {
                    @Override
                    public Observable<ApiResponse<Bundle>> call(final String s) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<Bundle>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<Bundle>> hSubscriber) {
                                try {
                                    ApiResponse<String> rsp = ResponseParser.parseString(s);
                                    Bundle b = new Bundle();
                                    if (!TextUtils.isEmpty(rsp.getData())) {
                                        JSONObject d = new JSONObject(rsp.getData());
                                        int inquiry = 0, service = 0;
                                        if (d.has("InquiryCount")) inquiry = d.getInt("InquiryCount");
                                        if (d.has("ServiceCount")) service = d.getInt("ServiceCount");
                                        b.putInt("InquiryCount", inquiry);
                                        b.putInt("ServiceCount", service);
                                    }
                                    hSubscriber.onNext(new ApiResponse<Bundle>(rsp.getCode(), rsp.getMessage(), b));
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
                .subscribe(new BaseCallback<Bundle>(48) {
                    @Override
                    public void onResult(int status, int code, String msg, Bundle data) {
                        if (getListener() != null) getListener().onLoggedInWithExtras(code, msg, user, data);
                    }
                });
    }

    public String encryptPassword(String data) {
        return dataCache.encryptPassword(data);
    }

    @Override
    public void release() {
        super.release();
        if (dataCache != null) dataCache.release();
    }

}
