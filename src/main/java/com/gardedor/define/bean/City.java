/*
 * Stored city entity whose objects can also act as section titles in a letter-grouped list. name,
 * spellName and sortLetter are columns. type has no column and lives only in memory and in
 * parcels.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsafen.apphelp.db.orm.annotation.Column;
import com.valsafen.apphelp.db.orm.annotation.Table;

/**
 * 城市；type 为 SECTION 时是字母分组的标题行
 */
@Table
public class City extends BaseEntity {

    @Column
    private String name;

    /**
     * 拼音，首字母用于排序
     */
    @Column
    private String spellName;

    @Column
    private char sortLetter;

    /**
     * Not a column, so the local table never holds it.
     */
    private int type;

    public City() {
    }

    /**
     * Builds a section title row: only type and its letter are set, and name and spellName stay
     * null.
     */
    public City(int type, char sortLetter) {
        this.type = type;
        this.sortLetter = sortLetter;
    }

    public String getName() {
        return name;
    }

    public String getSpellName() {
        return spellName;
    }

    public char getSortLetter() {
        return sortLetter;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpellName(String spellName) {
        this.spellName = spellName;
    }

    public void setSortLetter(char sortLetter) {
        this.sortLetter = sortLetter;
    }

    public void setType(int type) {
        this.type = type;
    }

    protected City(Parcel in) {
        super(in);
        name = in.readString();
        spellName = in.readString();
        // The char travels as an int. writeInt widens it and the cast narrows it back, so 'B' goes
        // over as 66.
        sortLetter = (char) in.readInt();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(spellName);
        dest.writeInt(sortLetter);
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
