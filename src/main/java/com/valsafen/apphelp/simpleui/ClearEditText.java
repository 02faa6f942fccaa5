/*
 * Edit text that shows a clear icon at its right edge while it has text, focus and is enabled, and
 * empties itself when that icon is tapped. The right compound drawable slot is reserved for the
 * icon: the public setter drops any right drawable, and only setClearIconVisible writes that slot
 * through super. Focus and text listeners toggle the icon, and a touch released over it clears the
 * text.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valsafen.apphelp.R;

public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
	@SuppressWarnings("unused")
	private static final String TAG = "ClearEditText";

	private Drawable clearIcon;
	private boolean enabled = true;

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initClearIcon();
	}

	private void initClearIcon() {
		clearIcon = getCompoundDrawables()[2];
		// Falls back to the packaged clear drawable; bounds are set here because
		// setCompoundDrawables draws using whatever bounds the drawable already has.
		if (clearIcon == null) clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.img_edit_text_clear);
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While disabled through setEnabled, every touch is consumed, so the field ignores input.
		if (!enabled)
			return true;
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && isEnabled() && getText().length() > 0);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setClearIconVisible(s.length() > 0 && isEnabled());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null) {
			// The hit zone is the icon's width just inside the right padding; with width 400,
			// padding 20 and icon 48, an up event at an x between 332 and 380 clears the text.
			boolean isClear = event.getAction() == MotionEvent.ACTION_UP
					&& event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()
					&& event.getX() < getWidth() - getPaddingRight();
			if (isClear) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIcon : null;
		super.setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
				getCompoundDrawables()[3]);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawables(left, top, null, bottom);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.enabled = enabled;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Puts the cursor at the end of the new text, or at 0 when the text is null or empty.
		if (isEnabled() && isFocused()) {
			setSelection(TextUtils.isEmpty(text) ? 0 : text.length());
		}
	}
}
