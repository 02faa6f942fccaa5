/*
 * Handles a quick-inquiry push: the Info JSON becomes an InquiryQuick, is saved through
 * QuickInquiryPresenter2, announced by one RefreshQuickInquiry event, and shown as a notification
 * unless that same inquiry is open on top. A null intent, empty input, a null parse result or
 * userId 0 stops the service first; an empty saved password ends handling before anything is
 * saved.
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
import com.gardedor.define.bean.InquiryQuick;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_QuickInquiryMessage;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.inquiry.QuickInquiryPresenter2;

/**
 * 处理快速咨询消息
 */
public class Sv_PushProcessQuickInquiry extends BaseIntentService {
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            stopSelf();
            return;
        }

        String title = intent.getStringExtra("Title");
        String message = intent.getStringExtra("Info");
        if (TextUtils.isEmpty(message)) {
            stopSelf();
            return;
        }

        InquiryQuick inquiryQuick = JSON.parseObject(message, InquiryQuick.class);
        if (inquiryQuick == null) {
            stopSelf();
            return;
        }

        if (inquiryQuick.getUserId() == 0) {
            //无法识别的信息，不处理
            stopSelf();
            return;
        }

        if (TextUtils.isEmpty(PrefsUtil.getPreferences("user").getString("password", ""))) {
            //没有登录，不处理
            return;
        }

        // refreshed only records which branch posted the event, which is posted exactly once
        // either way; notify turns false only when the open inquiry's id equals the pushed one.
        boolean refreshed = false;
        boolean notify = true;

        //保存信息到数据库
        QuickInquiryPresenter2.saveQuickInquiry(inquiryQuick);
        //获取当前显示的Activity
        SwipeBackActivity current = SwipeBackManager.getTopActivity();
        // Needs the top SwipeBackActivity to be the quick-inquiry screen and UserStore to report a
        // login; the password check above reads preferences instead.
        if (current != null && UserStore.isLoggedIn() && (current instanceof Ac_QuickInquiryMessage)) {
            //快速咨询记录界面处于显示状态
            //发送本地通知
            EventBus.getInstance().postSingle(new TaggedSingle("RefreshQuickInquiry", inquiryQuick));

            Ac_QuickInquiryMessage chatActivity = (Ac_QuickInquiryMessage) current;
            if (chatActivity.inquiryQuick != null && chatActivity.inquiryQuick.getId() == inquiryQuick.getId()) {
                //正在界面中聊天，不弹通知
                notify = false;
            }
            refreshed = true;
        }

        if (!refreshed) {
            //快速咨询消息界面没有显示
            EventBus.getInstance().postSingle(new TaggedSingle("RefreshQuickInquiry", inquiryQuick));
        }

        if (notify) {
            //发送本地通知
            AndroidUtils.showNotification(this, R.mipmap.ic_launcher, title, inquiryQuick.getId(), buildIntents(1, message));
        }
    }
}
