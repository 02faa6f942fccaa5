/*
 * Extends the platform EditText to remember every text watcher added, so that all of them can be
 * removed in one call. It also carries a watcher that groups input into blocks of four separated
 * by spaces. That watcher measures length and spaces before a change, decides in onTextChanged
 * whether to reformat, and rewrites the text and cursor afterwards.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class EditText extends android.widget.EditText {
	public static abstract class EmptyTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	}

	public static interface OnSelectionChangedListener {
	}

	public static class SpaceFormatTextWatcher implements TextWatcher {
		private EditText editText;
		private boolean formatting = true;
		private int lengthBeforeChange = 0;
		private int spaceCountBeforeChange = 0;
		private int lengthAfterChange = 0;
		private int spacesAdded = 0;

		public SpaceFormatTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (formatting) {
				int selectionEnd = editText.getSelectionEnd();
				// Existing spaces are stripped first, so the grouping is rebuilt from scratch on
				// each pass.
				String str = s.toString().replaceAll(" ", "");
				StringBuilder sb = new StringBuilder(str);
				spacesAdded = 0;
				// insert a space after every group of four characters
				for (int i = 0, len = str.length(), ind = 1; i < len; i++) {
					if ((i + 1) % 4 == 0) {
						sb.insert(i + ind, ' ');
						ind++;
						spacesAdded++;
					}
				}
				// For 12345678 the loop yields "1234 5678 " with spacesAdded 2, and the trailing
				// space is dropped here; 12345 yields "1234 5".
				if (sb.toString().endsWith(" ")) sb.deleteCharAt(sb.length() - 1);
				// setText re-enters this watcher; onTextChanged recomputes the flag, so a nested
				// pass stops once the length stays the same.
				editText.setText(sb);
				// Moves the cursor right by the number of newly added spaces, so it stays after
				// the same typed character.
				if (spacesAdded > spaceCountBeforeChange) selectionEnd += spacesAdded - spaceCountBeforeChange;
				if (selectionEnd > sb.length() || selectionEnd + 1 == sb.length()) selectionEnd = sb.length();
				else if (selectionEnd < 0) selectionEnd = 0;
				editText.setSelection(selectionEnd);
				formatting = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			lengthBeforeChange = s.length();
			spaceCountBeforeChange = 0;
			for (int i = 0; i < lengthBeforeChange; i++) {
				if (s.charAt(i) == ' ') spaceCountBeforeChange++;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			lengthAfterChange = s.length();
			// Reformats only when the length changed and is at least four, for example on typing
			// the fourth character of 1234.
			formatting = lengthAfterChange != lengthBeforeChange && lengthAfterChange > 3;
		}
	}

	private OnSelectionChangedListener selectionChangedListener;

	private List<TextWatcher> watchers;

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void clearTextChangedListeners() {
		if (watchers != null) {
			// iterate over a copy, removeTextChangedListener modifies the list
			for (TextWatcher watcher : new ArrayList<TextWatcher>(watchers)) {
				removeTextChangedListener(watcher);
			}
			watchers.clear();
		}
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		// The list mirrors the watchers registered with the base class, so
		// clearTextChangedListeners can find them.
		if (watchers == null) watchers = new ArrayList<TextWatcher>();
		watchers.add(watcher);
		super.addTextChangedListener(watcher);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher) {
		if (watchers != null && watchers.size() > 0) {
			// Removes only the first matching entry; the base class is asked to remove the watcher
			// whether or not it was tracked.
			int ind = watchers.indexOf(watcher);
			if (ind >= 0 && ind < watchers.size()) watchers.remove(ind);
		}
		super.removeTextChangedListener(watcher);
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
		this.selectionChangedListener = listener;
	}
}
