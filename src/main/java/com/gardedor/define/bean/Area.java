/*
 * Stored entity for an area, with name and an indexed cityId column. Labeled lists show it by name
 * with no icon, and it is passed between components as a Parcelable.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardedor.define.label.LabelSupport;
import com.valsafen.apphelp.db.orm.annotation.Column;
import com.valsafen.apphelp.db.orm.annotation.Table;

/**
 * 区县
 */
@Table
public class Area extends BaseEntity implements LabelSupport.Labeled {

    @Column
    private String name;

    @Column(indexed = true)
    private int cityId;

    public Area() {
    }

    /**
     * Sets only id and name, so cityId stays 0.
     */
    public Area(int id, String name) {
        super(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getCityId() {
        return cityId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    @Override
    public int getABC() {
        // 0 means no icon, so AnswerType rows hide it.
        return 0;
    }

    @Override
    public String getABCD() {
        return name;
    }

    protected Area(Parcel in) {
        // Reads in the exact order writeToParcel writes: base fields, then name, then cityId. The
        // two methods must change together.
        super(in);
        name = in.readString();
        cityId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(cityId);
    }

    /**
     * Android finds this public static CREATOR by name when it rebuilds an Area from a parcel.
     */
    public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in) {
            return new Area(in);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}
