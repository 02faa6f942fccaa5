package com.gardedor.define.presenter;

import com.gardedor.define.base2.Releasable;

/**
 * Interface to define the contract of {@link com.gardedor.define.mvp.presenter.DistrictPresenter}.
 */
public interface DistrictContract extends Releasable {
}
