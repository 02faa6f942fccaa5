/*
 * Product record with names, links, partner data and VIP products, ordered by sortNumber.
 * compareTo ranks a lower sortNumber first, so sorting by natural order puts the smallest
 * sortNumber at the front. The class adds no parcel code of its own.
 */
package com.gardedor.define.bean;

import java.util.ArrayList;
import java.util.List;

public class Policy2 extends BaseEntity implements Comparable<Policy2>{
    private String description;
    private String extId;
    private String iconURL;
    private String loginUrl;
    private String name;
    private String otherURL;
    private Partner partner;
    private String partnerCode;
    private String partnerDecKey;
    private String partnerKey;
    private String purchaseName;
    private String purchaseUrl;
    /**
     * sortNumber is the only field compareTo reads. Records that differ only in name or URLs
     * compare as 0 and keep their existing order under a stable sort such as Collections.sort.
     */
    private int sortNumber;
    private String type;
    private String uri;

    public void setVipList(List<VipProduct> vipList) {
        this.vipList = vipList;
    }

    public List<VipProduct> getVipList() {

        return vipList;
    }
    /**
     * Starts empty. setVipList stores the caller's list reference, so later changes to that list
     * show up here, and a null argument makes getVipList return null.
     */
    private List<VipProduct> vipList = new ArrayList<VipProduct>();

    @Override
    public int compareTo(Policy2 another) {
        // A null argument returns 1, treating this record as greater than null.
        if(another == null)
            return 1;
        else
        {
            int n = another.getSortNumber();
            // Example: sortNumber 3 against 5 gives -1, so 3 sorts first, and equal numbers give
            // 0. Comparing with < and > instead of subtracting avoids int overflow, so
            // Integer.MIN_VALUE against 1 still returns -1.
            if(sortNumber < n)
                return -1;
            else if(sortNumber > n)
                return 1;
            else
                return 0;
        }
    }

    public String getDescription() {
        return description;
    }

    public String getExtId() {
        return extId;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getName() {
        return name;
    }

    public String getOtherURL() {
        return otherURL;
    }

    public Partner getPartner() {
        return partner;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    public String getPartnerDecKey() {
        return partnerDecKey;
    }

    public String getPartnerKey() {
        return partnerKey;
    }

    public String getPurchaseName() {
        return purchaseName;
    }

    public String getPurchaseUrl() {
        return purchaseUrl;
    }

    public int getSortNumber() {
        return sortNumber;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOtherURL(String otherURL) {
        this.otherURL = otherURL;
    }

    public void setPartner(Partner partner) {
        this.partner = partner;
    }

    public void setPartnerCode(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public void setPartnerDecKey(String partnerDecKey) {
        this.partnerDecKey = partnerDecKey;
    }

    public void setPartnerKey(String partnerKey) {
        this.partnerKey = partnerKey;
    }

    public void setPurchaseName(String purchaseName) {
        this.purchaseName = purchaseName;
    }

    public void setPurchaseUrl(String purchaseUrl) {
        this.purchaseUrl = purchaseUrl;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
