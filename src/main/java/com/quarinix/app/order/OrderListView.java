/*
 * Callbacks for the order presenter: a page of orders and the product list, each with a code and
 * message, plus StatusListener's start status.
 */
package com.quarinix.app.order;

import com.gardedor.define.bean.OrderList;
import com.gardedor.define.bean.VipProduct;
import com.gardedor.define.base2.StatusListener;

import java.util.List;

public interface OrderListView extends StatusListener {
    void onOrderListLoaded(int errorCode, String errorMessage, OrderList orders);

    void onItemsLoaded(int errorCode, String errorMessage, List<VipProduct> items);
}
