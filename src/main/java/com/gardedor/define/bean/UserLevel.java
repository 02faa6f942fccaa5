/*
 * Pairs an int userLevel with a name and passes both through a Parcel after BaseEntity's state.
 * writeToParcel writes userLevel and then name, and the Parcel constructor, reached through
 * CREATOR, must read them in that same order.
 */
package com.gardedor.define.bean;

import android.os.Parcel;

public class UserLevel extends BaseEntity {
    private int userLevel;
    private String name;

    /**
     * Leaves userLevel at 0 and name null until the setters run.
     */
    public UserLevel() {

    }

    protected UserLevel(Parcel in) {
        super(in);
        userLevel = in.readInt();
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(userLevel);
        dest.writeString(name);
    }

    public static final Creator<UserLevel> CREATOR = new Creator<UserLevel>() {
        @Override
        public UserLevel createFromParcel(Parcel source) {
            return new UserLevel(source);
        }

        @Override
        public UserLevel[] newArray(int size) {
            return new UserLevel[size];
        }
    };
}
