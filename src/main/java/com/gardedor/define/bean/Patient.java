/*
 * Parcelable record of one person held by a user: identity documents, contact, birthday, gender,
 * marital and social-security flags, a product code and name, and relationship and occupation as
 * SortableItem values. It is built either empty through setters or from a Parcel via CREATOR, and
 * writeToParcel and the Parcel constructor share one fixed field sequence.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Patient implements Parcelable {

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so 0 is the flag value to
        // return.
        return 0;
    }

    /**
     * writeToParcel and the Parcel constructor follow the declaration order of these fields; a new
     * field has to go into the same relative spot in both methods.
     */
    private int id;
    private String name;
    private String idcard;
    private String passport;
    private String phone;
    private int gender;
    private String birthday;
    private int isdefault;
    private String GUID;
    private String idcardUrlF;
    private String idcardUrlB;
    private String productCode;
    private String productName;
    //关系
    private SortableItem relationship;
    //职业
    private SortableItem occupation;
    //婚姻状况
    private int married;
    //是否有社保
    private int socialSecurityFlag;

    public String getBirthday() {
        return birthday;
    }

    public String getGUID() {
        return GUID;
    }

    public int getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getIdcardUrlB() {
        return idcardUrlB;
    }

    public String getIdcardUrlF() {
        return idcardUrlF;
    }

    public int getIsdefault() {
        return isdefault;
    }

    public int getMarried() {
        return married;
    }

    public String getName() {
        return name;
    }

    public SortableItem getOccupation() {
        return occupation;
    }

    public String getPassport() {
        return passport;
    }

    public String getPhone() {
        return phone;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public SortableItem getRelationship() {
        return relationship;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setIdcardUrlB(String idcardUrlB) {
        this.idcardUrlB = idcardUrlB;
    }

    public void setIdcardUrlF(String idcardUrlF) {
        this.idcardUrlF = idcardUrlF;
    }

    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }

    public void setMarried(int married) {
        this.married = married;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOccupation(SortableItem occupation) {
        this.occupation = occupation;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRelationship(SortableItem relationship) {
        this.relationship = relationship;
    }

    public int getSocialSecurityFlag() {
        return socialSecurityFlag;
    }

    public void setSocialSecurityFlag(int socialSecurityFlag) {
        this.socialSecurityFlag = socialSecurityFlag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go through writeString, which carries null as well as text; the ints are written
        // raw, so an unset int arrives as 0.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.idcard);
        dest.writeString(this.passport);
        dest.writeString(this.phone);
        dest.writeInt(this.gender);
        dest.writeString(this.birthday);
        dest.writeInt(this.isdefault);
        dest.writeString(this.GUID);
        dest.writeString(this.idcardUrlF);
        dest.writeString(this.idcardUrlB);
        dest.writeString(this.productCode);
        dest.writeString(this.productName);
        // writeParcelable records the concrete class name before the object, so a subclass of
        // SortableItem stored here is rebuilt as that subclass if the class loader can find it.
        dest.writeParcelable(this.relationship, flags);
        dest.writeParcelable(this.occupation, flags);
        dest.writeInt(this.married);
        dest.writeInt(this.socialSecurityFlag);
    }

    /**
     * Empty constructor for building a patient field by field through the setters.
     */
    public Patient() {
    }

    protected Patient(Parcel in) {
        // Reads must mirror writeToParcel exactly; one value read out of turn shifts every later
        // read onto the wrong bytes.
        this.id = in.readInt();
        this.name = in.readString();
        this.idcard = in.readString();
        this.passport = in.readString();
        this.phone = in.readString();
        this.gender = in.readInt();
        this.birthday = in.readString();
        this.isdefault = in.readInt();
        this.GUID = in.readString();
        this.idcardUrlF = in.readString();
        this.idcardUrlB = in.readString();
        this.productCode = in.readString();
        this.productName = in.readString();
        // The class loader of SortableItem is passed so the recorded class name can be resolved; a
        // null written by writeParcelable comes back as null.
        this.relationship = in.readParcelable(SortableItem.class.getClassLoader());
        this.occupation = in.readParcelable(SortableItem.class.getClassLoader());
        this.married = in.readInt();
        this.socialSecurityFlag = in.readInt();
    }

    /**
     * CREATOR is the static factory the Parcel API uses to rebuild Patient objects, including
     * inside typed lists such as the one User reads with createTypedArrayList.
     */
    public static final Creator<Patient> CREATOR = new Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel source) {
            return new Patient(source);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };
}
