/*
 * Status listener that also receives one service chat together with a result code and text.
 */
package com.quarinix.app.chat;

import com.gardedor.define.bean.ServiceChat;
import com.gardedor.define.base2.StatusListener;

public interface SingleChatView extends StatusListener {

    void showChat(int code, String message, ServiceChat chat);
}
