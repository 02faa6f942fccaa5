/*
 * Handles a severe-inquiry push: the Info JSON becomes an InquirySevere, is saved through
 * InquiryHistoryPresenter, announced by one RefreshSevereInquiry event, and shown as a
 * notification unless that same inquiry is open on top. A null intent, empty input, a null parse
 * result or userId 0 stops the service first; an empty saved password ends handling before
 * anything is saved.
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
import com.gardedor.define.bean.InquirySevere;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_SevereInquiryMessage;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.inquiry.InquiryHistoryPresenter;

/**
 * 处理重症咨询消息
 */
public class Sv_PushProcessSevereInquiry extends BaseIntentService {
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

        InquirySevere inquirySevere = JSON.parseObject(message, InquirySevere.class);
        if (inquirySevere == null) {
            stopSelf();
            return;
        }

        if (inquirySevere.getUserId() == 0) {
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
        InquiryHistoryPresenter.saveInquiry(inquirySevere);
        //获取当前显示的Activity
        SwipeBackActivity current = SwipeBackManager.getTopActivity();
        // Needs the top SwipeBackActivity to be the severe-inquiry screen and UserStore to report
        // a login; the password check above reads preferences instead.
        if (current != null && UserStore.isLoggedIn() && (current instanceof Ac_SevereInquiryMessage)) {
            //重症咨询记录界面处于显示状态
            //发送本地通知
            EventBus.getInstance().postSingle(new TaggedSingle("RefreshSevereInquiry", inquirySevere));

            Ac_SevereInquiryMessage chatActivity = (Ac_SevereInquiryMessage) current;
            if (chatActivity.inquiry != null && chatActivity.inquiry.getId() == inquirySevere.getId()) {
                //正在界面中聊天，不弹通知
                notify = false;
            }
            refreshed = true;
        }

        if (!refreshed) {
            //重症咨询消息界面没有显示
            EventBus.getInstance().postSingle(new TaggedSingle("RefreshSevereInquiry", inquirySevere));
        }

        if (notify) {
            //发送本地通知
            AndroidUtils.showNotification(this, R.mipmap.ic_launcher, title, inquirySevere.getId(), buildIntents(2, message));
        }
    }
}
