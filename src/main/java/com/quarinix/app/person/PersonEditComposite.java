/*
 * Bundles a list loader, a person editor and an image-pick handler behind one object, so an
 * activity can drive all three through a single reference. The constructor builds each presenter
 * from the views it is given. Every public method forwards to exactly one of them, and release()
 * releases all three together.
 */
package com.quarinix.app.person;

import android.content.Intent;

import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.presenter.GroupListView;
import com.gardedor.define.presenter.ImagePickPresenter;
import com.gardedor.define.presenter.ListContract;
import com.gardedor.define.presenter.ListPresenter;
import com.gardedor.define.presenter.ListView2;
import com.gardedor.define.presenter.SelectionContract;

/**
 * Y is the row type the list loader parses, so loadData must be given the matching Class<Y>.
 */
public final class PersonEditComposite<Y> implements ListContract<Y>, SelectionContract, PersonEditActions {
    /**
     * Receives loadData calls and reports loaded rows to the ListView2 passed in.
     */
    private ListPresenter<Y> dataLoader;
    private PersonEditPresenter editPresenter;
    /**
     * Handles the pick dialog and the activity result that follows it, reporting to the
     * GroupListView.
     */
    private ImagePickPresenter resultHandler;

    public PersonEditComposite(BaseActivity activity, ListView2<Y> listView, PersonEditView editView, GroupListView groupListView) {
        dataLoader = new ListPresenter<>(listView);
        editPresenter = new PersonEditPresenter(editView);
        resultHandler = new ImagePickPresenter(activity, groupListView);
    }

    public void loadData(int reqKey, Class<Y> clz) {
        if (null != dataLoader) {
            dataLoader.loadList(reqKey, clz);
        }
    }

    /**
     * The activity must forward its own onActivityResult here; otherwise the picker never sees the
     * chosen image.
     */
    public void onActivityResult(int reqKey, int code, Intent data) {
        if (null != resultHandler){
            resultHandler.onActivityResult(reqKey, code, data);
        }
    }

    public void editPerson(Patient person) {
        if (null != editPresenter) {
            editPresenter.editPerson(person);
        }
    }

    @Override
    public void release() {
        if (null != dataLoader) {
            dataLoader.release();
        }
        if (null != editPresenter) {
            editPresenter.release();
        }
        if (null != resultHandler) {
            resultHandler.release();
        }
    }

    public void addPerson(Patient person) {
        if (null != editPresenter) {
            editPresenter.addPerson(person);
        }
    }

    /**
     * This only opens the pick dialog, passing the title, length, request key and button labels
     * through unchanged; nothing is sent to the server from this method.
     */
    public void uploadData(String title, int length, int reqKey, String btnPhoto, String btnAlbum) {
        if (null != resultHandler) {
            resultHandler.showPickDialog(title, length, reqKey, btnPhoto, btnAlbum);
        }
    }
}
