/*
 * Handles a customer-service chat push: the Info JSON becomes a ServiceChat, is saved through
 * ChatListController, announced by one RefreshCustomService event, and shown as a notification
 * unless that same chat is open on top. Empty input, a null parse result or userId 0 stops the
 * service first; an empty saved password ends handling before anything is saved.
 */
package com.quarinix.app.service;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.swipeback.SwipeBackManager;
import com.valsafen.apphelp.util.AndroidUtils;
import com.gardedor.define.bean.ServiceChat;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_CustomServiceMessage;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.chat.ChatListController;

/**
 * 处理客服消息
 */
public class Sv_PushProcessCustomService extends BaseIntentService {
    private static final String TAG = "Sv_PushProcessCustomService";

    @Override
    protected void onHandleIntent(Intent intent) {
        String title = intent.getStringExtra("Title");
        String message = intent.getStringExtra("Info");
        if (TextUtils.isEmpty(message)) {
            stopSelf();
            return;
        }

        ServiceChat serviceChat = JSON.parseObject(message, ServiceChat.class);
        if (serviceChat == null) {
            stopSelf();
            return;
        }

        if (serviceChat.getUserId() == 0) {
            //无法识别的信息，不处理
            stopSelf();
            return;
        }

        if (TextUtils.isEmpty(PrefsUtil.getPreferences("user").getString("password", ""))) {
            //没有登录，不处理
            return;
        }

        // refreshed only records which branch posted the event, which is posted exactly once
        // either way; notify turns false only when the open chat's id equals the pushed chat's id.
        boolean refreshed = false;
        boolean notify = true;

        //保存信息到数据库
        ChatListController.saveChat(serviceChat);
        //获取当前显示的Activity
        SwipeBackActivity current = SwipeBackManager.getTopActivity();
        // Needs the top SwipeBackActivity to be the chat screen and UserStore to report a login;
        // the password check above reads preferences instead.
        if (current != null && UserStore.isLoggedIn() && (current instanceof Ac_CustomServiceMessage)) {
            //客服消息界面处于显示状态
            //发送本地通知
            EventBus.getInstance().postSingle(new TaggedSingle("RefreshCustomService", serviceChat));

            Ac_CustomServiceMessage chatActivity = (Ac_CustomServiceMessage) current;
            if (chatActivity.chat != null && chatActivity.chat.getId() == serviceChat.getId()) {
                //正在界面中聊天，不弹通知
                notify = false;
            }
            refreshed = true;
        }

        if (!refreshed) {
            //客服消息界面没有显示
            EventBus.getInstance().postSingle(new TaggedSingle("RefreshCustomService", serviceChat));
        }

        if (notify) {
            //发送本地通知
            AndroidUtils.showNotification(this, R.mipmap.ic_launcher, title, serviceChat.getId(), buildIntents(3, message));
        }
    }
}
