/*
 * Chains title, titleColor and then style on one TitleHeader. style ends the chain and returns the
 * header as a RefreshHeader, so the other two must be called first. TitleHeader hides the
 * last-update line, shows one text in every state, and is visible only while a pull or refresh is
 * under way.
 */
package com.gardedor.define.help.refresh;

import android.content.Context;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

/**
 * Builds the app's pull-down header: a classic header showing one title in every state.
 */
public class HeaderBuilder {

    private final TitleHeader header;

    public HeaderBuilder(Context context) {
        header = new TitleHeader(context);
    }

    /**
     * The same title is written into every state's text, so the header never changes its wording
     * while pulled.
     */
    public HeaderBuilder title(String title, int sizeSp) {
        header.setTitle(title);
        header.setTextSizeTitle(sizeSp);
        return this;
    }

    public HeaderBuilder titleColor(int color) {
        // The accent colour is what this header uses for its title colour.
        header.setAccentColor(color);
        return this;
    }

    /**
     * style is the spinner style's index: 0 translate, 1 scale, 2 fixed behind, 3 fixed front,
     * 4 match layout.
     */
    public RefreshHeader style(int style) {
        // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        header.setSpinnerStyle(SpinnerStyle.values[style]);
        return header;
    }

    private static final class TitleHeader extends ClassicsHeader {
        TitleHeader(Context context) {
            super(context);
            // Hides the last-update time line, leaving only the title.
            setEnableLastTime(false);
            // a fixed style leaves the header over the content: it shows only while pulled or refreshing
            setVisibility(INVISIBLE);
        }

        @Override
        public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
            super.onStateChanged(layout, oldState, newState);
            // Runs after super so the header's own state handling comes first, then the view is
            // hidden only on return to None.
            setVisibility(RefreshState.None == newState ? INVISIBLE : VISIBLE);
        }

        void setTitle(String title) {
            // Overwrites all seven state texts so that no later state change brings back a default
            // text.
            mTextPulling = mTextRefreshing = mTextLoading = mTextRelease = mTextFinish = mTextFailed = mTextUpdate = title;
            mTitleText.setText(title);
        }
    }
}
