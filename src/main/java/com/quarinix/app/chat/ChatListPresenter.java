/*
 * Presenter type for the chat list screen; it adds only the release contract from Releasable.
 */
package com.quarinix.app.chat;

import com.gardedor.define.base2.Releasable;

public interface ChatListPresenter extends Releasable {

}
