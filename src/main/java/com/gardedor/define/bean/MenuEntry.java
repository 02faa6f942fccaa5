/*
 * Holds one menu entry as an int res, a text, an action string, a badge count and a click
 * listener, each stored and returned as given. No field depends on another, so badgeCount may be
 * zero or negative and the listener or action may be null; the code that shows the entry decides
 * what these values mean.
 */
package com.gardedor.define.bean;

import android.view.View;

public class MenuEntry {

    private int res;

    private View.OnClickListener onClickListener;

    private String text;

    private String action;

    private int badgeCount;

    public String getAction() {
        return action;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public int getRes() {
        return res;
    }

    public String getText() {
        return text;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public void setText(String text) {
        this.text = text;
    }
}
