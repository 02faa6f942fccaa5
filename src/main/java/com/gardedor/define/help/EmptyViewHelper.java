/*
 * Puts one centred TextView into the given FrameLayout on first use, then finds it again by its
 * tag on later calls. Each call sets the view's text and picture and shows the layout. showTip,
 * showEmptyView, showEmptyTip and showEmpty forward to show with the same arguments.
 */
package com.gardedor.define.help;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardedor.define.R;

/**
 * Shows a tip in a screen's tip layout (tip_layout_in_ac) and makes the layout visible; a failed
 * load (retryable) shows the failure picture above the message. Callers hide the layout again.
 */
public class EmptyViewHelper {

    private static final String TIP_TAG = "EmptyViewHelperTip";

    public static void show(FrameLayout tipLayout, boolean retryable, String message) {
        // Finding the view by its tag keeps one tip per layout, so a second call replaces the text
        // instead of adding another view.
        TextView tipView = (TextView) tipLayout.findViewWithTag(TIP_TAG);
        if (tipView == null) {
            tipView = new TextView(tipLayout.getContext());
            tipView.setTag(TIP_TAG);
            tipView.setGravity(Gravity.CENTER);
            // Wrap-content size with centre gravity keeps the tip in the middle of the layout.
            tipLayout.addView(tipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        tipView.setText(message);
        // A top drawable id of 0 removes the picture, so a non-retryable call after a retryable
        // one clears the failure image.
        tipView.setCompoundDrawablesWithIntrinsicBounds(0, retryable ? R.drawable.img_load_failed_default : 0, 0, 0);
        tipLayout.setVisibility(View.VISIBLE);
    }

    public static void showTip(FrameLayout tipLayout, boolean retryable, String message) {
        show(tipLayout, retryable, message);
    }

    public static void showEmptyView(FrameLayout tipLayout, boolean retryable, String message) {
        show(tipLayout, retryable, message);
    }

    public static void showEmptyTip(FrameLayout tipLayout, boolean retryable, String message) {
        show(tipLayout, retryable, message);
    }

    public static void showEmpty(FrameLayout tipLayout, boolean retryable, String message) {
        show(tipLayout, retryable, message);
    }
}
