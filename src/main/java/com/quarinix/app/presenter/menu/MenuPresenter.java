/*
 * Marker type for the menu presenter; it adds nothing to Releasable.
 */
package com.quarinix.app.presenter.menu;

import com.gardedor.define.base2.Releasable;

public interface MenuPresenter extends Releasable {

}
