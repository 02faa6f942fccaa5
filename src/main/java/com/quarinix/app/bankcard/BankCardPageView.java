/*
 * Declares nothing itself; it only inherits release from Releasable.
 */
package com.quarinix.app.bankcard;

import com.gardedor.define.base2.Releasable;

public interface BankCardPageView extends Releasable {
}
