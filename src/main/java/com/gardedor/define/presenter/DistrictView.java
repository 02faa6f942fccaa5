package com.gardedor.define.presenter;

import com.gardedor.define.bean.OccupationNode;

import java.util.List;

/**
 * Interface to define a view of {@link com.gardedor.define.mvp.presenter.DistrictPresenter}.
 */
public interface DistrictView {

    /**
     * Invoked when the items are loaded.
     *
     * @param code the status code
     * @param msg the response message
     * @param items the loaded items
     */
    void onItemsLoaded(int code, String msg, List<OccupationNode> items);
}
