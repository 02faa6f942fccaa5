/*
 * Frame layout that, on KitKat and later, records the left, top and right system window insets and
 * zeroes them before the base class applies them, so only the bottom inset is fitted. getInsets
 * returns the recorded values.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class FitsFrameLayout extends FrameLayout {
	private int[] insets = new int[4];

	public FitsFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FitsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected boolean fitSystemWindows(Rect insets) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.insets[0] = insets.left;
			this.insets[1] = insets.top;
			this.insets[2] = insets.right;
			insets.left = 0;
			insets.top = 0;
			insets.right = 0;
		}
		return super.fitSystemWindows(insets);
	}

	/**
	 * Returns the live array, not a copy; index 3 is never written here and stays 0.
	 */
	public final int[] getInsets() {
		return insets;
	}

	@Override
	public WindowInsets onApplyWindowInsets(WindowInsets insets) {
		return super.onApplyWindowInsets(insets);
	}
}
