/*
 * Declares a single no-argument loadClaimTypes call and extends Releasable.
 */
package com.quarinix.app.claim3;

import com.gardedor.define.base2.Releasable;

/**
 * Loads the claim types (request 36).
 */
public interface ClaimTypeContract extends Releasable {

	void loadClaimTypes();

}
