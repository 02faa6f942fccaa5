/*
 * A vertical LinearLayout that, when immersive, inserts a Space as child 0 during construction, as
 * tall as the status bar, so the single content child sits below the status bar. The immersive
 * flag comes from the immersive attribute, defaulting to whether the platform is KitKat or later,
 * and statusBarHeight is fixed from it at construction. On attach it checks the child count and,
 * for a fixed declared height, enlarges that height by the spacer once.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valsafen.apphelp.R;
import com.valsafen.apphelp.support25.ECollapsingTitleInterface;
import com.valsafen.apphelp.util.DensityUtil;

public class ImmersiveToolbarLayout extends LinearLayout implements ECollapsingTitleInterface {


    public static final boolean immersiveSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    private int statusBarHeight = 0;

    private CharSequence title;
    private boolean immersive = immersiveSupported;
    /**
     * Set the first time the height is grown, so a later re-attachment does not add the spacer
     * height again.
     */
    private boolean heightGrown;

    public ImmersiveToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImmersiveToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImmersiveToolbarLayout);
        if (a.hasValue(R.styleable.ImmersiveToolbarLayout_immersive)) {
            immersive = a.getBoolean(R.styleable.ImmersiveToolbarLayout_immersive, immersiveSupported);
        }
        // Must run before addStatusBarSpace, which sizes the spacer from this value; it is 0 when
        // not immersive.
        statusBarHeight = computeStatusBarHeight(context, immersive);
        addStatusBarSpace();
    }

    public static int computeStatusBarHeight(Context context, boolean immersive) {
        return immersive ? DensityUtil.getStatusBarHeight(context) : 0;
    }

    private void addStatusBarSpace() {
        if (immersive) {
            LinearLayout.LayoutParams layoutParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            Space space = new Space(getContext());
            addView(space, 0, layoutParams);
        }
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int childCount = getChildCount();
        // The spacer counts as a child, so an immersive layout allows two children and a plain one
        // allows one; e.g. a spacer plus two content views gives 3 and throws.
        if (immersive && childCount > 2) {
            throw new IllegalArgumentException("It should have one direct child view in ImmersiveToolbarLayout at most");
        } else if (!immersive && childCount > 1) {
            throw new IllegalArgumentException("It should have one direct child view in ImmersiveToolbarLayout at most");
        } else {
            if (getLayoutParams() != null && getLayoutParams().height > 0 && !heightGrown) {
                // Grows a fixed declared height by the spacer height once, so the content keeps
                // its own height below the spacer; WRAP_CONTENT and MATCH_PARENT include it.
                heightGrown = true;
                getLayoutParams().height += statusBarHeight;
                getParent().requestLayout();
            }
        }
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
}
