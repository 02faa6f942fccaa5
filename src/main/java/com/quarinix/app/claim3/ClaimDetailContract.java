/*
 * Declares one call, loadClaimDetail, taking a claim id; also Releasable.
 */
package com.quarinix.app.claim3;

import com.gardedor.define.base2.Releasable;

/**
 * Submits a claim by its id (request 40).
 */
public interface ClaimDetailContract extends Releasable {

	void loadClaimDetail(int claimId);

}
