/*
 * Receives chat message results: either a whole list of messages or a single message, each with a
 * result code and text.
 */
package com.quarinix.app.chat;

import com.gardedor.define.bean.ServiceChatMessage;

import java.util.List;

public interface ChatMessageView {

    void showMessages(int code, String message, List<ServiceChatMessage>  messages);

    void showMessage(int code, String message, ServiceChatMessage m);
}
