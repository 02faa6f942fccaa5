/*
 * Adds no members to Releasable; it only names the contract.
 */
package com.quarinix.app.inquiry;

import com.gardedor.define.base2.Releasable;

public interface QuickListLifecycle extends Releasable {
}
