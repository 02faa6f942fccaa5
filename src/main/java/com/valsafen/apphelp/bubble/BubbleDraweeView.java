/*
 * A Fresco SimpleDraweeView whose image is drawn inside a BubbleDrawer speech-bubble shape: the
 * bubble is painted first and the canvas is clipped to it before the image draws. The setters take
 * dp.
 */
package com.valsafen.apphelp.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * NAME: BubbleDraweeView<br>
 * 功能描述：带气泡背景框的图片View
 */
public class BubbleDraweeView extends SimpleDraweeView {
    private static final String TAG = "BubbleDraweeView";

    private BubbleDrawer drawer;

    public BubbleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBubble(context, attrs);
    }

    private void initBubble(Context context, AttributeSet attrs) {
        drawer = new BubbleDrawer(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This must run before super.onDraw so that the clip set by the drawer also bounds the
        // image.
        drawer.draw(canvas, getWidth(), getHeight());
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drops the cached path so the next draw rebuilds it at the new size.
        drawer.resetPath();
    }

    public void setBubbleColor(final int bubbleColor) {
        drawer.setBubbleColor(bubbleColor);
    }

    public void setBubbleMarginTop(int valueDp) {
        drawer.setBubbleMarginTop(valueDp);
    }

    public void setBubbleSize(int valueDp) {
        drawer.setBubbleSize(valueDp);
    }

    public void setCornerRadius(int valueDp) {
        drawer.setCornerRadius(valueDp);
    }
}
