/*
 * A RecyclerView locked to a vertical LinearLayoutManager that, after each layout, aligns items to
 * the top while their content is shorter than the view and stacks them from the bottom once they
 * fill it.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * <p>
 * 消息列表，一条条的消息从下往上排列，列表中子条目多的时候Y轴从底往顶排列，列表中子条目少的时候Y轴从顶向下排列。
 * </p>
 */
public class MessageRecyclerView extends RecyclerView {

    private static final String TAG = "MessageRecyclerView";
    private int lastHeight = 0;
    private LinearLayoutManager layoutManager;

    public MessageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutManager(context);
    }

    private void initLayoutManager(Context context) {
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        super.setLayoutManager(layoutManager);
    }

    /**
     * Left empty so callers cannot replace the manager that onLayout toggles, which is why the
     * constructor goes through super.setLayoutManager.
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // lastHeight keeps the first nonzero height and is not updated afterwards; with a height
        // of 800, a scroll range of 500 keeps items at the top, while 1200 stacks them from the
        // end.
        if (lastHeight == 0) {
            lastHeight = getHeight();
        }
        if (computeVerticalScrollRange() < lastHeight) {
            if (layoutManager.getStackFromEnd()) {
                layoutManager.setStackFromEnd(false);
                getAdapter().notifyDataSetChanged();
            }
        } else {
            if (!layoutManager.getStackFromEnd()) {
                layoutManager.setStackFromEnd(true);
                getAdapter().notifyDataSetChanged();
            }
        }
    }
}
