/*
 * Backs an inquiry message screen through two collaborators built in the constructor. An
 * ImagePickPresenter shows the pick dialog and takes activity results. An InquiryMessagePresenter
 * creates, fetches and sends messages for the given receiver. Every public method forwards to one
 * of them behind a null check, and release() frees both.
 */
package com.quarinix.app.inquiry;

import android.content.Intent;

import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.bean.InquiryMessage;
import com.gardedor.define.presenter.GroupListView;
import com.gardedor.define.presenter.ImagePickPresenter;
import com.gardedor.define.presenter.SelectionContract;

public final class MessageInquiryPresenter implements SelectionContract, InquiryMessageViewLifecycle {
    private ImagePickPresenter basePresenter;
    private InquiryMessagePresenter messageService;

    /**
     * The pixel, width, height and quality numbers pass unchanged to InquiryMessagePresenter; the
     * picker gets only the activity and group view.
     */
    public MessageInquiryPresenter(BaseActivity activity, GroupListView groupView, InquiryMessageReceiver  receiver, int maxPixels, int maxWidth, int maxHeight, int quality) {
        basePresenter = new ImagePickPresenter<>(activity, groupView);
        messageService = new InquiryMessagePresenter(receiver,maxPixels, maxWidth, maxHeight, quality);

    }

    /**
     * Returns whatever the message service builds, or null when the service field is null.
     */
    public InquiryMessage createMessage(int messageType, int toUserId, String message, String imgPath, boolean needOriginImg){
        if(messageService != null)
        return messageService.createMessage(messageType,toUserId,message,imgPath, needOriginImg);
        return null;
    }

    /**
     * Despite its name, this only forwards patientId to fetchMessages; it sets no status itself.
     */
    public void setMessageStatus(int patientId){
        if(messageService != null)
        messageService.fetchMessages(patientId);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(basePresenter != null)
            basePresenter.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Hands an already built message, such as one from createMessage, to the service for sending.
     */
    public void queueMessage(InquiryMessage inquiryMessage){
        if(messageService != null)
            messageService.sendMessage(inquiryMessage);
    }


    /**
     * Opens the image pick dialog rather than sending anything; every argument goes unchanged to
     * showPickDialog.
     */
    public void sendMessage(String tag, int whatPic, int PicCount, String photoPath, String videoPath) {
        if(basePresenter != null)
            basePresenter.showPickDialog(tag,whatPic,PicCount, photoPath, videoPath);
    }




    /**
     * Releases the picker first, then the message service.
     */
    @Override
    public void release() {
        if(basePresenter != null) basePresenter.release();
        if(messageService != null) messageService.release();

    }
}
