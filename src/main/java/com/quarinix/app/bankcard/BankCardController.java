/*
 * Bundles three presenters behind one object, so a screen drives its bank card flow through a
 * single field. The constructor builds three parts: a list loader fed by the given ListListener,
 * an image picker bound to the activity and group view, and a BankCardPresenter that reports to
 * the BankCardView. Each public method forwards to exactly one of them, after a null check.
 * release forwards to all three in turn.
 */
package com.quarinix.app.bankcard;

import android.content.Intent;

import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.bean.BankAccount;
import com.gardedor.define.presenter.list.ListListener;
import com.gardedor.define.presenter.list.RemoteListPresenter;
import com.gardedor.define.presenter.list.ListPresenter;
import com.gardedor.define.presenter.GroupListView;
import com.gardedor.define.presenter.ImagePickPresenter;
import com.gardedor.define.presenter.ResultContract;

/**
 * Module Controller.
 */
public final class BankCardController implements ListPresenter, ResultContract, BankCardActionView {


    private RemoteListPresenter lifecycleHelper;
    private ImagePickPresenter resultHandler;
    private BankCardPresenter bankCardPresenter;

    public BankCardController(ListListener listener, BaseActivity activity, GroupListView group, BankCardView bankCardView) {
        lifecycleHelper = new RemoteListPresenter(listener);

        resultHandler = new ImagePickPresenter<>(activity, group);
        bankCardPresenter = new BankCardPresenter(bankCardView);
    }

    /**
     * Starts the list fetch; no other method in this class triggers loading.
     */
    public void start() {

        if (lifecycleHelper != null) {
            lifecycleHelper.loadList();
        }
    }

    /**
     * The host activity must forward its onActivityResult here; the picker receives request code,
     * result code and data unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultHandler != null) {
            resultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void addBankCard(BankAccount account) {
        if (bankCardPresenter != null) {
            bankCardPresenter.addBankCard(account);
        }
    }

    public void updateBankCard(BankAccount account, String oldUrl) {
        if (bankCardPresenter != null) {
            bankCardPresenter.updateBankCard(account, oldUrl);
        }
    }

    /**
     * Opens the picker dialog; all five arguments pass straight through to showPickDialog.
     */
    public void dispatchRequest(String currentPhotoPath, int maxCount, int captureType, String title, String confirm) {
        if (resultHandler != null) {
            resultHandler.showPickDialog(currentPhotoPath, maxCount, captureType, title, confirm);
        }
    }

    @Override
    public void release() {

        if (lifecycleHelper != null) {
            lifecycleHelper.release();
        }

        if (resultHandler != null) {
            resultHandler.release();
        }

        if (bankCardPresenter != null) {
            bankCardPresenter.release();
        }
    }
}
