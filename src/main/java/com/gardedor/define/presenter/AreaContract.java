package com.gardedor.define.presenter;

import com.gardedor.define.base2.Releasable;

/**
 * Interface to define the contract with {@link AreaPresenter}.
 */
public interface AreaContract extends Releasable {
}
