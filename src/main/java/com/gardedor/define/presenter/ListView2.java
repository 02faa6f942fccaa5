package com.gardedor.define.presenter;

import com.gardedor.define.base2.StatusListener;

import java.util.List;

/**
 * Interface to define a view of {@link ListPresenter}.
 *
 * @param <D> the data type
 */
public interface ListView2<D> extends StatusListener {

    /**
     * Invoked when the result of the server list request is received.
     *
     * @param code the status code
     * @param msg the result message
     * @param dataList all result data list
     */
    void onListLoaded(int code, String msg, List<D> dataList);
}
