/*
 * Callback for loading the order list and deleting an order, plus status updates.
 */
package com.quarinix.app.presenter.order;

import com.gardedor.define.base2.StatusListener;
import com.gardedor.define.bean.OrderList;

import java.util.List;

public interface OrderListListener extends StatusListener {

    void onOrdersLoaded(int code, String msg, List<OrderList> orderLists);

    void onOrderDeleted(int code, String msg, int orderId);
}
