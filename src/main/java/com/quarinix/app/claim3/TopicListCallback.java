/*
 * Receives loaded claim types together with the request type and a server message.
 */
package com.quarinix.app.claim3;

import com.gardedor.define.bean.ClaimType;

import java.util.List;

public interface TopicListCallback {

	void onTopicsLoaded(int requestType, String message, List<ClaimType> list);

}
