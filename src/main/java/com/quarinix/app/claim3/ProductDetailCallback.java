/*
 * Status listener for one loaded claim detail; PolicyPresenter reports its search result through
 * onDetailLoaded.
 */
package com.quarinix.app.claim3;

import com.gardedor.define.bean.Claim;
import com.gardedor.define.base2.StatusListener;

public interface ProductDetailCallback extends StatusListener {

	void onDetailLoaded(int resultCode, String message, Claim claim);

}
