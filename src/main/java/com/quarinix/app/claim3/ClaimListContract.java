/*
 * Declares loadClaims, whose int argument selects the loading mode; also Releasable.
 */
package com.quarinix.app.claim3;

import com.gardedor.define.base2.Releasable;

/**
 * Loads the user's claims (request 41): 0 as one list, 1 split into in-progress and closed.
 */
public interface ClaimListContract extends Releasable {

	void loadClaims(int loadType);

}
