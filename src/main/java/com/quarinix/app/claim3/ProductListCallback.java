/*
 * Receives claim lists: either one titled list through onData, or a medical and a health list
 * together through onClaimListLoaded.
 */
package com.quarinix.app.claim3;

import com.gardedor.define.bean.Claim;

import java.util.List;

public interface ProductListCallback {

	void onData(int requestType, String title, List<Claim> fatal);

	void onClaimListLoaded(int requestType, String title, List<Claim> medical, List<Claim> health);

}
