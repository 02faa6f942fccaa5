/*
 * Backs a quick-inquiry screen through three collaborators created in the constructor. A
 * PersonListPresenter pages persons into the list view. An ImagePickPresenter shows the pick
 * dialog and takes activity results. A QuickInquiryRequest uploads the inquiry and reports to the
 * callback. Every other public method forwards to one of them behind a null check, and release()
 * frees all three.
 */
package com.quarinix.app.inquiry;

import android.content.Intent;

import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.presenter.GroupListView;
import com.gardedor.define.presenter.ImagePickPresenter;
import com.gardedor.define.presenter.SelectionContract;
import com.quarinix.app.person.PersonListActions;
import com.quarinix.app.person.PersonListPresenter;
import com.quarinix.app.person.PersonListView;

import java.util.List;

/**
 * Doing:
 * 1. Send a quick inquiry.
 */

public final class QuickInquiryPresenter implements SelectionContract, QuickInquiryLifecycle
        , PersonListActions {
    private PersonListPresenter helper;
    private ImagePickPresenter  basePresenter;

    private QuickInquiryRequest quickRequest;


    public QuickInquiryPresenter(BaseActivity activity, PersonListView listView, GroupListView groupView, QuickInquiryCallback callback) {
        helper = new PersonListPresenter(listView);
        basePresenter = new ImagePickPresenter<>(activity, groupView);
        quickRequest = new QuickInquiryRequest(callback);

    }

    /**
     *
     * @param patientId Hint: The identity of patient who is selected when send a quick inquiry.
     * @param content What patient says.
     * @param pickedImages The images need to be upload.
     */
    public void sendQuickInquiry(int patientId, String content, List<PickedImage> pickedImages){
        // Patient id, text and picked images pass unchanged to the request, which splits the
        // images into original and scaled uploads.
        if(quickRequest != null)
        quickRequest.submitQuickInquiry(patientId,content,pickedImages);
    }


    /**
     * Releases the person list, then the picker, then the request.
     */
    @Override
    public void release() {
        if(helper != null) helper.release();
        if(basePresenter != null) basePresenter.release();
        if(quickRequest != null) quickRequest.release();
    }



    /**
     * The hosting activity passes its activity results here so that the picker receives them.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        if(basePresenter != null)
        basePresenter.onActivityResult(requestCode,resultCode,data);

    }

    /**
     * Shows the pick dialog rather than sending anything; tag, counts and paths go unchanged to
     * showPickDialog.
     */
    public void sendMessage(String tag, int whatPic, int PicCount, String photoPath, String videoPath) {
        if(basePresenter != null)
            basePresenter.showPickDialog(tag,whatPic,PicCount, photoPath, videoPath);
    }

    /**
     * Loads a page of persons, passing isRefreshing and toPage straight to loadPersons.
     */
    public void setLoadingState(boolean isRefreshing, int toPage) {
        if(helper != null)helper.loadPersons(isRefreshing,toPage);
    }




}
