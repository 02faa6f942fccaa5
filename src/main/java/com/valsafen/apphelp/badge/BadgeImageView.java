/*
 * An ImageView that paints a BadgeDrawer badge over its image, configured from the badge XML
 * attributes.
 */
package com.valsafen.apphelp.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * NAME: BadgeImageView<br>
 * 功能描述：带小红点的Image展示类。<br>
 * 引用示例：xml布局中引用BadgeImageView标签<br>
 * 引用方法：<br>
 * <com.valsafen.apphelp.badge.BadgeImageView
 *         android:id="@+id/iv_badge6"
 *         android:layout_width="100dp"
 *         android:layout_height="100dp"
 *         android:src="@drawable/icon_community"
 *         app:badge_count="123"
 *         app:badge_none_show="true"/>
 */
public class BadgeImageView extends ImageView {

    /**
     * Created in the constructor, so it exists before any size or draw callback.
     */
    private BadgeDrawer drawer;

    public BadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawer = new BadgeDrawer(this, context, attrs);
    }

    public BadgeDrawer setShowWhenEmpty(boolean show) {
        return drawer.setShowWhenEmpty(show);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The badge is drawn after the image so it sits on top.
        super.onDraw(canvas);
        drawer.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Passes the new size so the badge stays anchored to the top-right corner.
        drawer.updateBounds(w, h);
    }
}
