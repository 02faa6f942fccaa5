/*
 * Describes a department that can hold child departments of its own type, and carries the whole
 * tree through a Parcel. writeToParcel writes the superclass state, the scalar fields, the
 * hospital and finally the child list. The Parcel constructor reads them in the same order, and
 * createTypedArrayList rebuilds each child through Department.CREATOR. Because of this, nesting is
 * written and read recursively to any depth.
 */
package com.gardedor.define.bean;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class Department extends BaseEntity {
    private String extId;
    private String name;
    private String detail;
    private Hospital hospital;
    private int isDelete;

    public Department() {

    }

    /**
     * Starts empty; after unparceling it holds the list createTypedArrayList builds, or null if
     * null was written.
     */
    private List<Department> downDepartmentList = new ArrayList<Department>();

    public String getDetail() {
        return detail;
    }

    public List<Department> getDownDepartmentList() {
        return downDepartmentList;
    }

    public String getExtId() {
        return extId;
    }

    public Hospital getHospital() {
        return hospital;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public String getName() {
        return name;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDownDepartmentList(List<Department> downDepartmentList) {
        this.downDepartmentList = downDepartmentList;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setHospital(Hospital hospital) {
        this.hospital = hospital;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(extId);
        dest.writeString(name);
        dest.writeString(detail);
        // hospital goes as a Parcelable, so it is read back with Hospital's class loader and
        // returns null if null was written.
        dest.writeParcelable(hospital, flags);
        dest.writeInt(isDelete);
        dest.writeTypedList(downDepartmentList);
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel source) {
            return new Department(source);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    protected Department(Parcel in) {
        super(in);
        extId = in.readString();
        name = in.readString();
        detail = in.readString();
        hospital = in.readParcelable(Hospital.class.getClassLoader());
        isDelete = in.readInt();
        // Must match writeTypedList in writeToParcel
        downDepartmentList = in.createTypedArrayList(Department.CREATOR);
    }
}
