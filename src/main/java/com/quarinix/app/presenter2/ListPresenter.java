/*
 * Combines permission handling, app update checks and login for one screen behind a single object.
 * The constructor builds a PermissionPresenter on the message view, an UpdateChecker on the
 * activity and update view, and a LoginPresenter2 on the login listener. Each public method
 * forwards to one of these helpers without adding logic. Permission handling takes two calls:
 * requestPermissions starts a request, and the activity has to pass its onRequestPermissionsResult
 * callback through here for the permission presenter to see the outcome.
 */
package com.quarinix.app.presenter2;

import android.app.Activity;

import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.presenter.MessageView;
import com.gardedor.define.presenter.PermissionPresenter;
import com.gardedor.define.presenter.ResultContract;
import com.quarinix.app.account.LoginPresenter2;
import com.quarinix.app.account.LoginResultListener;
import com.quarinix.app.account.PasswordContract;
import com.quarinix.app.update.UpdateChecker;
import com.quarinix.app.update.UpdateContract;
import com.quarinix.app.update.UpdateView;

public final class ListPresenter implements ResultContract<String>, PasswordContract, UpdateContract {

    private PermissionPresenter<String> pageState;
    private UpdateChecker updateChecker;
    private LoginPresenter2 loginPresenter;

    public ListPresenter(BaseActivity activity, MessageView<String> messageView,
                         UpdateView updateView, LoginResultListener loginResultListener) {
        // initializes the presenter
        pageState = new PermissionPresenter<>(messageView);
        updateChecker = new UpdateChecker(activity, updateView);
        loginPresenter = new LoginPresenter2(loginResultListener);
    }

    /**
     * The fields are private and assigned only in the constructor, so this and the later null
     * checks only guard the forwarding.
     */
    public void checkUpdate() {
        if (updateChecker != null) {
            updateChecker.checkUpdate();
        }
    }

    public void requestPermissions(Activity activity, int requestCode, String permission) {
        if (pageState != null) {
            pageState.requestPermissions(activity, requestCode, permission);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (pageState != null) {
            pageState.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void installApk(String apkPath) {
        if (updateChecker != null) {
            updateChecker.installApk(apkPath);
        }
    }

    /**
     * Passes the apk url and count to the update checker; installApk is the separate step that
     * installs a file at a local path.
     */
    public void updateApk(String apkUrl, int count) {
        if (updateChecker != null) {
            updateChecker.updateApk(apkUrl, count);
        }
    }

    public void login(String account, String password) {
        if (loginPresenter != null) {
            loginPresenter.login(account, password);
        }
    }

    @Override
    public void release() {
        // PermissionPresenter
        if (pageState != null) {
            pageState.release();
        }
        // UpdateChecker
        if (updateChecker != null) {
            updateChecker.release();
        }
        // LoginPresenter
        if (loginPresenter != null) {
            loginPresenter.release();
        }
    }

}
