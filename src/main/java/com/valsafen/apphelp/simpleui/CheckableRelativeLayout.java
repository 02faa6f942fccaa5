/*
 * Gives a relative layout Checkable behaviour by passing calls on to the direct Checkable children
 * it records after inflation. The layout counts as checked when any recorded child is, and writes
 * go to all of them.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.LinkedList;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
	private LinkedList<Checkable> checkables;

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isChecked() {
		if (checkables != null && !checkables.isEmpty()) {
			boolean isChecked = false;
			for (Checkable checkable : checkables) {
				if (checkable.isChecked()) {
					isChecked = true;
					break;
				}
			}
			// Querying state also syncs it: all recorded children are set to the any-checked
			// value, so a single checked child checks the rest.
			setChecked(isChecked);
			return isChecked;
		}
		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		int childCount = getChildCount();
		if (childCount == 0) {
			return;
		}
		// The list is built only from direct children when inflation finishes; a childless layout
		// leaves it null, so isChecked returns false.
		checkables = new LinkedList<Checkable>();
		for (int i = 0; i < childCount; i++) {
			if (getChildAt(i) instanceof Checkable) {
				checkables.add((Checkable) getChildAt(i));
			}
		}
	}

	@Override
	public void setChecked(boolean checked) {
		if (checkables != null && !checkables.isEmpty()) {
			for (Checkable checkable : checkables) {
				checkable.setChecked(checked);
			}
		}
	}

	@Override
	public void toggle() {
		if (checkables != null && !checkables.isEmpty()) {
			for (Checkable checkable : checkables) {
				checkable.toggle();
			}
		}
	}
}
