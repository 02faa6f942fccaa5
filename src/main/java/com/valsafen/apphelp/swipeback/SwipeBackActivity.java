/*
 * Base activity that wraps each page in a SwipeBackLayout, so that a drag from the edge can close
 * it, and links that page to the page that launched it. onCreate registers the activity with
 * SwipeBackManager before initSwipeBack runs, because the previous page is looked up in the
 * manager's stack. onPostCreate then attaches the layout. Every start method writes the caller's
 * class name into the intent, and the new page uses that name to pick the earlier activity that
 * becomes its layout's swipe listener. That activity's onSwipeScroll then shifts its own layout.
 */
package com.valsafen.apphelp.swipeback;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.valsafen.apphelp.util.DensityUtil;
import com.valsafen.apphelp.util.Logger;

/**
 * 支持滑动返回的Activity基类
 */
public abstract class SwipeBackActivity extends AppCompatActivity implements SwipeBackCallback {
    /**
     * 是否支持滑动返回
     */
    protected abstract boolean canSwipeBack();

    /**
     * 是否支持全屏滑动
     */
    protected abstract boolean isTranslucentEnabled();

    /**
     * 获取滑动的边界值
     */
    protected abstract int getEdgeSize();

    /**
     * 获取页面
     */
    protected abstract SwipeBackActivity getActivity();

    private SwipeBackLayout swipeLayout;
    /**
     * Largest leftward shift in pixels used by onSwipeScroll; initSwipeBack replaces the 500
     * default with one third of the screen width, e.g. 360 on a 1080-pixel-wide screen.
     */
    private int slideDistance = 500;

    /**
     * These private setters return getActivity() so calls can be chained; each forwards to the
     * layout except setSlideDistance, which only stores the field.
     */
    private SwipeBackActivity setScrollPercent(float percent) {
        swipeLayout.setScrollPercent(getActivity(), percent);
        return getActivity();
    }

    private SwipeBackActivity setPageTranslucent(boolean translucent) {
        swipeLayout.setPageTranslucent(translucent);
        return getActivity();
    }

    private SwipeBackActivity setSlideDistance(int distance) {
        this.slideDistance = distance;
        return getActivity();
    }

    private SwipeBackActivity setEdgeSize(int edgeSize) {
        swipeLayout.setEdgeSize(edgeSize);
        return getActivity();
    }

    /**
     * Swipe back is enabled only when the subclass allows the gesture and translucency and
     * SwipeBackLayout.isTranslucent reports support; the layout is asked to make the page
     * translucent only when that support is missing.
     */
    private void initSwipeBack() {
        // 是否能全屏滑动支持
        boolean canSwipeTranslucent = SwipeBackLayout.isTranslucent(this);

        // 设置透明背景
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        swipeLayout = new SwipeBackLayout(getActivity());
        swipeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setGestureEnabled(canSwipeBack());
        setScrollPercent(0.5f);
        setSwipeBackEnabled(canSwipeTranslucent && canSwipeBack() && isTranslucentEnabled());
        setSlideDistance(DensityUtil.getScreenWidth(this) / 3);
        setEdgeSize(getEdgeSize());
        setPageTranslucent(!canSwipeTranslucent);

    }

    private void attachSwipeLayout() {
        swipeLayout.attachTo(getActivity());
    }

    @Override
    public void onSwipeBackFinished() {
    }

    @Override
    public void onSwipeScroll(float scrollPercent, int leftOffset) {
        // View.setX is an API 11 method; this branch runs only above HONEYCOMB.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
            final float fScrollPercent = 1.0f - scrollPercent;
            // The shift shrinks as the drag grows: with slideDistance 360 and scrollPercent 0.4,
            // fScrollPercent is 0.6 and x becomes -216; at 1.0 it reaches 0, and the min keeps x
            // from ever going positive.
            swipeLayout.setX(Math.min(-slideDistance * Math.max(fScrollPercent, 0.0f), 0.0f));
            // A zero percent would leave the layout at -slideDistance, so it is put back at 0.
            if (scrollPercent == 0.0f) {
                swipeLayout.setX(0.0f);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackManager.addActivity(getActivity());
        initSwipeBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing this page from the shared stack stops later pages from choosing it as their
        // previous page.
        SwipeBackManager.removeActivity(getActivity());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        attachSwipeLayout();
    }

    protected void setGestureEnabled(boolean enableGesture) {
        swipeLayout.setEnableGesture(enableGesture);
        attachSwipeLayout();
    }

    /**
     * The caller name from the intent picks the previous page. When there is no intent, no extra
     * or no match, the listener is null, which is the same result as disabling.
     */
    protected SwipeBackActivity setSwipeBackEnabled(boolean enableSwipe) {
        if (enableSwipe) {
            String intentExtra = null;
            if (getIntent() != null) {
                intentExtra = getIntent().getStringExtra(SwipeBackManager.TAG_INTENT_CALLING_ACTIVITY);
            }
            SwipeBackActivity preActivity = SwipeBackManager.findPreviousActivity(getActivity(),intentExtra);
            Logger.log("ABaseSwipeBackActivity", getActivity().getClass().getSimpleName()
                    + (preActivity == null ? ", prePageListener is null"
                    : (", prePageListener is " + preActivity.getClass().getSimpleName())));
            swipeLayout.setSwipeListener(preActivity);
        } else {
            swipeLayout.setSwipeListener(null);
        }
        return getActivity();
    }

    @Override
    public void startActivity(Intent intent) {
        // Stores this activity's full class name so the started page can find this instance in
        // SwipeBackManager's stack; the other start overloads do the same.
        intent.putExtra(SwipeBackManager.TAG_INTENT_CALLING_ACTIVITY, getActivity().getClass().getName());
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        intent.putExtra(SwipeBackManager.TAG_INTENT_CALLING_ACTIVITY, getActivity().getClass().getName());
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra(SwipeBackManager.TAG_INTENT_CALLING_ACTIVITY, getActivity().getClass().getName());
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        intent.putExtra(SwipeBackManager.TAG_INTENT_CALLING_ACTIVITY, getActivity().getClass().getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
