/*
 * Draws a red count badge in the top-right corner of a host view, sized from BadgeDimens and the
 * view's XML attributes. The host creates one drawer in its constructor, passes its size in
 * through updateBounds from onSizeChanged, and calls draw after its own content. setCount resizes
 * the badge and its text through updateLayout, which also rebuilds the bounds and invalidates the
 * host. One digit draws a circle, two digits a rounded rectangle, and zero or less a plain dot
 * with no text.
 */
package com.valsafen.apphelp.badge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valsafen.apphelp.R;

/**
 * NAME: BadgeDrawer<br>
 * 功能描述：小红点绘制类。<br>
 * 注意：引入该类，不要继承使用，引入的时候，直接单独new一个使用即可。<br>
 */
public class BadgeDrawer {

    private Context context;//上下文
    private View view;//宿主View

    private int badgeWidth;//小红点区域宽度
    private int badgeHeight;//小红点区域高度
    private int viewWidth;//宿主View宽度
    private int viewHeight;//宿主View高度
    private int radius;//小红点半径
    private int paddingTop;//内边距-Top
    private int paddingRight;//内边距-Right
    /**
     * updateLayout clamps this to at most 99; zero or negative means a dot without a number.
     */
    private int count;//小红点数字
    private int unitWidth;//单位尺寸（1dp对应的px）

    /**
     * When false nothing is drawn; the constructor forces it true for a positive XML count, but
     * setCount leaves it unchanged.
     */
    boolean showWhenEmpty;//是否显示小红点

    public int color = Color.parseColor("#FD3737");//小红点背景颜色
    private Paint backgroundPaint;//小红点背景画笔
    private Paint textPaint;//小红点数字画笔
    private RectF badgeRect;//小红点区域

    public BadgeDrawer(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BadgeView);
        this.paddingTop = typedArray.getDimensionPixelOffset(R.styleable.BadgeView_badge_padding_top, 0);
        this.paddingRight = typedArray.getDimensionPixelOffset(R.styleable.BadgeView_badge_padding_right, 0);
        this.count = typedArray.getInteger(R.styleable.BadgeView_badge_count, 0);
        this.showWhenEmpty = typedArray.getBoolean(R.styleable.BadgeView_badge_none_show, false);
        this.color = typedArray.getColor(R.styleable.BadgeView_badge_color, this.color);
        if (this.count > 0) {
            this.showWhenEmpty = true;
        }
        init();
        typedArray.recycle();
    }

    private void init() {
        this.unitWidth = BadgeDimens.dpToPx(context, 1);
        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setColor(color);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setFakeBoldText(true);
        updateLayout();
    }

    private void updateLayout() {
        // Counts above 99 are stored as 99, so a count of 150 shows as 99.
        if (count > 99) {
            count = 99;
        }
        // At 480 dpi and density 3, unitWidth is 3px, so count 42 gives 75x45px, count 5 gives
        // 45x45px, and count 0 gives a 21px dot.
        if (count >= 10) {
            this.badgeWidth = unitWidth * BadgeDimens.getBadgeDigitWidth(context);
            this.badgeHeight = unitWidth * BadgeDimens.getBadgeMargin(context);
        } else if (count <= 0) {
            this.badgeHeight = this.badgeWidth = unitWidth * BadgeDimens.getBadgeRadius(context);
        } else {
            this.badgeWidth = unitWidth * BadgeDimens.getBadgeMargin(context);
            this.badgeHeight = unitWidth * BadgeDimens.getBadgeMargin(context);
        }
        // This is half the width, so in the one-digit and empty cases the circle fills the square
        // badge.
        this.radius = this.badgeWidth / 2;
        this.textPaint.setTextSize((float) this.badgeHeight * 0.8f);
        // 尺寸变化后同步更新小红点区域
        updateBounds(viewWidth, viewHeight);
        view.invalidate();
    }

    public BadgeDrawer setCount(int count) {
        this.count = count;
        updateLayout();
        return this;
    }

    public BadgeDrawer setShowWhenEmpty(boolean show) {
        this.showWhenEmpty = show;
        this.view.invalidate();
        return this;
    }

    protected void updateBounds(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
        // The rect sits against the right edge minus paddingRight and starts paddingTop down; only
        // the two-digit branch of draw uses it.
        this.badgeRect = new RectF(viewWidth - badgeWidth - paddingRight, paddingTop, viewWidth - paddingRight, badgeHeight + paddingTop);
    }

    protected void draw(Canvas canvas) {
        if (showWhenEmpty) {
            if (count < 10) {
                canvas.drawCircle(viewWidth - (badgeWidth / 2) - paddingRight, (badgeHeight / 2) + paddingTop, radius, backgroundPaint);
            } else {
                canvas.drawRoundRect(badgeRect, (int) ((double) badgeWidth * 0.6), (int) ((double) badgeWidth * 0.6), backgroundPaint);
            }
            if (count > 0) {//有数量时绘制数字
                Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
                // top is negative, so this baseline centres the text vertically: with badgeHeight
                // 45, top -34 and bottom 9 it gives (45-9+34)/2 = 35.
                int textMinY = (0 + badgeHeight - fontMetrics.bottom - fontMetrics.top) / 2;
                canvas.drawText("" + count, viewWidth - (badgeWidth / 2) - paddingRight, textMinY + paddingTop, textPaint);
            }
        }
    }
}
