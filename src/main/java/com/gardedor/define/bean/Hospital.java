/*
 * Stored hospital entity. Name, grade, address, the designated flag, coordinates and the indexed
 * cityId are columns. city, distanceToMe and distanceText have no columns but still travel in
 * parcels. distanceToMe starts at 0 and distanceText at null until something sets them.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsafen.apphelp.db.orm.annotation.Column;
import com.valsafen.apphelp.db.orm.annotation.Table;

/**
 * 医院；city 来自服务器数据，本地表只存 cityId
 */
@Table
public class Hospital extends BaseEntity {

    @Column
    private String name;

    /**
     * 医院等级，BizEnums.InsuranceLevel 的 code
     */
    @Column
    private int grade;

    @Column
    private String address;

    /**
     * 1 为定点医院
     */
    @Column
    private int isDesignated;

    @Column
    private double lat;

    @Column
    private double lng;

    @Column(indexed = true)
    private int cityId;

    /**
     * Not a column. It is null until setCity, and a parcel keeps it while the table does not.
     */
    private City city;

    /**
     * Not a column, and 0 until setDistanceToMe is called.
     */
    private double distanceToMe;

    /**
     * Public with no accessors, so callers write it directly. It is parcelled but never stored in
     * the table.
     */
    public String distanceText;

    public Hospital() {
    }

    public String getName() {
        return name;
    }

    public int getGrade() {
        return grade;
    }

    public String getAddress() {
        return address;
    }

    public int getIsDesignated() {
        return isDesignated;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getCityId() {
        return cityId;
    }

    public City getCity() {
        return city;
    }

    public double getDistanceToMe() {
        return distanceToMe;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIsDesignated(int isDesignated) {
        this.isDesignated = isDesignated;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public void setDistanceToMe(double distanceToMe) {
        this.distanceToMe = distanceToMe;
    }

    protected Hospital(Parcel in) {
        // The reads must match writeToParcel exactly: base fields, name, grade, address,
        // isDesignated, lat, lng, cityId, city, distanceToMe, distanceText.
        super(in);
        name = in.readString();
        grade = in.readInt();
        address = in.readString();
        isDesignated = in.readInt();
        lat = in.readDouble();
        lng = in.readDouble();
        cityId = in.readInt();
        // city may be null, and readParcelable then returns null. City's class loader lets it find
        // City's CREATOR.
        city = in.readParcelable(City.class.getClassLoader());
        distanceToMe = in.readDouble();
        distanceText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(grade);
        dest.writeString(address);
        dest.writeInt(isDesignated);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(cityId);
        dest.writeParcelable(city, flags);
        dest.writeDouble(distanceToMe);
        dest.writeString(distanceText);
    }

    public static final Parcelable.Creator<Hospital> CREATOR = new Parcelable.Creator<Hospital>() {
        @Override
        public Hospital createFromParcel(Parcel in) {
            return new Hospital(in);
        }

        @Override
        public Hospital[] newArray(int size) {
            return new Hospital[size];
        }
    };
}
