/*
 * Receives the outcome of loading the chat list: a result code, a message and the chats.
 */
package com.quarinix.app.chat;

import com.gardedor.define.bean.ServiceChat;

import java.util.List;

public interface ChatListView {

    void showChats(int code, String message, List<ServiceChat> chats);

}
