/*
 * Receives a titled list of web configs with a result code and info text, and also gets
 * StatusListener notifications.
 */
package com.quarinix.app.callback;

import com.gardedor.define.base2.StatusListener;
import com.gardedor.define.bean.WebConfig;

import java.util.List;

public interface GroupListCallback extends StatusListener {
    void onGroupLoaded(int resultCode, String info, String title, List<WebConfig> list);
}
