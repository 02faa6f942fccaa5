/*
 * Pairs an image-pick presenter with a ServiceChatPresenter for a chat message screen and forwards
 * the screen's calls to one or the other. The layout sizes passed to the constructor go to
 * ServiceChatPresenter. Text messages are created with sendMessage and passed on through
 * addMessage, and history is loaded with loadMessages. Image picking runs through sendImage and
 * handleResult, and release frees both presenters.
 */
package com.quarinix.app.chat;

import android.content.Intent;

import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.bean.ServiceChatMessage;
import com.gardedor.define.presenter.GroupListView;
import com.gardedor.define.presenter.ImagePickPresenter;
import com.gardedor.define.presenter.SelectionContract;

public final class ChatMessageDelegate implements SelectionContract, ChatMessagePresenter {

    private ImagePickPresenter helper;

    private ServiceChatPresenter controller;

    public ChatMessageDelegate(BaseActivity activity, GroupListView listView, ChatMessageView messageView, int maxWidth, int bound, int triangleWidth, int triangleHeight) {
        helper = new ImagePickPresenter<>(activity, listView);
        controller = new ServiceChatPresenter(messageView, maxWidth, bound, triangleWidth, triangleHeight);
    }

    /**
     * Returns null when there is no controller; otherwise it returns the message that
     * createLocalMessage builds, with shouldAddToAdapter passed through unchanged.
     */
    public ServiceChatMessage sendMessage(int userId, int unreadCount, String lastMessage, String replyTo, boolean shouldAddToAdapter) {
        if (controller == null) {
            return null;
        }
        return controller.createLocalMessage(userId, unreadCount, lastMessage, replyTo, shouldAddToAdapter);
    }

    /**
     * Asks the controller to load the message history of the given chat.
     */
    public void loadMessages(int chatId) {
        if (controller != null) {
            controller.loadHistory(chatId);
        }
    }

    public void handleResult(int requestType, int responseCode, Intent data) {
        if (helper != null) {
            helper.onActivityResult(requestType, responseCode, data);
        }
    }

    /**
     * Hands an existing message to the controller's sendMessage.
     */
    public void addMessage(ServiceChatMessage m) {
        if (controller != null) {
            controller.sendMessage(m);
        }
    }

    /**
     * Opens the image pick dialog with the given text, item resource, tag and argument.
     */
    public void sendImage(String text, int itemsId, int resId, String tag, String arg) {
        if (helper != null) {
            helper.showPickDialog(text, itemsId, resId, tag, arg);
        }
    }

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
