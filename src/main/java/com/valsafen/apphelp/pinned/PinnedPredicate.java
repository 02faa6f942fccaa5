/*
 * Declares a test that accepts or rejects an int position.
 */
package com.valsafen.apphelp.pinned;

public interface PinnedPredicate {
	public boolean accept(int position);
}
