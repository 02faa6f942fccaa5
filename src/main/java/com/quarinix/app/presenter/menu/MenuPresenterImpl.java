/*
 * Opens menu entries and reacts to the result codes of menu requests. openMenuItem starts a native
 * screen for type 0 items. For type 1 items it calls requestMenuDetail, which posts the item's
 * extId with the user token on an IO thread and hands the parsed PluginInfo to the MenuListener on
 * the main thread. handleResultCode turns a result code into a dialog, a navigation, an empty view
 * or a toast.
 */
package com.quarinix.app.presenter.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.MenuItem;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.bean.PluginInfo;
import com.gardedor.define.check.Rule;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.net.URL;
import com.quarinix.app.R;
import com.quarinix.app.claim2.HomeFragment;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.navigation.IntentNavigator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class MenuPresenterImpl extends BasePresenter<MenuListener> implements MenuPresenter {

    private final String tag = MenuPresenterImpl.class.getSimpleName();

    public MenuPresenterImpl(MenuListener listener) {
        super(listener);
    }

    /**
     * Request type 13 must map to exactly two keys, token then extId, which are filled by
     * position; any other count throws IllegalArgumentException.
     */
    private Map<String, String> buildMenuParams(int requestType, String token, String extId) {
        Map<String, String> params = new HashMap<>();
        String[] keys = URL.parameterKeys(requestType);
        if (null == keys || keys.length != 2) {
            throw new IllegalArgumentException("Error param keys of request " + requestType);
        }
        params.put(keys[0], token); // 认证TOKEN
        params.put(keys[1], extId); // extId
        return params;
    }

    /**
     * Codes are matched in order. 13100 to 13199 show the incomplete-info dialog, 2000 goes to the
     * home screen and the vip menu, any other non-zero code shows msg, and 0 does nothing. For
     * example, 13150 opens the dialog, while 404 shows msg in the empty view when showEmptyView is
     * true and emptyView is present, and as a toast otherwise.
     */
    public <T extends BaseActivity> void handleResultCode(final T activity, int code, String msg, MenuItem menuInfo, PluginInfo result,
                                                      boolean showEmptyView, FrameLayout emptyView) {
        if (13100 <= code && code <= 13199) { // 信息不全
            SingleChoiceDialog.showTipSingle(activity, msg, activity.getString(R.string.finished_info_now),
                    ContextCompat.getColor(activity, R.color.dialog_positive_btn),
                    new DialogHelper.ClickCallback() {
                        @Override
                        protected void onButtonClicked() {
                            // 去完善个人信息
                            Patient patient = UserStore.findSecondary(UserStore.getPatients());
                            // Without a secondary patient there is no one to edit, so a TokenError
                            // pair is posted on the event bus instead and no screen is opened.
                            if (patient == null) {
                                EventBus.getInstance().postPair(
                                        new TaggedPair("TokenError", true, false));
                                return;
                            }

                            // Opens the person info screen with request code 31, a title joined
                            // from two strings, the found patient and the self-and-member check
                            // rule.
                            IntentNavigator.openPersonInfo(activity, 31,
                                    activity.getString(R.string.basic) + activity.getString(R.string.archive),
                                    patient, Rule.PERSON_INFO_CHECK_RULE_FOR_SELF_AND_MEMBER);
                        }
                    },
                    activity.getString(R.string.cancel),
                    ContextCompat.getColor(activity, R.color.dialog_negative_btn),
                    new DialogHelper.ClickCallback() {
                        @Override
                        protected void onButtonClicked() {
                            // do nothing
                        }
                    }, false, false);
        } else if (2000 == code) {
            ToastHelper.showToast("", Toast.LENGTH_SHORT);
            IntentNavigator.openMainActivity(activity, HomeFragment.class.getSimpleName(), (Bundle) null, (Bundle) null);
            // After the main activity is opened, a SwitchMainTab pair asks listeners to show the
            // home tab.
            EventBus.getInstance().postPair(new TaggedPair("SwitchMainTab", HomeFragment.class.getSimpleName(), null));

            // Looks up the menu entry whose extId is "vip" in the user's menu list; without one,
            // the method stops after the home navigation.
            MenuItem menu = BizEnums.ExtIdMatcher.findByExtId("vip", UserStore.getMenuList());
            if (null == menu) {
                return;
            }
            Intent vipIntent = IntentNavigator.getVipIntent(activity, null, IntentNavigator.makeBundleId52());
            // The vip intent is routed through openMenuItem, so it is started only if that menu
            // item has type 0.
            openMenuItem(activity, menu, vipIntent);
        } else if (0 != code) {
            if (null != emptyView && showEmptyView) {
                EmptyViewHelper.showEmpty(emptyView, true, msg);
            } else {
                ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Dispatches on the menu type: 0 starts the given intent with a slide, 1 fetches the plugin
     * detail from the server, and any other value is only logged. A null menu item shows an error
     * toast, and nothing is started.
     */
    public <T extends BaseActivity> void openMenuItem(T activity, MenuItem menuItem, Intent intent) {
        if (null == menuItem) {
            ToastHelper.showToast("Error: Menu info dismiss!", Toast.LENGTH_SHORT);
            return;
        }

        if (menuItem.getType() == 0) { // 内部模块
            if (null != intent) {
                // The menu name is passed as the "Title" extra so that the started screen can show
                // it.
                intent.putExtra("Title", menuItem.getName());
                IntentNavigator.startWithSlide(activity, intent);
            } else {
                ToastHelper.showToast("Warning: Without native module intent!", Toast.LENGTH_SHORT);
            }
        } else if (1 == menuItem.getType()) { // 外部模块
            requestMenuDetail(menuItem);
        } else { // 未知类型
            Logger.log(tag, "moduleButtonClick. " + menuItem.getName() + ": AppMenuType error");
        }
    }

    /**
     * Posts request 13 with the user's token and the item's extId, parses the reply as PluginInfo,
     * and reports the result together with the same menuItem so the listener knows which entry it
     * belongs to. Fails with TOKEN_DISMISS when no user is logged in.
     */
    public void requestMenuDetail(final MenuItem menuItem) {
        final NetworkClient client = NetworkClient.getInstance();

        client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean flag) {
                if (UserStore.isLoggedIn()) {
                    return client.postForm(URL.httpInterface(13),
                            buildMenuParams(13, UserStore.getToken(), menuItem.getExtId()));
                } else {
                    throw new ApiException("token invalid when start a request", ErrorCode.TOKEN_DISMISS);
                }
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<PluginInfo>>>() {
            @Override
            public Observable<ApiResponse<PluginInfo>> call(final String s) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<PluginInfo>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<PluginInfo>> subscriber) {
                        try {
                            // Parse errors are logged and passed on as stream errors rather than
                            // thrown.
                            subscriber.onNext(ResponseParser
                                    .<PluginInfo>parseWithData(s, PluginInfo.class));

                            subscriber.onCompleted();
                        } catch (JSONException e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        } catch (Exception e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<PluginInfo>(13) {

                    @Override
                    public void onRequestStart(int request) {
                        if (getListener() != null) {
                            getListener().onStatus(request);
                        }
                    }

                    @Override
                    public void onResult(int request, int code, String msg, final PluginInfo result) {
                        if (getListener() != null) {
                            getListener().onMenuDetailLoaded(code, msg, menuItem, result);
                        }
                    }
                });
    }
}
