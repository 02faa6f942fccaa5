/*
 * Registers this device with JPush and then with the app server, driven by a message loop on
 * RegisterHandler. onCreate queues an alias request after one second; the handler reads the JPush
 * registration ID, stops early when it already matches the user's stored device id, otherwise
 * calls setAlias, whose callback queues the server registration on success or another alias
 * attempt on failure. registerDevice posts the ID to server interface 47, saves it as the user's
 * device id on code 0 and stops the service, or queues a retry. Every step is dropped while no
 * user is logged in, and onDestroy clears pending messages and the handler.
 */
package com.quarinix.app.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 极光推送注册服务
 */

public class Sv_JPushRegister extends BaseService {
    private final String TAG = Sv_JPushRegister.class.getSimpleName();

    /**
     * Base backoff unit in milliseconds, also used as the first delay in onCreate.
     */
    private final int retryDelay = 1000;
    /**
     * The no-argument Handler binds to the looper of the thread constructing the service, the main
     * thread, so every handleMessage step runs there.
     */
    private RegisterHandler handler = new RegisterHandler(this);

    /**
     * Set by each alias step and read by the later server step, so the server receives the same ID
     * that was aliased.
     */
    private String registrationId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 构建注册参数
     */
    private Map<String, String> buildParams(int requestType, String token, String deviceId) {
        // The interface must declare exactly three parameter names, filled in order with the
        // token, the device id and the constant "1"; any other shape throws
        // IllegalArgumentException before a request is made.
        String[] parameterKeys = URL.parameterKeys(requestType);
        if (parameterKeys == null || parameterKeys.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + requestType);
        }

        Map<String, String> params = new HashMap<>();
        params.put(parameterKeys[0], token);
        // String concatenation turns a null deviceId into the text "null".
        params.put(parameterKeys[1], "" + deviceId);
        params.put(parameterKeys[2], "1");
        return params;
    }

    /**
     * 向服务器注册设备Id
     */
    private void registerDevice(final String deviceId) {
        // Returns without posting or scheduling anything, so while logged out the registration
        // chain ends here.
        if (!UserStore.isLoggedIn()) {
            return;
        }

        NetworkClient client = NetworkClient.getInstance();
        client.postForm(URL.httpInterface(47),
                buildParams(47, UserStore.getToken(), deviceId))
                .flatMap(new Func1<String, Observable<ApiResponse<String>>>() {
                    @Override
                    public Observable<ApiResponse<String>> call(final String response) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<String>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<String>> subscriber) {
                                try {
                                    // Runs on the io thread; saving deviceId on code 0 is what
                                    // lets a later start of this service stop early in
                                    // handleMessage.
                                    ApiResponse<String> apiResponse = ResponseParser.parseWithData(response, String.class);
                                    if (apiResponse.getCode() == 0) {
                                        //保存registrationId到user的deviceId中
                                        UserStore.getUser().setDeviceid(deviceId);
                                    }
                                    subscriber.onNext(apiResponse);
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
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<String>(47) {
                    @Override
                    public void onResult(int requestType, int code, String message, String data) {
                        // A nonzero code reposts CODE_REGISTER_ALIAS_SUCCEED after the same growing
                        // delay as the alias retry, capped at 60 s (none once the service is destroyed).
                        if (code == 0) {
                            //注册成功，退出
                            stopSelf();
                        } else if (handler != null) {
                            //注册失败，延迟重试
                            AndroidUtils.postEmptyMessageDelayed(handler, CODE_REGISTER_ALIAS_SUCCEED, Math.min(60000, ++handler.retryCount * retryDelay));
                        }
                    }
                });
    }

    /**
     * 注册结果
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            Logger.log(TAG, "JPush register response code: " + code);
            // Success needs both code 0 and a non-empty alias; any other result queues another
            // alias attempt while the handler still exists.
            if (code == 0 && !TextUtils.isEmpty(alias)) {
                //注册成功，通知服务器身份信息
                AndroidUtils.postEmptyMessage(handler, CODE_REGISTER_ALIAS_SUCCEED);
            } else if (handler != null) {
                //延迟重试注册
                int retry = handler.retryCount * retryDelay;
                // Example: after the first setAlias call retryCount is 1, so the retry waits 1000
                // ms; after the fifth, 5000 ms; from the sixtieth on it stays at 60000 ms.
                int delay = retry > 60000 ? 60000 : retry;//最大延迟为60秒
                AndroidUtils.postEmptyMessageDelayed(handler, CODE_REGISTER_ALIAS, delay);
            }
        }
    };

    /**
     * Code 10 starts an alias attempt; code 11 starts server registration with the stored
     * registrationId.
     */
    private static final int CODE_REGISTER_ALIAS = 10;
    private static final int CODE_REGISTER_ALIAS_SUCCEED = 11;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG, "JPush注册...");
        // The first attempt waits one backoff unit instead of running inline.
        AndroidUtils.postEmptyMessageDelayed(handler, CODE_REGISTER_ALIAS, retryDelay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "JPush注册完毕...");
        // Removing both codes drops queued retries, and the null handler makes the null-checked
        // failure branches of both callbacks skip retrying if they arrive later.
        if (handler != null) {
            handler.removeMessages(CODE_REGISTER_ALIAS);
            handler.removeMessages(CODE_REGISTER_ALIAS_SUCCEED);
        }
        handler = null;
    }

    /**
     * Static, holding the service through a weak reference, so queued delayed messages do not keep
     * a destroyed service reachable; a cleared reference makes handleMessage return.
     */
    private static final class RegisterHandler extends Handler {
        private final WeakReference<Sv_JPushRegister> serviceRef;
        /**
         * Counts setAlias calls and failed reports and is never reset; both retries derive their
         * backoff from it.
         */
        int retryCount = 0;

        public RegisterHandler(Sv_JPushRegister service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Sv_JPushRegister service = serviceRef.get();
            if (service == null) {
                return;
            }

            // Messages arriving while logged out are dropped and none is reposted.
            if (!UserStore.isLoggedIn()) {
                return;
            }

            switch (msg.what) {
                case CODE_REGISTER_ALIAS:
                    //获取设备编号
                    service.registrationId = JPushInterface.getRegistrationID(service);
                    Logger.log(service.TAG, "JPush register alias: " + service.registrationId);

                    // registerDevice saves the ID only after the server accepts it, so a match
                    // ends the service without calling setAlias.
                    if (service.registrationId.equals(UserStore.getUser().getDeviceid())) {
                        //设备Id与之前一致，不再进行注册
                        Logger.log(service.TAG, "DeviceId 与之前一致，不再进行注册");
                        service.stopSelf();
                        return;
                    }
                    Logger.log(service.TAG, "DeviceId 与之前不一致，进行注册");

                    //通过设备编号向JPush注册
                    JPushInterface.setAlias(service.getApplicationContext(), service.registrationId, service.aliasCallback);
                    // Incremented once per setAlias call; the retry delays in aliasCallback and
                    // onResult both read this count.
                    retryCount++;
                    break;
                case CODE_REGISTER_ALIAS_SUCCEED:
                    // Sends the ID saved by the most recent alias step.
                    service.registerDevice(service.registrationId);
                    break;
            }
        }
    }
}
