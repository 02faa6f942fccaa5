/*
 * A TextView whose text is drawn inside a BubbleDrawer speech-bubble shape, with the dp setters
 * forwarded to the drawer.
 */
package com.valsafen.apphelp.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class BubbleTextView extends TextView {
    private static final String TAG = "BubbleTextView";

    /**
     * Built from the same XML attributes the view was inflated with.
     */
    private BubbleDrawer drawer;

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBubble(context, attrs);
    }

    private void initBubble(Context context, AttributeSet attrs) {
        drawer = new BubbleDrawer(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Called first so the bubble lies under the text and its clip also applies to the text.
        drawer.draw(canvas, getWidth(), getHeight());
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clears the cached path; it is rebuilt with the new width and height on the next draw.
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
