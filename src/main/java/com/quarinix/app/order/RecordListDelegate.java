/*
 * Bundles three collaborators behind one object: a RecordListPresenter for loading records, a
 * MenuPresenterImpl for menu pages, and a PermissionPresenter for the activity-result and
 * permission flow. All three are created together in the constructor and released together in
 * release(). Every public method forwards its arguments unchanged to the matching collaborator and
 * does nothing when that field is null.
 */
package com.quarinix.app.order;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.bean.MenuItem;
import com.gardedor.define.bean.PluginInfo;
import com.gardedor.define.presenter.MessageView;
import com.gardedor.define.presenter.PermissionPresenter;
import com.gardedor.define.presenter.ResultContract;
import com.quarinix.app.presenter.menu.MenuListener;
import com.quarinix.app.presenter.menu.MenuPresenter;
import com.quarinix.app.presenter.menu.MenuPresenterImpl;

/**
 * images is a type parameter passed through unchanged to ResultContract, PermissionPresenter and
 * MessageView.
 */
public final class RecordListDelegate<images> implements ResultContract<images>, MenuPresenter, RecordListContract {
    private RecordListPresenter recordPresenter;
    private MenuPresenterImpl helper;
    private PermissionPresenter<images> loader;

    public RecordListDelegate(RecordListView listView, MenuListener menuListener, MessageView<images> imageLoader) {
        recordPresenter = new RecordListPresenter(listView);
        helper = new MenuPresenterImpl(menuListener);
        loader = new PermissionPresenter<>(imageLoader);
    }

    public void loadRecords() {
        if (recordPresenter != null) {
            recordPresenter.fetchRecords();
        }
    }

    /**
     * An activity result is routed to the loader's requestPermissions, together with the request
     * code and the result object.
     */
    public void onActivityResult(Activity context, int requestCode, images result) {
        if (loader != null) {
            loader.requestPermissions(context, requestCode, result);
        }
    }

    public void onPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (loader != null) {
            loader.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        }
    }

    /**
     * The Ac bound admits only BaseActivity subclasses. All arguments pass unchanged to the
     * helper's handleResultCode.
     */
    public <Ac extends BaseActivity> void showPage(Ac activity, int requestCode, String url, MenuItem menuItem, PluginInfo pardonExemption, boolean isMenu, FrameLayout v) {
        if (helper != null) {
            helper.handleResultCode(activity, requestCode, url, menuItem, pardonExemption, isMenu, v);
        }
    }

    public <Ac extends BaseActivity> void startPage(Ac activity, MenuItem item, Intent data) {
        if (helper != null) {
            helper.openMenuItem(activity, item, data);
        }
    }

    /**
     * Releases the menu helper first, then the record presenter, then the permission loader,
     * skipping any that are null.
     */
    @Override
    public void release() {
        if (helper != null) {
            helper.release();
        }
        if (recordPresenter != null) {
            recordPresenter.release();
        }
        if (loader != null) {
            loader.release();
        }
    }
}
