/*
 * Marker interface for the list presenter, adding nothing to Releasable.
 */
package com.quarinix.app.person;

import com.gardedor.define.base2.Releasable;

public interface PersonListActions extends Releasable {
}
