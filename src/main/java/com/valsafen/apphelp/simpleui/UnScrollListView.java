/*
 * A ListView measured with a very large AT_MOST height so it grows to fit all rows instead of
 * scrolling, e.g. inside a scrolling parent.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.util.AttributeSet;

public class UnScrollListView extends android.widget.ListView {
    public UnScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
