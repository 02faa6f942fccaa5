/*
 * Zooms and pans a Drawee image by keeping one Matrix, which onDraw applies to the canvas before
 * the normal drawing. Touch events feed a ScaleGestureDetector and a GestureDetector, and each
 * gesture changes the matrix. settle() then maps the image bounds through the matrix, shifts it so
 * the image stays centred or fills the view edge to edge, and redraws.
 */
package com.valsafen.apphelp.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A SimpleDraweeView whose image zooms with two fingers (1x to 3x) or a double tap (2x, and back),
 * and pans while zoomed; a single tap goes to the OnViewTapListener.
 */
public class ZoomableImageView extends SimpleDraweeView {
    private static final float MAX_SCALE = 3f;

    /**
     * Only uniform scales and translations are ever applied, so its X scale is the zoom level on
     * both axes.
     */
    private final Matrix matrix = new Matrix();
    private final RectF imageBounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnViewTapListener tapListener;

    public ZoomableImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so the total stays within 1x to 3x: at scale 2.5, a factor of
                // 1.5 is cut to 3 / 2.5 = 1.2, giving exactly 3x.
                float factor = Math.max(1f / scale(), Math.min(detector.getScaleFactor(), MAX_SCALE / scale()));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                settle();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(ZoomableImageView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x resets to the identity; at 1x the image doubles around the tap
                // point.
                if (scale() > 1f) {
                    matrix.reset();
                } else {
                    matrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                settle();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distance is the previous position minus the current one, so it is negated to
                // move the image with the finger; at 1x, settle() centres the image again and
                // undoes the pan.
                matrix.postTranslate(-distanceX, -distanceY);
                settle();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        tapListener = listener;
    }

    /**
     * A newly loaded image of this size starts unzoomed.
     */
    public void updateImageSize(int width, int height) {
        matrix.reset();
        invalidate();
    }

    private float scale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the zoomed image on the view: centred along an axis where it is smaller than the view,
     * else with no gap at its edges.
     */
    private void settle() {
        // Gets the unzoomed image bounds in view coordinates, then maps them through the matrix to
        // where the image is drawn now.
        getHierarchy().getActualImageBounds(imageBounds);
        matrix.mapRect(imageBounds);
        matrix.postTranslate(offset(imageBounds.left, imageBounds.right, getWidth()),
                offset(imageBounds.top, imageBounds.bottom, getHeight()));
        invalidate();
    }

    private static float offset(float start, float end, float size) {
        if (end - start <= size) {
            // Centres a span smaller than the view: start 50, end 250 and size 400 give 50, which
            // moves the span to 100..300.
            return (size - end - start) / 2;
        }
        // For a larger span, a gap on the left (start 20) shifts it by -20, and a gap on the right
        // (start -500, end 300, size 400) shifts it by 100; otherwise there is no shift.
        return start > 0 ? -start : (end < size ? size - end : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, drags pan the image instead of turning the page.
        getParent().requestDisallowInterceptTouchEvent(scale() > 1f);
        // Always consumes the event so the detectors keep receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        // Save and restore keep the matrix from affecting later drawing on the same canvas.
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
