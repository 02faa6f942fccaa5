package com.gardedor.define.presenter;

import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.base2.StatusListener;

import java.util.List;

/**
 * Interface to define a view of {@link com.gardedor.define.mvp.presenter.CityListPresenter}.
 */
public interface CityListView extends StatusListener {

    /**
     * Invoked when the city list is loaded.
     *
     * @param loadFromServer the request is loaded from server or cache
     * @param cities the loaded city list
     */
    void onCitiesLoaded(boolean loadFromServer, List<PickedImage> cities);
}
