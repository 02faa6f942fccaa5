/*
 * Extends BaseEntity with a name, which is appended to the parent's log text and written to a
 * Parcel after the parent's fields.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 拥有名字的 bean
 */

public class NamedBean extends BaseEntity {

    private String name;

    public NamedBean() {
    }

    public String getName() {
        return name;
    }

    @Override
    public StringBuilder obtainBeanValueLog() {
        // Copies the parent's log builder and appends the name, so a null name prints as "null".
        return new StringBuilder(super.obtainBeanValueLog())
                .append("name: ").append(getName());
    }

    public void setName(String name) {
        this.name = name;
    }

    protected NamedBean(Parcel in) {
        super(in);
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }

    /**
     * Rebuilds instances through the Parcel constructor, which reads the name after super(in) in
     * the same order writeToParcel wrote it.
     */
    public static final Parcelable.Creator<NamedBean> CREATOR = new Parcelable.Creator<NamedBean>() {
        @Override
        public NamedBean createFromParcel(Parcel in) {
            return new NamedBean(in);
        }

        @Override
        public NamedBean[] newArray(int size) {
            return new NamedBean[size];
        }
    };
}
