/*
 * Routes a notification tap to the main screen. onCreate and onNewIntent both pass the intent to
 * handleIntent, which reads the "Info" text and the "Type" code, calls one of four show methods,
 * and then finishes this activity. Each show method stops quietly when no password is stored, and
 * shows a toast instead of navigating while Ac_Init or Ac_Login is still open. Otherwise it builds
 * a page bundle from the text. If Ac_Main already exists, it posts a "FinishActivity" event naming
 * Ac_Map and reopens main on the target fragment; if not, it starts main with a fade.
 */
package com.quarinix.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.swipeback.SwipeBackManager;
import com.gardedor.define.activity.BaseActivity;
import com.quarinix.app.claim2.InsuranceIndicatorFragment;
import com.quarinix.app.claim2.MineFragment;
import com.quarinix.app.navigation.IntentNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no views of its own and does nothing on click, because it only forwards the notification and
 * closes.
 */
public final class Ac_ProcessNotification extends BaseActivity {
    private final String tag = Ac_ProcessNotification.class.getSimpleName();

    private void showOrderNotification(String notification) {
        // An empty stored password drops the notification with no toast, but handleIntent still
        // finishes the activity afterwards.
        final String password = PrefsUtil.getPreferences("user").getString("password", "");
        if (TextUtils.isEmpty(password)) {
            return;
        }
        Ac_Init launcher = SwipeBackManager.findActivity(Ac_Init.class);
        Ac_Login login = SwipeBackManager.findActivity(Ac_Login.class);
        // While either activity is in the stack, no navigation happens and only the short toast is
        // shown.
        if (launcher != null || login != null) {
            ToastHelper.showToast("请登录后在<我的>中查看", android.widget.Toast.LENGTH_SHORT);
            return;
        }
        Ac_Main main = SwipeBackManager.findActivity(Ac_Main.class);
        // Uses page position 0 with an info bundle built from the notification text; the report
        // variant below uses position 1 with a severe-info bundle.
        final Bundle pageBundle = IntentNavigator.makePositionAndBundle(0, IntentNavigator.makeInfoBundle(notification));
        if (main != null) {
            // the main activity is in the back stack, send event to finish other activities like Ac_Map
            List<String> tags = new ArrayList<>();
            // Subscribers to "FinishActivity" receive this list of simple class names, so renaming
            // Ac_Map changes the string that is sent.
            tags.add(Ac_Map.class.getSimpleName());
            EventBus.getInstance()
                    .postSingle(new TaggedSingle("FinishActivity", tags));
            // switch to 'mine' page
            IntentNavigator.openMainActivity(this, MineFragment.class.getSimpleName(), null, pageBundle);
        } else {
            // bring up main
            IntentNavigator.startWithFade(this, IntentNavigator.getMainIntent(this, MineFragment.class.getSimpleName(), null, pageBundle));
        }
    }

    /**
     * Same flow as showOrderNotification, except for the bundle: position 1 with
     * makeSevereInfoBundle.
     */
    private void showReportNotification(String notification) {
        final String password = PrefsUtil.getPreferences("user").getString("password", "");
        if (TextUtils.isEmpty(password)) {
            return;
        }
        Ac_Init launcher = SwipeBackManager.findActivity(Ac_Init.class);
        Ac_Login login = SwipeBackManager.findActivity(Ac_Login.class);
        if (launcher != null || login != null) {
            ToastHelper.showToast("请登录后在<我的>中查看", android.widget.Toast.LENGTH_SHORT);
            return;
        }
        Ac_Main main = SwipeBackManager.findActivity(Ac_Main.class);
        final Bundle pageBundle = IntentNavigator.makePositionAndBundle(1, IntentNavigator.makeSevereInfoBundle(notification));
        if (main != null) {
            // the main activity is in the back stack, send event to finish other activities like Ac_Map
            List<String> tags = new ArrayList<>();
            tags.add(Ac_Map.class.getSimpleName());
            EventBus.getInstance()
                    .postSingle(new TaggedSingle("FinishActivity", tags));
            // switch to 'mine' page
            IntentNavigator.openMainActivity(this, MineFragment.class.getSimpleName(), null, pageBundle);
        } else {
            // bring up main
            IntentNavigator.startWithFade(this, IntentNavigator.getMainIntent(this, MineFragment.class.getSimpleName(), null, pageBundle));
        }
    }

    private void handleIntent(android.content.Intent intent) {
        if (intent == null) {
            return;
        }
        String notification = intent.getStringExtra("Info");
        // A null intent or an empty "Info" extra returns before finish(), so the activity stays
        // open in that case.
        if (TextUtils.isEmpty(notification)) {
            return;
        }
        // -1 is the default when "Type" is absent; it and any value outside 1 to 4 match no
        // branch, so the activity just finishes.
        int i = intent.getIntExtra("Type", -1);
        if (1 == i) {
            showOrderNotification(notification);
        } else if (2 == i) {
            showReportNotification(notification);
        } else if (3 == i) {
            showClaimNotification(notification);
        } else if (4 == i) {
            showInsuranceNotification(notification);
        }
        // Reached for every type, including after a show method returned early.
        finish();
    }

    private void showClaimNotification(String notification) {
        final String password = PrefsUtil.getPreferences("user").getString("password", "");
        if (TextUtils.isEmpty(password)) {
            return;
        }
        Ac_Init launcher = SwipeBackManager.findActivity(Ac_Init.class);
        Ac_Login login = SwipeBackManager.findActivity(Ac_Login.class);
        if (launcher != null || login != null) {
            ToastHelper.showToast("请登录后在<我的>中查看", android.widget.Toast.LENGTH_SHORT);
            return;
        }
        Ac_Main main = SwipeBackManager.findActivity(Ac_Main.class);
        // Claims wrap the notification in a nested bundle instead of a page position, but still
        // open the 'mine' fragment.
        final Bundle pageBundle = IntentNavigator.makeNestedBundle(IntentNavigator.makeBundleId42(notification));
        if (main != null) {
            // the main activity is in the back stack, send event to finish other activities like Ac_Map
            List<String> tags = new ArrayList<>();
            tags.add(Ac_Map.class.getSimpleName());
            EventBus.getInstance()
                    .postSingle(new TaggedSingle("FinishActivity", tags));
            // switch to 'mine' page
            IntentNavigator.openMainActivity(this, MineFragment.class.getSimpleName(), null, pageBundle);
        } else {
            // bring up main
            IntentNavigator.startWithFade(this, IntentNavigator.getMainIntent(this, MineFragment.class.getSimpleName(), null, pageBundle));
        }
    }

    private void showInsuranceNotification(String notification) {
        final String password = PrefsUtil.getPreferences("user").getString("password", "");
        if (TextUtils.isEmpty(password)) {
            return;
        }
        Ac_Init launcher = SwipeBackManager.findActivity(Ac_Init.class);
        Ac_Login login = SwipeBackManager.findActivity(Ac_Login.class);
        if (launcher != null || login != null) {
            // The toast text differs from the other three because this method targets
            // InsuranceIndicatorFragment.
            ToastHelper.showToast("请登录后在<保险>中查看", android.widget.Toast.LENGTH_SHORT);
            return;
        }
        Ac_Main main = SwipeBackManager.findActivity(Ac_Main.class);
        // The bundle carries a fixed title string together with a bundle built from the
        // notification.
        final Bundle pageBundle = IntentNavigator.makeTitleBundleId61("理赔查询", IntentNavigator.makeBundleId62(notification));
        if (main != null) {
            // the main activity is in the back stack, send event to finish other activities like Ac_Map
            List<String> tags = new ArrayList<>();
            tags.add(Ac_Map.class.getSimpleName());
            EventBus.getInstance()
                    .postSingle(new TaggedSingle("FinishActivity", tags));
            // switch to 'insurance' page
            IntentNavigator.openMainActivity(this, InsuranceIndicatorFragment.class.getSimpleName(), null, pageBundle);
        } else {
            // bring up main
            IntentNavigator.startWithFade(this, IntentNavigator.getMainIntent(this, InsuranceIndicatorFragment.class.getSimpleName(), null, pageBundle));
        }
    }

    @Override
    protected int getEdgeSize() {
        // An edge size of 0, together with canSwipeBack returning false, means no swipe-back is
        // offered on this screen.
        return 0;
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected boolean canSwipeBack() {
        return false;
    }

    @Override
    protected boolean keepScreenOn() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isTranslucentEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        // Android does not replace getIntent() here, because there is no setIntent call, so only
        // the intent passed in is handled.
        handleIntent(intent);
    }
}
