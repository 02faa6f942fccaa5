/*
 * Reserves room for dividers in getItemOffsets and paints them in onDraw. Both use the same
 * first-item and last-item tests, so each painted rectangle falls into a reserved gap. Every line
 * spans the list's width inside its padding, and one Paint is reused for every draw.
 */
package com.gardedor.define.help;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of one colour and height between the items of a vertical list; with the two flags also
 * above the first item and below the last.
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final boolean drawFirst;
    private final boolean drawLast;

    public ColorDividerDecoration(int color, int height, boolean drawFirst, boolean drawLast) {
        paint.setColor(color);
        this.height = height;
        this.drawFirst = drawFirst;
        this.drawLast = drawLast;
    }

    private boolean isLast(View view, RecyclerView parent) {
        // Compares the child's adapter position with the adapter's item count minus one, so the
        // list must have an adapter when this runs.
        return parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example with height 2 and three items, both flags false: item 0 gets top 0 and bottom 2,
        // item 1 gets bottom 2, and item 2 gets bottom 0.
        int top = drawFirst && parent.getChildAdapterPosition(view) == 0 ? height : 0;
        int bottom = !drawLast && isLast(view, parent) ? 0 : height;
        outRect.set(0, top, 0, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (drawFirst && parent.getChildAdapterPosition(child) == 0) {
                // The line sits just above the first item's top margin, inside the top offset
                // reserved for it.
                int bottom = child.getTop() - params.topMargin;
                c.drawRect(left, bottom - height, right, bottom, paint);
            }
            // Mirrors the bottom offset rule above; in the three-item example, lines are painted
            // under items 0 and 1 only.
            if (drawLast || !isLast(child, parent)) {
                // Starts below the child's bottom margin, so the margin is not painted over.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(left, top, right, top + height, paint);
            }
        }
    }
}
