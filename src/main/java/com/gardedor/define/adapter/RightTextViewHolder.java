/*
 * Holds an outgoing text bubble: avatar and text, plus a status icon and a progress bar for the
 * send state. All four views are looked up once when the holder is made.
 */
package com.gardedor.define.adapter;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gardedor.define.R;

/**
 * A text bubble: the user's own message, on the right, with its send status.
 */
public class RightTextViewHolder extends BaseViewHolder {

    public final SimpleDraweeView avatar;
    public final TextView content;
    public final SimpleDraweeView statusIcon;
    public final ContentLoadingProgressBar progressBar;

    public RightTextViewHolder(View itemView, int parentTop, int parentHeight) {
        super(itemView, parentTop, parentHeight);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.ad_message_list_item_avatar_sdv);
        // Only the content id differs from the image bubble (content_tv here, content_sdv there).
        // The avatar, status and progress ids are shared.
        content = (TextView) itemView.findViewById(R.id.ad_message_list_item_content_tv);
        statusIcon = (SimpleDraweeView) itemView.findViewById(R.id.ad_message_list_item_status_sdv);
        progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.ad_message_list_item_progress_bar);
    }
}
