/*
 * Touch events go to a ViewDragHelper only while the gesture is enabled. Its callbacks capture the
 * content only for a drag that began at the edge, keep it between 0 and the layout width, and
 * report each position as a share of the width. When the drag ends, the helper settles the content
 * off screen or back at 0, and computeScroll drives that animation. attachTo must run first,
 * because it sets the page and content that the callbacks use.
 */
package com.valsafen.apphelp.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps a page's content: a drag that starts within the edge size of the left edge slides the
 * content to the right. Released past the scroll percent (or flung right) it slides off and the
 * page finishes; else it slides back. The listener, the page below, follows every step.
 */
public class SwipeBackLayout extends FrameLayout {
    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View content;
    private SwipeBackCallback listener;
    private float releasePercent = 0.5f;
    private int edgeSize;
    private boolean gestureEnabled = true;
    private boolean pageTranslucent;
    /**
     * Set on every ACTION_DOWN in both touch methods, because a down may reach either one
     * depending on whether a child takes it.
     */
    private boolean edgeTouched;
    /**
     * Left divided by width, from 0 to 1 because the position is clamped; read on release and when
     * the drag turns idle.
     */
    private float scrollPercent;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Comparing with content means nothing is captured before attachTo, while content
                // is still null.
                return child == content && edgeTouched;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range lets the helper start a horizontal drag even when the content's
                // children handle clicks.
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Allows only rightward movement, up to the full width, so scrollPercent reaches 1
                // only when the content is fully off screen.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // The window turns translucent as the drag starts, so the page below shows while
                // the content moves.
                setActivityTranslucent(true);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                scrollPercent = (float) left / getWidth();
                if (listener != null) {
                    listener.onSwipeScroll(scrollPercent, left);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Any rightward fling finishes and any leftward fling returns; with no velocity
                // the position decides. Example: with a width of 1000, a release at left 600 and a
                // release percent of 0.5, 0.6 > 0.5, so the content settles at 1000.
                boolean finish = xvel > 0 || (xvel == 0 && scrollPercent > releasePercent);
                dragHelper.settleCapturedViewAt(finish ? getWidth() : 0, 0);
                // The redraw calls computeScroll, which keeps stepping the settle.
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state != ViewDragHelper.STATE_IDLE) {
                    return;
                }
                // Reached only when the content settled at the full width; a settle back to 0
                // leaves the page open and opaque again.
                if (scrollPercent >= 1f) {
                    if (listener != null) {
                        listener.onSwipeBackFinished();
                    }
                    activity.finish();
                    // No exit animation, since the slide has already moved the page off screen.
                    activity.overridePendingTransition(0, 0);
                } else {
                    setActivityTranslucent(false);
                }
            }
        });
    }

    /**
     * Whether the page's theme makes its window translucent, so the page below shows through.
     */
    public static boolean isTranslucent(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean translucent = a.getBoolean(0, false);
        a.recycle();
        return translucent;
    }

    /**
     * The share of the width past which a released drag finishes the page.
     */
    public void setScrollPercent(Activity page, float percent) {
        releasePercent = percent;
    }

    /**
     * Whether the page's window is made translucent while it is dragged (Android 11 and later).
     */
    public void setPageTranslucent(boolean translucent) {
        pageTranslucent = translucent;
    }

    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    public void setEnableGesture(boolean enable) {
        gestureEnabled = enable;
    }

    public void setSwipeListener(SwipeBackCallback callback) {
        listener = callback;
    }

    /**
     * Moves the page's content into this layout, once.
     */
    public void attachTo(Activity page) {
        // A parent means the layout already sits in a window, so a second call does nothing.
        if (getParent() != null) {
            return;
        }
        activity = page;
        ViewGroup decor = (ViewGroup) page.getWindow().getDecorView();
        // The decor's first child is the page's whole view tree; it moves under this layout, which
        // then takes its place in the decor.
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    private void setActivityTranslucent(boolean translucent) {
        // Applies only when setPageTranslucent enabled it and on API 30 or later; otherwise the
        // window is left as it is.
        if (pageTranslucent && Build.VERSION.SDK_INT >= 30) {
            activity.setTranslucent(translucent);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!gestureEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            edgeTouched = ev.getX() <= edgeSize;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureEnabled) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            edgeTouched = event.getX() <= edgeSize;
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    public void computeScroll() {
        // True while the settle has frames left; each frame schedules the next redraw.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
