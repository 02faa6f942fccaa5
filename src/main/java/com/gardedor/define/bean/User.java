/*
 * User entity mapped by the ORM through @Table, where among its own fields only phone, idcard, the
 * two idcard URL fields, gender, type and married carry @Column, and passed between components as
 * a Parcelable built on SortableItem. writeToParcel first lets SortableItem write its part, then
 * appends every field of this class in one fixed sequence, which the Parcel constructor reads back
 * in the same sequence. Nested objects go through writeParcelable with their class loaders, and
 * lists through typed lists with each element type's CREATOR.
 */
package com.gardedor.define.bean;

import android.os.Parcel;

import com.valsafen.apphelp.db.orm.annotation.Column;
import com.valsafen.apphelp.db.orm.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户实体
 */
@Table
public class User extends SortableItem {
    @Column
    private String phone;//手机号码

    private String password;//密码
    private UserLevel userLevel;//用户等级

    private String birthday;
    private String deviceid;
    @Column
    private String idcard;

    @Column
    private String idcardUrlF;

    @Column
    private String idcardUrlB;

    private String passport;

    @Column
    private int gender;

    private OpenClaimInfo customer;
    private int loginCount;
    private String token;
    private String GUID;

    @Column
    private int type;

    private String appName;
    //职业
    private Occupation occupation;

    //婚姻状况
    @Column
    private int married;

    private int age;
    private int isLocked;
    private int status;

    //VIP信息
    private VipCard userVIP;

    //病人
    private List<Patient> patients = new ArrayList<>();

    //菜单列表
    private List<MenuItem> menuList = new ArrayList<>();

    /**
     * Tab entries as SortableItem objects; like patients and menuList it starts as an empty list,
     * so it stays non-null until a setter passes null.
     */
    private List<SortableItem> appTabList = new ArrayList<>();

    //是否有社保
    private int socialSecurityFlag;

    public int getAge() {
        return age;
    }

    public String getAppName() {
        return appName;
    }

    public List<SortableItem> getAppTabList() {
        return appTabList;
    }

    public String getBirthday() {
        return birthday;
    }

    public OpenClaimInfo getCustomer() {
        return customer;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getGUID() {
        return GUID;
    }

    public int getGender() {
        return gender;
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

    public int getIsLocked() {
        return isLocked;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public int getMarried() {
        return married;
    }

    public List<MenuItem> getMenuList() {
        return menuList;
    }

    public Occupation getOccupation() {
        return occupation;
    }

    public String getPassport() {
        return passport;
    }

    public String getPassword() {
        return password;
    }

    public List<Patient> getPatients() {
        return patients;
    }

    public String getPhone() {
        return phone;
    }

    public int getSocialSecurityFlag() {
        return socialSecurityFlag;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public VipCard getUserVIP() {
        return userVIP;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppTabList(List<SortableItem> appTabList) {
        this.appTabList = appTabList;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCustomer(OpenClaimInfo customer) {
        this.customer = customer;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public void setGender(int gender) {
        this.gender = gender;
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

    public void setIsLocked(int isLocked) {
        this.isLocked = isLocked;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public void setMarried(int married) {
        this.married = married;
    }

    public void setMenuList(List<MenuItem> menuList) {
        this.menuList = menuList;
    }

    public void setOccupation(Occupation occupation) {
        this.occupation = occupation;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * List setters replace the reference outright, so the caller's list is shared and null is
     * accepted.
     */
    public void setPatients(List<Patient> patients) {
        this.patients = patients;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSocialSecurityFlag(int socialSecurityFlag) {
        this.socialSecurityFlag = socialSecurityFlag;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    public void setUserVIP(VipCard userVIP) {
        this.userVIP = userVIP;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part must come first, because the Parcel constructor calls super(in)
        // before reading anything of its own.
        super.writeToParcel(dest, flags);
        dest.writeString(this.phone);
        dest.writeString(this.password);
        // writeParcelable stores a class name ahead of each nested object so readParcelable can
        // find the matching CREATOR.
        dest.writeParcelable(this.userLevel, flags);
        dest.writeString(this.birthday);
        dest.writeString(this.deviceid);
        dest.writeString(this.idcard);
        dest.writeString(this.idcardUrlF);
        dest.writeString(this.idcardUrlB);
        dest.writeString(this.passport);
        dest.writeInt(this.gender);
        // customer and userVIP keep their fixed slots even when null, since writeParcelable writes
        // a null marker in their place.
        dest.writeParcelable(this.customer, flags);
        dest.writeInt(this.loginCount);
        dest.writeString(this.token);
        dest.writeString(this.GUID);
        dest.writeInt(this.type);
        dest.writeString(this.appName);
        dest.writeParcelable(this.occupation, flags);
        dest.writeInt(this.married);
        dest.writeInt(this.age);
        dest.writeInt(this.isLocked);
        dest.writeInt(this.status);
        dest.writeParcelable(this.userVIP, flags);
        // writeTypedList stores a count and then each element without class names, so the reading
        // side must supply the element CREATOR and a subclass element comes back as the declared
        // type; a null list is written as a marker and read back as null.
        dest.writeTypedList(patients);
        dest.writeTypedList(this.menuList);
        dest.writeTypedList(this.appTabList);
        // socialSecurityFlag is last; a new field appended after it here must also be read after
        // it in the constructor.
        dest.writeInt(this.socialSecurityFlag);
    }

    /**
     * Empty constructor for building a user through setters; the list fields already start empty.
     */
    public User() {
    }

    protected User(Parcel in) {
        super(in);
        // From here each read mirrors one write in writeToParcel; reading one value out of turn
        // shifts every later read.
        this.phone = in.readString();
        this.password = in.readString();
        // Each nested Parcelable is read with its own class's loader so the class name written
        // earlier can be resolved.
        this.userLevel = in.readParcelable(UserLevel.class.getClassLoader());
        this.birthday = in.readString();
        this.deviceid = in.readString();
        this.idcard = in.readString();
        this.idcardUrlF = in.readString();
        this.idcardUrlB = in.readString();
        this.passport = in.readString();
        this.gender = in.readInt();
        this.customer = in.readParcelable(OpenClaimInfo.class.getClassLoader());
        this.loginCount = in.readInt();
        this.token = in.readString();
        this.GUID = in.readString();
        this.type = in.readInt();
        this.appName = in.readString();
        // Because Occupation parcels its child list too, the whole occupation tree travels inside
        // the user.
        this.occupation = in.readParcelable(Occupation.class.getClassLoader());
        this.married = in.readInt();
        this.age = in.readInt();
        this.isLocked = in.readInt();
        this.status = in.readInt();
        this.userVIP = in.readParcelable(VipCard.class.getClassLoader());
        // written with writeTypedList, so read back as a typed list
        this.patients = in.createTypedArrayList(Patient.CREATOR);
        // menuList and appTabList follow the same typed-list pattern; appTabList entries come back
        // as plain SortableItem objects through its CREATOR.
        this.menuList = in.createTypedArrayList(MenuItem.CREATOR);
        this.appTabList = in.createTypedArrayList(SortableItem.CREATOR);
        this.socialSecurityFlag = in.readInt();
    }

    /**
     * CREATOR is the factory the Parcel API uses to rebuild User objects; newArray only allocates
     * a null-filled array of the requested size.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
