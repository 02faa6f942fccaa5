/*
 * Declares one callback that receives a result code, an info text and a Topic list.
 */
package com.quarinix.app.mvp.insurance;

import com.gardedor.define.bean.Topic;

import java.util.List;

/**
 * Receives the insurance topics (request 16 or the cache) with the result code and info text.
 */
public interface TopicListCallback {
    void onTopicsLoaded(int resultCode, String info, List<Topic> topicList);
}
