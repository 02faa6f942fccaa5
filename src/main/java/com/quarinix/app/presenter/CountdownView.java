package com.quarinix.app.presenter;

/**
 * Callbacks from CountdownPresenter; the value passed to onTick is clamped at 0.
 */
public interface CountdownView {

    /**
     * @param seconds remaining ticks, never below 0
     */
    void onTick(long seconds);

    void onFinish();
}
