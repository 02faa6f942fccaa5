/*
 * A SimpleDraweeView whose dispatchTouchEvent always returns false, so it never handles touches
 * and each event is reported to its parent as unconsumed.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

public class NoHandleTouchSimpleDraweeView extends SimpleDraweeView {


    public NoHandleTouchSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
