/*
 * Marker type for the order action presenter; it adds nothing to Releasable.
 */
package com.quarinix.app.presenter.order;

import com.gardedor.define.base2.Releasable;

public interface OrderActionPresenter extends Releasable {

}
