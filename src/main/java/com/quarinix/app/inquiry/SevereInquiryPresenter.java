/*
 * Backs a severe-inquiry screen through three collaborators made in the constructor. A
 * PersonListPresenter pages persons into the list view. An ImagePickPresenter shows the pick
 * dialog and takes activity results. A SevereInquiryRequest uploads the inquiry and reports to the
 * callback. Every other public method forwards to exactly one of them behind a null check, and
 * release() frees all three.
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

public final class SevereInquiryPresenter implements SelectionContract, SevereInquiryLifecycle
        , PersonListActions {
    private PersonListPresenter  helper;
    private ImagePickPresenter basePresenter;

    private SevereInquiryRequest severeRequest;


    public SevereInquiryPresenter(BaseActivity activity, PersonListView listView, GroupListView groupView, SevereInquiryCallback callback) {
        helper = new PersonListPresenter(listView);
       basePresenter = new ImagePickPresenter<>(activity, groupView);
        severeRequest = new SevereInquiryRequest(callback);

    }


    /**
     * Arguments map by position onto submitSevereInquiry. doctorId and hospitalId become the
     * optional doctor and hospital ids, and a negative value leaves each out. title becomes its
     * disease, disease becomes its symptom, and medicalFlag becomes its order id.
     */
    public void sendSevereInquiry(int patId, int departId, int doctorId, int hospitalId, String title, String disease,
                                  int degree, String medicalFlag, List<PickedImage> list){



        if(severeRequest != null)
            severeRequest.submitSevereInquiry(patId,departId,doctorId,hospitalId,title,disease,degree,medicalFlag,list);
    }


    /**
     * Releases the person list, then the picker, then the request.
     */
    @Override
    public void release() {
        if(helper != null) helper.release();
        if(basePresenter != null) basePresenter.release();
        if(severeRequest != null) severeRequest.release();
    }

    /**
     * The hosting activity passes its activity results here so that the picker receives them.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(basePresenter != null)
            basePresenter.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Opens the pick dialog rather than sending anything; the arguments go unchanged to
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
