/*
 * Callback contract for the edit presenter, which calls only onStatus on it.
 */
package com.quarinix.app.person;

import com.gardedor.define.base2.StatusListener;

public interface PersonEditView extends StatusListener {
}
