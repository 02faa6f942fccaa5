/*
 * Adds a name, an external id and a sort number to BaseEntity, all marked as database columns, and
 * orders instances by ascending sort number. The Parcel constructor and writeToParcel must agree
 * on the order name, extId, sortNumber after the parent's fields.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 拥有排序号的可排序的类
 */

public class SortableItem extends BaseEntity implements Comparable<SortableItem> {

    @com.valsafen.apphelp.db.orm.annotation.Column
    private String extId;

    @com.valsafen.apphelp.db.orm.annotation.Column
    private String name;

    @com.valsafen.apphelp.db.orm.annotation.Column
    private int sortNumber;

    public SortableItem() {
    }

    /**
     * Passes the id to BaseEntity and leaves extId null and sortNumber 0.
     */
    public SortableItem(int id, String name) {
        super(id);
        this.name = name;
    }

    @Override
    public int compareTo(SortableItem another) {
        // A null argument sorts after this item. Equal sort numbers return 0 whatever the name or
        // id, and a smaller number sorts first, for example 3 against 7 gives -1.
        if (another == null) {
            return -1;
        } else if (sortNumber < another.getSortNumber()) {
            return -1;
        } else if (sortNumber > another.getSortNumber()) {
            return 1;
        } else {
            return 0;
        }
    }

    public String getExtId() {
        return extId;
    }

    public String getName() {
        return name;
    }

    public int getSortNumber() {
        return sortNumber;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    protected SortableItem(Parcel in) {
        super(in);
        name = in.readString();
        extId = in.readString();
        sortNumber = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(extId);
        dest.writeInt(sortNumber);
    }

    /**
     * Creator used for Android parcel unmarshalling; it calls the protected Parcel constructor.
     */
    public static final Parcelable.Creator<SortableItem> CREATOR = new Parcelable.Creator<SortableItem>() {
        @Override
        public SortableItem createFromParcel(Parcel in) {
            return new SortableItem(in);
        }

        @Override
        public SortableItem[] newArray(int size) {
            return new SortableItem[size];
        }
    };
}
