/*
 * Marker interface for the policy detail presenter; declares nothing beyond Releasable.
 */
package com.quarinix.app.policy;

import com.gardedor.define.base2.Releasable;

public interface PolicyDetailPresenter extends Releasable {
}
