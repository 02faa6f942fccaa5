package com.gardedor.define.presenter;

import com.gardedor.define.base2.Releasable;

/**
 * Interface to define the contract of {@link ListPresenter}.
 */
public interface ListContract<D> extends Releasable {
}
