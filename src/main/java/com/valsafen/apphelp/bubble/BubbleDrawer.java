/*
 * Builds and paints a speech-bubble path, a rounded rectangle with a triangular pointer on the
 * left (location 1) or right (location 2) edge, then clips the canvas to it so the host's later
 * drawing stays inside. Shape values come from XML in pixels or from dp setters. The path is built
 * lazily on the first draw and reused until resetPath clears it, so changes to size, margin or
 * radius reach the shape only after the next reset.
 */
package com.valsafen.apphelp.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.valsafen.apphelp.R;
import com.valsafen.apphelp.util.DensityUtil;

import java.lang.ref.WeakReference;

/**
 * NAME: BubbleDrawer<br>
 * 功能描述：Bubble气泡背景绘制类。<br>
 */
class BubbleDrawer {

    private int cornerRadius = 0;
    private int bubbleSize = 0;
    private int marginTop = 0;
    private int location;
    /**
     * fillType 1 strokes only the outline; any other value fills the shape.
     */
    private int bubbleColor, fillType;
    private Paint paint = new Paint();
    private Path path;

    /**
     * Held weakly; the dp setters store 0 once the context has been collected.
     */
    final WeakReference<Context> contextRef;

    BubbleDrawer(Context context, AttributeSet attrs) {
        contextRef = new WeakReference<>(context);
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.BubbleView);
        if (null != attrArray) {
            // These attribute values are pixel sizes, and the defaults of 4 and 0 are pixels too,
            // not dp.
            this.cornerRadius = attrArray.getDimensionPixelSize(R.styleable.BubbleView_cornerRadius, 4);
            this.location = attrArray.getInt(R.styleable.BubbleView_bubbleLocation, 0);
            this.bubbleColor = attrArray.getColor(R.styleable.BubbleView_bubbleColor, 0xffcccccc);
            this.fillType = attrArray.getInt(R.styleable.BubbleView_bubbleFillType, 1);
            this.marginTop = attrArray.getDimensionPixelSize(R.styleable.BubbleView_bubbleMarginTop, 0);
            this.bubbleSize = attrArray.getDimensionPixelSize(R.styleable.BubbleView_bubbleSize, 0);
        }
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.bubbleColor);
        this.paint.setStyle(1 == this.fillType ? Paint.Style.STROKE : Paint.Style.FILL);
    }

    public void resetPath() {
        path = null;
    }

    public void setCornerRadius(int valueDp) {
        this.cornerRadius = null != contextRef.get() ? DensityUtil.dpToPx(contextRef.get(), valueDp) : 0;
    }

    public void draw(Canvas canvas, int contentWidth, int contentHeight) {
        switch (location){
            case 2:
                if (path == null) {
                    path = new Path();
                    path.setFillType(Path.FillType.WINDING);
                    // With width 200, bubbleSize 10, cornerRadius 4 and marginTop 6, the body runs
                    // from x 0 to 189 and the pointer goes from (189,10) to the tip at (199,20)
                    // and back to (189,30).
                    path.addRoundRect(new RectF(0, 0, contentWidth - this.bubbleSize - 1, contentHeight - 1), cornerRadius, cornerRadius, Path.Direction.CCW);
                    path.moveTo(contentWidth - this.bubbleSize - 1, this.cornerRadius + marginTop);
                    path.lineTo(contentWidth - 1, this.cornerRadius + marginTop + this.bubbleSize);
                    path.lineTo(contentWidth - this.bubbleSize - 1, this.cornerRadius + marginTop + 2 * this.bubbleSize);
                    path.close();
                }
                break;
            case 1:
                if (path == null) {
                    path = new Path();
                    path.setFillType(Path.FillType.WINDING);
                    // This mirrors location 2: the body starts bubbleSize in from the left and the
                    // tip touches x 0.
                    path.addRoundRect(new RectF(this.bubbleSize, 0, contentWidth - 1, contentHeight - 1), cornerRadius, cornerRadius, Path.Direction.CCW);
                    path.moveTo(this.bubbleSize, this.cornerRadius + marginTop);
                    path.lineTo(0, this.cornerRadius + marginTop +this.bubbleSize);
                    path.lineTo(this.bubbleSize, this.cornerRadius + marginTop +2 * this.bubbleSize);
                    path.close();
                }
                break;
            default:
                // Any other location returns here, so nothing is painted and no clip is set.
                return;
        }
        canvas.drawPath(path, paint);
        // The clip stays on the canvas for the rest of the host's onDraw, keeping its content
        // inside the bubble.
        canvas.clipPath(this.path);
    }

    public void setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
        this.paint.setColor(bubbleColor);
    }

    public void setBubbleMarginTop(int marginTop) {
        this.marginTop = null != contextRef.get() ? DensityUtil.dpToPx(contextRef.get(), marginTop) : 0;
    }

    public void setBubbleSize(int size) {
        this.bubbleSize = null != contextRef.get() ? DensityUtil.dpToPx(contextRef.get(), size) : 0;
    }
}
