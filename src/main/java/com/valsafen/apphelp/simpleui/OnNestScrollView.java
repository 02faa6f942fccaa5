/*
 * A NestedScrollView that passes each scroll-position change, after the base handling, to one
 * optional listener along with the new and old horizontal and vertical offsets; setting a listener
 * replaces the previous one, and null stops the forwarding.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class OnNestScrollView extends NestedScrollView {

    private OnScrollListener scrollListener;

    public OnNestScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
