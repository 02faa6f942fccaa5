/*
 * Adds no members to Releasable; quick-inquiry types implement it for release().
 */
package com.quarinix.app.inquiry;

import com.gardedor.define.base2.Releasable;

public interface QuickInquiryLifecycle extends Releasable {
}
