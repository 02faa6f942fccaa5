/*
 * Fetches a DoctorInfo for a doctor id from a partner service and reports it to a
 * PartnerResultView on the main thread. The chain starts from the logged-in user's phone and
 * passes it to checkNetwork. It uses the second value of the returned Pair as user_id. It then
 * posts signed form fields to partner interface 5000 and parses the reply with fastjson. Each
 * outcome ends in one onResult call. Success gives code 0 with the doctor. Anything else gives an
 * error code and message with a null doctor.
 */
package com.quarinix.app.presenter;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.util.HashUtil;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.bean.DoctorInfo;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.ErrorHelper;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.constant.EnvConfig;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.UserStore;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter to request partner service
 */
public final class PartnerRequestPresenter extends BasePresenter<PartnerResultView> {

    private final String tag = PartnerRequestPresenter.class.getSimpleName();

    public PartnerRequestPresenter(PartnerResultView listener) {
        super(listener);
    }

    /**
     * Needs exactly two partner values for the current environment code and selector 1. The first
     * is sent as partner, and the second only feeds the signature.
     */
    private Map<String, String> buildPartnerParams(String effectParam, String doctorId) {
        String[] partnerValues = URL.partnerImportantParameterValues(EnvConfig.environment.getCode(), 1);

        if (partnerValues != null && partnerValues.length == 2) {

            Map<String, String> paramsMap = new HashMap<>();

            // atime is Unix time in whole seconds. The same value is both hashed into the sign and
            // sent as its own field.
            long atime = System.currentTimeMillis() / 1000;
            // sign: hash(partnerValues[1] + atime + effectParam), substring prefix 8 & suffix 8
            String sign_o = HashUtil.hash(partnerValues[1] + atime + effectParam);
            // The sign is the hash without its first and last 8 characters, so a 32-character hash
            // gives the middle 16. A hash shorter than 16 characters would make substring throw.
            String sign = sign_o.substring(8, sign_o.length() - 8);

            paramsMap.put("user_id", effectParam);
            paramsMap.put("partner", partnerValues[0]);

            paramsMap.put("doctor_id", doctorId);

            paramsMap.put("sign", sign);
            paramsMap.put("atime", "" + atime);

            return paramsMap;
        }

        // This throws inside the chain's flatMap, so it reaches the subscriber as onError and the
        // listener as an error result.
        throw new IllegalArgumentException("Error values of partner request, 1");
    }

    public void requestPartnerInfo(final String doctorId) {

        final NetworkClient client = NetworkClient.getInstance();

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // A logged-out user ends the chain at once with TOKEN_INVALID2, before any network
                // call.
                if (!UserStore.isLoggedIn()) {
                    subscriber.onError(new ApiException("token invalid when start a request", ErrorCode.TOKEN_INVALID2));
                } else {
                    subscriber.onNext(UserStore.getUser().getPhone());
                    subscriber.onCompleted();
                }
            }
        })

                // 1. check network
                .flatMap(new Func1<String, Observable<Pair<Boolean, String>>>() {
                    @Override
                    public Observable<Pair<Boolean, String>> call(String phone) {
                        // Only the Pair's second value is used below; its Boolean is not checked.
                        return client.checkNetwork(phone);
                    }
                })

                // 2. request partner service
                .flatMap(new Func1<Pair<Boolean, String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Pair<Boolean, String> pair) {
                        return client.postToPartner(URL.partnerHttpInterface(5000), buildPartnerParams(pair.getSecond(), doctorId));
                    }
                })

                // 3. parse response
                .flatMap(new Func1<String, Observable<DoctorInfo>>() {
                    @Override
                    public Observable<DoctorInfo> call(final String json) {

                        return Observable.create(new Observable.OnSubscribe<DoctorInfo>() {
                            @Override
                            public void call(Subscriber<? super DoctorInfo> subscriber) {
                                // A null parse result becomes a DATA_PARSE_FAILED error with an
                                // empty message.
                                DoctorInfo doctor = JSON.parseObject(json, DoctorInfo.class);
                                if (doctor != null) {
                                    subscriber.onNext(doctor);
                                    subscriber.onCompleted();

                                } else {
                                    subscriber.onError(new ApiException("", ErrorCode.DATA_PARSE_FAILED));
                                }
                            }
                        });
                    }
                })

                // 4. subscribe
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                // 5. callback
                .subscribe(new Subscriber<DoctorInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // ErrorHelper turns any failure, including the login, parameter and parse
                        // errors above, into a code and message pair.
                        Pair<Integer, String> error = ErrorHelper.fromThrowable(throwable);

                        if (getListener() != null) {
                            getListener().onResult(error.getFirst(), error.getSecond(), null);
                        }
                    }

                    @Override
                    public void onNext(DoctorInfo doctorInfo) {
                        if (getListener() != null) {
                            if (doctorInfo == null) {
                                getListener().onResult(ErrorCode.DATA_PARSE_FAILED.getCode(), ErrorCode.DATA_PARSE_FAILED.getMessage(), null);
                            } else {
                                // DoctorInfo carries its own error field. A value of 0 passes the
                                // doctor on. Any other value is reported with error_msg and a null
                                // doctor.
                                if (doctorInfo.getError() == 0) {
                                    getListener().onResult(0, "", doctorInfo);

                                } else {
                                    getListener().onResult(doctorInfo.getError(), doctorInfo.getError_msg(), null);
                                }
                            }
                        }
                    }
                });
    }
}
