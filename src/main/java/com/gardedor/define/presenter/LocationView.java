package com.gardedor.define.presenter;

import com.baidu.location.BDLocation;

/**
 * Interface to define a view of {@link com.gardedor.define.mvp.presenter.LocationPresenter}.
 */
public interface LocationView {

    /**
     * Invoked when the location retrieve processing completes.
     *
     * @param successful the location retrieve is successful or not
     * @param addressStr the formatted address info
     * @param location the Baidu location info
     */
    void onLocated(boolean successful, String addressStr, BDLocation location);

    /**
     * Invoked when the location retrieve processing finished completely
     * , no matter successful or not
     */
    void onLocationFinished();
}
