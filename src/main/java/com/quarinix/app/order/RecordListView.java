/*
 * Receives the sorted record list with its code and message.
 */
package com.quarinix.app.order;

import com.gardedor.define.bean.Policy2;

import java.util.List;

public interface RecordListView {
    void onRecordsLoaded(int errorCode, String errorMessage, List<Policy2> records);
}
