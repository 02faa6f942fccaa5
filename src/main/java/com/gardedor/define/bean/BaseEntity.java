/*
 * Abstract base that gives subclasses an int key, a last-update Date and an update-type int, marks
 * them for the ORM through @Column, and makes them Parcelable. Subclasses call the protected
 * Parcel constructor and writeToParcel through super, so these three values come first in their
 * parcel and in this order.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsafen.apphelp.db.orm.annotation.Column;

import java.util.Date;

/**
 * bean抽象父类
 */
public abstract class BaseEntity implements Parcelable {
    public static final int SECTION = 0;
    public static final int ITEM = 1;

    @Column(primaryKey = true)
    private int id;

    @Column(dateFormat = "yyyy-MM-dd HH:mm:ss")
    private Date lastupdate;

    @Column
    private int updateType;

    public BaseEntity() {
    }

    public BaseEntity(int id) {
        this.id = id;
    }

    public BaseEntity(int id, Date lastupdate) {
        this.id = id;
        this.lastupdate = lastupdate;
    }

    public int getId() {
        return id;
    }

    public Date getLastupdate() {
        return lastupdate;
    }

    public int getUpdateType() {
        return updateType;
    }

    /**
     * 对象属性值日志
     */
    public StringBuilder obtainBeanValueLog() {
        // For id 5, no lastupdate and updateType 2 this gives "id:5, lastupdate:null,
        // updateType:2"; a StringBuilder is returned so callers can keep appending their own
        // fields.
        return new StringBuilder().append("id").append(":").append(this.getId()).append(", ")
                .append("lastupdate").append(":").append(this.getLastupdate()).append(", ")
                .append("updateType").append(":").append(this.getUpdateType());
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastupdate(Date lastupdate) {
        this.lastupdate = lastupdate;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor below, which reads the same three
        // values in the same sequence.
        dest.writeInt(this.id);
        dest.writeSerializable(this.lastupdate);
        dest.writeInt(this.updateType);
    }

    protected BaseEntity(Parcel in) {
        this.id = in.readInt();
        this.lastupdate = (Date) in.readSerializable();
        this.updateType = in.readInt();
    }

}
