/*
 * Holds one image entry for a list or banner: an image URL, an integer id and a click listener,
 * each set and read through plain accessors with no checks.
 */
package com.gardedor.define.bean;

import android.view.View;

public class BannerItem {

    private String url;

    private int id;

    private View.OnClickListener onClickListener;

    public int getId() {
        return id;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public String getUrl() {
        return url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
