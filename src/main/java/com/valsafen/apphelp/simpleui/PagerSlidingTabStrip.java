/*
 * Builds one TextView per pager page inside a scrolling LinearLayout and keeps it in step with a
 * ViewPager through a single page-change listener. The listener records the page position and
 * scroll fraction in current and currentOffset, scrolls the strip to keep the active tab centred,
 * and triggers a redraw. onDraw reads the same two fields to place the indicator between the
 * current tab and the next. setViewPager must be called after the pager has its adapter.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsafen.apphelp.util.DensityUtil;

/**
 * A row of tabs titled by a ViewPager's page titles: a tap turns to that page, the current tab is
 * selected (its text takes the selected state's colour) and an indicator line under the tabs
 * follows the pager's scrolling.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final Paint indicatorPaint = new Paint();
    private ColorStateList textColor;
    /**
     * current and currentOffset are written by the listener and by setViewPager and read by
     * onDraw; the offset runs from 0 to 1 toward page current + 1.
     */
    private int current;
    private float currentOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            current = position;
            currentOffset = positionOffset;
            View tab = tabs.getChildAt(position);
            if (tab != null) {
                // Centres the tab in the strip: tab left 300, width 100, offset 0.5 and strip
                // width 400 give 300 + 50 - 150 = 200; HorizontalScrollView clamps the value to
                // its range.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
            }
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the strip's width.
        setFillViewport(true);
        // HorizontalScrollView skips onDraw by default; without this line the indicator is never
        // drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(ColorStateList colors) {
        textColor = colors;
        // Recolours the existing tabs; the stored list is applied to tabs made by later
        // setViewPager calls.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(colors);
        }
    }

    /**
     * Makes one tab per page of the pager's current adapter.
     */
    public void setViewPager(final ViewPager pager) {
        // Removing the listener first keeps a repeated call from registering it twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = DensityUtil.dp2px(getContext(), 12);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            if (textColor != null) {
                tab.setTextColor(textColor);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        current = pager.getCurrentItem();
        currentOffset = 0;
        select(current);
    }

    private void select(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(current);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabs.getChildAt(current + 1);
        if (next != null) {
            // Slides each edge toward the next tab: left 0, right 100, a next tab at 100..250 and
            // an offset of 0.4 give an indicator from 40 to 160.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // A 2dp bar along the bottom of the strip.
        canvas.drawRect(left, getHeight() - DensityUtil.dp2px(getContext(), 2), right, getHeight(), indicatorPaint);
    }
}
