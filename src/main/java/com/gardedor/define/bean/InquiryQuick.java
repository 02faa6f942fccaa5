/*
 * Extends InquiryRecord with a status code string, a doctorId column and an in-memory doctor. Its
 * parcel layout puts the parent's fields first and these three after them.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsafen.apphelp.db.orm.annotation.Column;
import com.valsafen.apphelp.db.orm.annotation.Table;

/**
 * 快速问诊；doctor 不是列，本地表只存 doctorId
 */
@Table
public class InquiryQuick extends InquiryRecord {

    /**
     * BizEnums.QuestionStatus 的 code
     */
    @Column
    private String status;

    @Column
    private int doctorId;

    /**
     * Null until setDoctor is called, and nothing here fills it from doctorId.
     */
    private Doctor doctor;

    public InquiryQuick() {
    }

    public String getStatus() {
        return status;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    protected InquiryQuick(Parcel in) {
        // super.writeToParcel runs first when writing, so the parent's fields are read first here.
        // Then come status, doctorId and doctor in that order.
        super(in);
        status = in.readString();
        doctorId = in.readInt();
        doctor = in.readParcelable(Doctor.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(status);
        dest.writeInt(doctorId);
        dest.writeParcelable(doctor, flags);
    }

    public static final Parcelable.Creator<InquiryQuick> CREATOR = new Parcelable.Creator<InquiryQuick>() {
        @Override
        public InquiryQuick createFromParcel(Parcel in) {
            return new InquiryQuick(in);
        }

        @Override
        public InquiryQuick[] newArray(int size) {
            return new InquiryQuick[size];
        }
    };
}
