/*
 * Supplies the badge's dp sizes and converts dp to pixels, picking a smaller set of sizes when the
 * screen is 240 dpi or lower; BadgeDrawer multiplies these dp values by its one-dp pixel unit.
 */
package com.valsafen.apphelp.badge;

import android.content.Context;

/**
 * NAME: BadgeDimens<br>
 * 功能描述：开发中的一些常用尺寸数据。<br>
 */
public class BadgeDimens {

    /**
     * 获取有数字时小红点的高度（一位数时也是宽度），单位dp
     */
    public static int getBadgeMargin(Context context) {
        if (context.getResources().getDisplayMetrics().densityDpi <= 240) {
            return 10;
        }
        return 15;
    }

    /**
     * 获取无数字时小红点的直径，单位dp
     */
    public static int getBadgeRadius(Context context) {
        // This value is used as both the width and the height of the badge when there is no count.
        if (context.getResources().getDisplayMetrics().densityDpi <= 240) {
            return 6;
        }
        return 7;
    }

    /**
     * 获取两位数小红点的宽度，单位dp
     */
    public static int getBadgeDigitWidth(Context context) {
        if (context.getResources().getDisplayMetrics().densityDpi <= 240) {
            return 15;
        }
        return 25;
    }

    /**
     * 将dp单位转换为单位pix
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive input to the nearest pixel, e.g. 1dp at
        // density 1.5 gives 2px.
        return (int) (dpValue * scale + 0.5f);
    }

}
