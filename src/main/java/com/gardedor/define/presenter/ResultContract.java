package com.gardedor.define.presenter;

import com.gardedor.define.base2.Releasable;

/**
 * Interface to define the contract of {@link com.gardedor.define.mvp.presenter.ResultPresenter}.
 */
public interface ResultContract<D> extends Releasable {
}
