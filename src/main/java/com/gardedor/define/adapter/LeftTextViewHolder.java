/*
 * Adds the sender's avatar and a text content view to the chat row holder. Both are looked up once
 * from the item layout.
 */
package com.gardedor.define.adapter;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gardedor.define.R;

/**
 * A text bubble: a received message, on the left.
 */
public class LeftTextViewHolder extends BaseViewHolder {

    public final SimpleDraweeView avatar;
    public final TextView content;

    public LeftTextViewHolder(View itemView, int parentTop, int parentHeight) {
        super(itemView, parentTop, parentHeight);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.ad_message_list_item_avatar_sdv);
        // The text bubbles use the content_tv id, while the image bubbles use content_sdv for a
        // drawee.
        content = (TextView) itemView.findViewById(R.id.ad_message_list_item_content_tv);
    }
}
