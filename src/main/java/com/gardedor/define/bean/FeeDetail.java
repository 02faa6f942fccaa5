/*
 * Plain holder for one fee line of a claim, with no parcel code of its own. Claim sends its fee
 * list as fastjson text and parses it back with JSON.parseArray, so fastjson maps each JSON key to
 * a field through these getter and setter pairs. Renaming one changes the key, and that value is
 * lost on the round trip.
 */
package com.gardedor.define.bean;

import java.math.BigDecimal;

public class FeeDetail {
    private String deductDesc;
    /**
     * Amounts are BigDecimal objects and stay null until set or parsed, so code that sums them has
     * to handle null. By default fastjson leaves a null amount out of the JSON it writes.
     */
    private BigDecimal deductPay;
    /**
     * Start, end and visit dates are kept as the strings received, so no date parsing or time zone
     * change happens in this class.
     */
    private String endDate;
    private String feeItemType;
    /**
     * hospitalDays and id are ints, so a missing value reads as 0 and cannot be told apart from a
     * real zero.
     */
    private int hospitalDays;
    private String hospitalName;
    private String icdName;
    private int id;
    /**
     * imageInfo is written as a nested JSON object inside this fee's entry and parsed back into an
     * ImageInfo.
     */
    private ImageInfo imageInfo;
    private String mainFeeNo;
    private String medicalInsuranceType;
    private String othCompanyName;
    private BigDecimal othPay;
    private BigDecimal selfPay;
    private BigDecimal selfRealPay;
    private BigDecimal socPay;
    private String startDate;
    private BigDecimal totalPay;
    private String visitDate;

    public String getDeductDesc() {
        return deductDesc;
    }

    public BigDecimal getDeductPay() {
        return deductPay;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getFeeItemType() {
        return feeItemType;
    }

    public int getHospitalDays() {
        return hospitalDays;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getIcdName() {
        return icdName;
    }

    public int getId() {
        return id;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public String getMainFeeNo() {
        return mainFeeNo;
    }

    public String getMedicalInsuranceType() {
        return medicalInsuranceType;
    }

    public String getOthCompanyName() {
        return othCompanyName;
    }

    public BigDecimal getOthPay() {
        return othPay;
    }

    public BigDecimal getSelfPay() {
        return selfPay;
    }

    public BigDecimal getSelfRealPay() {
        return selfRealPay;
    }

    public BigDecimal getSocPay() {
        return socPay;
    }

    public String getStartDate() {
        return startDate;
    }

    public BigDecimal getTotalPay() {
        return totalPay;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setDeductDesc(String deductDesc) {
        this.deductDesc = deductDesc;
    }

    public void setDeductPay(BigDecimal deductPay) {
        this.deductPay = deductPay;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setFeeItemType(String feeItemType) {
        this.feeItemType = feeItemType;
    }

    public void setHospitalDays(int hospitalDays) {
        this.hospitalDays = hospitalDays;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setIcdName(String icdName) {
        this.icdName = icdName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public void setMainFeeNo(String mainFeeNo) {
        this.mainFeeNo = mainFeeNo;
    }

    public void setMedicalInsuranceType(String medicalInsuranceType) {
        this.medicalInsuranceType = medicalInsuranceType;
    }

    public void setOthCompanyName(String othCompanyName) {
        this.othCompanyName = othCompanyName;
    }

    public void setOthPay(BigDecimal othPay) {
        this.othPay = othPay;
    }

    public void setSelfPay(BigDecimal selfPay) {
        this.selfPay = selfPay;
    }

    public void setSelfRealPay(BigDecimal selfRealPay) {
        this.selfRealPay = selfRealPay;
    }

    public void setSocPay(BigDecimal socPay) {
        this.socPay = socPay;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTotalPay(BigDecimal totalPay) {
        this.totalPay = totalPay;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }
}
