package com.gardedor.define.presenter;

import com.gardedor.define.bean.PickedImage;

import java.util.List;

/**
 * Interface to define a view of {@link com.gardedor.define.mvp.presenter.GroupListPresenter}.
 */
public interface GroupListView {

    /**
     * Invoked when the group list is loaded.
     *
     * @param apiUrl the request URL
     * @param groups the list of image groups
     */
    void onGroupsLoaded(String apiUrl, List<PickedImage> groups);
}
