/*
 * A membership card record layered on BaseEntity that can travel between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must keep the same field order:
 * BaseEntity's data first through super, then vip, type, status, vipNumber, startDate and endDate.
 * Reordering one side without the other misreads every field after the change.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class VipCard extends BaseEntity implements Parcelable {
    /**
     * CREATOR is the static factory Android looks up to rebuild cards from a Parcel and to
     * allocate arrays of them.
     */
    public static final Creator<VipCard> CREATOR = new Creator<VipCard>() {
        public VipCard createFromParcel(Parcel parcel) {
            return new VipCard(parcel);
        }

        public VipCard[] newArray(int size) {
            return new VipCard[size];
        }
    };
    private Date endDate;
    private Date startDate;
    private int status;
    private int type;
    private VipProduct vip;
    private String vipNumber;

    public VipCard() {
    }

    protected VipCard(Parcel parcel) {
        super(parcel);
        // The VipProduct is read with its own class's loader so the parcel can recreate that
        // class.
        this.vip = ((VipProduct) parcel.readParcelable(VipProduct.class.getClassLoader()));
        this.type = parcel.readInt();
        this.status = parcel.readInt();
        this.vipNumber = parcel.readString();
        // Dates travel as Serializable values, so each read yields a new Date object holding the
        // same time.
        this.startDate = ((Date) parcel.readSerializable());
        this.endDate = ((Date) parcel.readSerializable());
    }

    public int describeContents() {
        return 0;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public int getStatus() {
        return this.status;
    }

    public int getType() {
        return this.type;
    }

    public VipProduct getVip() {
        return this.vip;
    }

    public String getVipNumber() {
        return this.vipNumber;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVip(VipProduct vip) {
        this.vip = vip;
    }

    public void setVipNumber(String vipNumber) {
        this.vipNumber = vipNumber;
    }


    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(this.vip, flags);
        parcel.writeInt(this.type);
        parcel.writeInt(this.status);
        parcel.writeString(this.vipNumber);
        parcel.writeSerializable(this.startDate);
        parcel.writeSerializable(this.endDate);
    }
}
