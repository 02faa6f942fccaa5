/*
 * Message entry: a SortableItem with a description and an unread count, passed through a Parcel.
 * writeToParcel writes description after the superclass state and then the count. The Parcel
 * constructor, reached through CREATOR, reads them in that same order.
 */
package com.gardedor.define.bean;

import android.os.Parcel;

public class MessageBean extends SortableItem {
    public MessageBean() { }

    private String description;
    /**
     * Starts at 0 for new entries; an unparceled entry takes the value read from the Parcel
     * instead.
     */
    private int unReadTotalCount = 0;


    protected MessageBean(Parcel in) {
        super(in);
        description = in.readString();
        unReadTotalCount = in.readInt();
    }

    public String getDescription() {
        return description;
    }

    public int getUnReadTotalCount() {
        return unReadTotalCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUnReadTotalCount(int unReadTotalCount) {
        this.unReadTotalCount = unReadTotalCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeInt(unReadTotalCount);
    }

    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel source) {
            return new MessageBean(source);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };
}
