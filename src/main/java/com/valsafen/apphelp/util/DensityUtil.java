/*
 * Converts dp to pixels through BadgeDimens.dpToPx, with every other dp name passing through
 * dp2px. It also reads the screen width and the status bar height from the context's resources.
 */
package com.valsafen.apphelp.util;

import android.content.Context;

import com.valsafen.apphelp.badge.BadgeDimens;

/**
 * Screen sizes, and dp to pixels under the names callers use.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return BadgeDimens.dpToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * The width comes from the resources' display metrics, in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name; when it is not found the id is 0 and the
        // height is given as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
