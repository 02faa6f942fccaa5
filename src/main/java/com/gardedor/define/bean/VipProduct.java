/*
 * Extends SortableItem with VIP product details: sale price, list price and discount as
 * BigDecimal, description text, status and default flags, detail and icon URLs and an
 * OpenClaimInfo customer. Its Parcelable support writes these fields after the parent's, and the
 * read order in the protected constructor mirrors writeToParcel field for field, so any new field
 * must be added at the same position in both. VipCard embeds a VipProduct and parcels it with
 * writeParcelable, which relies on the CREATOR here.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class VipProduct extends SortableItem {
    /**
     * Rebuilds products through the protected Parcel constructor; newArray only allocates and
     * leaves every slot null.
     */
    public static final Parcelable.Creator<VipProduct> CREATOR = new Parcelable.Creator<VipProduct>() {
        public VipProduct createFromParcel(Parcel parcel) {
            return new VipProduct(parcel);
        }

        public VipProduct[] newArray(int size) {
            return new VipProduct[size];
        }
    };
    private OpenClaimInfo customer;
    private String detailURL;
    /**
     * discount is stored alongside price and salePrice, not computed from them, so the three can
     * disagree unless callers of the setters keep them consistent.
     */
    private BigDecimal discount;
    private String iconURL;
    private int isDefault;
    private BigDecimal price;
    private BigDecimal salePrice;
    private String shortContent;
    private int status;

    public VipProduct() {
    }

    protected VipProduct(Parcel parcel) {
        // super(parcel) must run first because writeToParcel writes the parent's fields before
        // this class's.
        super(parcel);
        this.salePrice = ((BigDecimal) parcel.readSerializable());
        this.price = ((BigDecimal) parcel.readSerializable());
        this.discount = ((BigDecimal) parcel.readSerializable());
        this.shortContent = parcel.readString();
        this.status = parcel.readInt();
        this.isDefault = parcel.readInt();
        this.detailURL = parcel.readString();
        // The customer is read with OpenClaimInfo's class loader, matching writeParcelable at the
        // same position in writeToParcel.
        this.customer = ((OpenClaimInfo) parcel.readParcelable(OpenClaimInfo.class.getClassLoader()));
        this.iconURL = parcel.readString();
    }

    public OpenClaimInfo getCustomer() {
        return this.customer;
    }

    public String getDetailURL() {
        return this.detailURL;
    }

    public BigDecimal getDiscount() {
        return this.discount;
    }

    public String getIconURL() {
        return this.iconURL;
    }

    public int getIsDefault() {
        return this.isDefault;
    }

    public BigDecimal getPrice() {
        return this.price;
    }

    public BigDecimal getSalePrice() {
        return this.salePrice;
    }

    public String getShortContent() {
        return this.shortContent;
    }

    public int getStatus() {
        return this.status;
    }

    public void setCustomer(OpenClaimInfo customer) {
        this.customer = customer;
    }

    public void setDetailURL(String detailURL) {
        this.detailURL = detailURL;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeSerializable(this.salePrice);
        parcel.writeSerializable(this.price);
        parcel.writeSerializable(this.discount);
        parcel.writeString(this.shortContent);
        parcel.writeInt(this.status);
        parcel.writeInt(this.isDefault);
        parcel.writeString(this.detailURL);
        parcel.writeParcelable(this.customer, flags);
        parcel.writeString(this.iconURL);
    }
}
