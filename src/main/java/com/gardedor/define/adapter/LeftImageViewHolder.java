/*
 * Adds the sender's avatar and an image content view to the chat row holder. Both are looked up
 * once from the item layout.
 */
package com.gardedor.define.adapter;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gardedor.define.R;

/**
 * An image bubble: a received message, on the left.
 */
public class LeftImageViewHolder extends BaseViewHolder {

    public final SimpleDraweeView avatar;
    public final SimpleDraweeView content;

    public LeftImageViewHolder(View itemView, int parentTop, int parentHeight) {
        super(itemView, parentTop, parentHeight);
        // The layout must contain these ids, because findViewById returns null for a missing one
        // and the field would stay null.
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.ad_message_list_item_avatar_sdv);
        content = (SimpleDraweeView) itemView.findViewById(R.id.ad_message_list_item_content_sdv);
    }
}
