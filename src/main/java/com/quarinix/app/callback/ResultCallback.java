/*
 * Marker interface that adds no methods of its own beyond Releasable.
 */
package com.quarinix.app.callback;

import com.gardedor.define.base2.Releasable;

public interface ResultCallback extends Releasable {
}
