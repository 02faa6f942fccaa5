package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A <code>TextView</code> with the ability to make its content fill the area of its container.
 */
public class SizeAdjustingTextView extends TextView {
    // Minimum size of the text in pixels
    private float minTextSize;
    // Maximum size of the text in pixels
    private float maxTextSize;
    /**
     * Line spacing values are mirrored here so StaticLayout measures text the same way the view
     * draws it. setLineSpacing keeps them in sync.
     */
    private float lineSpacingMultiplier;
    // Extra spacing values
    private float lineSpacingExtra;
    // Whether an ellipsis should be added to overflowing text
    private boolean addEllipsis;
    // Set when the text or size changed and a resize is pending
    private boolean needsResize = false;
    // Store upon load so we can reset it if we get a narrower string to write
    // Text size that is set from code. This acts as a starting point for resizing
    private float originalTextSize;

    public SizeAdjustingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizeAdjustingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Min size we can resize down to
        minTextSize = 20;
        // Text lines can be spread out by a factor of. 1 = single spacing
        lineSpacingMultiplier = 1.0f;
        // Same deal, but with the ability to add a constant amount of spacing
        lineSpacingExtra = 0.0f;
        addEllipsis = true;
        maxTextSize = 0;
        // Store the original size of the text to work with and from upon loading.
        // Used to reset if next text comes in and needs to be wider
        originalTextSize = getTextSize();
    }

    /**
     * <p>
     * Resize the text size with default width and height
     * </p>
     */
    public void resizeToCurrentBounds() {
        // This uses plain padding, while onLayout subtracts compound padding, so the two paths can
        // fit to different areas when drawables are set.
        int availableHeight = getHeight() - getPaddingBottom() - getPaddingTop();
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        resizeText(availableWidth, availableHeight);
    }

    /**
     * <p>
     * Resize the font so the specified text fits in the text box
     * assuming the text box is the specified width and height.
     * If the text height is bigger than the height argument,
     * then we adjust the text size down, but not below the minimum text size.
     * We return the new font size
     * </p>
     */
    private float findFittingTextSize(int targetWidth, int targetHeight, CharSequence text) {
        // Trial sizes go on a copy, so the view's own paint keeps its size until applyTextSize.
        final TextPaint workingTextPaint = new TextPaint(getPaint());
        // The search starts at the current size and only shrinks; it never grows the text.
        float targetTextSize = workingTextPaint.getTextSize();
        int textHeight = measureTextHeight(text, workingTextPaint, targetWidth, targetTextSize);
        // Until we either fit within our text view or we had reached our min text size, incrementally try smaller sizes
        while (((textHeight > targetHeight) && (targetTextSize > minTextSize))) {
            // The size drops 1px per step, clamped at minTextSize. For example, starting at 25.5
            // with min 20 gives 24.5, 23.5, 22.5, 21.5, 20.5, then 20. If the text is still too
            // tall at the minimum, it stays at that size.
            targetTextSize = Math.max(targetTextSize - 1, minTextSize);
            textHeight = measureTextHeight(text, workingTextPaint, targetWidth, targetTextSize);
        }
        return targetTextSize;
    }

    /**
     * <p>
     * We use a <code>StaticLayout</code> in order to estimate the height of our text field.
     * Because we get to specify things like line spacing,
     * we can get a better estimate for what the height of the text actually will be
     * </p>
     */
    private int measureTextHeight(CharSequence text, TextPaint paint, int targetWidth, float targetTextSize) {
        paint.setTextSize(targetTextSize);
        // includepad is true, so font padding counts toward the measured height.
        StaticLayout layout = new StaticLayout(
                text, paint, targetWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                lineSpacingExtra, true
        );
        return layout.getHeight();
    }

    /**
     * Sets the text size of the TextView
     */
    private void applyTextSize(float textSize) {
        // The call goes to super so the fitted size does not replace originalTextSize, and
        // later restores start from the size set from code.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // This passes through the override and re-stores the same values.
        setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
    }

    /**
     * <p>
     * Resize the text so that it fits into the given width and height.
     * </p>
     */
    public void resizeText(int width, int height) {
        // Do not resize if the view does not have dimensions or if text size is not set
        if (height <= 0 || width <= 0 || originalTextSize == 0) {
            // While TextView's constructor runs, width and height are still 0 and originalTextSize
            // is still 0, so calls made then return here.
            return;
        }
        CharSequence text = getText();
        // Do not resize if there is no text
        if (text == null || text.length() == 0) {
            return;
        }
        // needsResize is cleared only after a real resize, not on the early returns above.
        float targetTextSize = findFittingTextSize(width, height, text);
        applyTextSize(targetTextSize);
        needsResize = false;
    }

    /**
     * <p>
     * If the text view size changed, set the force resize flag to true
     * </p>
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    /**
     * <p>
     * Register the text change event and force a resize
     * </p>
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // Restoring first makes each new text fit from the stored size instead of one already
        // shrunk. While the superclass constructor runs, originalTextSize is still 0, so the
        // restore does nothing.
        needsResize = true;
        // Since this view may be reused, it is good to reset the text size
        restoreOriginalTextSize();
    }

    /**
     * <p>
     * Resize the text when the layout changed or a resize is pending.
     * </p>
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed || needsResize) {
            // Compound padding also excludes the space taken by compound drawables.
            int widthLimit = (r - l) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = (b - t) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            resizeText(widthLimit, heightLimit);
        }
        // The size is applied before super.onLayout, so this layout pass already uses it.
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * <p>
     * Call this method to set the text back to the original size
     * that it was when it started
     * </p>
     */
    public void restoreOriginalTextSize() {
        if (originalTextSize > 0) {
            // The call goes to super so the override does not reassign originalTextSize.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            maxTextSize = originalTextSize;
        }
    }

    /**
     * Set the lower text size limit and invalidate the view
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        // requestLayout leads to onLayout, which resizes only when the bounds changed or a resize
        // is pending.
        requestLayout();
        invalidate();
    }

    /**
     * Return lower text size limit
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Set the upper text size limit and invalidate the view
     */
    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Return upper text size limit
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Set additional amount and multiplier for line spacing
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    /**
     * Return whether or not ellipses will be added
     */
    public boolean getAddEllipsis() {
        return addEllipsis;
    }

    /**
     * Set if ellipses will be added
     */
    public void setAddEllipsis(boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Any size set from code becomes the new starting point for fitting.
        originalTextSize = getTextSize();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        originalTextSize = getTextSize();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Every text change is fitted at once to the current bounds. A view with no size yet
        // returns early.
        resizeToCurrentBounds();
    }
}
