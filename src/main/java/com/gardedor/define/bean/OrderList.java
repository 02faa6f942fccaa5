/*
 * OrderList holds one order's serial number, creation date, quantity, status, total price, type,
 * user id and list of OrderItem entries, and parcels them on top of SortableItem. The Parcel
 * constructor and writeToParcel must keep the same field order, with the parent's data first.
 * Every field except orderItem carries @Column.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsafen.apphelp.db.orm.annotation.Column;
import com.valsafen.apphelp.db.orm.annotation.Table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 订单列表
 */


@Table
public class OrderList extends SortableItem {
	
	@Column
	private int serial;

	
	@Column
	private Date createdate;	
	@Column
	private int quantity;
	@Column
	private int status;
	
	

	@Column
	private BigDecimal totalPrice;

	/**
	 * The list starts empty, but setOrderItem can replace it, including with null.
	 */
	private List<OrderItem> orderItem = new ArrayList<>();
	
	@Column
	private int orderType;
	@Column
	private int userId;	

	public OrderList() {
		super();
	}

	
	protected OrderList(Parcel in) {
		super(in);
		serial = in.readInt();
		// Date and BigDecimal go through Serializable, so a null written in writeToParcel reads
		// back as null and the cast still succeeds.
		createdate = (Date) in.readSerializable();
		quantity = in.readInt();
		status = in.readInt();		
		totalPrice = (BigDecimal) in.readSerializable();
		// orderItem sits between totalPrice and orderType in both methods, and readArrayList
		// returns null if a null list was written.
		orderItem = in.readArrayList(OrderItem.class.getClassLoader());
		orderType = in.readInt();
		userId = in.readInt();
	}
	
	public Date getCreatedate() {
		return createdate;
	}

	public List<OrderItem> getOrderItem() {
		return orderItem;
	}

	public int getOrderType() {
		return orderType;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getSerial() {
		return serial;
	}

	public int getStatus() {
		return status;
	}

	public BigDecimal getTotalPrice() {
		return totalPrice;
	}

	public int getUserId() {
		return userId;
	}

	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}

	public void setOrderItem(List<OrderItem> orderItem) {
		this.orderItem = orderItem;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent data goes first, matching super(in) in the constructor; after that, the fields
		// follow the constructor's read order one for one.
		super.writeToParcel(dest, flags);
		dest.writeInt(serial);
		dest.writeSerializable(createdate);
		dest.writeInt(quantity);
		dest.writeInt(status);		
		dest.writeSerializable(totalPrice);
		// written with writeList so that readArrayList in the constructor can read it back
		dest.writeList(orderItem);
		dest.writeInt(orderType);		
		dest.writeInt(userId);
	}

	public static final Parcelable.Creator<OrderList> CREATOR = new Creator<OrderList>() {
		@Override
		public OrderList[] newArray(int size) {
			return new OrderList[size];
		}

		@Override
		public OrderList createFromParcel(Parcel source) {
			return new OrderList(source);
		}
	};

}
