/*
 * Base screen that is closed by swiping: it turns the swipe-back and translucent hooks on and
 * takes its swipe edge width from a library dimension. Opening another screen plays a slide in
 * from the right, and finishing plays a slide out to the right. The protected and foreground hooks
 * stay off, and content is laid out behind a light status bar.
 */
package com.gardedor.define.activity;

import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.valsafen.apphelp.R;

/**
 * 滑动返回的Activity
 */

public abstract class SwipeBackActivity extends BaseActivity {

    @Override
    protected boolean getProtectedStatus() {
        return false;
    }

    @Override
    protected boolean getForegroundStatus() {
        return false;
    }

    @Override
    protected boolean getSwipeBackStatus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Plain pass-through, so on these screens a single back press exits.
        super.onBackPressed();
    }

    @Override
    protected boolean getTranslucentStatus() {
        return true;
    }

    @Override
    protected int getEdgeSize() {
        // Edge strip width, converted to whole pixels from the helper library's dimension
        // resource.
        return getResources().getDimensionPixelSize(R.dimen.swipe_back_edge_size_default);
    }

    @Override
    public void finish() {
        // The animation call must come after finish() so that it replaces the default close
        // transition.
        super.finish();
        //闭幕效果：划走
        overridePendingTransition(R.anim.slide_in_from_left_relate, R.anim.slide_out_to_right);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        //开幕效果：拉进
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left_relate);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        //开幕效果：拉进
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left_relate);
    }

    @Override
    protected void setupWindow(Window window) {
        super.setupWindow(window);
        // Dark status bar icons, with content drawn behind the status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
