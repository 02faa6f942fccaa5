/*
 * Carries twelve boolean switches, all off by default, for person-field checks in
 * Validation.checkPersonInfoValid, and implements Parcelable so the rule can be written to a
 * Parcel and restored from it. Each switch is written as one byte, 1 for on and 0 for off, and
 * read back as on for any non-zero byte. writeToParcel and the Parcel constructor walk the fields
 * in the same fixed order. PersonInfoCheckRule appends its own byte after these, so the order is
 * shared across both classes.
 */
package com.gardedor.define.check;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DESC: The rule of checking user info.
 */

public class UserInfoCheckRule implements Parcelable {
    private boolean checkEmpty = false;
    private boolean checkName = false;
    private boolean checkPhone = false;
    /**
     * When set, checkPersonInfoValid validates the id card number through Validator.checkIdCard,
     * under conditions that depend on getIsdefault() and the relationship.
     */
    private boolean checkIdCard = false;
    /**
     * The front and back photo switches require non-empty idcardUrlF and idcardUrlB respectively.
     */
    private boolean checkIdCardFront = false;
    private boolean checkIdCardBack = false;
    /**
     * The gender and married switches require the person's code to match a code of BizEnums.Gender
     * or BizEnums.MaritalStatus.
     */
    private boolean checkGender = false;
    /**
     * Requires BizEnums.DateFormatter.validate to accept the birthday.
     */
    private boolean checkBirth = false;
    private boolean checkMarried = false;
    private boolean checkOccupation = false;
    private boolean checkGUID = false;
    /**
     * When set, the social security flag must be 1 or 2; any other value fails.
     */
    private boolean checkSocialSecurityFlag = false;

    public UserInfoCheckRule() {
    }

    /**
     * Must read exactly the bytes writeToParcel wrote, in the same order. A byte read into the
     * wrong field silently swaps two switches; for example, swapping the name and phone reads
     * would restore a name-only rule as phone-only.
     */
    protected UserInfoCheckRule(Parcel in) {
        this.checkEmpty = in.readByte() != 0;
        this.checkName = in.readByte() != 0;
        this.checkPhone = in.readByte() != 0;
        this.checkIdCard = in.readByte() != 0;
        this.checkIdCardFront = in.readByte() != 0;
        this.checkIdCardBack = in.readByte() != 0;
        this.checkGender = in.readByte() != 0;
        this.checkBirth = in.readByte() != 0;
        this.checkMarried = in.readByte() != 0;
        this.checkOccupation = in.readByte() != 0;
        this.checkGUID = in.readByte() != 0;
        this.checkSocialSecurityFlag = in.readByte() != 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isCheckBirth() {
        return checkBirth;
    }

    public boolean isCheckEmpty() {
        return checkEmpty;
    }

    public boolean isCheckGUID() {
        return checkGUID;
    }

    public boolean isCheckGender() {
        return checkGender;
    }

    public boolean isCheckIdCard() {
        return checkIdCard;
    }

    public boolean isCheckIdCardBack() {
        return checkIdCardBack;
    }

    public boolean isCheckIdCardFront() {
        return checkIdCardFront;
    }

    public boolean isCheckMarried() {
        return checkMarried;
    }

    public boolean isCheckName() {
        return checkName;
    }

    public boolean isCheckOccupation() {
        return checkOccupation;
    }

    public boolean isCheckPhone() {
        return checkPhone;
    }

    public boolean isCheckSocialSecurityFlag() {
        return checkSocialSecurityFlag;
    }

    public void setCheckBirth(boolean checkBirth) {
        this.checkBirth = checkBirth;
    }

    public void setCheckEmpty(boolean checkEmpty) {
        this.checkEmpty = checkEmpty;
    }

    public void setCheckGUID(boolean checkGUID) {
        this.checkGUID = checkGUID;
    }

    public void setCheckGender(boolean checkGender) {
        this.checkGender = checkGender;
    }

    public void setCheckIdCard(boolean checkIdCard) {
        this.checkIdCard = checkIdCard;
    }

    public void setCheckIdCardBack(boolean checkIdCardBack) {
        this.checkIdCardBack = checkIdCardBack;
    }

    public void setCheckIdCardFront(boolean checkIdCardFront) {
        this.checkIdCardFront = checkIdCardFront;
    }

    public void setCheckMarried(boolean checkMarried) {
        this.checkMarried = checkMarried;
    }

    public void setCheckName(boolean checkName) {
        this.checkName = checkName;
    }

    public void setCheckOccupation(boolean checkOccupation) {
        this.checkOccupation = checkOccupation;
    }

    public void setCheckPhone(boolean checkPhone) {
        this.checkPhone = checkPhone;
    }

    public void setCheckSocialSecurityFlag(boolean checkSocialSecurityFlag) {
        this.checkSocialSecurityFlag = checkSocialSecurityFlag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes twelve bytes, one per switch; for a rule with only checkName on, the output is
        // 0,1,0,0,0,0,0,0,0,0,0,0. Subclasses call this first and append their bytes after it.
        dest.writeByte((byte) (this.checkEmpty ? 1 : 0));
        dest.writeByte((byte) (this.checkName ? 1 : 0));
        dest.writeByte((byte) (this.checkPhone ? 1 : 0));
        dest.writeByte((byte) (this.checkIdCard ? 1 : 0));
        dest.writeByte((byte) (this.checkIdCardFront ? 1 : 0));
        dest.writeByte((byte) (this.checkIdCardBack ? 1 : 0));
        dest.writeByte((byte) (this.checkGender ? 1 : 0));
        dest.writeByte((byte) (this.checkBirth ? 1 : 0));
        dest.writeByte((byte) (this.checkMarried ? 1 : 0));
        dest.writeByte((byte) (this.checkOccupation ? 1 : 0));
        dest.writeByte((byte) (this.checkGUID ? 1 : 0));
        dest.writeByte((byte) (this.checkSocialSecurityFlag ? 1 : 0));
    }

    /**
     * Used by the Parcel machinery to rebuild rules; newArray only allocates an array of nulls of
     * the requested size.
     */
    public static final Parcelable.Creator<UserInfoCheckRule> CREATOR = new Parcelable.Creator<UserInfoCheckRule>() {
        @Override
        public UserInfoCheckRule createFromParcel(Parcel source) {
            return new UserInfoCheckRule(source);
        }

        @Override
        public UserInfoCheckRule[] newArray(int size) {
            return new UserInfoCheckRule[size];
        }
    };
}
