package com.gardedor.define.presenter;

import com.gardedor.define.base2.Releasable;

/**
 * Interface to define the contract with {@link com.gardedor.define.mvp.presenter.SelectionPresenter}.
 */
public interface SelectionContract extends Releasable {
}
