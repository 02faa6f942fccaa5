/*
 * Holds an outgoing image bubble: avatar and image as on the left side, plus a status icon and a
 * progress bar for the send state. All four views are looked up once when the holder is made.
 */
package com.gardedor.define.adapter;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gardedor.define.R;

/**
 * An image bubble: the user's own message, on the right, with its send status.
 */
public class RightImageViewHolder extends BaseViewHolder {

    public final SimpleDraweeView avatar;
    public final SimpleDraweeView content;
    public final SimpleDraweeView statusIcon;
    public final ContentLoadingProgressBar progressBar;

    public RightImageViewHolder(View itemView, int parentTop, int parentHeight) {
        super(itemView, parentTop, parentHeight);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.ad_message_list_item_avatar_sdv);
        content = (SimpleDraweeView) itemView.findViewById(R.id.ad_message_list_item_content_sdv);
        statusIcon = (SimpleDraweeView) itemView.findViewById(R.id.ad_message_list_item_status_sdv);
        // ContentLoadingProgressBar delays its show and hide briefly, so a very short operation
        // may never make it appear.
        progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.ad_message_list_item_progress_bar);
    }
}
