/*
 * Draws a copy of the current section's header row over the top of the list, after the normal
 * children are drawn. When the adapter implements PinnedPredicate, it decides from the view type
 * which rows are headers. dispatchDraw searches back from the first visible row for the nearest
 * header, then builds and caches a detached view for it. That view is drawn shifted up once the
 * next visible header reaches it.
 */
package com.valsafen.apphelp.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the section row of the top visible item drawn at its top; the next
 * section row pushes it up. An adapter implementing PinnedPredicate accepts the view types of
 * section rows.
 */
public class PinnedSectionListView extends ListView {
    private PinnedPredicate predicate;
    /**
     * Cached header view, rebuilt only when the section position or its item id changes, and
     * cleared when a new adapter is set.
     */
    private PinnedItem pinned;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        predicate = adapter instanceof PinnedPredicate ? (PinnedPredicate) adapter : null;
        pinned = null;
        super.setAdapter(adapter);
    }

    private boolean isSection(ListAdapter adapter, int position) {
        return predicate.accept(adapter.getItemViewType(position));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        int first = getFirstVisiblePosition();
        if (predicate == null || adapter == null || getChildCount() == 0) {
            return;
        }
        int section = first;
        // Walks back from the first visible position to the nearest header row.
        while (section >= 0 && !isSection(adapter, section)) {
            section--;
        }
        // Nothing to pin above the first section, nor while the section row itself is in place.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        if (pinned == null || pinned.index != section || pinned.stableId != adapter.getItemId(section)) {
            PinnedItem item = new PinnedItem();
            item.view = adapter.getView(section, null, this);
            item.index = section;
            item.stableId = adapter.getItemId(section);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // Measured at the list's inner width and its natural height, because the list never
            // lays this view out itself.
            item.view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            item.view.layout(0, 0, width, item.view.getMeasuredHeight());
            pinned = item;
        }
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (isSection(adapter, first + i)) {
                View next = getChildAt(i);
                // The offset stays 0 until the next header comes within the pinned height: with
                // height 40 and the next top 25 below the padding, it is -15, drawing the pinned
                // row 15px up.
                offset = Math.min(0, next.getTop() - getPaddingTop() - pinned.view.getHeight());
                break;
            }
        }
        int saved = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        drawChild(canvas, pinned.view, getDrawingTime());
        canvas.restoreToCount(saved);
    }
}
