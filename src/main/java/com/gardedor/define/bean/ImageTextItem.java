/*
 * Holds one entry with an icon URL, a text label, an integer id and a click listener, which is
 * BannerItem's data plus text; every field is set and read through accessors that do no checks.
 */
package com.gardedor.define.bean;

import android.view.View;

public class ImageTextItem {

    private String iconUrl;

    private int id;

    private View.OnClickListener onClickListener;

    private String text;

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public String getText() {
        return text;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setText(String text) {
        this.text = text;
    }
}
