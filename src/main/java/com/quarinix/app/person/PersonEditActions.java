/*
 * Marker interface for the edit side; it adds nothing beyond Releasable.
 */
package com.quarinix.app.person;

import com.gardedor.define.base2.Releasable;

public interface PersonEditActions extends Releasable {
}
