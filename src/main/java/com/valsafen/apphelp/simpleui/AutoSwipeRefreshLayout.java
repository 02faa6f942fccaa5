/*
 * Wraps the support-library swipe refresh layout so that touches can be blocked while a refresh
 * runs, and so that an optional listener sees each touch first. setRefreshing records the state
 * that dispatchTouchEvent reads.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoSwipeRefreshLayout extends SwipeRefreshLayout {
	private boolean refreshing = false;
	private OnTouchListener delegateTouchListener;
	private boolean touchEnabledWhileRefreshing = false;

	public AutoSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true consumes the event, so neither the delegate nor the children see touches
		// while refreshing unless this is allowed.
		if (refreshing && !touchEnabledWhileRefreshing)
			return true;
		if (delegateTouchListener != null) {
			if (delegateTouchListener.onTouch(this, ev))
				return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setDelegateDispatchTouchListener(OnTouchListener delegate) {
		delegateTouchListener = delegate;
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		super.setRefreshing(refreshing);

		this.refreshing = refreshing;
	}

	public void setTouchEnabledWhileRefreshing(boolean enabled) {
		touchEnabledWhileRefreshing = enabled;
	}
}
