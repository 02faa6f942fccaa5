/*
 * Handles a claim-result push in the background: parses the Info JSON as a Claim and, when a
 * password is saved, posts a ClaimInfoChanged event and shows a notification keyed by the claim id
 * whose tap intent carries type 4 and the raw JSON.
 */
package com.quarinix.app.service;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.util.AndroidUtils;
import com.gardedor.define.bean.Claim;
import com.quarinix.app.R;

/**
 * 处理理赔结果通知
 */

public class Sv_PushProcessClaimResult extends BaseIntentService {
    private static final String TAG = "Sv_PushProcessClaimResult";

    @Override
    protected void onHandleIntent(Intent intent) {
        String title = intent.getStringExtra("Title");
        String message = intent.getStringExtra("Info");
        if (TextUtils.isEmpty(message)) {
            stopSelf();
            return;
        }

        // The Info text is the claim (JSON), which the claim list opens; its id is the notification id.
        Claim claim = JSON.parseObject(message, Claim.class);
        int claimResult = claim.getId();

        // An empty saved password counts as logged out; returning here ends the work with no event
        // and no notification.
        if (TextUtils.isEmpty(PrefsUtil.getPreferences("user").getString("password", ""))) {
            //没有登录，不处理
            return;
        }

        //发送本地通知
        EventBus.getInstance().postSingle(new TaggedSingle("ClaimInfoChanged", claim));

        AndroidUtils.showNotification(this, R.mipmap.ic_launcher, title, claimResult, buildIntents(4, message));
    }
}
