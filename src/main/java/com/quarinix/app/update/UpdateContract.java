/*
 * Marker interface that adds nothing beyond release() from Releasable.
 */
package com.quarinix.app.update;

import com.gardedor.define.base2.Releasable;

public interface UpdateContract extends Releasable {
}
