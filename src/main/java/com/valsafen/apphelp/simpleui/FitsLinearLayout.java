/*
 * A LinearLayoutCompat that, on KitKat and later, records the left, top and right system-window
 * insets, then zeroes those sides of the rect before passing it to the base class, so only the
 * bottom inset reaches the default handling; getInsets exposes the recorded values.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.WindowInsets;

public class FitsLinearLayout extends LinearLayoutCompat {

    /**
     * Indexes 0, 1 and 2 hold the left, top and right insets from the latest fitSystemWindows
     * call, and getInsets returns this same array.
     */
    private int[] insets = new int[4];

    public FitsLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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

    public final int[] getInsets() {
        return insets;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return super.onApplyWindowInsets(insets);
    }
}
