/*
 * Parcelable occupation category that extends SortableItem with a list of child categories, so a
 * whole tree of categories passes through a Parcel recursively.
 */
package com.gardedor.define.bean;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class Occupation extends SortableItem {


    //下一级职业分类
    private List<Occupation> downLevelOccupations = new ArrayList<>();

    public Occupation() {
    }

    public List<Occupation> getDownLevelOccupations() {
        return downLevelOccupations;
    }

    public void setDownLevelOccupations(List<Occupation> downLevelOccupations) {
        this.downLevelOccupations = downLevelOccupations;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Children are written after the superclass fields; the Parcel constructor below must read
        // them back in that same position.
        dest.writeTypedList(this.downLevelOccupations);
    }

    protected Occupation(Parcel in) {
        super(in);
        // Each child is rebuilt through CREATOR, which recurses into this constructor for every
        // deeper level.
        this.downLevelOccupations = in.createTypedArrayList(Occupation.CREATOR);
    }

    public static final Creator<Occupation> CREATOR = new Creator<Occupation>() {
        @Override
        public Occupation createFromParcel(Parcel source) {
            return new Occupation(source);
        }

        @Override
        public Occupation[] newArray(int size) {
            return new Occupation[size];
        }
    };
}
