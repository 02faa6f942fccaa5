/*
 * Extends the user rule with a relationship switch. It keeps that switch across Parcel round trips
 * by appending one byte after the twelve written by the parent.
 */
package com.gardedor.define.check;

import android.os.Parcel;

public class PersonInfoCheckRule extends UserInfoCheckRule {
    private boolean checkRelationship = false;

    public PersonInfoCheckRule() {
    }

    /**
     * Reads the parent's bytes first and then this class's byte, mirroring writeToParcel; changing
     * the order in either method breaks restoring.
     */
    protected PersonInfoCheckRule(Parcel in) {
        super(in);
        this.checkRelationship = in.readByte() != 0;
    }

    public static final Creator<PersonInfoCheckRule> CREATOR = new Creator<PersonInfoCheckRule>() {
        @Override
        public PersonInfoCheckRule createFromParcel(Parcel in) {
            return new PersonInfoCheckRule(in);
        }

        @Override
        public PersonInfoCheckRule[] newArray(int size) {
            return new PersonInfoCheckRule[size];
        }
    };

    public boolean isCheckRelationship() {
        return checkRelationship;
    }

    public void setCheckRelationship(boolean checkRelationship) {
        this.checkRelationship = checkRelationship;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (this.checkRelationship ? 1 : 0));
    }
}
