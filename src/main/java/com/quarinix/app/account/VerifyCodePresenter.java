/*
 * Drives a verification-code flow: sending a code and running its countdown through a
 * CodeRequestPresenter, then submitting account, code and a new password to request 20. The
 * countdown methods only forward to that inner presenter and do nothing once release has set it to
 * null. resetPassword passes the new password through dataCache.encryptPassword before sending it.
 * It parses the empty-data reply inside the IO-scheduled chain and, on code 0, stores the
 * encryptor's output under "password" in the "user" preferences. Code and message then reach the
 * MessageListener on the main thread.
 */
package com.quarinix.app.account;

import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.presenter.CodeRequestPresenter;
import com.quarinix.app.presenter.CodeView;
import com.quarinix.app.presenter.CountdownView;
import com.quarinix.app.presenter.RequestView;
import com.quarinix.app.presenter.ResultView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 验证码倒计时，提交验证码并修改密码的操作
 */
public final class VerifyCodePresenter extends BasePresenter<MessageListener> implements
        CodeView, ResultView, UserInfoView {

    private final String TAG = VerifyCodePresenter.class.getSimpleName();

    /**
     * Built in the constructor from the request view, countdown view, tick, total and unit. It is
     * set to null in release so later forwarding calls are ignored.
     */
    private CodeRequestPresenter countdown;
    /**
     * Supplies encryptPassword for both the value sent and the value stored; it is released in
     * release.
     */
    private PasswordEncryptor dataCache = new PasswordEncryptor(null);

    public VerifyCodePresenter(MessageListener listener, RequestView request, CountdownView view, long tick, long total, TimeUnit u) {
        super(listener);
        countdown = new CodeRequestPresenter(request, view, tick, total, u);
    }

    /**
     * The three keys are filled in order with account, code and password value. A null key list,
     * or one whose length is not 3, throws inside the flatMap and reaches the subscriber as an
     * error.
     */
    private Map<String, String> buildParams(int request, String account, String code, String psw) {
        String[] paramsNames = URL.parameterKeys(request);
        if (paramsNames == null || paramsNames.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + request);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put(paramsNames[0], account);
            params.put(paramsNames[1], code);
            params.put(paramsNames[2], psw);
            return params;
        }
    }

    public void cancelCountdown() {
        if (countdown != null) countdown.cancelCountdown();
    }

    public void startCountdown(int start) {
        if (countdown != null) countdown.startCountdown(start);
    }

    /**
     * format is passed unchanged to CodeRequestPresenter.requestCode.
     */
    public void sendCode(String format) {
        if (countdown != null) countdown.requestCode(format);
    }

    /**
     * 提交验证码
     *
     * @param account 账号
     * @param code    验证码
     * @param psw     新密码
     */
    public void resetPassword(final String account, final String code, final String psw) {
        final NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean aBoolean) {
                        // encryptPassword runs here and again when saving, so the stored value
                        // matches the sent one only if the encryptor gives the same output for the
                        // same input.
                        return client.postForm(
                                URL.httpInterface(20),
                                buildParams(20, account, code, dataCache.encryptPassword(psw))
                        );
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<Void>>>() {
                    @Override
                    public Observable<ApiResponse<Void>> call(final String s) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<Void>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<Void>> hSubscriber) {
                                try {
                                    ApiResponse<Void> r = ResponseParser.parseEmpty(s);
                                    // The password is saved only on code 0 and before onNext, so
                                    // the preferences are updated before onMessage reports
                                    // success; the account itself is not stored.
                                    if (r.getCode() == 0) {
                                        PrefsUtil.getPrefs("user").edit()
                                                .putString("password", dataCache.encryptPassword(psw))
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
                .subscribe(new BaseCallback<Void>(20) {
                    @Override
                    public void onRequestStart(int request) {
                        // Calling super first keeps BaseCallback's start handling; the listener
                        // then receives request id 20 as its status.
                        super.onRequestStart(request);
                        if (getListener() != null) getListener().onStatus(request);
                    }

                    @Override
                    public void onResult(int status, int code, String msg, Void data) {
                        // status is dropped; only the server code and message go to onMessage,
                        // including a non-zero code.
                        if (getListener() != null) getListener().onMessage(code, msg);
                    }
                });
    }

    @Override
    public void release() {
        // The base presenter is released first, then the countdown is released and dropped so the
        // forwarders become no-ops, and finally the encryptor is released.
        super.release();
        if (countdown != null) countdown.release();
        countdown = null;
        if (dataCache != null) dataCache.release();
    }

}
