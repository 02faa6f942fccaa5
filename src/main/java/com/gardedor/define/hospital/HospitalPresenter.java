/*
 * Presenter contract for loading hospitals; it adds nothing beyond Releasable.
 */
package com.gardedor.define.hospital;

import com.gardedor.define.base2.Releasable;

public interface HospitalPresenter extends Releasable {
}
