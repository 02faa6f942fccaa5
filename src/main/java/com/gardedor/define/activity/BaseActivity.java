/*
 * Base screen that prepares the window in onCreate, before a subclass sets its layout. Every
 * setContentView overload then calls initViews once the content exists, so subclasses bind views
 * there rather than in onCreate. The boolean methods are override points with defaults.
 * getSwipeBackStatus and getTranslucentStatus feed the swipe-back base class, and the full-screen
 * and keep-screen-on flags shape setupWindow.
 */
package com.gardedor.define.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of every screen: swipe back from the helper library, the views looked up after each
 * setContentView, and a window drawn under a transparent status bar (the layouts' immersive
 * toolbars add the status bar's height themselves).
 */
public abstract class BaseActivity extends com.valsafen.apphelp.swipeback.SwipeBackActivity implements View.OnClickListener {

    /**
     * Looks up and binds the views of the content just set.
     */
    protected abstract void initViews();

    /**
     * Default true. canSwipeBack returns this, so a screen opts out by overriding it to return
     * false.
     */
    protected boolean getSwipeBackStatus() {
        return true;
    }

    protected boolean getTranslucentStatus() {
        return true;
    }

    protected boolean getProtectedStatus() {
        return false;
    }

    protected boolean getForegroundStatus() {
        return false;
    }

    protected boolean isImmersiveMode() {
        return false;
    }

    protected boolean isFullScreenMode() {
        return false;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean keepScreenOn() {
        return false;
    }

    protected boolean useTintStatusBar() {
        return false;
    }

    protected boolean useFitsSystemWindows() {
        return false;
    }

    @Override
    protected boolean canSwipeBack() {
        return getSwipeBackStatus();
    }

    @Override
    protected boolean isTranslucentEnabled() {
        return getTranslucentStatus();
    }

    /**
     * The transparent status bar color takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
     * set. The two LAYOUT flags then let content start at the very top, behind the bar.
     */
    protected void setupWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Either override turns on FLAG_FULLSCREEN, which hides the status bar.
        if (isFullScreen() || isFullScreenMode()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Keeps the display awake only while this window is visible.
        if (keepScreenOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before a subclass's own setContentView, so window flags
        // are in place first.
        setupWindow(getWindow());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // initViews runs after super so the new views can be found. It runs again on every later
        // setContentView call.
        initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViews();
    }
}
