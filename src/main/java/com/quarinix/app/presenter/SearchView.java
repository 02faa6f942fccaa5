/*
 * Declares no methods of its own; it only inherits release from Releasable.
 */
package com.quarinix.app.presenter;

import com.gardedor.define.base2.Releasable;

public interface SearchView extends Releasable {
}
