/*
 * Presenter type for the chat message screen; it adds only the release contract from Releasable.
 */
package com.quarinix.app.chat;

import com.gardedor.define.base2.Releasable;

public interface ChatMessagePresenter extends Releasable {

}
