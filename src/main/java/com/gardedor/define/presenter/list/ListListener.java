/*
 * Callback that gets a loaded item list with request id and error text.
 */
package com.gardedor.define.presenter.list;

import com.gardedor.define.bean.ItemBean;

import java.util.List;

public interface ListListener {

    public void showList(int request_id, String error, List<ItemBean> list);

}
