/*
 * Receives JPush broadcasts: a registration broadcast is only logged, while a custom message is
 * parsed off the main thread into a type code paired with a bean and then handed, on the main
 * thread, to the IntentNavigator call for that type. processPushMessage reads a JSON envelope with
 * type, data and userid keys, parses data into a ServiceChat, InquiryQuick or InquirySevere (or
 * keeps it as text for "L"), copies userid onto the bean and emits at most one pair. The onNext
 * dispatch in onReceive casts the second value by the same type codes, so both places must change
 * together.
 */
package com.quarinix.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.bean.InquiryQuick;
import com.gardedor.define.bean.InquirySevere;
import com.gardedor.define.bean.ServiceChat;
import com.quarinix.app.navigation.IntentNavigator;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 自定义接收器
 */
public class PushReceiver extends BroadcastReceiver {
    private final String TAG = PushReceiver.class.getSimpleName();

    /**
     * Emits zero or one pair and then completes, or signals an error; a missing type, data or
     * userid key makes getString or getInt throw JSONException, which goes to onError. Empty data,
     * a null parse result or an unrecognised type completes with nothing emitted.
     */
    private void processPushMessage(String title, String message, Subscriber<? super Pair<String, Object>> subscriber) {
        try {
            //解析message
            JSONObject messageObject = new JSONObject(message);
            String type = messageObject.getString("type");
            Logger.log(TAG, "processPushMessage, type:" + type);
            String data = messageObject.getString("data");
            // userid comes from the outer envelope, not from data, and is copied onto each parsed
            // bean; e.g. {"type":"Z","data":"{...}","userid":7} yields an InquirySevere with
            // userId 7, emitted as ("Z", bean).
            int userId = messageObject.getInt("userid");
            if ("S".equals(type)) {
                //客服消息
                if (TextUtils.isEmpty(data)) {
                    subscriber.onCompleted();
                    return;
                }
                // fastjson parses the inner data string as a JSON document of its own.
                ServiceChat serviceChat = JSON.parseObject(data, ServiceChat.class);
                if (serviceChat == null) {
                    subscriber.onCompleted();
                    return;
                }
                serviceChat.setUserId(userId);
                subscriber.onNext(new Pair<String, Object>(type, serviceChat));
            } else if ("R".equals(type) || "C".equals(type)) {
                //快速咨询
                if (TextUtils.isEmpty(data)) {
                    subscriber.onCompleted();
                    return;
                }
                InquiryQuick inquiryQuick = JSON.parseObject(data, InquiryQuick.class);
                if (inquiryQuick == null) {
                    subscriber.onCompleted();
                    return;
                }
                inquiryQuick.setUserId(userId);
                subscriber.onNext(new Pair<String, Object>(type, inquiryQuick));
            } else if ("Z".equals(type)) {
                //重症咨询
                if (TextUtils.isEmpty(data)) {
                    subscriber.onCompleted();
                    return;
                }
                InquirySevere inquirySevere = JSON.parseObject(data, InquirySevere.class);
                if (inquirySevere == null) {
                    subscriber.onCompleted();
                    return;
                }
                inquirySevere.setUserId(userId);
                subscriber.onNext(new Pair<String, Object>(type, inquirySevere));
            } else if ("L".equals(type)) {
                //理赔结果消息
                if (TextUtils.isEmpty(data)) {
                    subscriber.onCompleted();
                    return;
                }
                // Claim results stay as the raw data string; the receiver later casts the second
                // value to String.
                subscriber.onNext(new Pair<String, Object>(type, data));
            }
            // Reached for known and unknown types alike; for an unknown type nothing was emitted,
            // so the subscriber sees completion alone.
            subscriber.onCompleted();
        } catch (JSONException e) {
            Logger.logError(TAG, e);
            subscriber.onError(e);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            Logger.log(TAG, "intent is null!");
            return;
        }

        Logger.log(TAG, "onReceive--------------------------------------------------------------");
        // The extras bundle supplies the values read by both action branches.
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            //JPush注册成功
            Logger.log(TAG, "JPush register succeed! registration id: " +
                    bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            //收到自定义消息
            final String title = bundle.getString(JPushInterface.EXTRA_TITLE);
            final String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            final String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

            Logger.log(TAG, "title: " + title);
            Logger.log(TAG, "message: " + message);

            // The Observable is cold: processPushMessage runs once when subscribe is called, on an
            // io thread, and its result is delivered on the main thread, where the navigation
            // calls are made.
            Observable.create(new Observable.OnSubscribe<Pair<String, Object>>() {
                @Override
                public void call(Subscriber<? super Pair<String, Object>> subscriber) {
                    processPushMessage(title, message, subscriber);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Pair<String, Object>>() {
                        // Failures were already logged inside processPushMessage, so nothing
                        // further happens on error or completion.
                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onNext(Pair<String, Object> pair) {
                            if (pair == null) {
                                return;
                            }
                            if ("S".equals(pair.getFirst())) {
                                //客服消息
                                Logger.log(TAG, "启动客服消息处理");
                                IntentNavigator.startCustomServicePush(context, title, (ServiceChat) pair.getSecond());
                            } else if ("R".equals(pair.getFirst()) || "C".equals(pair.getFirst())) {
                                //快速咨询消息
                                Logger.log(TAG, "启动快速咨询消息处理");
                                IntentNavigator.startQuickInquiryPush(context, title, (InquiryQuick) pair.getSecond());
                            } else if ("Z".equals(pair.getFirst())) {
                                //重症消息
                                Logger.log(TAG, "启动重症咨询消息处理");
                                IntentNavigator.startSevereInquiryPush(context, title, (InquirySevere) pair.getSecond());
                            } else if ("L".equals(pair.getFirst())) {
                                //理赔结果消息
                                Logger.log(TAG, "启动理赔结果消息处理");
                                IntentNavigator.startClaimResultPush(context, title, (String) pair.getSecond());
                            }
                        }
                    });
        }
    }
}
