/*
 * Runs the start-up steps in a fixed order. onCreate starts the crash upload and asks
 * ListPresenter for permissions. Either MessageView answer moves on to the update check, and
 * showVersion then offers the update or goes on to autoLogin. A declined update or a failed
 * download also goes on to autoLogin, and the login result opens the main screen or the log-in
 * screen; both paths finish this activity. After onApkReady only the install is started and
 * autoLogin is not called.
 */
package com.quarinix.app.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.simpleui.DownloadProgressDialog;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.bean.User;
import com.gardedor.define.bean.Version;
import com.gardedor.define.presenter.MessageView;
import com.quarinix.app.R;
import com.quarinix.app.account.LoginResultListener;
import com.quarinix.app.claim2.HomeFragment;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.navigation.IntentNavigator;
import com.quarinix.app.presenter2.ListPresenter;
import com.quarinix.app.update.UpdateView;

/**
 * The launcher: sends earlier crash files, asks for storage, checks for a newer version, then logs in
 * with the saved account and password, or opens the log-in screen with the tip its bundle carries.
 */
public final class Ac_Init extends BaseActivity implements MessageView<String>, UpdateView, LoginResultListener {

    private ListPresenter presenter;
    private DownloadProgressDialog downloadDialog;

    // A bundle with BundleId 2 asks to show its tip on the log-in screen.
    private boolean showTipDialog;
    /**
     * Stays null without a BundleId 2 bundle; onLoggedInWithExtras then falls back to the server's
     * message.
     */
    private String tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_init);

        Bundle bundle = getIntent().getBundleExtra("Bundle");
        // Bundle.getInt returns 0 for a missing key, so only an explicit BundleId 2 sets the tip
        // fields; otherwise showTipDialog stays false.
        if (bundle != null && bundle.getInt("BundleId") == 2) {
            showTipDialog = bundle.getBoolean("ShowTipDialog");
            tip = bundle.getString("Tip");
        }

        // The activity fills every listener role the presenter takes, so each answer comes back to
        // a method of this class.
        presenter = new ListPresenter(this, this, this, this);
        IntentNavigator.startUploadCrashService(this);
        presenter.requestPermissions(this, 2, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only once a download has started; dismissing it here keeps no window
        // open for a finished activity.
        if (downloadDialog != null) downloadDialog.dismiss();
        presenter.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the presenter so it can finish the permission step it began in
        // onCreate.
        presenter.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void showMessage(CharSequence msg) {
        // Shows the text as a long toast and then continues just as showData does, so start-up
        // never stops at this step.
        ToastHelper.showToast(msg.toString(), Toast.LENGTH_LONG);
        presenter.checkUpdate();
    }

    @Override
    public void showData(String data) {
        presenter.checkUpdate();
    }

    @Override
    public void showVersion(int errorCode, String errorMessage, final Version version) {
        // Offers the update only for a successful answer whose version code beats the installed
        // one. Example: installed 5 and server 6 shows the dialog; server 5, or any error code,
        // goes straight to autoLogin.
        if (errorCode == 0 && version != null && version.getVersionCode() > getVersionCode()) {
            DialogHelper.showTipDefaultPositive(this,
                    "发现新版本 " + version.getVersionName() + "\n" + (version.getDescription() == null ? "" : version.getDescription()),
                    getString(R.string.immediately) + "更新",
                    new DialogHelper.ClickCallback() {
                        @Override
                        protected void onButtonClicked() {
                            presenter.updateApk(version.getApkName(), version.getVersionCode());
                        }
                    }, getString(R.string.cancel),
                    new DialogHelper.ClickCallback() {
                        @Override
                        protected void onButtonClicked() {
                            autoLogin();
                        }
                    }, false, false);
        } else {
            autoLogin();
        }
    }

    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With no package info the installed version counts as 0, so any server version above
            // 0 is offered.
            return 0;
        }
    }

    @Override
    public void onDownloadStart(long contentLength) {
        // Made once and reused; it can't be cancelled, so the user can't dismiss it while the file
        // arrives.
        if (downloadDialog == null) {
            downloadDialog = new DownloadProgressDialog(this);
            downloadDialog.setCancelable(false);
        }
        downloadDialog.setTotalSize(contentLength);
        downloadDialog.show();
    }

    @Override
    public void onDownloadProgress(long progress, float progressPercent) {
        if (downloadDialog != null) downloadDialog.setDownloadedSize(progress);
    }

    @Override
    public void showError(String errorMessage, String apkFilePath, int apkVersionCode) {
        if (downloadDialog != null) downloadDialog.dismiss();
        ToastHelper.showToast(errorMessage, Toast.LENGTH_SHORT);
        // A failed download goes on to the login rather than leaving the user on this screen.
        autoLogin();
    }

    @Override
    public void onApkReady(String apkFilePath) {
        if (downloadDialog != null) downloadDialog.dismiss();
        presenter.installApk(apkFilePath);
    }

    /**
     * Logs in with the saved account and password; without them the log-in screen opens.
     */
    private void autoLogin() {
        String account = PrefsUtil.getPrefs("user").getString("account", "");
        String password = PrefsUtil.getPrefs("user").getString("password", "");
        // Both values must be non-empty; with either missing, the log-in screen opens with the tip
        // fields taken from the launch bundle.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            openLogin(showTipDialog, tip);
        } else {
            presenter.login(account, password);
        }
    }

    private void openLogin(boolean showTip, String message) {
        IntentNavigator.openLogin(this, showTip, message, null);
        // Finishing removes the launcher from the back stack, so Back on the log-in screen doesn't
        // return here.
        finish();
    }

    @Override
    public void onLoggedInWithExtras(int code, String msg, User user, Bundle bundle) {
        // Success needs code 0, a user and a login count above 0; anything else, including a count
        // of 0, opens the log-in screen with the tip shown. Example: an empty tip with msg "wrong
        // password" shows that message, while a tip from the launch bundle wins over msg.
        if (code == 0 && user != null && user.getLoginCount() > 0) {
            UserStore.saveUser(user);
            IntentNavigator.startJPushRegister(this);
            IntentNavigator.openMainActivity(this, HomeFragment.class.getSimpleName(), bundle, null);
            finish();
        } else {
            openLogin(true, TextUtils.isEmpty(tip) ? msg : tip);
        }
    }

    @Override
    public void onStatus(int status) {
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected boolean canSwipeBack() {
        // The launcher can't be swiped away, and an edge size of 0 leaves no swipe area.
        return false;
    }

    @Override
    protected int getEdgeSize() {
        return 0;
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
}
