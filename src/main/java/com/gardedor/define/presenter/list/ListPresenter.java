/*
 * Marker type for list presenters that adds nothing beyond the release hook.
 */
package com.gardedor.define.presenter.list;

import com.gardedor.define.base2.Releasable;

public interface ListPresenter extends Releasable {

}
