/*
 * Callback for order actions, reporting a status-change outcome or an action's result with its
 * data.
 */
package com.quarinix.app.presenter.order;

import com.gardedor.define.base2.StatusListener;

public interface OrderActionListener extends StatusListener {

    void onOrderActionResult(int type, String msg, String orderId, String action, String data);

    void onOrderStatusChanged(boolean ok, String msg);
}
