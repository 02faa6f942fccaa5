/*
 * Marker interface marking login components as Releasable; it declares no methods itself.
 */
package com.quarinix.app.account;

import com.gardedor.define.base2.Releasable;

public interface LoginContract extends Releasable {
}
