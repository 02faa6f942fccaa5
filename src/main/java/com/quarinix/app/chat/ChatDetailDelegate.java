/*
 * Bundles an image-pick presenter and a chat image uploader for a single-chat screen and forwards
 * the screen's calls to one or the other. Picking happens through sendImage and handleResult,
 * uploading through updateList, and release frees both.
 */
package com.quarinix.app.chat;

import android.content.Intent;

import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.presenter.GroupListView;
import com.gardedor.define.presenter.ImagePickPresenter;
import com.gardedor.define.presenter.SelectionContract;

import java.util.List;

public final class ChatDetailDelegate implements SelectionContract, ChatDetailPresenter {

    private ImagePickPresenter  helper;

    private ServiceChatImageUploader controller;

    public ChatDetailDelegate(BaseActivity activity, GroupListView listView, SingleChatView singleChatView) {
        helper = new ImagePickPresenter<>(activity, listView);
        controller = new ServiceChatImageUploader(singleChatView);
    }

    /**
     * Passes an activity result to the pick helper, which handles its own request codes.
     */
    public void handleResult(int requestType, int responseCode, Intent data) {
        if (helper != null) {
            helper.onActivityResult(requestType, responseCode, data);
        }
    }

    /**
     * Uploads the selected images, together with the message text, to the chat with the given id.
     */
    public void updateList(int chatId, String message, List<PickedImage> selectedImages) {
        if (controller != null) {
            controller.uploadImages(chatId, message, selectedImages);
        }
    }

    public void sendImage(String text, int itemsId, int resId, String tag, String arg) {
        if (helper != null) {
            helper.showPickDialog(text, itemsId, resId, tag, arg);
        }
    }

    /**
     * Releases the picker first and then the uploader.
     */
    @Override
    public void release() {
        if (helper != null) {
            helper.release();
        }
        if (controller != null) {
            controller.release();
        }
    }
}
