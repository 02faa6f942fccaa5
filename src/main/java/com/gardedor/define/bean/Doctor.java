/*
 * Stored doctor entity with name, title, image URL and partner identifiers as columns. The Partner
 * object is attached in memory and is carried across parcels with the other fields.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsafen.apphelp.db.orm.annotation.Column;
import com.valsafen.apphelp.db.orm.annotation.Table;

/**
 * 医生；partner 不是列，本地表只存 partnerId
 */
@Table
public class Doctor extends BaseEntity {

    @Column
    private String name;

    @Column
    private String title;

    @Column
    private String imgurl;

    /**
     * 医生在合作方的 id
     */
    @Column
    private String partnerDoctorId;

    @Column
    private int partnerId;

    /**
     * Not a column. It may be null, and writeParcelable and readParcelable carry a null through as
     * null.
     */
    private Partner partner;

    public Doctor() {
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getPartnerDoctorId() {
        return partnerDoctorId;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public Partner getPartner() {
        return partner;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setPartnerDoctorId(String partnerDoctorId) {
        this.partnerDoctorId = partnerDoctorId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public void setPartner(Partner partner) {
        this.partner = partner;
    }

    protected Doctor(Parcel in) {
        super(in);
        name = in.readString();
        title = in.readString();
        imgurl = in.readString();
        partnerDoctorId = in.readString();
        partnerId = in.readInt();
        // Partner's class loader lets readParcelable find Partner's CREATOR. This read is last,
        // matching writeToParcel's order.
        partner = in.readParcelable(Partner.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(imgurl);
        dest.writeString(partnerDoctorId);
        dest.writeInt(partnerId);
        // Written last, after the base fields and the five columns, in the same order the Parcel
        // constructor reads them.
        dest.writeParcelable(partner, flags);
    }

    public static final Parcelable.Creator<Doctor> CREATOR = new Parcelable.Creator<Doctor>() {
        @Override
        public Doctor createFromParcel(Parcel in) {
            return new Doctor(in);
        }

        @Override
        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };
}
