/*
 * Adds no members to Releasable; SevereInquiryRequest and SevereInquiryPresenter implement it.
 */
package com.quarinix.app.inquiry;

import com.gardedor.define.base2.Releasable;

public interface SevereInquiryLifecycle extends Releasable {

}
