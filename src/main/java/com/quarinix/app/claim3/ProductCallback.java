/*
 * Status listener that also receives a claim submit result: request type, message and the returned
 * claim.
 */
package com.quarinix.app.claim3;

import com.gardedor.define.bean.Claim;
import com.gardedor.define.base2.StatusListener;

public interface ProductCallback extends StatusListener {

	void onSubmitResult(int requestType, String message, Claim detail);

}
