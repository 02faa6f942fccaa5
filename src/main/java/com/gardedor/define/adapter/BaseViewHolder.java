/*
 * Common base of the four chat bubble holders. It looks up the date view once and keeps the two
 * list measurements given when the holder is made.
 */
package com.gardedor.define.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gardedor.define.R;

/**
 * A chat list row: the message time above it, and the list's top in the window and height when
 * the row was made (they place the long-press menu).
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public final TextView dateText;
    /**
     * Fixed at construction, so these go stale if the list moves or resizes while the holder is in
     * use.
     */
    public final int parentTop;
    public final int parentHeight;

    public BaseViewHolder(View itemView, int parentTop, int parentHeight) {
        super(itemView);
        this.parentTop = parentTop;
        this.parentHeight = parentHeight;
        dateText = (TextView) itemView.findViewById(R.id.ad_message_list_item_date_tv);
    }
}
