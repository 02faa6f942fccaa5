/*
 * An EditText whose right drawable is a search icon while empty and a clear icon once it holds
 * text. The text watcher and onFocusChange both switch the icon through setShowClearIcon. A touch
 * released over the right icon area empties the text, which in turn brings back the search icon.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.valsafen.apphelp.R;

/**
 * 带有清除和搜索按钮的EditText
 */
public class SearchEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
    // 清除按钮和搜索按钮的引用
    private Drawable clearIcon, searchIcon;

    /**
     * Passing the platform editTextStyle keeps normal EditText styling when inflated from XML.
     */
    public SearchEditText(Context context, AttributeSet attrs) { this(context, attrs, android.R.attr.editTextStyle); }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIcons();
    }

    private void initIcons() {
        clearIcon = getCompoundDrawables()[2];
        searchIcon = getCompoundDrawables()[2];
        clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.img_edit_text_clear); //获取资源文件
        searchIcon = ContextCompat.getDrawable(getContext(), R.drawable.img_edit_text_search);
        // setCompoundDrawables draws with each drawable's existing bounds, so without these the
        // icons would have no size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
        setShowClearIcon(false);
        // Registering itself means every edit calls onTextChanged, which swaps the icon.
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only x is tested: with width 400, right padding 10 and a 48 px icon, a release
                // between 342 and 390 clears the text.
                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    this.setText("");
                }
            }
        }
        // The event still goes to super so cursor and focus handling keep working.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setShowClearIcon(getText().length() > 0);// 内容不为空显示清除按钮
    }

    /**
     * 根据参数在右侧显示清除按钮或搜索按钮，调用setCompoundDrawables为EditText绘制上去
     */
    protected void setShowClearIcon(boolean show) {
        Drawable rightIcon = show ? clearIcon : searchIcon;
        // Only the right slot (index 2) changes; left, top and bottom drawables are kept.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightIcon, getCompoundDrawables()[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setShowClearIcon(s.length() > 0);// 动态显示和移除
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
