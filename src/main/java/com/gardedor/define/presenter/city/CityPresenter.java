/*
 * Marker type for city presenters that adds nothing beyond the release hook.
 */
package com.gardedor.define.presenter.city;

import com.gardedor.define.base2.Releasable;

public interface CityPresenter extends Releasable {

}
