/*
 * Receives a list of home layout records together with a result code and info text.
 */
package com.quarinix.app.callback;

import com.gardedor.define.bean.HomeLayout;

import java.util.List;

public interface BeanListCallback {
    void onRecordsLoaded(int resultCode, String info, List<HomeLayout> infoList);
}
