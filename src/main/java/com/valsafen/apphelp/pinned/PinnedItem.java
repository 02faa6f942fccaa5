/*
 * Holds a stable id, a view and an index as public mutable fields.
 */
package com.valsafen.apphelp.pinned;

import android.view.View;

public class PinnedItem {
	public long stableId;
	public View view;
	public int index;
}
