/*
 * Holds one claim record and carries it across Android components through a Parcel. writeToParcel
 * lets the superclass write first, then writes each field in a fixed order, and the protected
 * Parcel constructor reads them back in exactly that order. CREATOR calls that constructor, so the
 * two methods must always be changed together. Related users, partners and patients travel as
 * Parcelables, amounts and the creation date as Serializable values, and the claim type, policy,
 * bank account and three lists as fastjson text parsed back into their classes. compareTo orders
 * claims by the inherited last-update date, newest first.
 */
package com.gardedor.define.bean;

import android.os.Parcel;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Claim extends BaseEntity implements Comparable<Claim>{
    private ClaimType claimType;
    private User user;
    private Partner partner;
    private Patient patient;
    private String number;
    private int subNumber;

    private String insurerNumber;
    private int type;
    private int status;
    private String rejectText;
    private Policy policy;

    private BigDecimal totalPay;


    public ClaimType getClaimType() {
        return claimType;
    }

    private BankAccount userBank;
    /**
     * The image, fee and duty lists start empty, so getters on a new claim return a list that can
     * be added to. The Parcel constructor replaces each one with the list JSON.parseArray returns,
     * and the setters store the caller's list reference without copying it.
     */
    private List<ImageInfo> imageList = new ArrayList<ImageInfo>();
    private List<FeeDetail> feeList = new ArrayList<FeeDetail>();

    private List<PayDetail> dutyList = new ArrayList<PayDetail>();
    private int addNumber;


    public Date getCreateDate() {
        return createDate;
    }

    private Date createDate;

    public void setClaimType(ClaimType claimType) {
        this.claimType = claimType;
    }

    public List<PayDetail> getDutyList() {
        return dutyList;
    }

    public List<FeeDetail> getFeeList() {
        return feeList;
    }

    public String getFileURL() {
        return fileURL;
    }

    public String getFirstDate() {
        return firstDate;
    }

    private String fileURL;
    private String firstDate;
    private BigDecimal realTotalPay;

    /**
     * Orders by last update, newest first; null claims and claims without a date come last.
     */
    @Override
    public int compareTo(Claim another) {
        if (another == null)
            return -1;
        else {
            Date d = another.getLastupdate();
            if (getLastupdate() == null && d == null)
                return 0;
            else if (getLastupdate() == null)
                return 1;
            else if (d == null)
                return -1;
            else {
                // Example: if this claim was updated at 2000 ms and the other at 1000 ms, then n >
                // m and the result is -1, so this newer claim sorts first; swapping the two times
                // gives 1.
                long n = getLastupdate().getTime();
                long m = d.getTime();
                if (n < m)
                    return 1;
                else if (n == m)
                    return 0;
                else
                    return -1;
            }
        }
    }

    public int getAddNumber() {
        return addNumber;
    }



    public List<ImageInfo> getImageList() {
        return imageList;
    }

    public String getInsurerNumber() {
        return insurerNumber;
    }

    public String getNumber() {
        return number;
    }

    public Partner getPartner() {
        return partner;
    }



    public Patient getPatient() {
        return patient;
    }

    public Policy getPolicy() {
        return policy;
    }

    public BigDecimal getRealTotalPay() {
        return realTotalPay;
    }

    public String getRejectText() {
        return rejectText;
    }

    public int getStatus() {
        return status;
    }

    public int getSubNumber() {
        return subNumber;
    }

    public BigDecimal getTotalPay() {
        return totalPay;
    }

    public int getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public BankAccount getUserBank() {
        return userBank;
    }

    public void setAddNumber(int addNumber) {
        this.addNumber = addNumber;
    }



    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setDutyList(List<PayDetail> dutyList) {
        this.dutyList = dutyList;
    }

    public void setFeeList(List<FeeDetail> feeList) {
        this.feeList = feeList;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public void setFirstDate(String firstDate) {
        this.firstDate = firstDate;
    }

    public void setImageList(List<ImageInfo> imageList) {
        this.imageList = imageList;
    }

    public void setInsurerNumber(String insurerNumber) {
        this.insurerNumber = insurerNumber;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPartner(Partner partner) {
        this.partner = partner;
    }



    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public void setRealTotalPay(BigDecimal realTotalPay) {
        this.realTotalPay = realTotalPay;
    }

    public void setRejectText(String rejectText) {
        this.rejectText = rejectText;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubNumber(int subNumber) {
        this.subNumber = subNumber;
    }

    public void setTotalPay(BigDecimal totalPay) {
        this.totalPay = totalPay;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserBank(BankAccount userBank) {
        this.userBank = userBank;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state must come first because the Parcel constructor calls super(in)
        // before reading any field here.
        super.writeToParcel(dest, flags);
        // ClaimType has no creator of its own and would come back as a SortableItem, and the
        // policy, bank card and list items are not Parcelable, so those go as JSON text.
        dest.writeString(JSON.toJSONString(claimType));
        // writeParcelable records the object's class along with its data, and readParcelable needs
        // a class loader that can find that class. A null user, partner or patient is written as a
        // null marker and read back as null.
        dest.writeParcelable(user, flags);
        dest.writeParcelable(partner, flags);
        dest.writeParcelable(patient, flags);
        dest.writeString(number);
        dest.writeInt(subNumber);
        dest.writeString(insurerNumber);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(rejectText);
        dest.writeString(JSON.toJSONString(policy));
        // BigDecimal and Date are Serializable, so totalPay, createDate and realTotalPay are
        // written with writeSerializable and cast back after readSerializable; a null value comes
        // back as null.
        dest.writeSerializable(totalPay);
        dest.writeString(JSON.toJSONString(userBank));
        // Each list becomes one JSON array string. Its element class is known again only in the
        // constructor, where parseArray is given ImageInfo, FeeDetail and PayDetail.
        dest.writeString(JSON.toJSONString(imageList));
        dest.writeString(JSON.toJSONString(feeList));
        dest.writeString(JSON.toJSONString(dutyList));
        dest.writeInt(addNumber);
        dest.writeSerializable(createDate);
        dest.writeString(fileURL);
        dest.writeString(firstDate);
        dest.writeSerializable(realTotalPay);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild claims from a Parcel and to
     * size arrays of them.
     */
    public static final Creator<Claim> CREATOR = new Creator<Claim>() {
        @Override
        public Claim createFromParcel(Parcel source) {
            return new Claim(source);
        }

        @Override
        public Claim[] newArray(int size) {
            return new Claim[size];
        }
    };

    /**
     * Each read must match the type and position of its write, or every later field shifts. For
     * example, if the readString for number were dropped, subNumber would be read from the bytes
     * written for number.
     */
    protected Claim(Parcel in) {
        super(in);
        // The JSON string written for claimType is parsed straight back into a ClaimType, so no
        // readParcelable is involved for this field.
        claimType = JSON.parseObject(in.readString(), ClaimType.class);
        user = in.readParcelable(User.class.getClassLoader());
        partner = in.readParcelable(Partner.class.getClassLoader());
        patient = in.readParcelable(Patient.class.getClassLoader());
        number = in.readString();
        subNumber = in.readInt();
        insurerNumber = in.readString();
        type = in.readInt();
        status = in.readInt();
        rejectText = in.readString();
        // policy and userBank are rebuilt from their JSON strings the same way.
        policy = JSON.parseObject(in.readString(), Policy.class);
        totalPay = (BigDecimal) in.readSerializable();
        userBank = JSON.parseObject(in.readString(), BankAccount.class);
        imageList = JSON.parseArray(in.readString(), ImageInfo.class);
        feeList = JSON.parseArray(in.readString(), FeeDetail.class);
        dutyList = JSON.parseArray(in.readString(), PayDetail.class);
        addNumber = in.readInt();
        createDate = (Date) in.readSerializable();
        fileURL = in.readString();
        firstDate = in.readString();
        realTotalPay = (BigDecimal) in.readSerializable();
    }

    /**
     * Leaves every field at its default, with the three lists empty, for code that fills the claim
     * through the setters.
     */
    public Claim() {

    }
}
