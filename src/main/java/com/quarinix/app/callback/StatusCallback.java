/*
 * Status listener that also gets either an error code with info, or a result code, info and order
 * summary.
 */
package com.quarinix.app.callback;

import com.gardedor.define.base2.StatusListener;
import com.gardedor.define.bean.OrderSummary;

public interface StatusCallback extends StatusListener {
    void onError(int code, String info);

    void onResult(int resultCode, String info, OrderSummary orderDetailSummary);
}
