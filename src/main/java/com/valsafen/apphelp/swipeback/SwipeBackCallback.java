package com.valsafen.apphelp.swipeback;

/**
 * swipe回调事件
 */
public interface SwipeBackCallback {
    /**
     * 滚动事件
     *
     * @param scrollPercent 滚动的百分比
     * @param leftOffset    滚动的偏移
     */
    void onSwipeScroll(float scrollPercent, int leftOffset);

    /**
     * 滑动返回完成时回调
     */
    void onSwipeBackFinished();
}
