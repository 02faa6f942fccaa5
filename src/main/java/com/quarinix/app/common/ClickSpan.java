/*
 * Clickable text span that forwards clicks to a supplied listener, ignores clicks when the
 * listener is null, and draws its text underlined.
 */
package com.quarinix.app.common;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan implements View.OnClickListener {

	private final View.OnClickListener listener;

	public ClickSpan(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			listener.onClick(view);
		}
	}

	/**
	 * Skips super, so the link colour is not applied; only the underline is set on the paint.
	 */
	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setUnderlineText(true);
	}

}
