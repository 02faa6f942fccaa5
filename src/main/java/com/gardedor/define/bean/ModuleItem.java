/*
 * Holds one module tile: an icon resource id, a title, a badge count, an external id string and a
 * click listener. The fields are independent and unchecked, so iconResId stays 0 and the strings
 * and listener stay null until set. extId is kept as an opaque string for callers to match
 * against.
 */
package com.gardedor.define.bean;

import android.view.View;

public class ModuleItem {

    private int iconResId;

    private View.OnClickListener onClickListener;

    private String title;

    private int badgeCount;

    private String extId;

    public int getBadgeCount() {
        return badgeCount;
    }

    public String getExtId() {
        return extId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public String getTitle() {
        return title;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
