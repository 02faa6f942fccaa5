/*
 * Adds a type and a short text to a SortableItem and makes the result parcelable. The parcel
 * constructor reads the superclass fields first, then type and then shortContent, matching the
 * order writeToParcel writes them.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户菜单项（登录数据中）；type 0 为本地模块，1 为外部模块（详情由请求 13 取得）
 */
public class MenuItem extends SortableItem {

    private int type;

    private String shortContent;

    public MenuItem() {
    }

    public int getType() {
        return type;
    }

    public String getShortContent() {
        return shortContent;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    protected MenuItem(Parcel in) {
        // Must run before the two reads below, because writeToParcel writes the superclass fields
        // first.
        super(in);
        type = in.readInt();
        shortContent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeString(shortContent);
    }

    public static final Parcelable.Creator<MenuItem> CREATOR = new Parcelable.Creator<MenuItem>() {
        @Override
        public MenuItem createFromParcel(Parcel in) {
            return new MenuItem(in);
        }

        @Override
        public MenuItem[] newArray(int size) {
            return new MenuItem[size];
        }
    };
}
