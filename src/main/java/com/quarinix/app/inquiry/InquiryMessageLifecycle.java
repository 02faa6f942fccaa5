/*
 * Adds no members to Releasable, so it only names that contract.
 */
package com.quarinix.app.inquiry;

import com.gardedor.define.base2.Releasable;

public interface InquiryMessageLifecycle extends Releasable {
}
