/*
 * Holds one order line, a name with a unit price and a total, and carries it across a Parcel. The
 * amounts are BigDecimal values written with writeSerializable, because Parcel has no decimal
 * type, so they keep their exact scale. The constructor reads the three values back in the order
 * writeToParcel wrote them.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * 订单明细
 */
public class OrderItem implements Parcelable {

    private String itemName;

    private BigDecimal price;

    private BigDecimal totalPrice;

    public OrderItem() {
    }

    public String getItemName() {
        return itemName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    protected OrderItem(Parcel in) {
        itemName = in.readString();
        // A null amount written by writeSerializable reads back as null, so the cast also accepts
        // null.
        price = (BigDecimal) in.readSerializable();
        totalPrice = (BigDecimal) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeSerializable(price);
        dest.writeSerializable(totalPrice);
    }

    public static final Parcelable.Creator<OrderItem> CREATOR = new Parcelable.Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };
}
