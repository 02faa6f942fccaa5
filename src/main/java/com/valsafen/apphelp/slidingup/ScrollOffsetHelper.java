/*
 * Estimates, in pixels, how far a ScrollView, ListView or RecyclerView is scrolled from its top,
 * or how much is left below. Null views, other types, lists with no children and lists without an
 * adapter give 0. The list estimates assume every row is as tall as the visible row used.
 */
package com.valsafen.apphelp.slidingup;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollOffsetHelper {

    public int getScrollDistance(View scrollView, boolean fromTop) {
        if (scrollView == null) {
            return 0;
        }
        if (scrollView instanceof ScrollView) {
            if (fromTop) {
                return scrollView.getScrollY();
            } else {
                ScrollView sc = (ScrollView) scrollView;
                // Content bottom minus viewport bottom, e.g. child bottom 2000, height 800 and
                // scrollY 300 leave 900.
                return sc.getChildAt(0).getBottom() - (sc.getHeight() + sc.getScrollY());
            }
        }
        if (scrollView instanceof ListView) {
            ListView lv = (ListView) scrollView;
            if (lv.getChildCount() > 0) {
                if (lv.getAdapter() == null)
                    return 0;
                if (fromTop) {
                    View cView = lv.getChildAt(0);
                    // E.g. first visible position 5, row height 100 and top -30 give 530.
                    return lv.getFirstVisiblePosition() * cView.getHeight() - cView.getTop();
                } else {
                    View cView = lv.getChildAt(lv.getChildCount() - 1);
                    // Rows below the last visible one times its height plus its overhang, e.g.
                    // count 20, last visible 9, height 100, bottom 1050 and list bottom 1000 give
                    // 1050.
                    return (lv.getAdapter().getCount() - lv.getLastVisiblePosition() - 1)
                            * cView.getHeight() + cView.getBottom() - lv.getBottom();
                }
            }
        }
        if (scrollView instanceof RecyclerView) {
            RecyclerView lv = (RecyclerView) scrollView;
            if (lv.getChildCount() > 0) {
                RecyclerView.LayoutManager lm = lv.getLayoutManager();
                if (lv.getAdapter() == null)
                    return 0;
                if (fromTop) {
                    View cView = lv.getChildAt(0);
                    // Decorated sizes include item decoration insets, so offsets match what is
                    // laid out.
                    return lv.getChildAdapterPosition(cView) * lm.getDecoratedMeasuredHeight(cView) - lm.getDecoratedTop(cView);
                } else {
                    View cView = lv.getChildAt(lv.getChildCount() - 1);
                    return (lv.getAdapter().getItemCount() - lv.getChildAdapterPosition(cView) - 1) * lm.getDecoratedMeasuredHeight(cView) + lm.getDecoratedBottom(cView) - lv.getBottom();
                }
            }
        }
        return 0;
    }
}
