/*
 * Receives a loaded list of availability items along with a result code and info text.
 */
package com.quarinix.app.callback;

import com.gardedor.define.bean.AvailabilityItem;

import java.util.List;

public interface AvailabilityListCallback {
    void onItemsLoaded(int resultCode, String info, List<AvailabilityItem> itemList);
}
