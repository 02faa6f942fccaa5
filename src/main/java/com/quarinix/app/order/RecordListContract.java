/*
 * Marker interface that adds nothing beyond release() from Releasable.
 */
package com.quarinix.app.order;

import com.gardedor.define.base2.Releasable;

public interface RecordListContract extends Releasable {
}
