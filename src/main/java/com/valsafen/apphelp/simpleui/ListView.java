/*
 * An android.widget.ListView that lets an optional touch listener see each dispatched event first,
 * and that logs index errors raised while drawing children instead of letting them propagate.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valsafen.apphelp.util.Logger;

public class ListView extends android.widget.ListView {

    private final String logTag = ListView.class.getSimpleName();
    private View.OnTouchListener delegateTouchListener;

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Logs an IndexOutOfBoundsException thrown while drawing children instead of crashing.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            Logger.logError(logTag, e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handelled = false;
        if (delegateTouchListener != null) {
            handelled = delegateTouchListener.onTouch(this, ev);
        }
        // If the delegate returns true, the event counts as consumed and the list's own dispatch
        // is skipped, so scrolling and item clicks never see it; a null delegate or a false result
        // falls through to normal handling.
        return handelled || super.dispatchTouchEvent(ev);
    }

    public void setDelegateDispatchTouchListener(View.OnTouchListener onTouchListener) {
        this.delegateTouchListener = onTouchListener;
    }
}
