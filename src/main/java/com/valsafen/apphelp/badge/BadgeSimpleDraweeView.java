/*
 * A Fresco SimpleDraweeView that paints a BadgeDrawer badge over its image and forwards count and
 * visibility changes to it.
 */
package com.valsafen.apphelp.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * NAME: BadgeSimpleDraweeView<br>
 */
public class BadgeSimpleDraweeView extends SimpleDraweeView {

    private BadgeDrawer drawer;

    public BadgeSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawer = new BadgeDrawer(this, context, attrs);
    }

    public BadgeDrawer setCount(int count) {
        // Returns the drawer so further settings can be chained on it.
        return drawer.setCount(count);
    }

    public BadgeDrawer setShowWhenEmpty(boolean show) {
        return drawer.setShowWhenEmpty(show);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The badge is drawn after the image so it is on top.
        super.onDraw(canvas);
        drawer.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawer.updateBounds(w, h);
    }
}
