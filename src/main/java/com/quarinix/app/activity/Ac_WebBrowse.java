package com.quarinix.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.activity.WebBrowseActivity;
import com.gardedor.define.bean.WebConfig;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.claim2.HomeFragment;
import com.quarinix.app.claim2.InsuranceIndicatorFragment;
import com.quarinix.app.navigation.IntentNavigator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public final class Ac_WebBrowse extends WebBrowseActivity {
    private final String tag = Ac_WebBrowse.class.getSimpleName();

    private String url;
    private List<WebConfig> infoList;
    private boolean showInfo = false;

    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }

        url = intent.getStringExtra("Url");
        if (TextUtils.isEmpty(url)) {
            ToastHelper.showToast("Error: url was empty!", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        showInfo = intent.getBooleanExtra("Info", false);
        if (!showInfo) {
            String title = intent.getStringExtra("Title");
            titleView.setText(title);
        }

        String loginToken = intent.getStringExtra("SubInfo1");

        String dataStr = intent.getStringExtra("SubInfo2");
        if (!TextUtils.isEmpty(dataStr)) {
            infoList = JSON.parseArray(dataStr, WebConfig.class);
        }

        webView.setParams(this, loginToken, infoList);

        Logger.log(tag, "mHomeUrl:" + url);
        webView.loadUrl(url);
    }

    // Intercepts the form-commit callback url and routes to the requested main tab.
    private boolean handleUrl(String url) {
        Logger.log(tag, url);

        if (url.contains(URL.httpInterface(6000))) {
            String uriStr = null;
            try {
                uriStr = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Logger.logError(tag, e);
            }
            if (!TextUtils.isEmpty(uriStr)) {
                Uri uri = Uri.parse(uriStr);
                String token = uri.getQueryParameter("");
                Logger.log(tag, "" + token);

                if (!TextUtils.isEmpty(token)) {
                    if (token.equals(UserStore.getToken())) {
                        String target = uri.getQueryParameter("target");
                        Logger.log(tag, "target:" + target);

                        Class mainClass = HomeFragment.class;
                        if("home".equals(target)){
                            mainClass = HomeFragment.class;
                        }else  if("insurance".equals(target)){
                            mainClass = InsuranceIndicatorFragment.class;
                        }else  if("insuranceproductlist".equals(target)){
                            IntentNavigator.openMainActivity(this, InsuranceIndicatorFragment.class.getSimpleName(), (Bundle) null, (Bundle) null);
                            EventBus.getInstance().postPair(new TaggedPair("SwitchMainTab", InsuranceIndicatorFragment.class.getSimpleName(), IntentNavigator.makeBundleId31()));
                            return true;
                        }

                        IntentNavigator.openMainActivity(this, mainClass.getSimpleName(), (Bundle) null, (Bundle) null);
                        return true;
                    } else {
                        EventBus.getInstance().postPair(new TaggedPair("TokenError", true, false));
                        return true;
                    }
                }
            }
            finish();
            return true;
        }

        return false;
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        if (handleUrl(url)) {
            return true;
        }
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout.setEnabled(false);
        handleIntent(getIntent());
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }
}
