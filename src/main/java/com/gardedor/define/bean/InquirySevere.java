/*
 * Adds a doctor name, an order id and an order to InquiryRecord. The Table and Column annotations
 * store doctorName and orderId in the local table, while order travels only in memory and through
 * parcels. The Parcel constructor must read in the order writeToParcel writes: the superclass
 * fields, then name, id and order. CREATOR rebuilds instances from a parcel.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsafen.apphelp.db.orm.annotation.Column;
import com.valsafen.apphelp.db.orm.annotation.Table;

/**
 * 重症问诊；order 不是列，本地表只存 orderId
 */
@Table
public class InquirySevere extends InquiryRecord {

    @Column
    private String doctorName;

    @Column
    private int orderId;

    /**
     * Has no Column annotation, so the table keeps only orderId; this object never makes a round
     * trip through the table.
     */
    private OrderList order;

    public InquirySevere() {
    }

    public String getDoctorName() {
        return doctorName;
    }

    public int getOrderId() {
        return orderId;
    }

    public OrderList getOrder() {
        return order;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setOrder(OrderList order) {
        this.order = order;
    }

    protected InquirySevere(Parcel in) {
        // Runs first because super.writeToParcel writes the InquiryRecord fields ahead of this
        // class's own fields.
        super(in);
        doctorName = in.readString();
        orderId = in.readInt();
        // The OrderList class loader is needed to rebuild the nested parcelable; a null order
        // written by writeParcelable reads back as null.
        order = in.readParcelable(OrderList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(doctorName);
        dest.writeInt(orderId);
        dest.writeParcelable(order, flags);
    }

    public static final Parcelable.Creator<InquirySevere> CREATOR = new Parcelable.Creator<InquirySevere>() {
        @Override
        public InquirySevere createFromParcel(Parcel in) {
            return new InquirySevere(in);
        }

        @Override
        public InquirySevere[] newArray(int size) {
            return new InquirySevere[size];
        }
    };
}
