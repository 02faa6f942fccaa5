package com.valsafen.apphelp.flow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valsafen.apphelp.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * 行间距
     */
    private int lineSpacing = 0;

    List<View> children = new ArrayList<>();
    /**
     * number of children on each line, filled in onLayout
     */
    List<Integer> lineChildCounts = new ArrayList<>();
    private Context context;
    private int availableWidth;

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        lineSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, 0);
        typedArray.recycle();
    }

    /**
     * implement by this "MarginLayoutParams" means: this ViewGroup supports margin ability!
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * implement by this "MarginLayoutParams" means: this ViewGroup supports margin ability!
     */
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * l, t, r, b -> this layout's position relative to its parent
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // distance from the left
        int curLeft = getPaddingLeft();
        int leftPadding = getPaddingLeft();

        // distance from the right
        int rightPadding = getPaddingRight();

        // initial height (padding)
        int curTop = getPaddingTop();
        int height = 0;
        int curChildCount = 0;
        availableWidth = (r - l) - leftPadding - rightPadding;

        int usedWidth = leftPadding + rightPadding;

        lineChildCounts.clear();

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);

            // don't layout this child view
            if (childView.getVisibility() == GONE) {
                continue;
            }

            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            int marginLR = 0;
            int marginTB = 0;

            int childLeft, childTop, childRight, childBottom;

            ViewGroup.LayoutParams lp = childView.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                marginLR = ((MarginLayoutParams) lp).leftMargin + ((MarginLayoutParams) lp).rightMargin;
                marginTB = ((MarginLayoutParams) lp).topMargin + ((MarginLayoutParams) lp).bottomMargin;

                childLeft = curLeft + ((MarginLayoutParams) lp).leftMargin;
                childTop = curTop + ((MarginLayoutParams) lp).topMargin;
                childRight = childLeft + childWidth;
                childBottom = childTop + childHeight;
            } else {
                childLeft = curLeft;
                childTop = curTop;
                childRight = childLeft + childWidth;
                childBottom = childTop + childHeight;
            }

            // the width that this child used
            int childUsedWidth = marginLR + childWidth;
            int childUsedHeight = marginTB + childHeight;

            // break the line
            if ((usedWidth + childUsedWidth) > (r - l)) {
                // move down to the next line
                lineChildCounts.add(curChildCount);
                curTop = curTop + height + lineSpacing;

                // update new child position
                if (lp instanceof MarginLayoutParams) {
                    childLeft = leftPadding + ((MarginLayoutParams) lp).leftMargin;
                    childTop = curTop + ((MarginLayoutParams) lp).topMargin;
                    childRight = childLeft + childWidth;
                    childBottom = childTop + childHeight;
                } else {
                    childLeft = leftPadding;
                    childTop = curTop;
                    childRight = childLeft + childWidth;
                    childBottom = childTop + childHeight;
                }

                curLeft = leftPadding;
                curChildCount = 0;
                usedWidth = leftPadding + rightPadding;
                height = 0;
            }

            childView.layout(childLeft, childTop, childRight, childBottom);

            curChildCount++;
            height = Math.max(height, childUsedHeight);

            curLeft = curLeft + childUsedWidth;
            usedWidth = usedWidth + childUsedWidth;

        }

        lineChildCounts.add(curChildCount);
    }

    /**
     * simple onMeasure method
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();

        // initial top is at the top of the layout
        int curTop = getPaddingTop();
        // the bottom padding
        int btPadding = getPaddingBottom();

        // the bound of the layout
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int usedWidth = leftPadding + rightPadding;
        int height_line = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);

            // don't consider the view which is gone,
            // what's more, GONE means its width and height are all 0
            if (childView.getVisibility() == GONE) {
                continue;
            }

            int marginLR = 0;
            int marginTB = 0;

            ViewGroup.LayoutParams params = childView.getLayoutParams();
            if (params instanceof MarginLayoutParams) {
                measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, curTop);
                marginLR = ((MarginLayoutParams) params).leftMargin + ((MarginLayoutParams) params).rightMargin;
                marginTB = ((MarginLayoutParams) params).topMargin + ((MarginLayoutParams) params).bottomMargin;
            } else {
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            }

            int chiledWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();


            // so, we gonna get the width and height of child with margin
            int childUsedWidth = marginLR + chiledWidth;
            int childUsedHeight = marginTB + childHeight;

            // the child doesn't fit: start a new line
            if ((usedWidth + childUsedWidth) > widthSize) {

                // child top position
                curTop = curTop + height_line + lineSpacing;

                // reset used width
                usedWidth = leftPadding + rightPadding;

                // reset the line's height
                height_line = 0;
            }

            height_line = Math.max(height_line, childUsedHeight);

            usedWidth = usedWidth + childUsedWidth;

        }

        // measure self's area
        setMeasuredDimension(widthSize,
                modeHeight == MeasureSpec.EXACTLY ? height : (curTop + height_line + btPadding));
    }
}
