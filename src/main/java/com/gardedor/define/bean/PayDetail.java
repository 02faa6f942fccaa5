/*
 * Plain holder for one duty's payment breakdown, with no parcel code of its own. Claim sends its
 * duty list as fastjson text and parses it back into PayDetail objects. Each getter and setter
 * pair here therefore defines a JSON key that must stay stable for the round trip.
 */
package com.gardedor.define.bean;

import java.math.BigDecimal;

public class PayDetail {
    /**
     * Every amount is a BigDecimal that stays null until set or parsed. No method here checks that
     * the parts add up to totalPay or realTotalPay.
     */
    private BigDecimal adjPay;
    private String dutyKindName;
    private String dutyName;
    private BigDecimal fairPay;
    /**
     * id is an int, so an absent id reads as 0.
     */
    private int id;
    private BigDecimal othPay;
    private BigDecimal outDutyAmnt;
    /**
     * Because payRatio is a BigDecimal, fastjson keeps its exact decimal digits instead of
     * rounding them through a double.
     */
    private BigDecimal payRatio;
    private BigDecimal realTotalPay;
    private String riskName;
    private BigDecimal selfPay;
    private BigDecimal selfRealPay;
    private BigDecimal socPay;
    private BigDecimal totalPay;

    public BigDecimal getAdjPay() {
        return adjPay;
    }

    public String getDutyKindName() {
        return dutyKindName;
    }

    public String getDutyName() {
        return dutyName;
    }

    public BigDecimal getFairPay() {
        return fairPay;
    }

    public int getId() {
        return id;
    }

    public BigDecimal getOthPay() {
        return othPay;
    }

    public BigDecimal getOutDutyAmnt() {
        return outDutyAmnt;
    }

    public BigDecimal getPayRatio() {
        return payRatio;
    }

    public BigDecimal getRealTotalPay() {
        return realTotalPay;
    }

    public String getRiskName() {
        return riskName;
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

    public BigDecimal getTotalPay() {
        return totalPay;
    }

    public void setAdjPay(BigDecimal adjPay) {
        this.adjPay = adjPay;
    }

    public void setDutyKindName(String dutyKindName) {
        this.dutyKindName = dutyKindName;
    }

    public void setDutyName(String dutyName) {
        this.dutyName = dutyName;
    }

    public void setFairPay(BigDecimal fairPay) {
        this.fairPay = fairPay;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOthPay(BigDecimal othPay) {
        this.othPay = othPay;
    }

    public void setOutDutyAmnt(BigDecimal outDutyAmnt) {
        this.outDutyAmnt = outDutyAmnt;
    }

    public void setPayRatio(BigDecimal payRatio) {
        this.payRatio = payRatio;
    }

    public void setRealTotalPay(BigDecimal realTotalPay) {
        this.realTotalPay = realTotalPay;
    }

    public void setRiskName(String riskName) {
        this.riskName = riskName;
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

    public void setTotalPay(BigDecimal totalPay) {
        this.totalPay = totalPay;
    }
}
