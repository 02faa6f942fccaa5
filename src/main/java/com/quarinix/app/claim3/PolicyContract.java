/*
 * Marker contract for policy presenters that only requires them to be releasable.
 */
package com.quarinix.app.claim3;

import com.gardedor.define.base2.Releasable;

public interface PolicyContract extends Releasable {

}
