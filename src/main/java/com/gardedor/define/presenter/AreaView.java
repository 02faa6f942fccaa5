package com.gardedor.define.presenter;

import com.gardedor.define.bean.Area;

import java.util.List;

/**
 * Interface to define a view of AreaPresenter.
 */
public interface AreaView {

    /**
     * Invoked when areas of the city are loaded.
     *
     * @param code the status code
     * @param msg the result message
     * @param areas the loaded area list
     */
    void onAreasLoaded(int code, String msg, List<Area> areas);
}
