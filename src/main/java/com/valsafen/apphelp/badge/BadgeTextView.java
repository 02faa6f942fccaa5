/*
 * A TextView that overlays a BadgeDrawer badge on its top-right corner, reading the badge
 * attributes from XML and forwarding the count and visibility setters.
 */
package com.valsafen.apphelp.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * NAME: BadgeTextView<br>
 * 功能描述：带小红点的Text展示类。<br>
 * 引用示例：xml布局中引用BadgeTextView标签<br>
 * 引用方法：<br>
 * <com.valsafen.apphelp.badge.BadgeTextView
 *         android:id="@+id/iv_badge4"
 *         android:layout_width="100dp"
 *         android:layout_height="50dp"
 *         android:gravity="center"
 *         android:text="数量哦："
 *         app:badge_count="123"
 *         app:badge_none_show="true"/>
 */
public class BadgeTextView extends TextView {

    private BadgeDrawer drawer;

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawer = new BadgeDrawer(this, context, attrs);
    }

    public BadgeDrawer setCount(int count) {
        // A count above 99 is shown as 99; zero or less shows a dot only if showWhenEmpty is true.
        return drawer.setCount(count);
    }

    public BadgeDrawer setShowWhenEmpty(boolean show) {
        return drawer.setShowWhenEmpty(show);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first and the badge second, so the badge covers any text under it.
        super.onDraw(canvas);
        drawer.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the badge position in step with the view width.
        drawer.updateBounds(w, h);
    }
}
